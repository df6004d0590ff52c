/*
 * Lets a signed-in user edit their profile: avatar, nickname, grade and sex. Starting values
 * arrive as a serializable map in the "initValues" bundle and are shown by showInfo. Edits are
 * held in fields (sex, the three grade strings, path) until they are sent. A new avatar comes from
 * the camera or the gallery, goes through CropImageActivity, and is uploaded as soon as cropping
 * returns; the other fields are posted only when Save is tapped. Pool threads pass their replies
 * to the main-thread handler, which stores them in result and calls resultHandle; messages 101 and
 * 102 show and dismiss the progress dialog.
 */
package cn.melnotec.app.homework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.MyApplication;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.constant.Constant;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.UploadImage;
import cn.melnotec.app.utils.corppicture.CropImageActivity;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 更改个人信息
 */
public class PersonalInfoActivity extends BaseActivity {

	private RelativeLayout rlPersonalInfoIcon;
	private RelativeLayout rlPersonalInfoGrade;
	private RelativeLayout rlPersonalInfoSex;
	private TextView tvPersonalInfoGrade;
	private EditText etNickname;
	private TextView tvPersonalInfoSex;
	private ImageView ivPersonalInfoIcon;
	private Button btnGoBack;
	private Button btnLoginout;
	private Button btnPhoto;
	private Button btnCamera;
	private Button btnCancel;
	private Button btnCancel2;
	private Button btnMale;
	private Button btnFemale;
	private Button btnSave;
	private PopupWindow popupWindow;
	private PopupWindow sexPopupWindow;
	// 性别
	private int sex;
	/**
	 * Set when Save is tapped and cleared in resultHandle, so further Save taps are ignored while
	 * a save request is still in flight.
	 */
	private boolean operateLimitFlag = false;
	// 用户id
	private String userid;
	/**
	 * Local file of the cropped avatar returned by CropImageActivity; it is uploaded, then deleted
	 * once the server replies with code "1".
	 */
	private String path;
	/**
	 * Last server reply. loadData's worker thread writes it for the user-info request, and the
	 * handler writes it again from msg.obj before resultHandle reads it.
	 */
	private Map<String, Object> result;
	/**
	 * Profile map from the launching intent, read only by showInfo.
	 */
	private Map<String, Object> info;
	// 年级pid
	private String gradepid = "";
	// 年级cid
	private String gradecid = "";
	// 年级名称
	private String gradename = "";
	/**
	 * Set by getImagePath when the camera is launched and read back in onActivityResult, because
	 * the capture writes to that file rather than returning a path.
	 */
	private String cameraPath;
	private String nickname;
	private static final String TAG = "PersonalInfoActivity";
	/**
	 * Avatar display settings: the default icon while loading, for an empty address and on
	 * failure, memory and disk caching, and corners rounded by 3dp converted to pixels.
	 */
	DisplayImageOptions options;
	/**
	 * Current avatar address taken from info; the upload sends it as oldIcon.
	 */
	private String icon;
	/**
	 * Request codes for startActivityForResult. FLAG_REQ_CHANGE_IMAGE and FLAG_REQ_CHANGE_USERINFO
	 * also serve as the flags for loadData and resultHandle.
	 */
	private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
	private static final int FLAG_REQ_CAMERA = 2;
	private static final int FLAG_REQ_CUT_IMAGE = 3;
	private static final int FLAG_REG_SELECT_GRADE = 4;
	private static final int FLAG_REQ_CHANGE_IMAGE = 5;
	private static final int FLAG_REQ_CHANGE_USERINFO = 6;

	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity, the
	 * main thread; every case below runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// Handled as the avatar upload reply: loadData hands this handler to
					// UploadImage, and the reply map arrives in msg.obj.
					case 100:
						result = (Map<String, Object>) msg.obj;
						if (result != null)
							LogUtil.i(TAG, result.toString());
						resultHandle(FLAG_REQ_CHANGE_IMAGE);
						break;
					// 6 is the value of FLAG_REQ_CHANGE_USERINFO, which loadData uses as msg.what
					// for the user-info reply.
					case 6:
						result = (Map<String, Object>) msg.obj;
						if (result != null)
							LogUtil.i(TAG, result.toString());
						resultHandle(FLAG_REQ_CHANGE_USERINFO);
						break;
					case 101:
						progressDialog.show();
						break;
					case 102:
						progressDialog.dismiss();
						break;
				}
			} catch (Exception e) {
				// Posts a dismiss for the progress dialog so it does not stay on screen after a
				// failed reply.
				handler.sendEmptyMessage(102);
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The same page label is passed to onPageStart here and to onPageEnd in onPause, so the
		// start and end refer to one page.
		StatService.onPageStart(this, "修改个人信息页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "修改个人信息页面");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_personal_info);
			// Order matters: init binds the views and builds the popups before setData fills them
			// through showInfo and before addListeners attaches handlers to them.
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void init() {
		try {
			// 返回按钮
			btnGoBack = (Button) findViewById(R.id.btn_go_back);
			// 退出按钮
			btnLoginout = (Button) findViewById(R.id.btn_loginout);
			// 保存按钮
			btnSave = (Button) findViewById(R.id.btn_save);
			// 头像
			rlPersonalInfoIcon = (RelativeLayout) findViewById(R.id.rl_personal_info_icon);
			// 年级
			rlPersonalInfoGrade = (RelativeLayout) findViewById(R.id.rl_personal_info_grade);
			// 性别
			rlPersonalInfoSex = (RelativeLayout) findViewById(R.id.rl_personal_info_sex);
			// 昵称
			etNickname = (EditText) findViewById(R.id.et_personal_info_nickname_text);
			// 年级
			tvPersonalInfoGrade = (TextView) findViewById(R.id.tv_personal_info_grade_text);
			// 性别
			tvPersonalInfoSex = (TextView) findViewById(R.id.tv_personal_info_sex_text);
			// 头像
			ivPersonalInfoIcon = (ImageView) findViewById(R.id.iv_personal_info_icon);
			// 获取屏幕的值
			DisplayMetrics metric = new DisplayMetrics();
			// The screen width in pixels is read so that both popups span the full width.
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			// 获取图像选择view
			View view = LayoutInflater.from(this).inflate(R.layout.camera_select, null);
			btnCamera = (Button) view.findViewById(R.id.bt_camera);
			btnPhoto = (Button) view.findViewById(R.id.bt_photo);
			btnCancel2 = (Button) view.findViewById(R.id.bt_cancel);
			// Sized to the full width, with its height set by the content. Outside touches and
			// focus are enabled, and a background drawable is set; on older platform versions that
			// background is needed for an outside tap or Back to dismiss the popup.
			popupWindow = new PopupWindow(view, metric.widthPixels, LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// 设置空背景
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			// 获取性别选择view
			View view3 = LayoutInflater.from(this).inflate(R.layout.sex_select, null);
			// Unlike the photo popup, setOutsideTouchable is not called here; only focus and a
			// background are set.
			sexPopupWindow = new PopupWindow(view3, metric.widthPixels, LayoutParams.WRAP_CONTENT);
			sexPopupWindow.setFocusable(true);
			// 设置空背景
			sexPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 软件盘输入法设置
			sexPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			btnMale = (Button) view3.findViewById(R.id.btn_male);
			btnFemale = (Button) view3.findViewById(R.id.btn_female);
			btnCancel = (Button) view3.findViewById(R.id.btn_cancel);
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usericon_default)
					.showImageForEmptyUri(R.drawable.usericon_default).showImageOnFail(R.drawable.usericon_default)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 3))).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.build();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}


	@Override
	protected void setData() {
		try {
			// This id is sent by the avatar upload, the profile save and the logout request.
			userid = biz.getUserid();
			// 初始化参数
			Bundle initValues = getIntent().getBundleExtra("initValues");
			// Without the bundle or its "info" key, the form stays blank and sex stays 0, so Save
			// then sends no sex parameter.
			if (initValues != null && initValues.containsKey("info")) {
				info = (Map<String, Object>) initValues.getSerializable("info");
				showInfo();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			// 返回键监听
			btnGoBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hiddenKeyBoard();
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});
			// 头像点击监听
			rlPersonalInfoIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 隐藏键盘
					hiddenKeyBoard();
					showPopupWindow(popupWindow);
				}
			});
			// 性别点击监听
			rlPersonalInfoSex.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hiddenKeyBoard();
					showPopupWindow(sexPopupWindow);
				}
			});
			// 年级点击监听
			rlPersonalInfoGrade.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the grade picker with showAll false. Its reply is handled in
					// onActivityResult under FLAG_REG_SELECT_GRADE.
					Intent intent = new Intent(context, SelectGradeActivity.class);
					Bundle initValues = new Bundle();
					initValues.putBoolean("showAll", false);
					intent.putExtra("initValues", initValues);
					startActivityForResult(intent, FLAG_REG_SELECT_GRADE);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			// 打开照相机监听
			btnCamera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						closePopupWindow(popupWindow);
						// getImagePath both returns the target file and stores it in cameraPath.
						// onActivityResult needs that stored path, because with EXTRA_OUTPUT the
						// photo is written to the file instead of being returned in the intent.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("orientation", 0);
						Uri u = Uri.fromFile(new File(getImagePath()));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, FLAG_REQ_CAMERA);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			// 打开相册监听
			btnPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						closePopupWindow(popupWindow);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			// 图像选择取消关闭窗口监听
			btnCancel2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						closePopupWindow(popupWindow);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			// 性别男点击监听
			btnMale.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sex codes are 1 for male and 2 for female, the same values showInfo reads.
					// The label is copied from the button's own text.
					sex = 1;
					tvPersonalInfoSex.setText(btnMale.getText().toString());
					closePopupWindow(sexPopupWindow);

				}
			});
			// 性别女点击监听
			btnFemale.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sex = 2;
					tvPersonalInfoSex.setText(btnFemale.getText().toString());
					closePopupWindow(sexPopupWindow);
				}
			});
			// 性别取消点击监听
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closePopupWindow(sexPopupWindow);
				}
			});

			// popupWindow关闭时背景色设置
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			// sexPopupWindow关闭时背景色设置
			sexPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});

			// 退出登录
			btnLoginout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.dialog_loginout_title);
					builder.setMessage(R.string.dialog_loginout_message);
					builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The logout request runs on a pool thread with status "2" and fromapp
							// "1", and its reply is ignored. Local state below is cleared straight
							// away without waiting for it.
							Thread LoginoutThread = new Thread() {
								@Override
								public void run() {
									// 退出管理
									List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
									// 应用id
									params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
									String timestamp = StringUtils.createTimestamp();
									// 时间戳
									params.add(new BasicNameValuePair("timestamp", timestamp));
									// sign
									params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
									params.add(new BasicNameValuePair("userid", userid));
									params.add(new BasicNameValuePair("fromapp", "1"));
									params.add(new BasicNameValuePair("status", "2"));
									HttpUtil.getResult("https://api.service.example/members2/memberThirdLogin.do", params, 2);
								}
							};
							ThreadPollUtil.getInstance().execute(LoginoutThread);
							dialog.dismiss();
							// Clears the stored ids, removes the push alias and tags, and resets
							// the unread count. It then opens LoginActivity with flag true and
							// closes this screen.
							biz.setUserid("");
							biz.setUcode("");
							// 清空极光推送中的Tag
							JPushInterface.setAliasAndTags(context, null, null, null);
							// 设置未读消息
							((MyApplication) getApplication()).setUnreadMessage(0);
							Intent intent = new Intent(context, LoginActivity.class);
							Bundle initValues = new Bundle();
							initValues.putBoolean("flag", true);
							intent.putExtra("initValues", initValues);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
					});
					builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
			// 用户名修改监听
			etNickname.addTextChangedListener(new TextWatcher() {
				// 变化后的文本
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;
				private int textMax = 200;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().equals(StringUtils.getSubString(s.toString(), 20))) {
						textMax = s.length();
					} else {
						Tools.showInfo(context, R.string.personal_info_nickname_pass_length);
						textMax = s.length() - 1;
					}
					selectionStart = etNickname.getSelectionStart();
					selectionEnd = etNickname.getSelectionEnd();
					if (temp != null && temp.length() > textMax) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						etNickname.setText(s);
						etNickname.setSelection(tempSelection);
					}
				}
			});
			btnSave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Gate set here and cleared in resultHandle, so repeated taps start only one
					// request.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						// 隐藏键盘
						hiddenKeyBoard();
						loadData(FLAG_REQ_CHANGE_USERINFO);
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 提交修改：上传头像或更新用户信息
	 *
	 * @param flag
	 *            请求类型
	 */
	public void loadData(final int flag) {
		// 声明线程
		Thread changePersonalThread = new Thread() {
			// Every path first posts 101 to show the progress dialog. The image branch builds its
			// own map with a fresh timestamp and sign, hands it to UploadImage together with the
			// handler, and returns early, so msg.sendToTarget is never reached; the reply comes
			// back as message 100. The user-info branch calls HttpUtil.getResult synchronously on
			// this thread and posts the reply itself.
			public void run() {
				try {
					// 准备请求网络
					handler.sendEmptyMessage(101);
					Message msg = null;
					// 提交参数
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// 应用id
					params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
					// The sign is derived from this timestamp by StringUtils.createSign, so each
					// request computes its own timestamp and sign pair.
					String timestamp = StringUtils.createTimestamp();
					// 时间戳
					params.add(new BasicNameValuePair("timestamp", timestamp));
					// sign
					params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
					switch (flag) {
					// 上传图片
						case FLAG_REQ_CHANGE_IMAGE:
							Map<String, Object> param = new HashMap<String, Object>();
							// 应用id
							param.put("appkey", "YOUR_APP_KEY");
							String timestamp1 = StringUtils.createTimestamp();
							// 时间戳
							param.put("timestamp", timestamp1);
							// sign
							param.put("sign", StringUtils.createSign(timestamp1));
							// 用户id
							param.put("userid", userid);
							// 上传的图片路径
							param.put("image", path);
							// 原头像名
							param.put("oldIcon", icon);
							new UploadImage(handler).upload(param, "https://api.service.example/members2/updateMemberIcon.do");
							return;
					// 更新用户信息
						case FLAG_REQ_CHANGE_USERINFO:
							// 用户id
							params.add(new BasicNameValuePair("userid", userid));
							// 昵称
							nickname = etNickname.getText().toString();
							// Optional fields: the nickname is sent only if non-empty, and
							// gradepcode only if gradename is non-empty. gradeccode and gradenames
							// are always sent, as "" when no grade was picked. Sex is sent only
							// when above 0; for example, sex 0 from a missing or unparsed value
							// leaves it out.
							if (!StringUtils.isEmpty(nickname)) {
								params.add(new BasicNameValuePair("nickname", nickname));
							}
							// 年级
							if (!StringUtils.isEmpty(gradename)) {
								params.add(new BasicNameValuePair("gradepcode", gradepid));
							}
							params.add(new BasicNameValuePair("gradeccode", gradecid));
							params.add(new BasicNameValuePair("gradenames", gradename));
							if (sex > 0) {
								params.add(new BasicNameValuePair("sex", sex + ""));
							}
							result = HttpUtil.getResult("https://api.service.example/members2/updateMemberInfo.do", params, 2);
							// what is FLAG_REQ_CHANGE_USERINFO (6), matching handler case 6; the
							// reply map travels as obj.
							msg = Message.obtain(handler, FLAG_REQ_CHANGE_USERINFO, result);
							break;
					}
					msg.sendToTarget();
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		// 将请求放入线程池中进行管理
		ThreadPollUtil.getInstance().execute(changePersonalThread);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result chain: the camera leads to cropping of cameraPath, and the gallery leads to
		// resolving a file path, then cropping. The crop leads to display and upload, and the
		// grade picker stores its values.
		if (requestCode == FLAG_REQ_CAMERA && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", cameraPath);
			startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
		} else if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == Activity.RESULT_OK) {
			String sdpath = "";
			if (null != data) {
				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
					if (null == cursor) {
						Tools.showInfo(context, R.string.no_find_image);
						return;
					}
					try {
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						// If the column is missing or the cursor is empty, a toast is shown and
						// crop is not started. The finally block closes the cursor on these early
						// returns too.
						if (!cursor.moveToFirst() || index < 0) {
							Tools.showInfo(context, R.string.no_find_image);
							return;
						}
						sdpath = cursor.getString(index);
					} finally {
						cursor.close();
					}
				} else {
					sdpath = uri.getPath();
				}
			}
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", sdpath);
			startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
		} else if (requestCode == FLAG_REQ_CUT_IMAGE && resultCode == Activity.RESULT_OK) {
			if (data.getStringExtra("path") != null) {
				path = data.getStringExtra("path");
				imageLoader.displayImage(("file:///" + path), ivPersonalInfoIcon, options);
				loadData(FLAG_REQ_CHANGE_IMAGE);
			}
		} else if (requestCode == FLAG_REG_SELECT_GRADE && data != null) {
			Bundle bundle = data.getBundleExtra("grade");
			gradepid = bundle.getString("gradepid");
			gradecid = bundle.getString("gradecid");
			gradename = bundle.getString("gradename");
			if (!StringUtils.isEmpty(gradename)) {
				tvPersonalInfoGrade.setText(gradename);
			}
		}
	}

	/**
	 * 数据返回后的处理
	 */
	public void resultHandle(int flag) {
		try {
			// Runs on the main thread for both request kinds. It reopens the Save gate, dismisses
			// the dialog and treats only a code equal to the string "1" as success.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (result == null || "".equals(result)) {
				// 失败
				Tools.showInfo(this, R.string.network_not_work);
			} else {
				if ("1".equals(result.get("code"))) {
					switch (flag) {
						case FLAG_REQ_CHANGE_USERINFO:
							// After a successful profile save, the screen shows a toast and
							// closes. A failure only shows a toast and keeps the screen open, so
							// the user can tap Save again.
							Tools.showInfo(this, R.string.update_success);
							finish();
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
							break;
						case FLAG_REQ_CHANGE_IMAGE:
							// After a successful upload, the local cropped file is no longer
							// needed and is removed.
							File file = new File(path);
							if (file.exists() && file.isFile()) {
								file.delete();
							}
							break;
					}
				} else {
					Tools.showInfo(this, R.string.update_failed);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void showInfo() {
		// Fills the fields and views from info through StringUtils conversions. The cursor is
		// placed after the nickname, and a sex other than 1 or 2 leaves the label unchanged.
		icon = StringUtils.toString(info.get("icon"));
		imageLoader.displayImage(icon, ivPersonalInfoIcon, options);
		nickname = StringUtils.toString(info.get("nickname"));
		etNickname.setText(nickname);
		etNickname.setSelection(nickname.length());
		// 年级
		gradename = StringUtils.toString(info.get("gradenames"));
		tvPersonalInfoGrade.setText(gradename);
		// 性别
		sex = StringUtils.toInt(info.get("sex"));
		if (sex == 1) {
			tvPersonalInfoSex.setText(R.string.male);
		} else if (sex == 2) {
			tvPersonalInfoSex.setText(R.string.female);
		}
	}

	private void showPopupWindow(PopupWindow popupWindow) {
		try {
			// The isShowing guard stops a second show. btnGoBack is used only to reach the window;
			// the popup sits at the bottom of the screen, and the window is dimmed to 0.5 until
			// the dismiss listener restores it.
			if (popupWindow != null && !popupWindow.isShowing()) {
				// 设置弹出动画
				popupWindow.setAnimationStyle(R.style.popupwindow_AnimationPreview);
				popupWindow.update();
				popupWindow.showAtLocation(btnGoBack, Gravity.BOTTOM, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void closePopupWindow(PopupWindow popupWindow) {
		try {
			// Dismissing only a popup that is showing, which also fires its dismiss listener and
			// restores the window alpha.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 生成相机拍照保存的图片路径
	 */
	private String getImagePath() {
		try {
			// 用户打开相机自己头像的文件名称
			String imageName;
			// The file name is 14 digits, year through seconds, plus .png, so two photos taken in
			// the same second get the same name.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			imageName = formatter.format(new Date(System.currentTimeMillis()));
			// 判断是否有sd卡
			if (FileManager.isSdcard()) {
				// 目录不存在则创建
				File dir = new File(Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				cameraPath = Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY + imageName + ".png";
			} else {
				File dir = new File(getCacheDir().getAbsolutePath() + "/.melnotec/homework/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				cameraPath = getCacheDir().getAbsolutePath() + "/.melnotec/homework/" + imageName + ".png";
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		// If an exception was handled above, the previously stored cameraPath is returned
		// unchanged.
		return cameraPath;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide-out animation as the on-screen back button.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}

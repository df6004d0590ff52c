/*
 * Runs a form for creating a new group or editing an existing one, chosen by the "state" value in
 * the "initValues" extra: "0" creates and "1" edits. Tapping the icon opens a bottom popup; camera
 * and gallery images both pass through CropImageActivity, and the cropped file path lands in path.
 * Confirm checks the fields, sets operateLimitFlag and calls loadData, which sends the request on
 * a pooled thread. Replies come back to the main thread through handler and end in resultHandle,
 * which clears the flag. In edit mode with a new icon, the icon upload must succeed before the
 * info update is sent.
 */
package cn.melnotec.app.homework.activity;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.constant.Constant;
import cn.melnotec.app.homework.entity.Group;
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
 * 建立和修改小组
 */
public class CreateGroupActivity extends BaseActivity {
	private static final String TAG = "CreateGroupActivity";
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the camera, gallery and
	 * crop results apart by these values.
	 */
	private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
	private static final int FLAG_REQ_CAMERA = 2;
	private static final int FLAG_REQ_CUT_IMAGE = 3;
	/**
	 * Flags passed to loadData to pick the request; REQUEST_UPDATEGROUPD_HANDLER is also the
	 * message what under which the info-update reply is posted.
	 */
	private static final int REQUEST_ADDGROUPS_HANDLER = 11;
	private static final int REQUEST_UPDATEGROUPD_HANDLER = 13;
	private static final int REQUEST_UPDATEGROUPDICON_HANDLER = 14;
	private ImageView ivUserIcon;
	private EditText etGroupName;
	private EditText etGroupIntroduction;
	private Button btnOk;
	private Button btngoBack;
	private TextView tvGrouptitle;

	// 保存拍照的照片路径
	private String cameraPath;

	/**
	 * Popup built in init from the camera_select layout, as wide as the screen; its three buttons
	 * are wired in addListeners.
	 */
	private PopupWindow cameraPopupWindow;
	private Button btnCamera;
	private Button btnPhoto;
	private Button btnCancel;
	/**
	 * Form values: edit mode fills them from the passed Group, and confirm overwrites name and
	 * introduction from the text fields; loadData sends whatever they hold.
	 */
	private String groupName;
	private String groupIntroduction;
	private String groupicon;
	private String groupid;
	/**
	 * Local file of the cropped icon, set only when the cropper returns a path; create mode
	 * requires it, and in edit mode a non-null value makes confirm upload the icon first.
	 */
	private String path;
	private String userid;
	/**
	 * "0" for create, "1" for edit; any other value, including null, makes the confirm button do
	 * nothing.
	 */
	private String groupState;
	/**
	 * Group handed in for editing; on a successful edit it is updated from the form and returned
	 * to the caller.
	 */
	private Group info;

	private DisplayImageOptions options;
	/** 操作限制 */
	private boolean operateLimitFlag = false;
	protected StatusRecordBiz biz;
	/**
	 * Latest reply map, read by resultHandle; the handler sets it on the main thread, and
	 * loadData's update case also writes it from the worker thread before posting.
	 */
	private Map<String, Object> result;

	/**
	 * Created in a field initialiser, so it belongs to the main thread's looper; worker code and
	 * UploadImage post here so UI work stays on that thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Cases 100 and REQUEST_UPDATEGROUPD_HANDLER both end in resultHandle, except that a
				// successful icon upload in edit mode sends the info update first. 101 and 102
				// show and hide the progress dialog around each request.
				case 100:
					// 将结果数据传递给resultHandle方法执行
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					// 修改小组时，图标上传成功后再提交小组信息
					if ("1".equals(groupState) && result != null
							&& "1".equals(result.get("code"))) {
						loadData(REQUEST_UPDATEGROUPD_HANDLER);
						break;
					}
					resultHandle();
					break;
				case 101:
					progressDialog.show();
					break;
				case 102:
					progressDialog.dismiss();
					break;
				case REQUEST_UPDATEGROUPD_HANDLER:
					// 将结果数据传递给resultHandle方法执行
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					resultHandle();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The page start and end calls are paired in onResume and onPause so the stats service can
		// measure time spent on this page.
		StatService.onPageStart(this, "创建及修改小组页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "创建及修改小组页面");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the layout must be set before init looks up views, and init must run
		// before setData and addListeners, which use those views and the popup.
		setContentView(R.layout.activity_creategroup);
		// 初始化
		init();
		// 加载要显示的数据
		setData();
		// 加入按钮监听
		addListeners();
	}

	@Override
	protected void init() {
		try {
			// The stored user id is sent as userid when a group is created.
			biz = new StatusRecordBiz(context);
			userid = biz.getUserid();
			// 用户头像
			ivUserIcon = (ImageView) findViewById(R.id.iv_usericon);
			// 小组名称
			etGroupName = (EditText) findViewById(R.id.et_groupname);
			// 小组介绍
			etGroupIntroduction = (EditText) findViewById(R.id.et_groupintroduction);
			// 確認按鈕
			btnOk = (Button) findViewById(R.id.btn_ok);
			btngoBack = (Button) findViewById(R.id.btn_goback);
			tvGrouptitle = (TextView) findViewById(R.id.tv_grouptitle);
			// Screen width in pixels is read only to make the popup full width.
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			View view = LayoutInflater.from(this).inflate(
					R.layout.camera_select, null);
			btnCamera = (Button) view.findViewById(R.id.bt_camera);
			btnPhoto = (Button) view.findViewById(R.id.bt_photo);
			btnCancel = (Button) view.findViewById(R.id.bt_cancel);
			cameraPopupWindow = new PopupWindow(view, metric.widthPixels,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background drawable together with outside-touchable lets a tap outside the popup
			// dismiss it, which then fires the dismiss listener that restores the window alpha.
			cameraPopupWindow.setOutsideTouchable(true);
			cameraPopupWindow.setFocusable(true);
			cameraPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// Shared image options: the default drawable for loading, empty and failed states,
			// memory and disk caching, and corners rounded by 5dp converted to pixels.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.chatroom_default) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.chatroom_default) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.chatroom_default) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true)
					.displayer(
							new RoundedBitmapDisplayer(DensityUtil.dip2px(
									context, 5))) // 设置成圆角图片
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			// The caller must supply an "initValues" bundle; without one, containsKey throws,
			// ExceptionUtil handles it, groupState stays null and confirm does nothing.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			assert bundle != null;
			if (bundle.containsKey("state")) {
				groupState = StringUtils.toString(bundle.get("state"));
			}
			// In edit mode the Group supplies the fields shown in the form and the id and old icon
			// used by the update requests.
			if (bundle.containsKey("groupInfo")) {
				info = (Group) bundle.get("groupInfo");
				groupName = info.getGroupName();
				groupicon = info.getGroupIcon();
				groupid = info.getGroupId();
				groupIntroduction = info.getDescript();
			}
			if ("0".equals(groupState)) {

			}
			// Edit mode switches the title and fills the form; create mode keeps the layout's
			// defaults.
			if ("1".equals(groupState)) {
				tvGrouptitle.setText(R.string.chatroom_etider_title);
				showView();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			// Back uses the same slide animation pair as onBackPressed and a successful
			// resultHandle.
			btngoBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			});
			ivUserIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The keyboard is hidden first so it does not cover the popup shown at the
					// bottom.
					hiddenKeyBoard();
					showPopupWindow(cameraPopupWindow);
				}
			});
			// 拍照
			btnCamera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// 关闭弹出框
						closePopupWindow(cameraPopupWindow);
						// getImagePath also stores the target file in cameraPath, which
						// onActivityResult later hands to the cropper, because the camera writes
						// to that file rather than returning the image.
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("orientation", 0);
						Uri u = Uri.fromFile(new File(getImagePath()));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, FLAG_REQ_CAMERA);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			// 相册
			btnPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// 关闭弹出框
						closePopupWindow(cameraPopupWindow);
						// 打开图库
						Intent intent = new Intent();
						// ACTION_PICK with an image type lets the user choose from the gallery;
						// the returned URI is resolved to a file path in onActivityResult.
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			// 取消
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// 关闭弹出框
						closePopupWindow(cameraPopupWindow);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});

			// Runs on every dismissal, whether by Cancel, by choosing camera or gallery, or by an
			// outside tap, undoing the 0.5 dimming set in showPopupWindow.
			cameraPopupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					// 设置Activity背景灰度（调亮）
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Create mode requires an icon, a name and an introduction, all checked before
					// any request is sent.
					if ("0".equals(groupState)) {
						groupName = etGroupName.getText().toString().trim();
						groupIntroduction = etGroupIntroduction.getText()
								.toString().trim();
						// The flag blocks a second submit while a request is pending; each failed
						// check clears it so the user can retry, and resultHandle clears it after
						// a reply.
						if (operateLimitFlag) {
							return;
						}
						operateLimitFlag = true;
						// 必填项验证
						// 用户图片为空
						if (StringUtils.isEmpty(path)) {
							Tools.showInfo(context,
									R.string.chatroom_not_usericon);
							operateLimitFlag = false;
							return;
						}
						// 如果小组名称为空
						if (StringUtils.isEmpty(groupName)) {
							Tools.showInfo(context,
									R.string.chatroom_not_groupname);
							operateLimitFlag = false;
							return;
						}
						// 如果小组介绍为空
						if (StringUtils.isEmpty(groupIntroduction)) {
							Tools.showInfo(context,
									R.string.chatroom_not_introduction);
							operateLimitFlag = false;
							return;
						}
						// One multipart request carries the fields and the image file; its reply
						// is handled by the handler's case 100.
						loadData(REQUEST_ADDGROUPS_HANDLER);
						hiddenKeyBoard();
					}
					// Edit mode does not require a new icon; the introduction is also passed
					// through StringUtils.trimEnter before the checks.
					if ("1".equals(groupState)) {
						groupName = etGroupName.getText().toString().trim();
						groupIntroduction = StringUtils
								.trimEnter(etGroupIntroduction.getText()
										.toString().trim());
						if (operateLimitFlag) {
							return;
						}
						operateLimitFlag = true;
						// 必填项验证
						// 如果小组名称为空
						if (StringUtils.isEmpty(groupName)) {
							Tools.showInfo(context,
									R.string.chatroom_not_groupname);
							operateLimitFlag = false;
							return;
						}
						// 如果小组介绍为空
						if (StringUtils.isEmpty(groupIntroduction)) {
							Tools.showInfo(context,
									R.string.chatroom_not_introduction);
							operateLimitFlag = false;
							return;
						}
						// An icon upload is only sent when a new image was cropped in this
						// session. The info update is sent once the icon upload has succeeded.
						if (path != null) {
							loadData(REQUEST_UPDATEGROUPDICON_HANDLER);
						} else {
							loadData(REQUEST_UPDATEGROUPD_HANDLER);
						}
						hiddenKeyBoard();
					}
				}
			});
			// 当键盘中的回车键被按下时，自动隐藏键盘
			etGroupName.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (KeyEvent.KEYCODE_ENTER == keyCode
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						// 隐藏键盘
						hiddenKeyBoard();
						return true;
					}
					return false;
				}
			});
			// Length guard for the name: temp holds the text seen in onTextChanged, and
			// afterTextChanged decides whether the last insert must be removed.
			etGroupName.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;
				private int textMax = 100;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// If the text equals StringUtils.getSubString(text, 20), the limit is the
					// current length and nothing is removed; otherwise a notice is shown and the
					// limit becomes one below the length. The initial 100 is replaced here before
					// it is ever read.
					if (s.toString().equals(
							StringUtils.getSubString(s.toString(), 20))) {
						textMax = s.length();
					} else {
						Tools.showInfo(context,
								R.string.chatroom_nickname_length);
						textMax = s.length() - 1;
					}
					// 记录光标位置
					selectionStart = etGroupName.getSelectionStart();
					selectionEnd = etGroupName.getSelectionEnd();
					// 超出长度时删除光标前的字符
					if (temp != null && temp.length() > textMax) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart - 1;
						etGroupName.setText(s);
						etGroupName.setSelection(tempSelection);// 恢复光标位置
					}
				}
			});
			// Same guard as for the name, checked with StringUtils.getSubString(text, 100) and its
			// own notice; the initial 500 is likewise replaced before use.
			etGroupIntroduction.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;
				private int textMax = 500;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().equals(
							StringUtils.getSubString(s.toString(), 100))) {
						textMax = s.length();
					} else {
						Tools.showInfo(context,
								R.string.chatroom_Introduction_length);
						textMax = s.length() - 1;
					}
					// 记录光标位置
					selectionStart = etGroupIntroduction.getSelectionStart();
					selectionEnd = etGroupIntroduction.getSelectionEnd();
					// 超出长度时删除光标前的字符
					if (temp != null && temp.length() > textMax) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart - 1;
						etGroupIntroduction.setText(s);
						etGroupIntroduction.setSelection(tempSelection);// 恢复光标位置
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData(final int flag) {
		handler.sendEmptyMessage(101);
		Thread getCityThread = new Thread() {
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("appkey",
							"YOUR_APP_KEY"));
					String timestamp = StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("sign", StringUtils
							.createSign(timestamp)));
					Message msg = new Message();
					switch (flag) {
					case REQUEST_ADDGROUPS_HANDLER:
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("appkey", "YOUR_APP_KEY");
						param.put("timestamp", timestamp);
						param.put("sign", StringUtils.createSign(timestamp));
						param.put("userid", userid);
						param.put("name", groupName);
						param.put("descript", groupIntroduction);
						// "image" carries the local path of the cropped file, not an encoded
						// image.
						param.put("image", path);
						new UploadImage(handler).upload(param,
								"https://api.example/groups2/addGroups.do");
						break;
					case REQUEST_UPDATEGROUPD_HANDLER:
						// The info update sends the form's current name and introduction with the
						// group id taken from the passed Group.
						params.add(new BasicNameValuePair("groupsid", groupid));
						params.add(new BasicNameValuePair("name", groupName));
						params.add(new BasicNameValuePair("descript",
								groupIntroduction));
						result = HttpUtil.getResult(
								"https://api.example/groups2/updateGroupsInfo.do",
								params,
								2);
						msg.what = REQUEST_UPDATEGROUPD_HANDLER;
						msg.obj = result;
						handler.sendMessage(msg);
						break;
					case REQUEST_UPDATEGROUPDICON_HANDLER:
						Map<String, Object> param1 = new HashMap<String, Object>();
						param1.put("appkey", "YOUR_APP_KEY");
						param1.put("timestamp", timestamp);
						param1.put("sign", StringUtils.createSign(timestamp));
						param1.put("groupsid", groupid);
						// oldIcon sends the icon value received with the Group, along with the new
						// local file.
						param1.put("oldIcon", groupicon);
						param1.put("image", path);
						new UploadImage(handler).upload(param1,
								"https://api.example/groups2/updateGroupsIcon.do");
						break;
					}
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(getCityThread);

	}

	/**
	 * 展示从前面的页面传过来的小组信息
	 */
	private void showView() {
		// Puts the cursor at the end of each field; a null name or introduction would throw at
		// length(), and the handled exception leaves the later fields unfilled.
		try {
			// 显示小组名称
			etGroupName.setText(groupName);
			etGroupName.setSelection(groupName.length());

			// 显示小组介绍
			etGroupIntroduction.setText(groupIntroduction);
			etGroupIntroduction.setSelection(groupIntroduction.length());

			// 显示小组图片
			imageLoader.displayImage(groupicon, ivUserIcon, options);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 后台数据加载完成后的界面设定
	 */
	private void resultHandle() {
		// Runs on the main thread from the handler. It dismisses the dialog and clears the submit
		// flag on every reply. A code other than "1" shows nothing and keeps the page open for
		// another try; a null reply shows the network notice.
		try {
			handler.sendEmptyMessage(102);

			operateLimitFlag = false;
			if (result != null && !"".equals(result)) {
				// 请求成功
				if (("1").equals(result.get("code"))) {
					if ("0".equals(groupState)) {
						Tools.showInfo(this, R.string.chatroom_createok);
						finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					} else if ("1".equals(groupState)) {
						Tools.showInfo(this, R.string.chatroom_editerok);
						// 传值返回到原页面
						Intent intent = new Intent();
						Bundle initValues = new Bundle();
						info.setGroupId(groupid);
						info.setGroupName(groupName);
						info.setDescript(groupIntroduction);
						initValues.putSerializable("groupInfo", info);
						intent.putExtra("initValues", initValues);
						setResult(4097, intent);
						finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 显示弹出框
	 * 
	 * @param popupWindow
	 */
	private void showPopupWindow(PopupWindow popupWindow) {
		// Shows the popup only if it is not already open, anchored to the bottom of the window
		// through ivUserIcon, and dims the activity to half alpha until the dismiss listener
		// restores it.
		try {
			if (popupWindow != null && !popupWindow.isShowing()) {
				// 设置动画效果
				popupWindow
						.setAnimationStyle(R.style.popupwindow_AnimationPreview);
				// 刷新状态
				popupWindow.update();
				// 在底部显示
				popupWindow.showAtLocation(ivUserIcon, Gravity.BOTTOM, 0, 0);
				// 设置Activity背景灰度（调暗）
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 关闭指定弹出框
	 * 
	 * @param popupWindow
	 */
	private void closePopupWindow(PopupWindow popupWindow) {
		try {
			// Dismissing here also triggers the dismiss listener, so the window brightness is
			// restored.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 
	 * @return 拍照图片的保存路径
	 */
	private String getImagePath() {
		try {
			// The file name is the current time to the second plus ".png"; it goes on external
			// storage when FileManager.isSdcard() is true, otherwise under the app cache
			// directory. The folder is created first so the camera can write there.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String imageName = formatter.format(new Date(System
					.currentTimeMillis()));
			if (FileManager.isSdcard()) {
				File menuFile = new File(
						Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY);
				if (!menuFile.exists()) {
					menuFile.mkdirs();
				}
				cameraPath = Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY
						+ imageName + ".png";
			} else {
				File appDir = new File(getCacheDir().getAbsolutePath()
						+ "/.melnotec/homework/");
				if (!appDir.exists()) {
					appDir.mkdirs();
				}
				cameraPath = getCacheDir().getAbsolutePath()
						+ "/.melnotec/homework/" + imageName
						+ ".png";
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		// After a handled exception this returns the previous cameraPath, which may be null.
		return cameraPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results both start CropImageActivity with a file path; only the crop
		// result sets path and shows the new icon. Cancelled results fall through all branches.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// 拍照
			if (requestCode == FLAG_REQ_CAMERA && resultCode == RESULT_OK) {
				// 执行裁剪图片
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("path", cameraPath);
				startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);

			}
			// 从相册选取图片
			else if (requestCode == FLAG_REQ_CHOOSE_IMAGE
					&& resultCode == RESULT_OK) {
				// If no data comes back, the empty path is still passed to the cropper.
				String sdpath = "";
				if (data != null) {
					Uri uri = data.getData();
					// A URI with an authority is a content URI, resolved to a file path through
					// the DATA column; a URI without one is taken as a file URI and its path is
					// used directly.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = context.getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						if (null == cursor) {
							Tools.showInfo(context, R.string.no_find_image);
							return;
						}
						try {
							cursor.moveToFirst();
							sdpath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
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
			} else if (requestCode == FLAG_REQ_CUT_IMAGE
					&& resultCode == RESULT_OK) {
				if (data.getStringExtra("path") != null) {
					path = data.getStringExtra("path");
					imageLoader.displayImage("file:///" + path, ivUserIcon,
							options);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide-out pair as the back button.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}

/*
 * Shows one question passed in through the intent and lets the viewer collect it, share it, raise
 * its reward, answer it with text and an optional cropped photo, or page through and rate its
 * answers. Each server call runs in loadData on a pooled worker, which builds signed parameters,
 * stores the parsed reply and posts it to the handler. The handler then calls the matching result
 * method on the main thread to update fields and views. onCreate must run init, setData and
 * addListeners in that order, and the shared operateLimitFlag keeps user-triggered requests from
 * overlapping.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.AnswerListViewAdapter;
import cn.melnotec.app.homework.constant.Constant;
import cn.melnotec.app.homework.entity.Answer;
import cn.melnotec.app.homework.entity.Question;
import cn.melnotec.app.photoview.PictureZoomActivity;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.UploadImage;
import cn.melnotec.app.utils.corppicture.CropImageActivity;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 问题详情
 * 
 */
public class QuestionDetailActivity extends BaseActivity {
	private static final String TAG = "QuestionDetailActivity";
	/**
	 * Request codes 1 to 4 go to startActivityForResult and come back in onActivityResult; they
	 * only need to differ from each other.
	 */
	private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
	private static final int FLAG_REQ_CAMERA = 2;
	private static final int FLAG_REQ_CUT_IMAGE = 3;
	private static final int FLAG_REQ_MAGNIFY_IMAGE = 4;
	/**
	 * Codes 11 to 17 serve twice, as the loadData selector and as the handler's message what, so
	 * they must stay distinct from the raw handler codes 100 to 104.
	 */
	private static final int FLAG_REQUEST_CHECK_COLLECT = 11;
	private static final int FLAG_REQUEST_COLLECT_OR_CANCEL = 12;
	private static final int FLAG_REQUEST_ADD_PRICE = 13;
	private static final int FLAG_REQUEST_ANSWER_QUESTION = 14;
	private static final int FLAG_REQUEST_MY_GOLD = 15;
	private static final int FLAG_REQUEST_ANSWER_LIST = 16;
	private static final int FLAG_SEND_FLOWER = 17;

	private Button btnGoback;// 返回按钮
	private Button btnCollect;// 收藏按钮
	private Button btnShare;// 分享按钮

	private TextView tvTitle;
	private TextView tvConent;
	private TextView tvReward;// 悬赏数量
	private TextView tvNickname;// 昵称
	private TextView tvGrade;// 年级学科
	private TextView tvTime;// 时间
	private ImageView ivIcon;// 问题图标
	private ImageView ivUserSex;// 用户性别
	private LinearLayout llQuestionOperate;// 问题操作区域

	private RelativeLayout rlAddGold;// 加赏
	private RelativeLayout rlAnserNum;// 回答总数
	private RelativeLayout rlInviteAnswer;// 邀请回答

	private LinearLayout llAnswerList;// 回答列表区域
	private ListView lvAnswerList;
	/**
	 * Page of the answer list to request, starting at 1; pull-down resets it to 1, pull-up raises
	 * it by one, and a failed load steps it back so a retry asks for the same page.
	 */
	private int pageNo;// 加载的页面
	/**
	 * Recomputed after each answer-list load as whether fewer answers are held than the server's
	 * Total; when false, a pull-up only shows a notice and ends the refresh.
	 */
	private boolean isMore = true;

	private LinearLayout llAnswerquestion;// 回答问题区域
	private ImageView ivAnswerCamera;// 选择照片
	private EditText etContent;// 回答问题输入框
	private Button btnSend;// 回答问题按钮

	private PullToRefreshScrollView pullScrollView;// 详情下拉刷新控件，存放整个区域
	private PopupWindow popupWindow;// 照相吊起框
	private Button btnCamera;// 照相
	private Button btnPhoto;// 相册
	private Button btnCancel2;// 取消
	private PopupWindow selectPopupWindow;// 选择吊起框
	private ListView lvselect;
	private String userid;
	private Question question;
	private Answer answer;
	private String content;
	/**
	 * Set by the collect, send, reward and flower actions before their request; cleared by
	 * closePopupWindow, by the share result and by the collect-check, collect, answer, flower and
	 * reward result methods, while the gold and answer-list results leave it alone.
	 */
	private boolean operateLimitFlag = false;// 调用接口限制标识，true为限制调用，false为不限制调用
	/**
	 * Drives the opttype sent by the collect request, so it must reflect the last check or toggle
	 * before the collect button is pressed again.
	 */
	private boolean iscollect = false;// 收藏状态
	/**
	 * Becomes 2 once a cropped image path is set, which keeps the send button on with empty text,
	 * and returns to 1 after the image is deleted or an answer is sent.
	 */
	private int flag = 1; // 1:相册按钮，2:照片显示
	private String addPrice; // 要加赏的数量
	/**
	 * Last path produced by getImagePath; the camera result hands this value to the crop screen as
	 * the file to open.
	 */
	private String cameraPath;
	/**
	 * Empty or null means no image is attached; loadData adds it as the image field only when it
	 * is non-empty.
	 */
	private String path; // 选中的回答图片路径
	private List<Answer> answers;
	/**
	 * rewardNum is the committed reward; newrewardNum holds rewardNum plus the chosen increment
	 * until addPriceResultHandle commits it.
	 */
	private int rewardNum; // 悬赏数量
	private int newrewardNum; // 新悬赏数量
	/**
	 * Filled by goldResultHandle and 0 until that reply arrives, so any positive reward choice
	 * made before then is refused.
	 */
	private int goldnum; // 用户的金币数量
	/**
	 * Flower count chosen in the adapter, kept as text; both the request and
	 * sendFlowerResultHandle parse it with Integer.valueOf.
	 */
	private String rating; // 评分
	/**
	 * Read from the question in showView, raised by one after each successful answer, and used by
	 * the share text and to refuse opening an empty answer list.
	 */
	private int answerNum; // 回答总数
	private AnswerListViewAdapter answerAdapter;

	/**
	 * Each map holds the last parsed reply of one request type; the worker writes it, then the
	 * handler writes it again from msg.obj before the matching result method reads it.
	 */
	private Map<String, Object> checkCollectResult;// 判断是否收藏
	private Map<String, Object> collectResult;// 收藏或取消收藏
	private Map<String, Object> addPriceResult;// 用户悬赏
	private Map<String, Object> answerQuestionResult;// 回答提问
	private Map<String, Object> goldResult;// 用户我的金币
	private Map<String, Object> answeListResult;// 回答列表
	private Map<String, Object> sendFlowerResult;// 评价鲜花

	/**
	 * 处理接口返回结果及界面消息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_CHECK_COLLECT:
					checkCollectResult = (Map<String, Object>) msg.obj;
					if (checkCollectResult != null) {
						LogUtil.i(TAG, checkCollectResult.toString());
					}
					checkCollectResultHandle();
					break;
				case FLAG_REQUEST_COLLECT_OR_CANCEL:
					collectResult = (Map<String, Object>) msg.obj;
					if (collectResult != null) {
						LogUtil.i(TAG, collectResult.toString());
					}
					collectResultHandle();
					break;
				case FLAG_REQUEST_ADD_PRICE:
					addPriceResult = (Map<String, Object>) msg.obj;
					if (addPriceResult != null) {
						LogUtil.i(TAG, addPriceResult.toString());
					}
					addPriceResultHandle();
					break;
				case FLAG_REQUEST_MY_GOLD:
					goldResult = (Map<String, Object>) msg.obj;
					if (goldResult != null) {
						LogUtil.i(TAG, "goldResult=" + goldResult.toString());
					}
					goldResultHandle();
					break;
				case FLAG_REQUEST_ANSWER_LIST:
					answeListResult = (Map<String, Object>) msg.obj;
					if (answeListResult != null) {
						LogUtil.i(TAG, answeListResult.toString());
					}
					answerListResultHandle();
					break;
				case FLAG_SEND_FLOWER:
					sendFlowerResult = (Map<String, Object>) msg.obj;
					if (sendFlowerResult != null) {
						LogUtil.i(TAG, sendFlowerResult.toString());
					}
					sendFlowerResultHandle();
					break;
				case 100:// 回答问题上传结果
					answerQuestionResult = (Map<String, Object>) msg.obj;
					if (answerQuestionResult != null) {
						LogUtil.i(TAG, answerQuestionResult.toString());
					}
					answerQuestionResultHandle();
					break;
				case 101:// 显示进度框
					progressDialog.show();
					break;
				case 102:// 关闭进度框
					progressDialog.dismiss();
					break;
				// arg1 picks the toast, 1 success, 2 error, 3 cancelled, anything else shows
				// nothing; operateLimitFlag is cleared whatever the outcome.
				case 103:// 分享结果
					Platform obj = (Platform) msg.obj;
					operateLimitFlag = false;
					switch (msg.arg1) {
					case 1:
						Tools.showInfo(context, "分享成功");
						break;
					case 2:
						Tools.showInfo(context, "分享出错");
						break;
					case 3:
						Tools.showInfo(context, "分享取消");
						break;
					default:
						break;
					}
					break;
				// Sent when a pull-up finds no further pages, because no request will run to end
				// the spinner in that case.
				case 104:// 结束刷新
					pullScrollView.onRefreshComplete();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	/**
	 * 页面恢复
	 */
	@Override
	protected void onResume() {
		// Starts page timing; onPause ends it under the same page name, so the two strings must
		// stay equal.
		super.onResume();
		StatService.onPageStart(QuestionDetailActivity.this, "问题详情页面");
	}

	/**
	 * 页面暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(QuestionDetailActivity.this, "问题详情页面");
	}

	/*
	 * 页面销毁
	 */
	@Override
	protected void onDestroy() {
		// Stops the share library that onCreate started, pairing the two calls over the activity's
		// life.
		super.onDestroy();
		// 停止分享SDK
		ShareSDK.stopSDK(this);
	}

	/**
	 * 创建页面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: init finds views and builds both popups, setData reads the intent, fills
		// views and starts the first requests, and addListeners wires the views and the adapter
		// that setData created. A failure here only prints a trace.
		try {
			super.onCreate(savedInstanceState);
			// 分享SDK初始化
			ShareSDK.initSDK(context);

			setContentView(R.layout.activity_question_detail);

			init();

			setData();

			addListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void init() {
		try {
			pullScrollView = (PullToRefreshScrollView) findViewById(R.id.sv_question_detail_middle);
			btnGoback = (Button) findViewById(R.id.btn_go_back);
			btnCollect = (Button) findViewById(R.id.btn_collect);
			btnShare = (Button) findViewById(R.id.btn_share);
			btnSend = (Button) findViewById(R.id.btn_send);

			tvTitle = (TextView) findViewById(R.id.tv_question_detail_title);
			tvConent = (TextView) findViewById(R.id.tv_question_detail_content);
			tvReward = (TextView) findViewById(R.id.tv_question_detail_reward);
			tvNickname = (TextView) findViewById(R.id.tv_question_detail_nickname);
			tvGrade = (TextView) findViewById(R.id.tv_question_detail_grade);
			tvTime = (TextView) findViewById(R.id.tv_question_detail_time);
			tvAnserNum = (TextView) findViewById(R.id.tv_question_detail_answer_num);

			ivIcon = (ImageView) findViewById(R.id.iv_question_detail_icon);
			ivUserSex = (ImageView) findViewById(R.id.iv_question_detail_user_sex);
			ivAnswerCamera = (ImageView) findViewById(R.id.iv_answer_camera);

			llQuestionOperate = (LinearLayout) findViewById(R.id.ll_question_detail_operate);
			llAnswerList = (LinearLayout) findViewById(R.id.ll_question_detail_answer_list);
			llAnswerquestion = (LinearLayout) findViewById(R.id.ll_question_detail_answer_question);

			rlAddGold = (RelativeLayout) findViewById(R.id.rl_question_detail_add_gold);
			rlAnserNum = (RelativeLayout) findViewById(R.id.rl_question_detail_answer_num);
			rlInviteAnswer = (RelativeLayout) findViewById(R.id.rl_question_detail_invite_answer);

			lvAnswerList = (ListView) findViewById(R.id.lv_question_detail_answer_list);
			etContent = (EditText) findViewById(R.id.et_question_detail_content);

			// 照相选择框
			DisplayMetrics metric = new DisplayMetrics();
			// Screen width in pixels sizes both popups to full width; their height follows their
			// content.
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			View view = LayoutInflater.from(this).inflate(R.layout.camera_select, null);
			btnCamera = (Button) view.findViewById(R.id.bt_camera);
			btnPhoto = (Button) view.findViewById(R.id.bt_photo);
			btnCancel2 = (Button) view.findViewById(R.id.bt_cancel);
			popupWindow = new PopupWindow(view, metric.widthPixels, LayoutParams.WRAP_CONTENT);
			// Outside touches may dismiss this popup, focusable lets it take key input, and a
			// background drawable is set alongside these flags.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			// 悬赏选择框
			View view3 = LayoutInflater.from(this).inflate(R.layout.popupwindow_listview, null);
			selectPopupWindow = new PopupWindow(view3, metric.widthPixels, LayoutParams.WRAP_CONTENT);
			selectPopupWindow.setFocusable(true);
			selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// The reward popup resizes its window when the soft keyboard appears; its list is
			// filled with reward options in setData.
			selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			lvselect = (ListView) view3.findViewById(R.id.lv_popupwindow);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	protected void setData() {
		try {
			// 获取传递的值
			Intent intent = this.getIntent();
			// setData needs a question from this bundle; without one the title line below throws
			// and the catch skips the rest of setData.
			Bundle initValues = (Bundle) intent.getBundleExtra("initValues");
			if (null != initValues) {
				if (initValues.containsKey("question")) {
					question = (Question) initValues.getSerializable("question");
				}
			}
			// 获取用户id
			userid = biz.getUserid();
			tvTitle.setText(question.getGrade() + question.getSubject());
			// 显示界面
			llQuestionOperate.setVisibility(View.GONE);
			llAnswerquestion.setVisibility(View.GONE);
			llAnswerList.setVisibility(View.GONE);

			// answers is the same list the adapter shows; answerListResultHandle changes it in
			// place and then calls updateData.
			answers = new ArrayList<Answer>();
			answerAdapter = new AnswerListViewAdapter(context, answers);

			// Must follow adapter creation, because for a bought question showView binds the
			// adapter and starts loading page 1.
			showView();

			// 悬赏选项
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.add_price, R.layout.popupwindow_listview_item);
			// The item click reads the same add_price array by position, so the shown order and
			// the chosen value always match. The gold and collect-state requests below then run on
			// separate workers with no fixed order between them.
			lvselect.setAdapter(adapter);

			// 用户的金币
			loadData(FLAG_REQUEST_MY_GOLD);

			// 根据登陆人ID是否收藏过该问题，来设置收藏按钮图标样式
			loadData(FLAG_REQUEST_CHECK_COLLECT);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	@SuppressWarnings("deprecation")
	protected void addListeners() {
		try {
			// 下拉回调
			pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// answerListResultHandle clears the list when pageNo is 1, so a pull-down
						// replaces the old rows instead of appending.
						pageNo = 1;
						loadData(FLAG_REQUEST_ANSWER_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// pageNo rises before the request; if that load fails the result method
						// lowers it again.
						if (isMore) {
							pageNo++;
							loadData(FLAG_REQUEST_ANSWER_LIST);
						} else {
							Tools.showInfo(context, R.string.no_more);
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});

			// 返回按钮
			btnGoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The slide animation set right after finish applies to this exit;
					// onBackPressed does the same.
					QuestionDetailActivity.this.finish();
					QuestionDetailActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});

			// 收藏按钮
			btnCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The lock is taken before the login check so a double tap cannot send two
					// toggles; it is released at once when no request goes out, otherwise
					// collectResultHandle releases it.
					if (!operateLimitFlag) {
						// 判断用户是否登陆
						operateLimitFlag = true;
						if (StringUtils.isEmpty(userid)) {
							toLogin();
							operateLimitFlag = false;
						} else {
							loadData(FLAG_REQUEST_COLLECT_OR_CANCEL);
						}
					}
				}
			});

			// 分享按钮
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String shareurl;
					// The user's referral code is appended to the share link only when one exists.
					if (StringUtils.isEmpty(biz.getUcode())) {
						shareurl = Constant.shareQuestion + "&questionid=" + question.getId();
					} else {
						shareurl = Constant.shareQuestion + "&questionid=" + question.getId() + "&dada_ucode=" + biz.getUcode();
					}

					// The answer count is read at click time, so it includes answers posted on
					// this screen.
					String shareText = question.getUsername() + "在#" + getResources().getString(R.string.app_name) + "#中问了一道【" + question.getGrade() + "】【"
							+ question.getSubject() + "】题，已有【" + answerNum + "】个同学提供答案";
					// initImagePath supplies a local picture file for the share, and the handler
					// is passed so the share helper can report back.
					ShareUtils.showShare(false, null, getApplicationContext(), handler, "孩子们的作业题，你会做吗？给孩子更多解题思路吧！", shareText, initImagePath(), shareurl);

				}
			});

			// 问题图片点击事件,查看大图
			ivIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the question's full icon in the zoom screen, while ivIcon itself shows
					// the thumbnail sicon.
					Intent intent = new Intent(QuestionDetailActivity.this.context, PictureZoomActivity.class);
					Bundle initValues = new Bundle();
					initValues.putString("title", question.getContent());
					initValues.putString("icon", question.getIcon());
					intent.putExtra("initValues", initValues);
					startActivity(intent);
				}
			});

			// 加赏
			rlAddGold.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(userid)) {
						toLogin();
					} else {
						showPopupWindow(selectPopupWindow);
					}
				}
			});

			// 回答数
			rlAnserNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty count is checked before login, so a signed-out viewer sees the
					// no-answer notice rather than the login screen.
					if (answerNum == 0) {
						Tools.showInfo(context, R.string.no_answer_data);
					} else if (StringUtils.isEmpty(userid)) {
						toLogin();
					} else {
						Intent intent = new Intent(context, AnswerListActivity.class);
						Bundle initValues = new Bundle();
						initValues.putSerializable("question", question);
						intent.putExtra("initValues", initValues);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			});

			// 邀请作答
			rlInviteAnswer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtils.isEmpty(userid)) {
						toLogin();
					} else {
						Intent intent = new Intent(context, InviteAnswerActivity.class);
						Bundle initValues = new Bundle();
						initValues.putString("questionid", question.getId());
						intent.putExtra("initValues", initValues);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			});

			// 选取回答图片
			ivAnswerCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no image, flag 1 opens the camera or album chooser and hides the
					// keyboard; with flag 2 the chosen image opens in the zoom screen with
					// deletion allowed, and its reply returns as FLAG_REQ_MAGNIFY_IMAGE.
					if (flag == 1) {
						showPopupWindow(popupWindow);
						hiddenKeyBoard();
					} else {
						Intent intent = new Intent(QuestionDetailActivity.this.context, PictureZoomActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("delete", true);
						bundle.putString("icon", "file:///" + path);
						intent.putExtra("initValues", bundle);

						startActivityForResult(intent, FLAG_REQ_MAGNIFY_IMAGE);
					}
				}
			});

			// 回答提问
			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						// 判断用户是否登陆
						operateLimitFlag = true;
						// A signed-out user goes to login and the lock is released; otherwise the
						// text is passed through StringUtils.trimEnter and trimmed, and a send
						// needs either text or an image.
						if (StringUtils.isEmpty(userid)) {
							toLogin();
							operateLimitFlag = false;
						} else {
							content = StringUtils.trimEnter(etContent.getText().toString()).trim();
							if (StringUtils.isEmpty(content) && StringUtils.isEmpty(path)) {
								Tools.showInfo(context, R.string.answer_question_input_hint);
								operateLimitFlag = false;
							} else {
								hiddenKeyBoard();
								// The lock stays set from here until answerQuestionResultHandle
								// runs.
								loadData(FLAG_REQUEST_ANSWER_QUESTION);
							}
						}
					}
				}
			});

			// 照相
			btnCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						closePopupWindow(popupWindow);
						// 拍照修改照片方向问题（坐标系同义）
						Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
						intent2.putExtra("orientation", 0);
						Uri u = Uri.fromFile(new File(getImagePath()));
						intent2.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent2, FLAG_REQ_CAMERA);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});

			// 从相册中选择图片
			btnPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						closePopupWindow(popupWindow);
						Intent intent = new Intent();
						// The picked item may come back as a content URI or a file URI;
						// onActivityResult resolves both to a path.
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});

			// 选择界面取消，不执行任何操作
			btnCancel2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopupWindow(popupWindow);
				}
			});

			// 选择悬赏
			lvselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						String[] stringArray = getResources().getStringArray(R.array.add_price);
						// arg2 indexes the add_price array. Example: rewardNum 10 plus choice 5
						// gives 15; with goldnum 12 that is refused, with goldnum 20 the popup
						// closes and the request goes out. The check compares the new total reward
						// with the user's gold, not just the increment.
						addPrice = stringArray[arg2];
						newrewardNum = rewardNum + StringUtils.toInt(addPrice);
						if (newrewardNum > goldnum) {
							Tools.showInfo(context, R.string.question_not_enough_price_hint);
							operateLimitFlag = false;
						} else {
							closePopupWindow(selectPopupWindow);
							// closePopupWindow clears the lock, so it is set again here before the
							// request.
							operateLimitFlag = true;
							loadData(FLAG_REQUEST_ADD_PRICE);
						}
					}
				}
			});

			// 弹出框消失监听
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Restores the full opacity that showPopupWindow lowered, however the popup
					// was dismissed.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}

			});
			// 弹出框消失监听
			selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}

			});
			// 输入监听
			etContent.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The send button stays on while there is text or an attached image (flag 2)
					// and turns off only when both are absent.
					if (s.toString().length() > 0) {
						btnSend.setBackgroundResource(R.drawable.btn_send);
						btnSend.setEnabled(true);
					} else {
						if (flag == 2) {
							btnSend.setBackgroundResource(R.drawable.btn_send);
							btnSend.setEnabled(true);
						} else {
							btnSend.setBackgroundResource(R.drawable.btn_send_stop);
							btnSend.setEnabled(false);
						}
					}
				}
			});

			// 评论
			answerAdapter.setOnSubmitClickListener(new AnswerListViewAdapter.OnSubmitClickListener() {
				@Override
				public void submitClick(int position, String rat) {
					// Flowers go only to answers whose sendFlowersNum is 0 or less, and the chosen
					// count must be positive; answer and rating are kept in fields for loadData
					// and the result method.
					answer = answerAdapter.getItem(position);
					rating = rat;
					// 只有还未送过鲜花的答案才能送花
					if (Integer.valueOf(answer.getSendFlowersNum()) <= 0) {
						if (Integer.valueOf(rating) <= 0) {
							Tools.showInfo(context, "鲜花数量必须大于0");
						} else if (!operateLimitFlag) {
							operateLimitFlag = true;
							loadData(FLAG_SEND_FLOWER);
						}
					}

				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择照片，照片放大后删除照片
		if (requestCode == FLAG_REQ_MAGNIFY_IMAGE && data != null) {
			Bundle bundle = data.getBundleExtra("delete");
			boolean list = bundle.getBoolean("delete");
			if (list) {
				flag = 1;
				path = "";
				ivAnswerCamera.setImageResource(R.drawable.answer_camera);
				if (etContent.getText().length() > 0) {
					btnSend.setBackgroundResource(R.drawable.btn_send);
					btnSend.setEnabled(true);
				} else {
					btnSend.setBackgroundResource(R.drawable.btn_send_stop);
					btnSend.setEnabled(false);
				}
			} else {
				flag = 2;
				Tools.showInfo(context, "照片删除失败");
			}
		} else if (requestCode == FLAG_REQ_CAMERA && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", cameraPath);
			intent.putExtra("maintainAspectRatio", false);
			startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
		} else if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == RESULT_OK) {
			String sdpath = "";
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is resolved to a file path through the media DATA
				// column; one without is taken as a direct file path. The cursor is closed in
				// finally, and a missing cursor or empty column ends with a no-image notice.
				if (!TextUtils.isEmpty(uri.getAuthority())) {

					Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (null == cursor) {
						Tools.showInfo(context, R.string.no_find_image);
						return;
					}
					try {
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							if (columnIndex >= 0) {
								sdpath = cursor.getString(columnIndex);
							}
						}
					} finally {
						cursor.close();
					}
					if (StringUtils.isEmpty(sdpath)) {
						Tools.showInfo(context, R.string.no_find_image);
						return;
					}
				} else {
					sdpath = uri.getPath();
				}
			}
			// If data was null, sdpath stays empty and that is what the crop screen receives.
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", sdpath);
			intent.putExtra("maintainAspectRatio", false);
			startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
		} else if (requestCode == FLAG_REQ_CUT_IMAGE && resultCode == RESULT_OK) {
			// A crop result sets path and flag 2, shows the cropped file as the preview and turns
			// send on even with no text.
			if (data.getStringExtra("path") != null) {
				path = data.getStringExtra("path");
				flag = 2;
				imageLoader.displayImage("file:///" + path, ivAnswerCamera);
				btnSend.setBackgroundResource(R.drawable.btn_send);
				btnSend.setEnabled(true);
			}
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param flag
	 */
	private void loadData(int flag) {
		// The Thread is handed to the shared pool's execute as a Runnable. Every request starts
		// with appkey, timestamp and a sign made from that same timestamp, then the case for flag
		// adds its fields, stores the reply in its result field and tags the message; one message
		// is posted per call.
		Thread loadDataThread = new Thread() {
			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					Message msg = new Message();
					params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
					String timestamp = StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));// sign
					switch (flag) {
					case FLAG_REQUEST_CHECK_COLLECT:// 判断问题是否收藏过
						params.add(new BasicNameValuePair("userid", userid));// 收藏人id
						params.add(new BasicNameValuePair("objid", question.getId()));// 对象id
						params.add(new BasicNameValuePair("objtype", "1"));// 对象类型
						checkCollectResult = HttpUtil.getResult("https://api.example/common2/checkIsCollectioned.do", params, 2);
						msg.what = FLAG_REQUEST_CHECK_COLLECT;
						msg.obj = checkCollectResult;
						break;
					case FLAG_REQUEST_COLLECT_OR_CANCEL:// 收藏或取消收藏
						params.add(new BasicNameValuePair("userid", userid));// 收藏人id
						params.add(new BasicNameValuePair("objid", question.getId()));// 对象id
						params.add(new BasicNameValuePair("objtype", "1"));// 对象类型
						// opttype is 1 while iscollect is true and 0 otherwise, so the request
						// depends on the state set by the last check or toggle.
						if (iscollect == true) {
							params.add(new BasicNameValuePair("opttype", "1"));
						} else {
							params.add(new BasicNameValuePair("opttype", "0"));
						}
						collectResult = HttpUtil.getResult("https://api.example/common2/addCollection.do", params, 2);
						msg.what = FLAG_REQUEST_COLLECT_OR_CANCEL;
						msg.obj = collectResult;
						break;
					case FLAG_REQUEST_ADD_PRICE:// 用户悬赏
						params.add(new BasicNameValuePair("userid", userid));// 用户id
						params.add(new BasicNameValuePair("reward", addPrice));// 追赏分数
						params.add(new BasicNameValuePair("quserid", question.getUserid()));// 提问用户id
						params.add(new BasicNameValuePair("questionid", question.getId()));// 问题id
						addPriceResult = HttpUtil.getResult("https://api.example/questions2/addQuestionReward.do", params, 2);
						msg.what = FLAG_REQUEST_ADD_PRICE;
						msg.obj = addPriceResult;
						break;
					// The answer goes out as a map through the upload helper, which is given the
					// handler; the progress dialog is shown first, and the answer result is
					// handled under code 100. msg is left untagged, so the message posted below
					// has what 0, which the handler ignores.
					case FLAG_REQUEST_ANSWER_QUESTION:// 回答问题
						handler.sendEmptyMessage(101);
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("appkey", "YOUR_APP_KEY");
						param.put("timestamp", timestamp);
						param.put("type", "1");
						param.put("sign", StringUtils.createSign(timestamp));// sign
						param.put("cuserid", userid);// 回答用户id
						param.put("quserid", question.getUserid());// 提问用户id
						param.put("questionid", question.getId());
						param.put("fromapp", "1");
						if (!StringUtils.isEmpty(content)) {
							param.put("content", content);
						}
						if (!StringUtils.isEmpty(path)) {
							param.put("image", path);
						}
						UploadImage uploadImg = new UploadImage(handler);
						uploadImg.upload(param, "https://api.example/questions2/answerQuestion.do");
						break;
					case FLAG_REQUEST_MY_GOLD:
						params.add(new BasicNameValuePair("userid", userid));// 用户id
						goldResult = HttpUtil.getResult("https://api.example/golds2/selectMyGold.do", params, 2);
						msg.what = FLAG_REQUEST_MY_GOLD;
						msg.obj = goldResult;
						break;
					case FLAG_REQUEST_ANSWER_LIST:
						// A signed-out viewer is sent as user 0.
						if (StringUtils.isEmpty(userid)) {
							params.add(new BasicNameValuePair("userid", "0"));// 当前用户ID
						} else {
							params.add(new BasicNameValuePair("userid", userid));// 当前用户ID
						}
						params.add(new BasicNameValuePair("qid", question.getId()));// 问题ID
						params.add(new BasicNameValuePair("isbuy", question.getIsbuy()));// 是否已经购买问题看答案0：未购买，1：已购买
						// Each page holds 20 rows; isMore is later judged from the accumulated
						// count against Total rather than from this size.
						params.add(new BasicNameValuePair("pageNo", pageNo + ""));// 页数
						params.add(new BasicNameValuePair("pageRows", "20"));// 每页数
						answeListResult = HttpUtil.getResult("https://api.example/questions2/findAnswerList.do", params, 2);
						msg.what = FLAG_REQUEST_ANSWER_LIST;
						msg.obj = answeListResult;
						break;
					case FLAG_SEND_FLOWER:
						// The progress dialog shown here is closed by sendFlowerResultHandle.
						handler.sendEmptyMessage(101);
						if (StringUtils.isEmpty(userid)) {
							params.add(new BasicNameValuePair("userid", "0"));
						} else {
							params.add(new BasicNameValuePair("userid", userid));
						}
						// 答案ID
						params.add(new BasicNameValuePair("answerid", answer.getId()));
						// 鲜花数量
						params.add(new BasicNameValuePair("flowersnum", rating));
						sendFlowerResult = HttpUtil.getResult("https://api.example/questions2/addSendflowersrecord.do", params, 2);
						msg.what = FLAG_SEND_FLOWER;
						msg.obj = sendFlowerResult;
						break;
					default:
						break;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}

			}
		};
		ThreadPollUtil.getInstance().execute(loadDataThread);
	}

	/**
	 * 回答列表结果处理
	 */
	private void answerListResultHandle() {
		try {
			// The refresh spinner ends first, whatever the outcome.
			pullScrollView.onRefreshComplete();
			if (null != answeListResult && !"".equals(answeListResult)) {
				if ("1".equals(answeListResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) answeListResult.get("data");
					// 加载前清空数据
					if (pageNo == 1) {
						answers.clear();
					}
					// A Total of 0 only shows a notice; the rows are still processed below.
					int total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						Tools.showInfo(context, R.string.no_answer_data);
					}

					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = (Map<String, Object>) list.get(i);
						Answer rowAnswer = new Answer();
						rowAnswer.setId(StringUtils.toString(item.get("id")));
						rowAnswer.setIcon(StringUtils.toString(item.get("aicon")));// 答案图标
						rowAnswer.setSicon(StringUtils.toString(item.get("asicon"))); // 答案缩略图
						rowAnswer.setContent(StringUtils.toString(item.get("content")));// 答案内容
						rowAnswer.setBuyNum(StringUtils.toString(item.get("answerbuys")));// 购买数量
						rowAnswer.setViewNum(StringUtils.toString(item.get("browses")));// 浏览数量
						rowAnswer.setIsBuy(StringUtils.toString(item.get("isbuy")));// 是否购买
						rowAnswer.setIsView(StringUtils.toString(item.get("isbrowse")));// 是否浏览过
						rowAnswer.setUserid(StringUtils.toString(item.get("userid")));// 回答人的ID
						rowAnswer.setUsericon(StringUtils.toString(item.get("micon")));// 用户头像
						rowAnswer.setNickname(StringUtils.toString(item.get("nickname")));
						rowAnswer.setUserSex(StringUtils.toString(item.get("sex")));
						rowAnswer.setGrade(StringUtils.toString(item.get("gradenames")));
						rowAnswer.setCreatetime(StringUtils.toString(item.get("createtime")));
						rowAnswer.setFlowerNum(StringUtils.toString(item.get("flowersnum")));
						rowAnswer.setSendFlowersNum(StringUtils.toString(item.get("sendflowersnum")));
						// Each new row starts with rating 0.
						rowAnswer.setRatingNum("0");
						answers.add(rowAnswer);
					}
					LogUtil.i(TAG, "答案列表数量：" + answers.size());
					// Example: Total 45 after pages 1 and 2 (40 rows) gives isMore true; after
					// page 3 adds 5 rows, 45 is not below 45 and isMore becomes false.
					if (answers.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					answerAdapter.updateData(answers);
				} else {
					Tools.showInfo(context, R.string.load_answer_list_failed);
					// A failed page request steps pageNo back so the next pull-up asks for the
					// same page.
					if (pageNo > 1) {
						pageNo--;
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 回答提问
	 */
	private void answerQuestionResultHandle() {
		try {
			// The lock is released and the dialog closed before the reply is checked, so a failure
			// also frees the send button.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (answerQuestionResult != null && !"".equals(answerQuestionResult)) {
				if ("1".equals(answerQuestionResult.get("code"))) {
					// 提问输入框内容清空
					flag = 1;
					etContent.setText("");
					content = null;
					path = "";
					ivAnswerCamera.setImageResource(R.drawable.answer_camera);
					answerNum++;
					tvAnserNum.setText("回答" + answerNum);
					question.setAnswerNum("" + answerNum);
					Tools.showInfo(context, R.string.answer_question_success);
				} else {
					Tools.showInfo(context, R.string.answer_question_failed);
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 用户的金币
	 */
	private void goldResultHandle() {
		try {
			if (goldResult != null && !"".equals(goldResult)) {
				if ("1".equals(goldResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) goldResult.get("data");
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					// Each row overwrites goldnum, so with several rows the last one wins; a reply
					// whose code is not 1 leaves the old value without a notice.
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = (Map<String, Object>) list.get(i);
						goldnum = Integer.parseInt(String.valueOf(item.get("gold")));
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
	 * 判断问题是否收藏过
	 */
	private void checkCollectResultHandle() {
		try {
			// Each row sets iscollect and the icon, so with several rows the last row decides.
			operateLimitFlag = false;
			if (null != checkCollectResult && !"".equals(checkCollectResult)) {
				if ("1".equals(checkCollectResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) checkCollectResult.get("data");
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = (Map<String, Object>) list.get(i);
						String iscollectioned = StringUtils.toString(item.get("iscollectioned"));
						// 1:收藏过，其他:未收藏
						if ("1".equals(iscollectioned)) {
							iscollect = true;
							btnCollect.setBackgroundResource(R.drawable.btn_yes_collect);
						} else {
							iscollect = false;
							btnCollect.setBackgroundResource(R.drawable.btn_no_collect);
						}
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 收藏或取消收藏问题
	 */
	private void collectResultHandle() {
		try {
			operateLimitFlag = false;
			if (null != collectResult && !"".equals(collectResult)) {
				// Code 1 means the request was handled and data tells whether the toggle took
				// effect; any other code puts an error code in data.
				if ("1".equals(collectResult.get("code"))) {
					String data = StringUtils.toString(collectResult.get("data"));
					// The local state is flipped only when data reports success. On failure
					// iscollect keeps the current state, and the branches below show the icon for
					// success or for failure of the request.
					if ("true".equals(data)) {
						iscollect = iscollect ? false : true;
						if (iscollect) {
							Tools.showInfo(context, "收藏成功");
							btnCollect.setBackgroundResource(R.drawable.btn_yes_collect);
						} else {
							Tools.showInfo(context, "取消收藏成功");
							btnCollect.setBackgroundResource(R.drawable.btn_no_collect);
						}
					} else {
						if (!iscollect) {
							Tools.showInfo(context, "收藏失败");
							btnCollect.setBackgroundResource(R.drawable.btn_no_collect);
						} else {
							Tools.showInfo(context, "取消收藏失败");
							btnCollect.setBackgroundResource(R.drawable.btn_yes_collect);
						}
					}
				} else {
					// 208 and 209 show the already-cancelled and already-collected notices, flip
					// iscollect and set the icon to match; any other code only shows a failure
					// notice.
					String errorCode = String.valueOf(collectResult.get("data"));
					if ("208".equals(errorCode)) {
						Tools.showInfo(this, "已取消收藏");
						iscollect = iscollect ? false : true;
						btnCollect.setBackgroundResource(R.drawable.btn_no_collect);
					} else if ("209".equals(errorCode)) {
						Tools.showInfo(this, "已收藏");
						iscollect = iscollect ? false : true;
						btnCollect.setBackgroundResource(R.drawable.btn_yes_collect);
					} else {
						Tools.showInfo(context, R.string.operate_failed);
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 评价鲜花
	 */
	private void sendFlowerResultHandle() {
		try {
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (sendFlowerResult != null && !"".equals(sendFlowerResult)) {
				if ("1".equals(sendFlowerResult.get("code"))) {
					// Example: an answer with flowerNum 3 and rating 2 shows 5 after success, and
					// its sendFlowersNum becomes 2, so the submit callback refuses more flowers
					// for it; a reply whose code is not 1 shows nothing.
					int oldSendFlowersNum = Integer.valueOf(answer.getFlowerNum());
					int newSendFlowersNum = Integer.valueOf(rating);
					answer.setFlowerNum(String.valueOf((oldSendFlowersNum + newSendFlowersNum)));
					answer.setSendFlowersNum(String.valueOf(newSendFlowersNum));
					answerAdapter.updateData(answers);
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/**
	 * 用户悬赏
	 */
	private void addPriceResultHandle() {
		try {
			operateLimitFlag = false;
			if (addPriceResult != null && !"".equals(addPriceResult)) {
				if ("1".equals(addPriceResult.get("code"))) {
					// Only success makes the pending total the base, so after a failure the next
					// choice is computed from the old rewardNum.
					rewardNum = newrewardNum;
					question.setReward("" + newrewardNum);
					tvReward.setText("" + newrewardNum);
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Found in init; showView and answerQuestionResultHandle write 回答 followed by the count into
	 * it.
	 */
	private TextView tvAnserNum;// 回答总数

	/**
	 * 显示内容
	 */
	private void showView() {
		// isbuy 1 shows only the answer list, allows pulling both ways and loads page 1; otherwise
		// pulling is off and the operate area shows, with the add-reward item for the asker and
		// the answer box for anyone else.
		int isbuy = StringUtils.toInt(question.getIsbuy()); // 是否购买此问题
		if (isbuy == 1) {
			llQuestionOperate.setVisibility(View.GONE);
			llAnswerquestion.setVisibility(View.GONE);
			llAnswerList.setVisibility(View.VISIBLE);
			lvAnswerList.setAdapter(answerAdapter);
			pageNo = 1;
			loadData(FLAG_REQUEST_ANSWER_LIST);
			pullScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			pullScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			if (userid.equals(question.getUserid())) { // 提问人为登录用户
				llQuestionOperate.setVisibility(View.VISIBLE);
				rlAddGold.setVisibility(View.VISIBLE);
				llAnswerList.setVisibility(View.GONE);
				llAnswerquestion.setVisibility(View.GONE);
			} else {
				llQuestionOperate.setVisibility(View.VISIBLE);
				rlAddGold.setVisibility(View.GONE);
				llAnswerList.setVisibility(View.GONE);
				llAnswerquestion.setVisibility(View.VISIBLE);
			}
		}

		tvConent.setText(question.getContent());
		// The thumbnail is loaded with loading and failure images, memory and disk caching, and
		// EXIF orientation applied.
		if (StringUtils.isEmpty(question.getSicon())) {
			ivIcon.setVisibility(View.GONE);
		} else {
			ivIcon.setVisibility(View.VISIBLE);
			// 异步加载图片地址
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.load_failed)
					.showImageOnFail(R.drawable.load_failed).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
			imageLoader.displayImage(question.getSicon(), ivIcon, options);
		}

		// The nickname gets a 75 dp width, converted to pixels, through
		// StringUtils.dealDetailString.
		tvNickname.setText(StringUtils.dealDetailString(tvNickname, question.getUsername(), DensityUtil.dip2px(context, 75)));
		// Usersex 1 shows the male icon, 2 the female icon, and anything else hides the icon.
		if ("1".equals(question.getUsersex())) {
			ivUserSex.setVisibility(View.VISIBLE);
			ivUserSex.setImageResource(R.drawable.male);
		} else if ("2".equals(question.getUsersex())) {
			ivUserSex.setVisibility(View.VISIBLE);
			ivUserSex.setImageResource(R.drawable.female);
		} else {
			ivUserSex.setVisibility(View.GONE);
		}

		tvGrade.setText(question.getGrade());
		// Both reward fields start equal, so the shown value matches the question until a reward
		// is added.
		rewardNum = StringUtils.toInt(question.getReward());
		newrewardNum = rewardNum;
		tvReward.setText("" + newrewardNum);

		answerNum = StringUtils.toInt(question.getAnswerNum());
		tvAnserNum.setText("回答" + answerNum);
		tvTime.setText(StringUtils.showTime(question.getCreateTime()));

	}

	/**
	 * 显示弹出框
	 * 
	 * @param popupWindow
	 *            弹出框对象
	 */
	private void showPopupWindow(PopupWindow popupWindow) {
		try {
			// Acts only when the popup is not already showing, so repeated taps do not stack it;
			// it opens at the bottom of the window holding btnGoback and dims the activity to half
			// opacity until a dismiss listener restores it.
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.setAnimationStyle(R.style.popupwindow_AnimationPreview);
				popupWindow.update();
				popupWindow.showAtLocation(btnGoback, Gravity.BOTTOM, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 关闭弹出框
	 * 
	 * @param popupWindow
	 *            弹出框对象
	 */
	private void closePopupWindow(PopupWindow popupWindow) {
		try {
			// The lock is released even when the popup is not showing; the reward item sets it
			// again before its request.
			operateLimitFlag = false;
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 获取存放照片的路径，使用时间命名
	 * 
	 * @return 照片路径
	 */
	private String getImagePath() {
		try {
			// The name is a timestamp to the second, so two calls within one second return the
			// same path.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String imageName = formatter.format(new Date(System.currentTimeMillis()));
			// 若有内存卡，存在内存卡中
			if (FileManager.isSdcard()) {
				File dir = new File(Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				cameraPath = Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY + imageName + ".png";
			} else {
				// 若无内存卡。存在内部固态存储器中
				File dir = new File(getCacheDir().getAbsolutePath() + "/.melnotec/homework/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				cameraPath = getCacheDir().getAbsolutePath() + "/.melnotec/homework/" + imageName + ".png";
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

		return cameraPath;
	}

	private String initImagePath() {
		try {
			// Takes a fresh path from getImagePath, which also updates cameraPath, and writes the
			// launcher icon there as a quality-100 JPEG only if no file exists yet. Any error
			// returns null.
			String cachePath = getImagePath();
			File file = new File(cachePath);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
			return cachePath;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide animation as the back button.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}

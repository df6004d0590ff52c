/*
 * Runs the phone-number login screen. The user first requests a verification code, which starts a
 * countdown on the code button, and then logs in with that code. Every network request posts back
 * to the single handler, keyed by the request constant. The handler stores the response map in the
 * matching field and calls that request's result method. A login that fails with code "503" chains
 * into a registration request. A successful login or registration saves the user id, ucode and
 * mobile into biz and requests member info; a successful member-info response saves the profile,
 * logs into the chat client, broadcasts an action and closes the screen. operateLimitFlag blocks a
 * new click-started request until a result method clears it.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.huanxin.HuanXinHelper;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.DialogLoad;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 文件描述：<手机登陆页面>
 */
public class LoginPhoneActivity extends BaseBackActivity {
	/**
	 * Milliseconds between countdown ticks, so one tick takes one second off num.
	 */
	private static final int period = 1000;
	private static final String TAG = "LoginPhoneActivity";
	// 获取验证码
	private static final int REQUEST_VERCODE_URL_HANDLE = 0x01;
	// 用户登录
	private static final int FLAG_REQUEST_LOGIN = 0x02;
	// 验证码倒计时
	private static final int FLAG_REQUEST_START_TIMER = 0x03;
	// 注册
	private static final int REQUEST_REGISTER_URL_HANDLE = 0x04;
	// 个人信息
	public static final int REQUEST_MY_RESULT_HANDLE = 0x06;
	// 是否在网络请求中，有数据之前不能再次进行其他操作
	private boolean operateLimitFlag = false;
	/**
	 * Created in setData and shown or hidden only through messages 101 and 102, so those messages
	 * need setData to have run first.
	 */
	private DialogLoad progressDialog;
	/**
	 * Created lazily in startTimer, cancelled and set to null when the countdown reaches zero, and
	 * cancelled again in onDestroy.
	 */
	private Timer timer;
	// 获取验证码结果
	private Map<String, Object> vercodeResult;
	// 获取登陆数据
	private Map<String, Object> loginResult;
	// 获取注册结果
	private Map<String, Object> registerResult;
	// 获取个人信息
	private Map<String, Object> myMessageResult;
	// 倒计时变量
	private int num = 300;
	/**
	 * Read from the input fields on each button click; loadData and the result methods reuse them,
	 * so they always hold the values from the latest click.
	 */
	private String mobile, verCode;
	/**
	 * Every response and every countdown tick arrives here on the handler's thread, so the result
	 * methods can update views directly.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any exception in a branch, such as a cast failure on msg.obj, goes to ExceptionUtil
			// and that message is dropped.
			try {
				switch (msg.what) {
					case REQUEST_MY_RESULT_HANDLE:
						// msg.obj is expected to be the parsed response map from
						// MyHttpRequestCallBack; a null value makes the result method show a
						// network error.
						myMessageResult = (Map<String, Object>) msg.obj;
						if (myMessageResult != null) {
							LogUtil.i(TAG, "个人信息：" + myMessageResult.toString());
						}
						myMessageResultHandle();
						break;
					case REQUEST_REGISTER_URL_HANDLE:
						registerResult = (Map<String, Object>) msg.obj;
						if (registerResult != null) {
							LogUtil.i(TAG, "注册数据：" + registerResult.toString());
						}
						registerResultHandler();
						break;
					case REQUEST_VERCODE_URL_HANDLE:
						vercodeResult = (Map<String, Object>) msg.obj;
						if (vercodeResult != null) {
							LogUtil.i(TAG, "验证码数据：" + vercodeResult.toString());
						}
						vercodeResultHandle();
						break;
					case FLAG_REQUEST_START_TIMER:
						// Each tick takes one off num and shows the seconds left. Starting from
						// 300, the button reads 299, then 298, and so on. Once num reaches 0 the
						// next tick cancels the timer and re-enables the button. The failure paths
						// in vercodeResultHandle set num to 0 so that this next tick ends the
						// countdown at once.
						if (num <= 0) {
							timer.cancel();
							timer = null;
							btnVerificationCode.setText(R.string.obtain_verification_code);
							btnVerificationCode.setEnabled(true);
						} else {
							num = num - 1;
							btnVerificationCode.setText(num + "秒后重新获取");
							btnVerificationCode.setEnabled(false);
						}
						break;
					case FLAG_REQUEST_LOGIN:
						loginResult = (Map<String, Object>) msg.obj;
						if (loginResult != null) {
							LogUtil.i(TAG, "普通登录：" + loginResult.toString());
						}
						loginResultHandler();
						break;
					// 显示加载框
					case 101:
						progressDialog.show();
						break;
					// 隐藏加载框
					case 102:
						progressDialog.dismiss();
						break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			// Returning false lets Handler.handleMessage run as well; the plain Handler used here
			// does nothing in it.
			return false;
		}
	});
	// 手机号
	@ViewInject(R.id.et_mobile)
	private EditText etMobile;
	// 验证码
	@ViewInject(R.id.et_verification_code)
	private EditText et_verification_code;
	// 获取验证码
	@ViewInject(R.id.btn_get_verification_code)
	private Button btnVerificationCode;
	// 登陆按钮
	@ViewInject(R.id.btn_login_sure)
	private Button btn_login_sure;
	// 返回键
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The layout is set before the later steps touch any views.
			setContentView(R.layout.activity_login_da_da_growth_phone);
			init();
			setTranslucentStatusAndDarkText(true);
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// Must exist before any message 101 or 102 is handled.
			progressDialog = new DialogLoad(context, R.style.CustomDialog);
			Intent intent = getIntent();
			intent.getBundleExtra("initValues");
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			//获取手机验证码
			btnVerificationCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores clicks while a request is pending. Each validation failure clears
					// the flag again so the user can retry.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						mobile = etMobile.getText().toString();
						if (StringUtils.isEmpty(mobile)) {
							Tools.showInfo(context, R.string.mobile_null);
							operateLimitFlag = false;
						} else if (!StringUtils.isMobile(mobile)) {
							Tools.showInfo(context, R.string.mobile_length_limit);
							operateLimitFlag = false;
						} else {
							// 发送验证码
							loadData(REQUEST_VERCODE_URL_HANDLE);
							// 开始倒计时
							startTimer();
						}
					}
				}
			});
			//登陆
			btn_login_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same guard as the code button, but validation also requires a non-empty code
					// before the login request is sent.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						mobile = etMobile.getText().toString();
						verCode = et_verification_code.getText().toString();
						if (StringUtils.isEmpty(mobile)) {
							Tools.showInfo(context, R.string.mobile_null);
							operateLimitFlag = false;
						} else if (!StringUtils.isMobile(mobile)) {
							Tools.showInfo(context, R.string.mobile_phone_limit);
							operateLimitFlag = false;
						} else if (StringUtils.isEmpty(verCode)) {
							Tools.showInfo(context, R.string.verification_code_null);
							operateLimitFlag = false;
						} else {
							// 隐藏软键盘
							hiddenKeyBoard();
							// 登陆
							loadData(FLAG_REQUEST_LOGIN);
						}

					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * <p>函数功能：<开始倒计时> </p>
	 */
	private void startTimer() {
		// Reuses an existing timer. After the countdown ends the field is null, so a fresh timer
		// is made.
		if (timer == null) {
			timer = new Timer(true);
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(FLAG_REQUEST_START_TIMER);
			}
		};
		// A zero delay makes the first tick fire right away, then one tick follows every second.
		timer.schedule(task, 0, period);
		// Resets the countdown to 300 seconds for this request.
		num = 300;
	}

	/**
	 * <p>函数功能：<加载数据> </p>
	 */
	private void loadData(int flage) {
		// Each case builds a new HttpUtils with a 5000 ms cache expiry, starts from RequestUtils'
		// base parameters, shows the dialog through message 101, adds its own body fields and
		// posts. The callback reports back to the handler with the same flag, which routes the
		// reply to the matching result method.
		HttpUtils http;
		RequestParams params;
		String url;
		switch (flage) {
			// 获取手机验证码
			case REQUEST_VERCODE_URL_HANDLE:
				http = new HttpUtils();
				http.configDefaultHttpCacheExpiry(5000L);
				params = RequestUtils.getRequestParams();
				// The show message is queued before the send, so the dialog appears ahead of any
				// reply.
				handler.sendEmptyMessage(101);
				params.addBodyParameter("mobile", mobile);
				params.addBodyParameter("opttype", "5");
				url = "https://api.example/members2/getMobileValidatecode.do";
				http.send(HttpRequest.HttpMethod.POST, url, params, new MyHttpRequestCallBack(handler, REQUEST_VERCODE_URL_HANDLE));
				LogUtil.i(TAG, Tools.getRequstUrl(params, url));
				break;
			// 登陆
			case FLAG_REQUEST_LOGIN:
				http = new HttpUtils();
				http.configDefaultHttpCacheExpiry(5000L);
				params = RequestUtils.getRequestParams();
				handler.sendEmptyMessage(101);
				params.addBodyParameter("name", mobile);
				params.addBodyParameter("validatecode", verCode);
				params.addBodyParameter("status", "1");
				params.addBodyParameter("fromapp", "1");
				url = "https://api.example/members2/memberLogin.do";
				http.send(HttpRequest.HttpMethod.POST, url, params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_LOGIN));
				LogUtil.i(TAG, Tools.getRequstUrl(params, url));
				break;
			// 注册
			case REQUEST_REGISTER_URL_HANDLE:
				http = new HttpUtils();
				http.configDefaultHttpCacheExpiry(5000L);
				params = RequestUtils.getRequestParams();
				handler.sendEmptyMessage(101);
				params.addBodyParameter("mobile", mobile);
				params.addBodyParameter("validatecode", verCode);
				params.addBodyParameter("fromapp", "1");
				url = "https://api.example/members2/memberRegister.do";
				http.send(HttpRequest.HttpMethod.POST, url, params, new MyHttpRequestCallBack(handler, REQUEST_REGISTER_URL_HANDLE));
				LogUtil.i(TAG, Tools.getRequstUrl(params, url));
				break;
			// 获取个人信息
			case REQUEST_MY_RESULT_HANDLE:
				http = new HttpUtils();
				http.configDefaultHttpCacheExpiry(5000L);
				params = RequestUtils.getRequestParams();
				handler.sendEmptyMessage(101);
				// Sends the ucode that the login or registration result just stored in biz, so
				// this request only makes sense after one of those.
				params.addBodyParameter("ucode", biz.getUcode());
				url = "https://api2.example/member/findMemberInfo.do";
				http.send(HttpRequest.HttpMethod.POST, url, params, new MyHttpRequestCallBack(handler, REQUEST_MY_RESULT_HANDLE));
				LogUtil.i(TAG, Tools.getRequstUrl(params, url));
				break;
			// An unknown flag sends nothing and shows no dialog.
			default:
				break;
		}
	}

	/**
	 * <p>函数功能：<获取验证码结果处理> </p>
	 */
	private void vercodeResultHandle() {
		try {
			// The flag is cleared first, so the buttons work again even if parsing below throws.
			operateLimitFlag = false;
			// 隐藏对话框
			if ((progressDialog != null & progressDialog.isShowing())) {
				handler.sendEmptyMessage(102);
			}
			// A null response means the request failed; zeroing num stops the countdown on the
			// next tick so the user can ask again.
			if (vercodeResult == null || "".equals(vercodeResult)) {
				num = 0;
				Tools.showInfo(context, R.string.network_not_work);
			} else {
				// The code must be exactly the String "1" to count as success.
				if ("1".equals(vercodeResult.get("code"))) {
					LogUtil.i(TAG, "验证码获取成功");
				} else {
					// The server puts its error number in "data". For example, "551" shows
					// register_error_551, while every other failure shows the generic message. All
					// failures zero num so the button comes back.
					String errorCode = String.valueOf(vercodeResult.get("data"));
					if ("110".equals(errorCode)) {
						num = 0;
						LogUtil.i(TAG, "手机号为空");
						Tools.showInfo(context, "获取验证码失败");
					} else if ("112".equals(errorCode)) {
						num = 0;
						LogUtil.i(TAG, "操作类型为空");
						Tools.showInfo(context, "获取验证码失败");
					} else if ("200".equals(errorCode)) {
						num = 0;
						LogUtil.i(TAG, "账号不存在或已被禁用");
						Tools.showInfo(context, "获取验证码失败");
					} else if ("201".equals(errorCode)) {
						num = 0;
						LogUtil.i(TAG, "账号已存在");
						Tools.showInfo(context, "获取验证码失败");
					} else if ("550".equals(errorCode)) {
						num = 0;
						LogUtil.i(TAG, "操作类型错误");
						Tools.showInfo(context, "获取验证码失败");
					} else if ("551".equals(errorCode)) {
						num = 0;
						Tools.showInfo(context, R.string.register_error_551);
					} else {
						num = 0;
						Tools.showInfo(context, "获取验证码失败");
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * <p>函数功能：<登陆结果处理> </p>
	 */
	private void loginResultHandler() {
		try {
			operateLimitFlag = false;
			// 隐藏对话框
			if ((progressDialog != null & progressDialog.isShowing())) {
				handler.sendEmptyMessage(102);
			}
			// A null response shows a network error and nothing is stored.
			if (loginResult == null || "".equals(loginResult)) {
				Tools.showInfo(this, R.string.network_not_work);
			} else {
				// On success the user is read from the first entry of data.Rows, taking its "id"
				// and "ucode".
				if ("1".equals(loginResult.get("code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> m = (Map<String, Object>) loginResult.get("data");
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) m.get("Rows");
					Map<String, Object> item = list.get(0);
					String userid = String.valueOf(item.get("id"));
					String ucode = StringUtils.toString(item.get("ucode"));
					if (!StringUtils.isEmpty(userid)) {
						biz.setUserid(userid);
						//执行设置tag和alias
						JPushInterface.setAliasAndTags(this, "dadagrowth" + userid, null, null);
					}
					if (!StringUtils.isEmpty(ucode)) {
						biz.setUcode(ucode);
					}
					// Saves the mobile typed at the latest login click.
					biz.setMobile(mobile);
					Tools.showInfo(context, "登录成功");
					// Chains straight into the member-info request, whose result finishes the
					// screen.
					loadData(REQUEST_MY_RESULT_HANDLE);
				} else {
					String errorCode = String.valueOf(loginResult.get("data"));
					LogUtil.i(TAG, errorCode + "<----->");
					// "503" does not show an error. Instead it sends a registration with the same
					// mobile and code that were just entered, so a first-time number is signed up
					// automatically. "200", "520" and "521" get their own messages, and anything
					// else shows login_failed.
					if ("200".equals(errorCode)) {
						Tools.showInfo(this, R.string.user_stop);
					} else if ("503".equals(errorCode)) {
						// 注册
						loadData(REQUEST_REGISTER_URL_HANDLE);
					} else if ("520".equals(errorCode)) {
						Tools.showInfo(this, "手机验证码已过期");
					} else if ("521".equals(errorCode)) {
						Tools.showInfo(this, "验证码输入错误");
					} else {
						Tools.showInfo(this, R.string.login_failed);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * <p>函数功能：<注册结果处理> </p>
	 */
	private void registerResultHandler() {
		try {
			operateLimitFlag = false;
			// 隐藏对话框
			if ((progressDialog != null & progressDialog.isShowing())) {
				handler.sendEmptyMessage(102);
			}
			if (registerResult == null || "".equals(registerResult)) {
				Tools.showInfo(context, R.string.network_not_work);
			} else {
				if ("1".equals(registerResult.get("code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> m = (Map<String, Object>) registerResult.get("data");
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) m.get("Rows");
					// Every row is processed in turn. Each one overwrites the biz values, shows
					// the success message and sends its own member-info request.
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = list.get(i);
						// Registration rows carry the id under "userid", while login rows use
						// "id".
						String userid = StringUtils.toString(item.get("userid"));
						String ucode = StringUtils.toString(item.get("ucode"));
						if (StringUtils.isNotEmpty(userid)) {
							biz.setUserid(userid);
							//执行设置tag和alias
							JPushInterface.setAliasAndTags(this, "dadagrowth" + userid, null, null);
						}
						if (StringUtils.isNotEmpty(ucode)) {
							biz.setUcode(ucode);
						}
						biz.setMobile(mobile);
						Tools.showInfo(context, "登录成功");
						loadData(REQUEST_MY_RESULT_HANDLE);
					}
				} else {
					// Registration errors map to their own strings, with register_failed for any
					// other code.
					String errorCode = String.valueOf(registerResult.get("data"));
					if ("201".equals(errorCode)) {
						Tools.showInfo(this, R.string.register_error_10);
					} else if ("520".equals(errorCode)) {
						Tools.showInfo(this, R.string.register_error_11);
					} else if ("521".equals(errorCode)) {
						Tools.showInfo(this, R.string.register_error_12);
					} else {
						Tools.showInfo(context, R.string.register_failed);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * <p>函数功能：<获取用户个人信息结果处理> </p>
	 */
	protected void myMessageResultHandle() {
		try {
			operateLimitFlag = false;
			// 隐藏对话框
			if ((progressDialog != null & progressDialog.isShowing())) {
				handler.sendEmptyMessage(102);
			}
			if (myMessageResult == null || "".equals(myMessageResult)) {
				Tools.showInfo(context, "请检查网络");
			} else {
				// Member info counts as success only with the String "200", not the "1" that the
				// other two requests use.
				if ("200".equals(myMessageResult.get("code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> m = (Map<String, Object>) myMessageResult.get("data");
					// If data is null, nothing is saved and the screen stays open.
					if (m != null) {
						String icon = StringUtils.toString(m.get("icon"));
						String nickname = StringUtils.toString(m.get("nickname"));
						String sex = StringUtils.toInt(m.get("sex")) + "";
						String easemob_username = StringUtils.toString(m.get("easemob_username"));
						String easemob_password = StringUtils.toString(m.get("easemob_password"));
						if (StringUtils.isNotEmpty(icon)) {
							biz.setUserIcon(icon);
						}
						if (StringUtils.isNotEmpty(nickname)) {
							biz.setNickname(nickname);
						}
						if (StringUtils.isNotEmpty(sex)) {
							biz.setUserSex(sex);
						}
						if (!StringUtils.isEmpty(easemob_username)) {
							biz.setHuanXinName(easemob_username);
						}
						if (!StringUtils.isEmpty(easemob_password)) {
							biz.setHuanXinPwd(easemob_password);
						}
						// Called even when the name or password is empty, because the checks above
						// only decide what gets saved.
						huanxinLogin(easemob_username, easemob_password);
						Intent intent = new Intent();
						// Broadcasts this action so other components can react to the login, then
						// closes the screen with a slide animation.
						intent.setAction("cn.melnotec.traindd.login_fast");
						sendBroadcast(intent);
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued ticks and responses so none of them touches views after destruction, and
		// stops any running countdown.
		handler.removeCallbacksAndMessages(null);
		if (timer != null) timer.cancel();
	}

	private void huanxinLogin(final String userName, final String userPwd) {
		LogUtil.i(TAG, ",name:" + userName);
		// An existing chat session is kept and no second login is attempted.
		if (EMClient.getInstance().isLoggedInBefore()) {
			LogUtil.i(TAG, "已经登陆");
		} else {
			EMClient.getInstance().login(userName, userPwd, new EMCallBack() {
				@Override
				public void onSuccess() {
					// Loads groups and conversations into memory before fetching the current
					// user's profile.
					EMClient.getInstance().groupManager().loadAllGroups();
					EMClient.getInstance().chatManager().loadAllConversations();
					LogUtil.i(TAG, "环信登录成功" + ",name:" + userName);
					HuanXinHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
				}

				// Progress updates are ignored.
				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {
					try {
						// The dialog is touched only after switching to the UI thread with
						// runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if ((progressDialog != null & progressDialog.isShowing())) {
									handler.sendEmptyMessage(102);
								}
								LogUtil.i(TAG, "环信登录失败" + ",name:" + userName);
							}
						});
					} catch (Exception E) {
						E.printStackTrace();
					}
				}
			});
		}
	}
}

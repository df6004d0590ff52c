/*
 * Lets the user either change an existing password (old, new, confirm) or set one for the first
 * time using a verification code sent to the account shown on screen. setData picks the mode from
 * the optional "password" extra. The click listeners validate input and call loadData, which sends
 * a POST whose callback delivers the reply map to the handler under the same request code. The
 * handler stores the map in a field and calls the matching result method, which hides the progress
 * dialog and either returns the new password to the caller with result code 4098 or shows an
 * error. A Timer posts a tick once a second to drive the resend-button countdown.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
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
import cn.melnotec.app.view.MarqueeView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 密码设置页面
 * 
 */
public class SettingPasswordActivity extends BaseBackActivity {

	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_get_verification_code)
	private Button btnVerificationCode;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	@ViewInject(R.id.tv_title)
	private MarqueeView tv_title;
	@ViewInject(R.id.tv_phone_show)
	private TextView tv_phone_show;
	
	@ViewInject(R.id.et_verification_code)
	private EditText et_verification_code;
	@ViewInject(R.id.et_pass_password)
	private EditText et_pass_password;
	@ViewInject(R.id.et_pass_password_again)
	private EditText et_pass_password_again;
	
	@ViewInject(R.id.et_old_password)
	private EditText et_old_password;
	@ViewInject(R.id.et_new_password)
	private EditText et_new_password;
	@ViewInject(R.id.ll_no_password)
	private LinearLayout ll_no_password;
	@ViewInject(R.id.ll_have_password)
	private LinearLayout ll_have_password;
	
	
	private static final String TAG = "SettingPasswordActivity";
	// 是否有验证码操作限制标示
	private boolean operateLimitFlag = false;
	/**
	 * Form inputs are kept in fields rather than locals because loadData and the result methods
	 * read them later, after the click listener has returned.
	 */
	private String verCode;
	private String passwordInput;
	private String aginInput;
	private String mobile;
	private String oldInput;
	private String newInput;
	/**
	 * Current password from the launch extras; a non-empty value selects change mode, while an
	 * empty or absent one selects set-with-code mode.
	 */
	private String password;
	/**
	 * Each request constant below is passed both to loadData and to MyHttpRequestCallBack, and the
	 * handler switches on the same value to pick the result method.
	 */
	private static final int FLAG_REQUEST_START_TIMER = 1;
	// 发送验证码
	private static final int REQUEST_VERCODE_URL = 2;
	// 更新用户信息
	private static final int REQUEST_UPDATE_USER_INFROMATION_HANDLE = 3;
	// 设置密码
	private static final int REQUEST_SETTING_PASSWORD_HANDLE = 4;
	
	/**
	 * Latest server replies; the handler sets each one just before calling the method that reads
	 * it.
	 */
	private Map<String, Object> infoChangeResult;
	private Map<String, Object> vercodeResult;
	private Map<String, Object> settingResult;
	private Timer timer;
	private static final int period = 1000;
	/**
	 * Seconds left on the resend countdown. startTimer resets it to 300 and each tick decrements
	 * it, so the button stays locked for about five minutes unless a failed reply sets it to 0
	 * early.
	 */
	private int num = 300;
	public DialogLoad progressDialog;
	/**
	 * Built in a field initializer, so it is bound to the main thread's looper; timer ticks from
	 * the Timer thread and HTTP replies are both turned into UI updates here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_START_TIMER:
					// 开启倒计时,表示验证码已经发送
					if (num <= 0) {
						// 通知用户重新获取验证码
						timer.cancel();
						timer = null;
						btnVerificationCode
								.setText(R.string.obtain_verification_code);
						btnVerificationCode.setEnabled(true);
						return false;
					}
					// Example: the first tick shows 299 and the 300th shows 0. The 301st tick
					// finds num at 0, stops the timer and re-enables the button.
					num--;
					btnVerificationCode.setText(num + "秒后重新获取");
					btnVerificationCode.setEnabled(false);
					break;
				case REQUEST_VERCODE_URL:// 发送验证码
					vercodeResult = (Map<String, Object>) msg.obj;
					if (null != vercodeResult) {
						LogUtil.i(TAG, "验证码：" + vercodeResult.toString());
					}
					vercodeResultHandle();

					break;
				case REQUEST_UPDATE_USER_INFROMATION_HANDLE:// 更新用户信息
					infoChangeResult = (Map<String, Object>) msg.obj;
					if (null != infoChangeResult) {
						LogUtil.i(TAG, "修改密码" + infoChangeResult.toString());
					}
					infoChangeResultHandle();
					break;
				case REQUEST_SETTING_PASSWORD_HANDLE:// 设置密码
					settingResult = (Map<String, Object>) msg.obj;
					if (null != settingResult) {
						LogUtil.i(TAG, "设置密码" + settingResult.toString());
					}
					settingHandle();
					break;

				// 101 shows and 102 hides the loading dialog; loadData sends 101 before each
				// request and the result methods send 102.
				case 101:
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				}
			} catch (Exception e) {
				// Any exception while handling a message goes to ExceptionUtil and that message is
				// dropped.
				ExceptionUtil.handle(e);
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_setting_password);
			init();
			// setData runs before addListeners so that password and mobile are already set before
			// any click can arrive.
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try{
			// Both extras are optional; with no bundle, both fields stay null and the screen opens
			// in set-password mode.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("mobile")) {
					mobile = bundle.getString("mobile");
				}
				if (bundle.containsKey("password")) {
					password = bundle.getString("password");
				}
			}
			if (StringUtils.isNotEmpty(password)) {
				tv_title.setText("修改密码");
				ll_no_password.setVisibility(View.GONE);
				ll_have_password.setVisibility(View.VISIBLE);
			}else{
				tv_title.setText("设置密码");
				ll_no_password.setVisibility(View.VISIBLE);
				ll_have_password.setVisibility(View.GONE);
				// The account label is filled only in set mode, and the code button later reads
				// the account back from this label.
				tv_phone_show.setText(mobile);
			}
			// The dialog is created only here, so the 101/102 messages depend on setData having
			// reached this line.
			progressDialog = new DialogLoad(context, R.style.CustomDialog);
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try{
			btn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			btnVerificationCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// operateLimitFlag blocks repeated code requests while one is pending. It is
					// cleared here on a validation failure, and in vercodeResultHandle when the
					// reply arrives.
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						// The account may be a mobile number or an email; any other non-empty
						// value is rejected.
						mobile=tv_phone_show.getText().toString();
						if (StringUtils.isEmpty(mobile)) {
							Tools.showInfo(context,"请输入帐号");
							operateLimitFlag = false;
						} else if (!(StringUtils.isMobile(mobile) || StringUtils
								.isEmail(mobile))) {
							Tools.showInfo(context, "帐号格式不正确");
							operateLimitFlag = false;
						} else {
							// The countdown starts immediately without waiting for the reply; a
							// failed reply zeroes num so that the next tick unlocks the button.
							loadData(REQUEST_VERCODE_URL);
							// 倒计时
							startTimer();
						}
					}
				}
			});
			btn_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Taps for which isSoFastClick returns true are ignored.
					if(!isSoFastClick()){
						// 提交
							if(StringUtils.isNotEmpty(password)){
								// Change mode checks the fields in this order: old password, new
								// password, length 8–16, confirmation, then match. Only the first
								// failure is reported. The confirmation is read from
								// et_pass_password_again, the same field that set mode uses.
								oldInput = et_old_password.getText().toString();
								newInput = et_new_password.getText().toString();
								aginInput = et_pass_password_again.getText().toString();
								if(StringUtils.isEmpty(oldInput)){
									Tools.showInfo(context,"请输入旧密码");
								}else if(StringUtils.isEmpty(newInput)){
									Tools.showInfo(context, "请输入新密码");
								}else if(newInput.length() < 8 || newInput.length() > 16){
									Tools.showInfo(context, R.string.password_length_limit);
								}else if(StringUtils.isEmpty(aginInput)){
									Tools.showInfo(context, "请再次输入新密码");
								} else if(!newInput.equals(aginInput)){
									Tools.showInfo(context,"两次输入的新密码不一致");
								} else {
									loadData(REQUEST_UPDATE_USER_INFROMATION_HANDLE);
								}
							}else{
								// Set mode requires a verification code and an 8–16 character
								// password equal to its confirmation.
								verCode = et_verification_code.getText().toString();
								passwordInput = et_pass_password.getText().toString();
								aginInput = et_pass_password_again.getText().toString();
								// 验证码不能为空
								if (StringUtils.isEmpty(verCode)) {
									Tools.showInfo(context,R.string.verification_code_null);
									operateLimitFlag = false;
								}  else if (StringUtils.isEmpty(passwordInput)) {
									Tools.showInfo(context, R.string.password_length_limit);
									operateLimitFlag = false;
								} else if (passwordInput.length() < 8 || passwordInput.length() > 16) {
									// 密码长度为8-16
									Tools.showInfo(context, R.string.password_length_limit);
									operateLimitFlag = false;
								} else if (!passwordInput.equals(aginInput)) {
									// 两次密码输入应一致
									Tools.showInfo(context,"两次密码输入不一致");
									operateLimitFlag = false;
								} else {
									loadData(REQUEST_SETTING_PASSWORD_HANDLE);
								}
							}
					}
				}
			});
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Creates a daemon Timer only if none exists, then schedules a tick every second with no
	 * initial delay. Resetting num after scheduling still works, because ticks are handled on the
	 * main thread, which is busy inside this call until it returns.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer(true);
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(FLAG_REQUEST_START_TIMER);
			}
		};
		timer.schedule(task, 0, period);
		num = 300;
	}
	
	/**
	 * Sends one POST per request type. Each branch first shows the dialog via message 101 and
	 * gives the callback the same type, so the reply reaches the handler case with that number.
	 */
	private void loadData(int type) {
		switch (type) {
		case REQUEST_VERCODE_URL:
			HttpUtils httpUtils = new HttpUtils();
			httpUtils
					.configCurrentHttpCacheExpiry(5000L);
			RequestParams requestParams = RequestUtils.getRequestParams();
			handler.sendEmptyMessage(101);
			requestParams.addBodyParameter("opttype", "3");
			requestParams.addBodyParameter("mobile", mobile);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://api.example/members2/getMobileValidatecode.do",
					requestParams, new MyHttpRequestCallBack(handler,
							REQUEST_VERCODE_URL));

			// This request is the only one logged together with its parameters, since the other
			// two carry passwords.
			LogUtil.i(
					TAG,
					Tools.getRequstUrl(requestParams,
							"https://api.example/members2/getMobileValidatecode.do"));
			break;
		case REQUEST_UPDATE_USER_INFROMATION_HANDLE:
			HttpUtils infroMationUtils = new HttpUtils();
			infroMationUtils
					.configCurrentHttpCacheExpiry(5000L);
			RequestParams requestInfroMationParams = RequestUtils
					.getRequestParams();

			handler.sendEmptyMessage(101);
			// The user id here and the ucode in the set-password branch come from the biz object
			// inherited from the base class.
			requestInfroMationParams.addBodyParameter("userid",
					biz.getUserid());
			requestInfroMationParams.addBodyParameter("password",oldInput);
			requestInfroMationParams.addBodyParameter("newpwd", newInput);
			requestInfroMationParams.addBodyParameter("confirm", aginInput);


			infroMationUtils.send(HttpRequest.HttpMethod.POST,
					"https://api.example/members2/updateMemberInfo.do",
					requestInfroMationParams, new MyHttpRequestCallBack(
							handler, REQUEST_UPDATE_USER_INFROMATION_HANDLE));

			// 参数含密码，只记录地址
			LogUtil.i(
					TAG,
					"https://api.example/members2/updateMemberInfo.do");
			break;
		case REQUEST_SETTING_PASSWORD_HANDLE:
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(5000L);
			RequestParams params = RequestUtils.getRequestParams();
			handler.sendEmptyMessage(101);
			params.addBodyParameter("ucode", biz.getUcode());
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("newpassword", passwordInput);
			params.addBodyParameter("validatecode", verCode);
			http.send(HttpRequest.HttpMethod.POST,
					"https://upapi.example/member/setMemberPassword.do",
					params, new MyHttpRequestCallBack(handler,
							REQUEST_SETTING_PASSWORD_HANDLE));
			// 参数含密码，只记录地址
			LogUtil.i(
					TAG,
					"https://upapi.example/member/setMemberPassword.do");
			break;
		}

	}

	private void vercodeResultHandle() {
		try {
			// Each result method first clears the request lock and hides the dialog, then inspects
			// the reply.
			operateLimitFlag = false;
			if (null != progressDialog & progressDialog.isShowing()) {
				handler.sendEmptyMessage(102);
			}
			// A null map means no reply was parsed, and it is reported as a network failure.
			if (null != vercodeResult && !"".equals(vercodeResult)) {
				// Code "1" means success, and the countdown keeps running. Otherwise the "data"
				// entry holds the error code, num is set to 0 so the button unlocks on the next
				// tick, and only 551 shows its own message.
				if ("1".equals(vercodeResult.get("code"))) {
					LogUtil.i(TAG, "验证码获取成功");
				} else {
					String errorCode = String
							.valueOf(vercodeResult.get("data"));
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
			} else {
				num = 0;
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}
	/**
	 * Code "1" returns the confirmation value (equal to the new password after validation) in a
	 * bundle under extra "password", with result code 4098, then closes with a slide animation. A
	 * "data" value of 504 means the old password was wrong.
	 */
	public void infoChangeResultHandle() {
		try {
			operateLimitFlag = false;
			if (null != progressDialog & progressDialog.isShowing()) {
				handler.sendEmptyMessage(102);
			}
			if (null != infoChangeResult && !"".equals(infoChangeResult)) {
				if ("1".equals(infoChangeResult.get("code"))) {
					Tools.showInfo(this,R.string.update_success);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("password", aginInput);
					intent.putExtra("password", bundle);
					setResult(4098, intent);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				} else {
					String errorCode = String.valueOf(infoChangeResult.get("data"));
					if ("504".equals(errorCode)) {
						Tools.showInfo(this, "旧密码输入错误，修改失败");
					} else {
						Tools.showInfo(this, R.string.update_failed);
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
	 * For this endpoint, success is code "200", while 603 and 604 mean an expired or a wrong
	 * verification code. On success the password is returned the same way as in
	 * infoChangeResultHandle.
	 */
	public void settingHandle() {
		try {
			operateLimitFlag = false;
			if (null != progressDialog & progressDialog.isShowing()) {
				handler.sendEmptyMessage(102);
			}
			if (null != settingResult && !"".equals(settingResult)) {
				if ("200".equals(settingResult.get("code"))) {
					Tools.showInfo(this,R.string.update_success);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("password", aginInput);
					intent.putExtra("password", bundle);
					setResult(4098, intent);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}else if("603".equals(settingResult.get("code"))){
					Tools.showInfo(this,"验证码已过期！");
				}else if("604".equals(settingResult.get("code"))){
					Tools.showInfo(this,"验证码错误！");
				}else {
					Tools.showInfo(this, R.string.update_failed);
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued ticks and replies and cancels the countdown timer so that it stops
		// posting.
		handler.removeCallbacksAndMessages(null);
		if (timer != null) timer.cancel();
	}

}

/*
 * Lets a user replace the phone number on their account in two steps: request a verification code
 * for a new number, then submit the number together with that code. Each button validates its
 * input and calls loadData, which posts the request with a callback that hands the result back to
 * handler under the request's flag. The handler stores the result map and calls the matching
 * result method. Requesting a code also starts a timer, and each tick counts num down on the
 * button. operateLimitFlag is set when a click starts and is cleared either on a validation
 * failure or by the result method, so a second click is ignored until then.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * 修改手机号
 */
public class ChangePhoneActivity extends BaseBackActivity {
	private static final String TAG = "ChangePhoneActivity";
	/**
	 * These values are both the request selector passed to loadData and the Message.what codes
	 * seen by handler, so they must stay distinct from 101 and 102, which show and hide the
	 * loading dialog.
	 */
	private static final int REQUEST_VERCODE_URL = 1;// 获取验证码
	private static final int REQUEST_UPDATE_USER_INFROMATION_HANDLE = 2;// 修改手机号
	private static final int FLAG_REQUEST_START_TIMER = 3;// 启动定时器
	/**
	 * Timer tick interval in milliseconds.
	 */
	private static final int period = 1000;// 时间间隔
	
	@ViewInject(R.id.tv_title)
	private MarqueeView tv_title;// 标题
	@ViewInject(R.id.btn_left)
	private Button btn_left;// 返回键
	@ViewInject(R.id.btn_get_verification_code)
	private Button btnVerificationCode;// 获得验证码

	@ViewInject(R.id.et_mobile)
	private EditText etMobile;
	@ViewInject(R.id.et_verification_code)
	private EditText etVerificationCode;

	@ViewInject(R.id.btn_submit)
	private Button btn_submit;// 确定按钮


	public DialogLoad progressDialog;
	/**
	 * Set by handler just before vercodeResultHandle reads it; null means no parsed response
	 * arrived.
	 */
	private Map<String, Object> vercodeResult;
	private Map<String, Object> infoChangeResult;

	/**
	 * Captured at click time, then read by loadData and, on success, returned to the caller.
	 */
	private String mobile;
	private String verCode;

	private Timer timer;

	/**
	 * True while a click is being handled or a request is in flight.
	 */
	private boolean operateLimitFlag = false;

	/**
	 * Seconds left on the resend countdown: 300 ticks at 1000 ms is five minutes. Result methods
	 * set it to 0 to end the countdown at the next tick.
	 */
	private int num = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_change_phone);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			
			tv_title.setText("修改手机号");
			progressDialog = new DialogLoad(context, R.style.CustomDialog);
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {

			btn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChangePhoneActivity.this.finish();
				}
			});

			btnVerificationCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						mobile = etMobile.getText().toString();
						if (StringUtils.isEmpty(mobile)) {
							Tools.showInfo(context, "请输入帐号");
							// No request was sent, so the flag is released here to allow a retry.
							operateLimitFlag = false;
						} else {
							if (!StringUtils.isMobile(mobile)) {
								Tools.showInfo(context, "帐号格式不正确");
								operateLimitFlag = false;
							} else {
								loadData(REQUEST_VERCODE_URL);
								// The countdown starts without waiting for the response; a failed
								// result sets num to 0 so the next tick restores the button.
								startTimer();
							}
						}
					}
				}
			});

			btn_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						mobile = etMobile.getText().toString();
						if (StringUtils.isEmpty(mobile)) {
							Tools.showInfo(context,
									R.string.mobile_null);
							operateLimitFlag = false;
						} else if (!StringUtils.isMobile(mobile)) {
							Tools.showInfo(context,
									R.string.mobile_phone_limit);
							operateLimitFlag = false;
						} else {// 手机格式正确
							verCode = etVerificationCode.getText().toString();
							if (StringUtils.isEmpty(verCode)) {
								Tools.showInfo(context,
										R.string.verification_code_null);
								operateLimitFlag = false;
							} else {
								// No timer here; infoChangeResultHandle clears the flag when the
								// response comes back.
								loadData(REQUEST_UPDATE_USER_INFROMATION_HANDLE);
							}
						}
						
					}
				}
			});
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so timer ticks and network
	 * results are all handled on the UI thread, where views may be changed. Returning false lets
	 * the Handler's own handleMessage run after this.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 101:// 加载框：显示
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102:// 加载框：关闭
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;

				case REQUEST_VERCODE_URL:
					// The result may be null; vercodeResultHandle treats null as a network
					// failure.
					vercodeResult = (Map<String, Object>) msg.obj;
					if (null != vercodeResult) {
						LogUtil.i(TAG, "验证码：" + vercodeResult.toString());
					}
					vercodeResultHandle();
					break;
				case REQUEST_UPDATE_USER_INFROMATION_HANDLE:
					infoChangeResult = (Map<String, Object>) msg.obj;
					if (null != infoChangeResult) {
						LogUtil.i(TAG, "修改手机"
									+ infoChangeResult.toString());
					}
					infoChangeResultHandle();
					break;
				// 倒计时
				case FLAG_REQUEST_START_TIMER:
					// Trace: num starts at 300, and the first tick shows 299. After the tick that
					// reaches 0, the next tick cancels the timer and re-enables the button.
					if (num <= 0) {
						timer.cancel();
						timer = null;
						btnVerificationCode
								.setText(R.string.obtain_verification_code);
						btnVerificationCode.setEnabled(true);
					} else {
						num--;
						btnVerificationCode.setText(num + "秒后重新获取");
						btnVerificationCode.setEnabled(false);
					}
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			return false;
		}
	});

	/**
	 * 启动定时器
	 */
	private void startTimer() {
		// Timer(true) runs its thread as a daemon, so it does not keep the process alive.
		if (timer == null) {
			timer = new Timer(true);
		}
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(FLAG_REQUEST_START_TIMER);
			}
		};
		// With a delay of 0 the first tick is posted at once. Its message is handled only after
		// this method returns on the main thread, so num is already reset to 300 by then.
		timer.schedule(task, 0, period);
		num = 300;
	}

	/**
	 * 加载数据
	 * 
	 * @param URL 请求类型
	 */
	private void loadData(int URL) {
		switch (URL) {
		case REQUEST_VERCODE_URL:// 获取验证码
			HttpUtils http1 = new HttpUtils();
			http1.configCurrentHttpCacheExpiry(1000 * 5);
			RequestParams params1 = RequestUtils.getRequestParams();
			// The dialog is shown through the handler, and the result method later hides it with
			// 102.
			handler.sendEmptyMessage(101);
			params1.addBodyParameter("opttype", "4");
			params1.addBodyParameter("mobile", mobile);
			http1.send(HttpRequest.HttpMethod.POST, "https://api.example/members2/getMobileValidatecode.do", params1,
					new MyHttpRequestCallBack(handler, REQUEST_VERCODE_URL));
			LogUtil.i(TAG, Tools.getRequstUrl(params1, "https://api.example/members2/getMobileValidatecode.do"));
			
			break;
		case REQUEST_UPDATE_USER_INFROMATION_HANDLE:// 修改用户信息(手机号)
			HttpUtils http2 = new HttpUtils();
			http2.configDefaultHttpCacheExpiry(1000 * 5);
			RequestParams params2 = RequestUtils.getRequestParams();
			handler.sendEmptyMessage(101);
			// The user id comes from biz, which is provided by the base class.
			params2.addBodyParameter("userid", biz.getUserid());
			params2.addBodyParameter("mobile", mobile);
			params2.addBodyParameter("validatecode", verCode);
			http2.send(HttpRequest.HttpMethod.POST, "https://api.example/members2/updateMemberInfo.do",
					params2, new MyHttpRequestCallBack(handler,
							REQUEST_UPDATE_USER_INFROMATION_HANDLE));
			LogUtil.i(TAG, "https://api.example/members2/updateMemberInfo.do");
			break;
		}
	}

	/**
	 * 获取验证码结果操作
	 */

	private void vercodeResultHandle() {
		try {
			operateLimitFlag = false;
			// The dialog is hidden through a message rather than directly, matching how it was
			// shown.
			if (progressDialog != null & progressDialog.isShowing()) {
				handler.sendEmptyMessage(102);
			}
			if (vercodeResult != null && !"".equals(vercodeResult)) {
				// The code is compared as the String "1", so a number stored under "code" would
				// count as a failure.
				if ("1".equals(vercodeResult.get("code"))) {
					LogUtil.i(TAG, "验证码获取成功");
				} else {
					// String.valueOf turns a missing "data" entry into "null", which falls through
					// to the generic message.
					String errorCode = String.valueOf(vercodeResult
							.get("data"));
					if ("110".equals(errorCode)) {
						// Every failure path zeroes num, so the next tick stops the countdown and
						// lets the user request again.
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
						Tools.showInfo(this, "该手机号已注册");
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
				// No parsed response: the countdown is stopped and a network error is shown.
				num = 0;
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 修改用户结果操作
	 */
	public void infoChangeResultHandle() {
		try {
			operateLimitFlag = false;
			if (progressDialog != null & progressDialog.isShowing()) {
				handler.sendEmptyMessage(102);
			}
			if (infoChangeResult != null && !"".equals(infoChangeResult)) {
				if ("1".equals(infoChangeResult.get("code"))) {
					Tools.showInfo(this, R.string.update_success);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The number sits in a Bundle under "mobile", and that Bundle is itself the
					// "mobile" extra. The caller must read
					// getBundleExtra("mobile").getString("mobile") from the result with code 4097.
					bundle.putString("mobile", mobile);
					intent.putExtra("mobile", bundle);
					setResult(4097, intent);
					finish();
					// The slide animation is applied as this activity closes after finish.
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				} else {
					String errorCode = String.valueOf(infoChangeResult.get("data"));
					// Only "506" gets a specific message; any other code shows the generic
					// failure.
					if("506".equals(errorCode)){
						Tools.showInfo(this, "账号已注册");
					}else{
						Tools.showInfo(context, R.string.operate_failed);
					}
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
		// Dropping queued messages keeps late timer ticks or dialog messages from touching views
		// after destroy. Cancelling the timer stops its thread.
		handler.removeCallbacksAndMessages(null);
		if (timer != null) timer.cancel();
	}

}

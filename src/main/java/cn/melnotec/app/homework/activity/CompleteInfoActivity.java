/*
 * Completes a new account: the user picks a grade, submits, and the app registers and then logs in
 * with the returned user id. setData reads optional values from the "initValues" extra. The grade
 * button opens SelectGradeActivity, and onActivityResult stores the chosen codes. Submit runs
 * loadData on a pool thread, which posts messages to handler on the UI thread; handler shows or
 * hides progress and routes the response by arg1. The field result is shared between the
 * background thread and the handler. resultHandle starts a second request (default login) using
 * the userid taken from the register response.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;
import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * @description Complete user's personal information when the user login at the first
 *
 */
public class CompleteInfoActivity extends BaseActivity {

	private static final String TAG = "CompleteInfoActivity";

	/**
	 * Must equal the request code 1 passed to startActivityForResult by the grade button, because
	 * onActivityResult compares against this constant.
	 */
	private static final int FLAG_SELECT_GRADE = 1;

	// 请求的相关Flag
	private static final int MSG_REQUEST_REGISTER = 2;
	/**
	 * These values travel in Message.arg1 to choose the result handler; they are separate from the
	 * message "what" codes 100, 101 and 102 used by handler.
	 */
	private static final int MSG_REQUEST_DEFAULT_LOGIN = 3;

	private Button btnSubmit;
	private Button btnGoBack;
	private Button btnSelectGrade;

	private String userid; // 用户标识
	private String userkey; // 用户key
	private String name; // 姓名
	/**
	 * The grade fields start empty, so submit refuses to register until onActivityResult has
	 * filled all three.
	 */
	private String gradepid = "";
	private String gradecid = "";
	private String gradename = "";
	/**
	 * Set when submit is clicked and cleared on a validation failure or in resultHandle, so
	 * repeated taps cannot start a second register request while one is pending.
	 */
	private boolean operateLimitFlag = false;
	/**
	 * Copied from initValues; when true, a successful login opens MainActivity before this screen
	 * finishes.
	 */
	private boolean flag = false;
	private String iconurl;
	private String nickname;
	private int loginfrom;

	private StatusRecordBiz biz;

	/**
	 * Written by the background thread, then reassigned from msg.obj on the UI thread;
	 * resultHandle and loginResultHandle read this field rather than the message.
	 */
	private Map<String, Object> result;
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "完善资料页面");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "完善资料页面");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_complete_info);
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
			btnGoBack = (Button) findViewById(R.id.btn_go_back);
			btnSelectGrade = (Button) findViewById(R.id.btn_register_select_grade);
			btnSubmit = (Button) findViewById(R.id.btn_submit);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// Every key is optional; a missing key leaves its field null, 0 or false, and that
			// value still goes into the request parameters.
			Bundle initValues = getIntent().getBundleExtra("initValues");
			if (initValues != null) {
				if (initValues.containsKey("userkey")) {
					userkey = initValues.getString("userkey");
				}
				if (initValues.containsKey("iconurl")) {
					iconurl = initValues.getString("iconurl");
				}
				if (initValues.containsKey("nickname")) {
					nickname = initValues.getString("nickname");
				}
				if (initValues.containsKey("loginfrom")) {
					loginfrom = initValues.getInt("loginfrom", 0);
				}
				if (initValues.containsKey("flag")) {
					flag = initValues.getBoolean("flag", false);
				}
			}
			// Created even when no extras arrive; loginResultHandle stores the login data through
			// it.
			biz = new StatusRecordBiz(this);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Going back reopens LoginActivity with flag true instead of only popping this screen.
		Intent login = new Intent(context, LoginActivity.class);
		Bundle values = new Bundle();
		values.putBoolean("flag", true);
		login.putExtra("initValues", values);
		startActivity(login);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void addListeners() {
		try {
			// back to login interface
			btnGoBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent login = new Intent(context, LoginActivity.class);
					Bundle values = new Bundle();
					values.putBoolean("flag", true);
					login.putExtra("initValues", values);
					startActivity(login);
					// Same navigation as the back key, plus a slide-right exit animation.
					CompleteInfoActivity.this.finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});
			// select the grade you are
			btnSelectGrade.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CompleteInfoActivity.this, SelectGradeActivity.class);
					Bundle initValues = new Bundle();
					initValues.putBoolean("showAll", false);
					intent.putExtra("initValues", initValues);
					// Request code 1 is FLAG_SELECT_GRADE, which onActivityResult checks.
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			// submit profile
			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						// All three grade values are required; otherwise a hint is shown and the
						// lock is released so the user can try again.
						if (!StringUtils.isEmpty(gradepid) && !StringUtils.isEmpty(gradecid) && !StringUtils.isEmpty(gradename)) {
							loadData(MSG_REQUEST_REGISTER);
						} else {
							Tools.showInfo(CompleteInfoActivity.this, R.string.select_grade);
							operateLimitFlag = false;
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
		// The result code is not checked; data is null when the selector returns without a result,
		// and then nothing changes.
		if (requestCode == FLAG_SELECT_GRADE && data != null) {
			Bundle bundle = data.getBundleExtra("grade");
			gradepid = bundle.getString("gradepid");
			gradecid = bundle.getString("gradecid");
			gradename = bundle.getString("gradename");
			// The codes are stored even when empty, but the button text only changes for a
			// non-empty name.
			if (!StringUtils.isEmpty(gradename)) {
				btnSelectGrade.setText(gradename);
			}
		}
	}

	/**
	 * load data from server
	 */
	private void loadData(final int flag) {
		Thread registerThread = new Thread() {
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					switch (flag) {
					case MSG_REQUEST_REGISTER:
						// Code 101 is posted before the blocking call so the progress dialog is
						// visible while the request runs.
						handler.sendEmptyMessage(101);
						// basic parameters
						params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
						String timestamp = StringUtils.createTimestamp();
						// The same timestamp is passed both on its own and to createSign, so the
						// sign is computed from the value actually sent.
						params.add(new BasicNameValuePair("timestamp", timestamp));
						params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
						params.add(new BasicNameValuePair("userkey", userkey));
						params.add(new BasicNameValuePair("iconurl", iconurl));
						params.add(new BasicNameValuePair("nickname", nickname));
						params.add(new BasicNameValuePair("loginfrom", String.valueOf(loginfrom)));
						params.add(new BasicNameValuePair("fromapp", "1"));
						params.add(new BasicNameValuePair("gradepcode", gradepid));
						params.add(new BasicNameValuePair("gradeccode", gradecid));
						params.add(new BasicNameValuePair("gradenames", gradename));
						result = HttpUtil.getResult("https://api.homework.example/members2/memberRegister.do", params, 2);
						break;
					case MSG_REQUEST_DEFAULT_LOGIN:
						params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
						String timestamp3 = StringUtils.createTimestamp();
						params.add(new BasicNameValuePair("timestamp", timestamp3));
						params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp3)));
						// userid here is the value resultHandle extracted from the register
						// response.
						params.add(new BasicNameValuePair("userid", userid));
						params.add(new BasicNameValuePair("fromapp", "1"));
						params.add(new BasicNameValuePair("status", "1"));
						result = HttpUtil.getResult("https://api.homework.example/members2/memberThirdLogin.do", params, 2);
						break;
					default:
						break;
					}
					// The response is sent as msg.obj even when null, and arg1 carries the request
					// type so handler can route it.
					Message msg = Message.obtain(handler, 100, result);
					msg.arg1 = flag;
					msg.sendToTarget(); // 发送消息给handle
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(registerThread);
	}

	/**
	 * Built with the no-argument constructor while the activity is being created, so handleMessage
	 * runs on the main thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 开始显示进度条
				case 101: {
					progressDialog.show();
					break;
				}
				case 100: {
					result = (Map<String, Object>) msg.obj;
					if (result != null) {
						LogUtil.i(TAG, result.toString());
					}
					switch (msg.arg1) {
					case MSG_REQUEST_REGISTER:
						resultHandle();
						break;
					case MSG_REQUEST_DEFAULT_LOGIN:
						loginResultHandle();
						break;
					default:
						break;
					}
					break;
				}
				// 结束显示进度条
				case 102: {
					progressDialog.dismiss();
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	/**
	 * handle result of register
	 */
	private void resultHandle() {
		try {
			// The lock is released and code 102 queued before the response is inspected. The
			// follow-up login request posts no 101, so no dialog shows during it.
			operateLimitFlag = false;
			handler.sendEmptyMessage(102);
			if (result != null && !"".equals(result)) {
				// Success needs code equal to the string "1". For example, {code:"1",
				// data:{Rows:[{userid:"42"}]}} yields userid "42", which the login request then
				// sends.
				if ("1".equals(result.get("code"))) {
					Tools.showInfo(CompleteInfoActivity.this, R.string.register_success);
					userid = (String) ((Map<String, Object>) ((List<Map<String, Object>>) ((Map<String, Object>) result.get("data"))
							.get("Rows")).get(0)).get("userid");
					loadData(MSG_REQUEST_DEFAULT_LOGIN);
				} else {
					// On failure, data holds an error code string; only "Error_14" gets its own
					// message, and every other code gets the generic failure text.
					String errorCode = String.valueOf(result.get("data"));
					if ("Error_14".equals(errorCode)) {
						Tools.showInfo(CompleteInfoActivity.this, R.string.register_error_14);
					} else {
						Tools.showInfo(CompleteInfoActivity.this, R.string.register_failed);
					}
				}
			} else {
				// A null result is reported as a network problem.
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * handle result of login
	 */
	private void loginResultHandle() {
		try {
			if (result != null && !"".equals(result)) {
				if ("1".equals(result.get("code"))) {
					// The login response is read from data.Rows[0], which provides the fields id,
					// name and ucode.
					Map<String, Object> item = ((List<Map<String, Object>>) ((Map<String, Object>) result.get("data")).get("Rows")).get(0);
					userid = String.valueOf(item.get("id"));
					name = String.valueOf(item.get("name"));
					String ucode = StringUtils.toString(item.get("ucode"));
					// ucode is saved before userid is checked, so it is stored even when userid is
					// empty.
					biz.setUcode(ucode);
					if (!StringUtils.isEmpty(userid)) {
						biz.setUserid(userid);
						// The push alias is "homework" followed by the user id, e.g. "homework42".
						JPushInterface.setAliasAndTags(context, "homework" + userid, null, null);
						if (!StringUtils.isEmpty(name)) {
							biz.setNickname(name);
						}
					}
					// When flag is false, the activity only finishes and returns to the screen
					// beneath it.
					if (flag) {
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						Bundle initValues = new Bundle();
						initValues.putInt("flag", 0);
						intent.putExtra("initValues", initValues);
						startActivity(intent);
					}
					// Runs only when code is "1"; with any other code nothing is shown and this
					// screen stays open.
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			} else {
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}

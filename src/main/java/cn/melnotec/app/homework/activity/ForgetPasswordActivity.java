/*
 * Runs a password-reset screen in which the user requests a verification code for a mobile number,
 * then submits that code with a new password. Each button checks its input and calls loadData,
 * which posts a request whose callback sends the response back to the handler as a message with
 * the request flag. The handler stores the response map and calls the matching result method. A
 * timer posts one tick per second to the same handler to run the resend countdown. The
 * operateLimitFlag field blocks further button actions from a click that passes validation until a
 * result method clears it.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 修改密码界面
 */
public class ForgetPasswordActivity extends BaseBackActivity{
    private static final String TAG = "ForgetPasswordActivity";

    /**
     * Message codes shared by loadData, MyHttpRequestCallBack and the handler switch, which reads
     * them back as msg.what.
     */
    private static final int REQUEST_VERCODE_URL = 1;
    private static final int REQUEST_FORGET_PASSWORD_URL = 2;
    private static final int FLAG_REQUEST_START_TIMER = 3;
    /**
     * Latest response maps, stored by the handler just before the matching result method reads
     * them.
     */
    private Map<String, Object> vercodeResult;
    private Map<String, Object> forgetPasswordResult;
    private DialogLoad progressDialog;
    private String mobile;
    private String verCode;
    private String password;
    /**
     * Milliseconds between countdown ticks, so each tick is one second.
     */
    private static final int period = 1000;
    /**
     * Created in startTimer and cancelled and set to null when the countdown ends, so a later
     * startTimer builds a new one.
     */
    private Timer timer;
    /**
     * Set true when a click starts an action. It is cleared on any validation failure or when a
     * result method runs, and while it is true both buttons ignore clicks.
     */
    boolean operateLimitFlag = false;
    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.btn_get_verification_code)
    private Button btnVerificationCode;
    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;
    @ViewInject(R.id.et_mobile)
    private EditText etMobile;
    @ViewInject(R.id.et_verification_code)
    private EditText etVerificationCode;
    @ViewInject(R.id.et_pass_password)
    private EditText etPassword;
    @ViewInject(R.id.et_pass_password_again)
    private EditText etPasswordAgain;
    /**
     * Seconds left before a new code can be requested. Failed code requests set it to 0 so the
     * next tick ends the countdown.
     */
    private int num = 300;
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_VERCODE_URL:
                        vercodeResult = (Map<String, Object>) msg.obj;
                        if (vercodeResult != null) {
                            LogUtil.i(TAG, "验证码：" + vercodeResult.toString());
                        }
                        vercodeResultHandle();
                        break;
                    case REQUEST_FORGET_PASSWORD_URL:
                        forgetPasswordResult = (Map<String, Object>) msg.obj;
                        if (forgetPasswordResult != null) {
                            LogUtil.i(TAG, "修改结果" + forgetPasswordResult.toString());
                        }
                        forgetPasswordResultHandle();
                        break;
                    case FLAG_REQUEST_START_TIMER:
                        // A cancelled java.util.Timer cannot be scheduled again, so the field is
                        // nulled to make startTimer create a new one.
                        if (num <= 0) {
                            timer.cancel();
                            timer = null;
                            btnVerificationCode.setText(R.string.obtain_verification_code);
                            btnVerificationCode.setEnabled(true);
                        } else {
                            // Decrements before display, so the first tick after startTimer shows
                            // 299. The button is enabled again on the tick after num reaches 0,
                            // about 301 seconds later.
                            num--;
                            btnVerificationCode.setText(num + "秒后重新获取");
                            btnVerificationCode.setEnabled(false);
                        }
                        break;
                    // 101 shows and 102 dismisses the loading dialog created in setData. loadData
                    // and the result methods send these rather than calling the dialog directly.
                    case 101:
                        progressDialog.show();
                        break;
                    case 102:
                        progressDialog.dismiss();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The layout must be set before the views are used. setData runs before addListeners,
            // so progressDialog exists before any click can send message 101.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_forget_password);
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
            getIntent().getBundleExtra("initValues");
            // The dialog is created here once and reused for every request.
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            btnVerificationCode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Re-entry guard. Each early return below resets the flag, so a rejected input
                    // does not lock the button.
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        mobile = etMobile.getText().toString();
                        if (StringUtils.isEmpty(mobile)) {
                            Tools.showInfo(context,"请输入帐号");
                            operateLimitFlag = false;
                            return;
                        } else if (!StringUtils.isMobile(mobile)) {
                            Tools.showInfo(context, "帐号格式不正确");
                            operateLimitFlag = false;
                            return;
                        }
                        // The countdown starts as soon as the request is sent, without waiting for
                        // the result. A failure response stops it by setting num to 0.
                        loadData(REQUEST_VERCODE_URL);
                        startTimer();
                    }
                }
            });
            btnSubmit.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        // Checks run in order: mobile, then code, then password. Only the first
                        // failing check is reported.
                        mobile = etMobile.getText().toString();
                        if (StringUtils.isEmpty(mobile)) {
                            Tools.showInfo(context, R.string.mobile_null);
                            operateLimitFlag = false;
                            return;
                        } else if (!StringUtils.isMobile(mobile)) {
                            Tools.showInfo(context, R.string.mobile_phone_limit);
                            operateLimitFlag = false;
                            return;
                        }
                        verCode = etVerificationCode.getText().toString();
                        if (StringUtils.isEmpty(verCode)) {
                            Tools.showInfo(context, R.string.verification_code_null);
                            operateLimitFlag = false;
                            return;
                        }
                        password = etPassword.getText().toString();
                        if (StringUtils.isEmpty(password)) {
                            Tools.showInfo(context, R.string.password_length_limit);
                            operateLimitFlag = false;
                        } else if (password.length() < 6 || password.length() > 16) {
                            Tools.showInfo(context, R.string.password_length_limit);
                            operateLimitFlag = false;
                        } else if (!password.equals(etPasswordAgain.getText().toString())) {
                            Tools.showInfo(context, "两次输入的密码不一致");
                            operateLimitFlag = false;
                        } else {
                            // The flag stays true until forgetPasswordResultHandle runs, so
                            // repeated taps cannot send the request twice.
                            loadData(REQUEST_FORGET_PASSWORD_URL);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void startTimer() {
        if (timer == null) {
            // A daemon timer, so its thread does not keep the process alive.
            timer = new Timer(true);
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread and only posts a message, so the button is updated on
                // the handler's thread.
                handler.sendEmptyMessage(FLAG_REQUEST_START_TIMER);
            }
        };
        // First tick at once, then one every period. num is reset after scheduling, but the first
        // tick is handled only after this click handler returns, so it already sees 300.
        timer.schedule(task, 0, period);
        num = 300;
    }

    /**
     * @param flag
     * @Description: 加载数据
     */
    private void loadData(int flag) {
        switch (flag) {
            case REQUEST_VERCODE_URL:
                HttpUtils http = new HttpUtils();
                // Sets the cache expiry for this request to 5 * 1000 = 5000 ms.
                http.configCurrentHttpCacheExpiry(5 * 1000);
                RequestParams params = RequestUtils.getRequestParams();
                // Shows the loading dialog through the handler before the request is sent.
                handler.sendEmptyMessage(101);
                params.addBodyParameter("opttype", "2");
                // Sends the mobile number as read from the field at click time.
                params.addBodyParameter("mobile", mobile);
                // Asynchronous POST. The callback gets this handler and flag so the response comes
                // back as a REQUEST_VERCODE_URL message.
                http.send(HttpRequest.HttpMethod.POST,
                        "https://api.example/members2/getMobileValidatecode.do",
                        params, new MyHttpRequestCallBack(handler, REQUEST_VERCODE_URL));
                LogUtil.i(TAG,
                        Tools.getRequstUrl(params,
                                "https://api.example/members2/getMobileValidatecode.do"));
                break;
            case REQUEST_FORGET_PASSWORD_URL:
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(5 * 1000);
                handler.sendEmptyMessage(101);
                params = RequestUtils.getRequestParams();
                params.addBodyParameter("mobile", mobile);
                // Sends the code and password as read by the submit click handler.
                params.addBodyParameter("validatecode",String.valueOf(verCode));
                params.addBodyParameter("newpassword",String.valueOf(password));
                http.send(HttpRequest.HttpMethod.POST,
                        "https://member-api.example/member/setMemberPassword.do",
                        params, new MyHttpRequestCallBack(handler, REQUEST_FORGET_PASSWORD_URL));
                // Parameters are left out of the log because they hold the new password
                LogUtil.i(TAG, "https://member-api.example/member/setMemberPassword.do");
                break;
            default:
                break;
        }
    }

    /******
     * 获取验证码结果操作
     *******/
    private void vercodeResultHandle() {
        String errorCode;
        try {
            // Cleared first so the buttons work again whatever the outcome.
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (vercodeResult != null && !"".equals(vercodeResult)) {
                // Success is the String "1" in "code". A non-String value such as Integer 1 would
                // not equal it and would be treated as failure.
                if ("1".equals(vercodeResult.get("code"))) {
                    LogUtil.i(TAG, "验证码获取成功");
                } else {
                    // The failure reason is read from "data" as a string. Every failure branch
                    // sets num to 0, so the next tick stops the countdown and re-enables the
                    // button.
                    errorCode = String.valueOf(vercodeResult.get("data"));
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
                        Tools.showInfo(this, "账号不存在或已被禁用");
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
                // No response map means the request produced no result, so a network message is
                // shown and the countdown is stopped.
                num = 0;
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void forgetPasswordResultHandle() {
        try {
            // Cleared before the result is shown, so a failed reset can be retried at once.
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (forgetPasswordResult != null && !"".equals(forgetPasswordResult)) {
                // This endpoint reports success as "200", unlike the "1" used by the code request,
                // and success closes the screen. "603" and "604" get their own messages, and any
                // other code gets a generic failure message.
                if ("200".equals(forgetPasswordResult.get("code"))) {
                    Tools.showInfo(this, "密码修改成功！");
                    finish();
                } else if("603".equals(forgetPasswordResult.get("code"))) {
                    Tools.showInfo(this, "验证码已过期！");
                } else if("604".equals(forgetPasswordResult.get("code"))) {
                        Tools.showInfo(this, "验证码错误！");
                } else {
                    Tools.showInfo(this, "密码修改失败！");
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued countdown ticks and responses and stops the countdown, so none of them touch
        // views after destruction.
        handler.removeCallbacksAndMessages(null);
        // Cancelling the timer stops its thread from posting further ticks.
        if (timer != null) timer.cancel();
    }
}

/*
 * Drives a registration screen where the user requests an SMS verification code, enters a mobile
 * number, the code and a password twice, and submits. The click listeners validate input and call
 * loadData, which posts to a server with a callback bound to the shared handler. The handler
 * receives each reply under its request code, stores the parsed map in a field and calls the
 * matching result method. A successful registration stores userid and ucode on biz and then
 * requests the profile, whose result stores profile fields, starts the chat login, broadcasts
 * success and closes the screen. The operateLimitFlag field blocks a second request until a reply
 * or a validation failure clears it, and a timer drives the resend countdown through the same
 * handler.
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
import android.widget.TextView;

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
 * 描述：注册页面
 */
public class RegisterActivity extends BaseBackActivity {

    /**
     * Request codes double as Message.what values: the response callback and the handler switch
     * both use them to route a reply to its result method. Values 101 and 102 are taken by the
     * show and hide dialog messages, so these codes must stay clear of them.
     */
    private static final int REQUEST_VERCODE_URL_HANDLE = 1;
    private static final int REQUEST_REGISTER_URL_HANDLE = 2;
    private static final int FLAG_REQUEST_START_TIMER = 3;
    public static final int REQUEST_MY_RESULT_HANDLE = 5;
    private static final String TAG = "RegisterActivity";
    private DialogLoad progressDialog;
    private Map<String, Object> vercodeResult;
    private Map<String, Object> registerResult;
    private Map<String, Object> myMessageResult;
    /**
     * Mirrors the agreement checkbox; it starts true, so registration is allowed until the user
     * unticks the box.
     */
    private boolean isAgree = true;
    /**
     * Set before any request is sent and cleared on each validation failure and at the top of
     * every result method, so a double tap cannot start two requests at once.
     */
    private boolean operateLimitFlag = false;
    private Timer timer;
    /**
     * Seconds left in the resend countdown. startTimer resets it to 300 and each tick of period
     * milliseconds takes one off, so with period 1000 the button stays locked for about five
     * minutes. Failure branches set it to 0 to end the countdown early.
     */
    private int num = 300;
    private final static int period = 1000;
    private String mobile;
    private String verCode;
    private String password;

    @ViewInject(R.id.btn_back)
    private ImageView btn_back;
    @ViewInject(R.id.et_mobile)
    private EditText etMobile;
    @ViewInject(R.id.et_verification_code)
    private EditText etVerificationCode;
    @ViewInject(R.id.et_pass_password)
    private EditText etPassword;
    @ViewInject(R.id.et_pass_password_again)
    private EditText etPasswordAgain;
    @ViewInject(R.id.btn_register_agreement)
    private ImageView btnAgreement;
    @ViewInject(R.id.tv_register_agreement)
    private TextView tvAgreement;
    @ViewInject(R.id.btn_get_verification_code)
    private Button btnVerificationCode;
    @ViewInject(R.id.btn_submit)
    private Button btnRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_register_activity);
            init();
            setTranslucentStatusAndDarkText(true); //设置沉浸式状态栏和状态栏字体深色模式
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            // The loading dialog must exist before any listener fires, because messages 101 and
            // 102 call show and dismiss on it without a null check.
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            getIntent().getBundleExtra("initValues");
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
            //获取验证码
            btnVerificationCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        // The number is kept in a field because loadData reads it later when it
                        // builds the request body.
                        mobile = etMobile.getText().toString();
                        // Empty input is checked before format, so each case shows its own
                        // message, and each rejection clears the flag so the user can tap again.
                        if (StringUtils.isEmpty(mobile)) {
                            Tools.showInfo(context, R.string.mobile_null);
                            operateLimitFlag = false;
                        } else if (!StringUtils.isMobile(mobile)) {
                            Tools.showInfo(context, R.string.mobile_length_limit);
                            operateLimitFlag = false;
                        } else {
                            // The countdown starts at once, without waiting for the server reply;
                            // a failed reply sets num to 0 so the next tick unlocks the button.
                            loadData(REQUEST_VERCODE_URL_HANDLE);
                            startTimer();
                        }
                    }
                }
            });

            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        mobile = etMobile.getText().toString();
                        verCode = etVerificationCode.getText().toString();
                        password = etPassword.getText().toString();
                        if (StringUtils.isEmpty(mobile)) {
                            Tools.showInfo(context, R.string.mobile_null);
                            operateLimitFlag = false;
                        } else if (!StringUtils.isMobile(mobile)) {
                            Tools.showInfo(context, R.string.mobile_phone_limit);
                            operateLimitFlag = false;
                        } else if (StringUtils.isEmpty(verCode)) {
                            Tools.showInfo(context, R.string.verification_code_null);
                            operateLimitFlag = false;
                        } else if (StringUtils.isEmpty(password)) {
                            Tools.showInfo(context, R.string.password_length_limit);
                            operateLimitFlag = false;
                        } else if (password.length() < 8 || password.length() > 16) {
                            Tools.showInfo(context, R.string.password_length_limit);
                            operateLimitFlag = false;
                        } else if (!password.equals(etPasswordAgain.getText().toString())) {
                            Tools.showInfo(context, "两次密码输入不一致");
                            operateLimitFlag = false;
                        } else if (!isAgree) {
                            Tools.showInfo(context, "请同意能goAPP协议");
                            operateLimitFlag = false;
                        } else {
                            hiddenKeyBoard();
                            loadData(REQUEST_REGISTER_URL_HANDLE);
                        }
                    }
                }
            });

            btnAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unticking also disables the register button, so the two stay in step. The
                    // flag is flipped only after the views change, so this branch reads the old
                    // state.
                    if (isAgree) {
                        btnAgreement.setImageResource(R.drawable.register_checkbox_false);
                        btnRegister.setEnabled(false);
                    } else {
                        btnAgreement.setImageResource(R.drawable.register_checkbox_true);
                        btnRegister.setEnabled(true);
                    }
                    isAgree = !isAgree;
                }
            });

            tvAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterBrowserPage("");
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 启动定时器
     */
    private void startTimer() {
        // A live timer is reused. The handler sets the field to null when a countdown ends, so the
        // next countdown gets a fresh Timer. It is a daemon timer, so it does not keep the process
        // alive.
        if (timer == null) {
            timer = new Timer(true);
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so it only posts a message and leaves
                // the button updates to the handler on the main thread.
                handler.sendEmptyMessage(FLAG_REQUEST_START_TIMER);
            }
        };
        timer.schedule(task, 0, period);
        // Resetting after schedule still works. The first tick is handled only once the main
        // thread returns from this click, and by then num is already 300.
        num = 300;
    }

    /**
     * <p>描述：数据加载<p>
     */
    private void loadData(int requesthandle) {
        // Each branch builds a new HttpUtils with a 5000 ms cache expiry and shows the loading
        // dialog through message 101. It passes its request code to MyHttpRequestCallBack so the
        // reply reaches the handler under that code.
        switch (requesthandle) {

            //获取验证码
            case REQUEST_VERCODE_URL_HANDLE:
                HttpUtils http = new HttpUtils();
                http.configDefaultHttpCacheExpiry(5000);
                RequestParams params = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                params.addBodyParameter("mobile", mobile);
                params.addBodyParameter("opttype", "1");
                http.send(HttpRequest.HttpMethod.POST, "https://api.example/members2/getMobileValidatecode.do", params, new MyHttpRequestCallBack(handler, REQUEST_VERCODE_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/members2/getMobileValidatecode.do"));
                break;


            //注册接口
            case REQUEST_REGISTER_URL_HANDLE:
                HttpUtils mhttp = new HttpUtils();
                mhttp.configDefaultHttpCacheExpiry(5000);
                RequestParams paramsuserinfo = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                paramsuserinfo.addBodyParameter("mobile", mobile);
                paramsuserinfo.addBodyParameter("password", password);
                paramsuserinfo.addBodyParameter("validatecode", verCode);
                paramsuserinfo.addBodyParameter("fromapp", "1");
                mhttp.send(HttpRequest.HttpMethod.POST, "https://api.example/members2/memberRegister.do", paramsuserinfo, new MyHttpRequestCallBack(handler, REQUEST_REGISTER_URL_HANDLE));
                // Unlike the other branches, only the URL is logged here, so the password and code
                // in the body are not written to the log.
                LogUtil.i(TAG, "https://api.example/members2/memberRegister.do");
                break;

            //请求个人信息接口
            case REQUEST_MY_RESULT_HANDLE:
                HttpUtils Nhttp = new HttpUtils();
                Nhttp.configDefaultHttpCacheExpiry(5000);
                RequestParams Nparams = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                // Relies on the ucode that registerResultHandler stored on biz just before it
                // called this branch.
                Nparams.addBodyParameter("ucode", biz.getUcode()); //用户唯一标识码
                Nhttp.send(HttpRequest.HttpMethod.POST, "https://upapi.example/member/findMemberInfo.do", Nparams, new MyHttpRequestCallBack(handler, REQUEST_MY_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(Nparams, "https://upapi.example/member/findMemberInfo.do"));
                break;
            default:
                break;
        }
    }

    /***
     * vercode
     */
    private void vercodeResultHandle() {
        try {
            // Clearing the flag first lets the user retry as soon as any reply arrives, whether it
            // succeeded or failed.
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            // A null map means no parsed reply reached the handler, and this is shown as a network
            // problem.
            if (vercodeResult != null && !"".equals(vercodeResult)) {
                String data = String.valueOf(vercodeResult.get("data"));
                // Success is code "1". On failure the data field carries the server's error code,
                // read through String.valueOf so that a number 551 and a string "551" compare
                // alike.
                if ("1".equals(vercodeResult.get("code"))) {
                    LogUtil.i(TAG, "验证码获取成功");
                } else {
                    // Every failure branch sets num to 0, so the next timer tick cancels the
                    // countdown and restores the resend button; the code only decides which
                    // message is shown.
                    if ("110".equals(data)) {
                        num = 0;
                        LogUtil.i(TAG, "手机号为空");
                        Tools.showInfo(context, "获取验证码失败");
                    } else if ("112".equals(data)) {
                        num = 0;
                        LogUtil.i(TAG, "操作类型为空");
                        Tools.showInfo(context, "获取验证码失败");
                    } else if ("200".equals(data)) {
                        num = 0;
                        LogUtil.i(TAG, "账号不存在或已被禁用");
                        Tools.showInfo(context, "获取验证码失败");
                    } else if ("201".equals(data)) {
                        num = 0;
                        Tools.showInfo(this, R.string.register_error_10);
                    } else if ("550".equals(data)) {
                        num = 0;
                        LogUtil.i(TAG, "操作类型错误");
                        Tools.showInfo(context, "获取验证码失败");
                    } else if ("551".equals(data)) {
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


    /***
     * 获取ucode
     */
    private void registerResultHandler() {
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (registerResult != null && !"".equals(registerResult)) {
                if ("1".equals(registerResult.get("code"))) {
                    // On success, data is expected to be a map whose Rows entry is a list of row
                    // maps. A missing entry throws on the next access, and the catch below handles
                    // it.
                    Map<String, Object> mMap = (Map<String, Object>) registerResult.get("data");
                    List<Map<String, Object>> list = (List<Map<String, Object>>) mMap.get("Rows");
                    // Each row stores its userid and ucode on biz and sends a profile request. An
                    // empty value leaves the earlier biz value in place.
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> data = list.get(i);
                        String userid = StringUtils.toString(data.get("userid"));
                        String ucode = StringUtils.toString(data.get("ucode"));
                        if (StringUtils.isNotEmpty(userid)) {
                            biz.setUserid(userid);
                            // The push alias is the fixed prefix plus the userid, so userid 42
                            // gives dadagrowth42.
                            JPushInterface.setAliasAndTags(this, "dadagrowth" + userid, null, null);
                        }
                        if (StringUtils.isNotEmpty(ucode)) {
                            biz.setUcode(ucode);
                        }
                        Tools.showInfo(context, R.string.register_success);
                        loadData(REQUEST_MY_RESULT_HANDLE);
                    }
                } else {
                    // The error code sits in data, as it does for the verification code reply. 201
                    // shares its message with the same code there, and any unknown code falls back
                    // to a generic failure.
                    Object mCode = registerResult.get("data");
                    String data = String.valueOf(mCode);
                    if ("201".equals(data)) {
                        Tools.showInfo(this, R.string.register_error_10);
                    } else if ("520".equals(data)) {
                        Tools.showInfo(this, R.string.register_error_11);
                    } else if ("521".equals(data)) {
                        Tools.showInfo(this, R.string.register_error_12);
                    } else {
                        Tools.showInfo(context, R.string.register_failed);
                    }
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    /***
     * 个人信息
     */
    protected void myMessageResultHandle() {
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (myMessageResult != null && !"".equals(myMessageResult)) {
                // Profile success is code "200", unlike the "1" used by the other two replies; any
                // other code skips straight to the finish at the end.
                if ("200".equals(myMessageResult.get("code"))) {
                    Map<String, Object> mMap = (Map<String, Object>) myMessageResult.get("data");
                    if (mMap != null) {
                        String userIcon = StringUtils.toString(mMap.get("icon"));// 头像
                        String nickname = StringUtils.toString(mMap.get("nickname")); // 昵称
                        // The sex value goes through toInt and is joined with an empty string, so
                        // gender is never an empty string and the check below always stores it.
                        String gender = StringUtils.toInt(mMap.get("sex")) + ""; // 性别
                        // Unlike the fields above, these use String.valueOf, so a missing entry
                        // becomes the text null rather than an empty string.
                        String easemobUsername = String.valueOf(mMap.get("easemob_username")); //环信用户名
                        String easemobPassword = String.valueOf(mMap.get("easemob_password")); //环信密码

                        if (StringUtils.isNotEmpty(userIcon)) {
                            biz.setUserIcon(userIcon);
                        }
                        if (StringUtils.isNotEmpty(nickname)) {
                            biz.setNickname(nickname);
                        }
                        if (StringUtils.isNotEmpty(gender)) {
                            biz.setUserSex(gender);
                        }
                        if (!StringUtils.isEmpty(easemobUsername)) {
                            biz.setHuanXinName(easemobUsername);
                        }
                        if (!StringUtils.isEmpty(easemobPassword)) {
                            biz.setHuanXinPwd(easemobPassword);
                        }

                        // The chat login runs asynchronously. The success broadcast and finish
                        // happen at once without waiting for it, so receivers learn of the
                        // registration before the login completes.
                        this.huanxinLogin(easemobUsername, easemobPassword);
                        Intent intent = new Intent();
                        intent.setAction("cn.melnotec.traindd.register.success_broadcase");
                        sendBroadcast(intent);

                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                    }
                }
            } else {
                Tools.showInfo(context, "请检查网络");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        // This finish runs after every outcome, including non-200 codes and caught exceptions, so
        // the screen closes once the profile reply has been handled.
        finish();
    }

    /**
     * 消息处理
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // The handler is created on the main thread with the activity, so every case here
                // may update the dialog and button directly.
                switch (msg.what) {
                    case 101: // 显示加载框
                        progressDialog.show();
                        break;
                    case 102: // 关闭加载框
                        progressDialog.dismiss();
                        break;
                    case REQUEST_VERCODE_URL_HANDLE:
                        vercodeResult = (Map<String, Object>) msg.obj;
                        if (vercodeResult != null) {
                            LogUtil.i(TAG, "验证码数据：" + vercodeResult.toString());
                        }
                        vercodeResultHandle();
                        break;
                    case REQUEST_REGISTER_URL_HANDLE:
                        registerResult = (Map<String, Object>) msg.obj;
                        if (registerResult != null) {
                            LogUtil.i(TAG, "注册数据：" + registerResult.toString());
                        }
                        registerResultHandler();
                        break;
                    case REQUEST_MY_RESULT_HANDLE:
                        myMessageResult = (Map<String, Object>) msg.obj;
                        if (myMessageResult != null) {
                            LogUtil.i(TAG, "个人信息：" + myMessageResult.toString());
                        }
                        myMessageResultHandle();
                        break;
                    case FLAG_REQUEST_START_TIMER:
                        // With num at 300, the first tick shows 299 and the 300th shows 0. The
                        // 301st finds num at 0, cancels the timer and restores the button text.
                        if (num <= 0) {
                            timer.cancel();
                            timer = null;
                            btnVerificationCode.setText(R.string.obtain_verification_code);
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
            // Returning false lets Handler fall through to its own handleMessage, which this class
            // does not override.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps late replies and ticks from touching views after destroy,
        // and cancelling the timer stops new ticks from being posted.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) timer.cancel();
    }

    private void huanxinLogin(final String userName, final String userPwd) {
        LogUtil.i(TAG, ",name:" + userName);
        // A session from an earlier login is kept as it is, and the credentials passed in are then
        // not used.
        if (EMClient.getInstance().isLoggedInBefore()) {//如果已经登陆成功
            LogUtil.i(TAG, "已经登陆");
        } else {
            // onError switches to the UI thread before touching the dialog, because these
            // callbacks are not tied to the main thread.
            EMClient.getInstance().login(userName, userPwd, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // 加载数据到内存 分为群组和会话
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    // 获取个人信息接口与环信个人 Profile 同步
                    LogUtil.i(TAG, "环信登录成功,name:" + userName);
                    HuanXinHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                }

                @Override
                public void onProgress(int i, String s) {

                }

                @Override
                public void onError(final int i, final String s) {
                    try {
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialog != null & progressDialog.isShowing()) {
                                    handler.sendEmptyMessage(102);
                                }
                                LogUtil.i(TAG, "环信登录失败,name:" + userName);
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

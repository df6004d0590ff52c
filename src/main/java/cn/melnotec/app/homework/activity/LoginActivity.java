/*
 * Runs the login screen, which signs a member in with a mobile number and password, or through QQ,
 * Sina Weibo or WeChat authorization, then fetches the member profile before closing. Each click
 * validates its input and calls loadData with a flag. loadData posts a request whose
 * MyHttpRequestCallBack is built with the handler and the same flag, and the handler case for that
 * flag stores the response map and runs the matching result handler. Third-party logins chain
 * several requests: the platform authorization result (message 103) or a WeChat code broadcast
 * leads to the existence check, then to third-party login or registration, then to the member-info
 * request, and finally to the chat login, a login broadcast and finish(). The fields userkey,
 * userid, loginfrom, iconurl and nickname carry data between these steps. operateLimitFlag blocks
 * a second login from starting while one is running.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.MyApplication;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.huanxin.HuanXinHelper;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.OneKeyShareCallback;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.ClearEditText;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.HomeImageView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;
import java.util.Map;

/**
 * 登录首页
 */
public class LoginActivity extends BaseBackActivity {

    /**
     * Log tag used by every LogUtil call in this class.
     */
    private static final String TAG = "LoginActivity";

    /**
     * Built in setData; message 101 shows it and message 102 hides it, so neither message may be
     * handled before setData has run.
     */
    public DialogLoad progressDialog;

    /**
     * The text in this field is read as the mobile number when the login button is clicked, and is
     * checked with StringUtils.isMobile.
     */
    @ViewInject(R.id.et_login_username)
    private ClearEditText etMobile;

    @ViewInject(R.id.et_login_password)
    private ClearEditText etPassword;

    @ViewInject(R.id.btn_login_sure)
    private Button btn_login_sure;

    @ViewInject(R.id.btn_register)
    private Button btn_register;

    @ViewInject(R.id.btn_phone_fast_login)
    private Button btn_phone_fast_login;

    @ViewInject(R.id.btn_forget_password)
    private Button btn_forget_password;

    @ViewInject(R.id.btn_login_qq)
    private HomeImageView btnQQ;

    @ViewInject(R.id.btn_login_weixin)
    private HomeImageView btnWeixin;

    @ViewInject(R.id.btn_login_sina)
    private HomeImageView btnSina;

    @ViewInject(R.id.btn_back)
    private ImageView btn_back;

    /**
     * mobile and password are copied from the input fields on each login click; loginResultHandler
     * later stores both through biz, but only after a successful login.
     */
    private String mobile;
    private String password;
    /**
     * Registered in setData and unregistered in onDestroy when it is non-null.
     */
    private SDKReceiver mReceiver;

    /**
     * These flags are used both as loadData selectors and as Message.what codes in the handler, so
     * they must stay distinct from the UI codes 101, 102 and 103.
     */
    private static final int FLAG_REQUEST_LOGIN = 1;
    private static final int FLAG_REQUEST_DEFAULT_LOGIN = 2;
    private static final int FLAG_REQUEST_CHECK_EXIST = 3;
    private static final int REQUEST_REGISTER_URL_HANDLE = 5;
    public static final int REQUEST_MY_RESULT_HANDLE = 7;
    // 微信标识
    private static final int WEIXIN_LOGIN = 4;
    /**
     * Sent as the state of the WeChat SendAuth request; SDKReceiver only accepts an authorization
     * reply whose state equals this value.
     */
    private static final String FLAG_REQUEST_WEIXIN_BROADCASE = "798";

    /**
     * Each map holds the latest response for one flag. The handler sets it just before calling the
     * matching result handler, and that handler reads it back from the field.
     */
    private Map<String, Object> loginResult;
    private Map<String, Object> defaultLoginResult;
    private Map<String, Object> checkExistResult;
    private Map<String, Object> registerResult;
    private Map<String, Object> weiXinLoginResult;

    private Map<String, Object> myMessageResult;

    /**
     * Platform handles fetched once in setData; the click listeners start authorization with them,
     * and handler case 103 reads the authorized user from them.
     */
    private Platform qZone;
    private Platform wechat;
    private Platform sinaWeibo;

    /**
     * Third-party account id: the QQ or Weibo platform user id, or the WeChat unionid. It is sent
     * to the existence check and to registration.
     */
    private String userkey;
    /**
     * Member id returned by the server. It is set from the existence-check row and then sent by
     * the third-party login request.
     */
    private String userid;
    /**
     * Identifies the login source, which is sent to the server and selects the platform read in
     * case 103: 1 for QQ, 2 for Sina Weibo, 5 for WeChat.
     */
    private int loginfrom;

    private String iconurl;
    private String nickname;
    /**
     * True while a login is running. The login, QQ, Weibo and WeChat buttons ignore clicks while
     * it is set. It is cleared on failed validation, on authorization results, in the WeChat reply
     * case and at the start of every result handler.
     */
    private boolean operateLimitFlag = false;

    /**
     * WeChat authorization code copied from the broadcast in SDKReceiver; loadData(WEIXIN_LOGIN)
     * appends it to the request URL.
     */
    String code;

    /**
     * Any exception thrown during setup goes to ExceptionUtil.handle instead of propagating, so a
     * failure part-way through leaves later steps such as addListeners unrun.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login_da_da_growth);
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
            // The handler's show and hide codes call this dialog without a null check, which is
            // why it is created before any request can be sent.
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("cn.melnotec.traindd.register.success_broadcase");
            iFilter.addAction("cn.melnotec.traindd.login_fast");
            iFilter.addAction("cn.melnotec.traindd.weixin.login");
            mReceiver = new SDKReceiver();
            // Passing a permission means only senders holding it can deliver these three actions:
            // phone registration success, fast login success, and the WeChat authorization reply.
            context.registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);
            sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            qZone = ShareSDK.getPlatform(QQ.NAME);
            wechat = ShareSDK.getPlatform(Wechat.NAME);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 添加监听
     */
    @Override
    protected void addListeners() {
        try {
            // Closes the screen without logging in.
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.this.finish();
                }
            });
            // 免费注册
            btn_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigation buttons rely on isSoFastClick to drop rapid repeat taps,
                    // while the login buttons use operateLimitFlag instead.
                    if (!isSoFastClick()) {
                        enterPage(RegisterActivity.class);
                    }
                }
            });
            /**
             * 登录
             */
            btn_login_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before validation, and each failing check clears it so the
                    // user can try again. On the valid path it stays set until loginResultHandler
                    // clears it when the reply arrives.
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        mobile = etMobile.getText().toString();
                        password = etPassword.getText().toString();
                        if (StringUtils.isEmpty(mobile)) {
                            Tools.showInfo(context, R.string.login_mobile_hint);
                            operateLimitFlag = false;
                        } else if (!StringUtils.isMobile(mobile)) {
                            Tools.showInfo(context, R.string.mobile_phone_limit);
                            operateLimitFlag = false;
                        } else if (StringUtils.isEmpty(password)) {
                            Tools.showInfo(context, R.string.password_hint);
                            operateLimitFlag = false;
                        } else {
                            // The keyboard is hidden before the request so that the progress
                            // dialog shown by message 101 is not covered.
                            hiddenKeyBoard();
                            loadData(FLAG_REQUEST_LOGIN);
                        }
                    }
                }
            });
            // 手机快速登录
            btn_phone_fast_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        enterPage(LoginPhoneActivity.class);
                    }
                }
            });
            // 忘记密码
            btn_forget_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        enterPage(ForgetPasswordActivity.class);
                    }
                }
            });
            // qq
            btnQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account is removed before showUser so that the user is asked to
                    // authorize again. The OneKeyShareCallback hands the outcome to the handler,
                    // which processes it as message 103 with loginfrom 1 selecting the QQ branch.
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        loginfrom = 1;
                        qZone.removeAccount(true);
                        qZone.setPlatformActionListener(new OneKeyShareCallback(handler));
                        qZone.showUser(null);
                    }
                }
            });
            // 新浪
            btnSina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        loginfrom = 2;
                        // Weibo also clears the platform's stored database account before
                        // authorizing, then reports through message 103 with loginfrom 2.
                        sinaWeibo.removeAccount(true);
                        sinaWeibo.getDb().removeAccount();
                        sinaWeibo.setPlatformActionListener(new OneKeyShareCallback(handler));
                        sinaWeibo.showUser(null);
                    }
                }
            });
            // 微信
            btnWeixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WeChat login goes through the WeChat SDK object in MyApplication rather than
                    // ShareSDK, and its reply comes back as a broadcast to SDKReceiver. loginfrom
                    // is set to 5 before the install check, even when the check then fails.
                    if (!operateLimitFlag) {
                        loginfrom = 5;
                        // The request is only sent when the WeChat app is installed and its
                        // supported API level is at least the SDK's MIN_SDK_INT; otherwise a
                        // warning dialog is shown and the flag stays clear.
                        final boolean sIsWXAppInstalledAndSupported = MyApplication.api.isWXAppInstalled()
                                && MyApplication.api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT;
                        if (sIsWXAppInstalledAndSupported) {
                            final SendAuth.Req req = new SendAuth.Req();
                            // The snsapi_userinfo scope requests profile access, and the state
                            // value is echoed back so SDKReceiver can recognise this request's
                            // reply.
                            req.scope = "snsapi_userinfo";
                            req.state = FLAG_REQUEST_WEIXIN_BROADCASE;
                            MyApplication.api.sendReq(req);
                            operateLimitFlag = true;
                        } else {
                            createAlertDialog();
                            operateLimitFlag = false;
                        }
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 接口请求
     *
     * @param flag
     */
    private void loadData(int flag) {
        // Each case builds a fresh HttpUtils with a 5000 ms cache expiry and posts the request.
        // The callback is tagged with the same flag, so the reply arrives in the handler case of
        // that number. All cases except the WeChat one start from RequestUtils.getRequestParams.
        // An unknown flag does nothing.
        HttpUtils http;
        RequestParams params;
        switch (flag) {
            // 正常登录
            case FLAG_REQUEST_LOGIN:
                String loginUrl = "https://api.service.example/members2/memberLogin.do";
                http = new HttpUtils();
                http.configDefaultHttpCacheExpiry(5000L);
                params = RequestUtils.getRequestParams();
                // Message 101 is only queued here; the dialog appears when the handler runs, which
                // may be after send() has started the request.
                handler.sendEmptyMessage(101);
                params.addBodyParameter("name", mobile);
                params.addBodyParameter("password", password);
                params.addBodyParameter("fromapp", "1");
                params.addBodyParameter("status", "1");
                // The mobile and password sent here are the values copied at click time, not
                // re-read from the fields.
                http.send(HttpRequest.HttpMethod.POST, loginUrl, params, new MyHttpRequestCallBack(handler,
                        FLAG_REQUEST_LOGIN));
                LogUtil.i(TAG, loginUrl);
                break;
            // 三方登录
            case FLAG_REQUEST_DEFAULT_LOGIN:
                String defaultLoginUrl = "https://api.service.example/members2/memberThirdLogin.do";
                http = new HttpUtils();
                http.configDefaultHttpCacheExpiry(5000L);
                params = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                // userid here is the one read from the existence-check row in
                // checkExistResultHandler.
                params.addBodyParameter("userid", userid);
                params.addBodyParameter("fromapp", "1");
                params.addBodyParameter("status", "1");
                http.send(HttpRequest.HttpMethod.POST, defaultLoginUrl, params,
                        new MyHttpRequestCallBack(handler, FLAG_REQUEST_DEFAULT_LOGIN));
                LogUtil.i(TAG, Tools.getRequstUrl(params, defaultLoginUrl));
                break;
            // 是否存在
            case FLAG_REQUEST_CHECK_EXIST:
                // This case does not queue message 101, so no new progress dialog is shown for the
                // existence check. The reply decides between FLAG_REQUEST_DEFAULT_LOGIN and
                // REQUEST_REGISTER_URL_HANDLE.
                String check_exist_url = "https://api.service.example/members2/checkThirdLoginMember.do";
                http = new HttpUtils();
                http.configDefaultHttpCacheExpiry(5000L);
                params = RequestUtils.getRequestParams();
                params.addBodyParameter("userkey", userkey);
                params.addBodyParameter("loginfrom", String.valueOf(loginfrom));
                http.send(HttpRequest.HttpMethod.POST, check_exist_url, params, new MyHttpRequestCallBack(
                        handler, FLAG_REQUEST_CHECK_EXIST));
                LogUtil.i(TAG, Tools.getRequstUrl(params, check_exist_url));
                break;
            // 微信登录
            case WEIXIN_LOGIN:
                // The code goes into the query string, and the body params are a bare
                // RequestParams without the common fields. The reply is expected to carry unionid,
                // headimgurl and nickname, which handler case 4 reads.
                String weixinUrl = "https://login.partner.example/index.php?c=app_weixin_login" + "&code=" + code;
                http = new HttpUtils();
                http.configDefaultHttpCacheExpiry(5000L);
                params = new RequestParams();
                http.send(HttpRequest.HttpMethod.POST, weixinUrl, params, new MyHttpRequestCallBack(handler,
                        WEIXIN_LOGIN));
                break;
            // 注册
            case REQUEST_REGISTER_URL_HANDLE:
                // Sends the third-party id, avatar, nickname and source so that the server can
                // create a member for an account the existence check did not find.
                String fast_login_url = "https://api.service.example/members2/memberRegister.do";
                http = new HttpUtils();
                http.configDefaultHttpCacheExpiry(5000L);
                params = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                params.addBodyParameter("userkey", userkey);
                params.addBodyParameter("iconurl", iconurl);
                params.addBodyParameter("nickname", nickname);
                params.addBodyParameter("loginfrom", String.valueOf(loginfrom));
                params.addBodyParameter("fromapp", "1");
                http.send(HttpRequest.HttpMethod.POST, fast_login_url, params, new MyHttpRequestCallBack(
                        handler, REQUEST_REGISTER_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, fast_login_url));
                break;
            // 获取用户信息
            case REQUEST_MY_RESULT_HANDLE:
                // Uses the ucode that the login or register result handler just stored through
                // biz.setUcode, so it must only run after one of them succeeds.
                String myInfoUrl = "https://upapi.service.example/member/findMemberInfo.do";
                http = new HttpUtils();
                http.configDefaultHttpCacheExpiry(5000L);
                params = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                params.addBodyParameter("ucode", biz.getUcode());
                http.send(HttpRequest.HttpMethod.POST, myInfoUrl, params, new MyHttpRequestCallBack(handler,
                        REQUEST_MY_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, myInfoUrl));
                break;
        }
    }

    /**
     * Handles three outcomes. A phone registration or fast login on another screen makes this
     * screen rebroadcast the general login action and close. Any intent carrying an initValues
     * bundle with the expected state is treated as a WeChat authorization reply.
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.melnotec.traindd.register.success_broadcase")) {
                LogUtil.i(TAG, "手机注册成功");
                Intent loginIntent = new Intent();
                loginIntent.setAction("cn.melnotec.traindd.login");
                // The action is rebroadcast here because the other screens only report their own
                // success, while other listeners wait for the general login action.
                LoginActivity.this.sendBroadcast(loginIntent);
                LoginActivity.this.finish();
            }

            if (intent.getAction().equals("cn.melnotec.traindd.login_fast")) {
                LogUtil.i(TAG, "手机快速登录成功");
                Intent loginIntent = new Intent();
                loginIntent.setAction("cn.melnotec.traindd.login");
                LoginActivity.this.sendBroadcast(loginIntent);
                LoginActivity.this.finish();
            }
            // 微信返回投送状态
            Bundle bundle = intent.getBundleExtra("initValues");
            if (bundle != null) {
                if (FLAG_REQUEST_WEIXIN_BROADCASE.equals(bundle.getString("state"))) {
                    // The code is stored in a field because loadData reads it from there rather
                    // than taking it as an argument.
                    code = bundle.getString("code");
                    if (StringUtils.isNotEmpty(code)) {
                        LogUtil.i(TAG, "微信获取的code：" + code);
                        loadData(WEIXIN_LOGIN);
                    } else {
                        // An empty code (for example when the user cancels in WeChat) only
                        // releases the flag, so the buttons work again without any message being
                        // shown.
                        operateLimitFlag = false;
                    }
                }
            }
        }
    }

    /**
     * The handler is created during field initialisation on the thread that constructs the
     * activity, so its messages, including the HTTP replies, are handled on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 正常登录数据
                    case FLAG_REQUEST_LOGIN:
                        // A null reply is still passed on, and loginResultHandler turns it into
                        // the network-error message.
                        loginResult = (Map<String, Object>) msg.obj;
                        if (loginResult != null) {
                            LogUtil.i(TAG, "普通登录：" + loginResult.toString());
                        }
                        loginResultHandler();
                        break;
                    // 三方登录数据
                    case FLAG_REQUEST_DEFAULT_LOGIN:
                        defaultLoginResult = (Map<String, Object>) msg.obj;
                        if (defaultLoginResult != null) {
                            LogUtil.i(TAG, "三方登录：" + defaultLoginResult.toString());
                        }
                        defaultLoginResultHandler();
                        break;
                    // 是否存在数据
                    case FLAG_REQUEST_CHECK_EXIST:
                        checkExistResult = (Map<String, Object>) msg.obj;
                        if (checkExistResult != null) {
                            LogUtil.i(TAG, "检测三方：" + checkExistResult.toString());
                        }
                        checkExistResultHandler();
                        break;
                    // 微信登录返回数据
                    case WEIXIN_LOGIN:
                        weiXinLoginResult = (Map<String, Object>) msg.obj;
                        // The flag is cleared first and set again only when a unionid comes back.
                        // If no unionid arrives, the flow ends with the buttons re-enabled and no
                        // message shown.
                        operateLimitFlag = false;
                        if (weiXinLoginResult != null) {
                            LogUtil.i(TAG, "weiXinLoginResult：" + weiXinLoginResult.toString());
                        }
                        if (weiXinLoginResult != null && !weiXinLoginResult.equals("")) {
                            userkey = StringUtils.toString(weiXinLoginResult.get("unionid"));
                            iconurl = StringUtils.toString(weiXinLoginResult.get("headimgurl"));
                            nickname = StringUtils.toString(weiXinLoginResult.get("nickname"));
                            LogUtil.i(TAG, "微信信息：" + userkey + "," + iconurl + "," + nickname);
                            if (!StringUtils.isEmpty(userkey)) {
                                operateLimitFlag = true;
                                loginfrom = 5;
                                // Flag 3 is FLAG_REQUEST_CHECK_EXIST; the WeChat login continues
                                // exactly like the QQ and Weibo logins from this point.
                                loadData(3);
                            }
                        }
                        break;
                    // 注册数据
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
                    // 显示加载框
                    case 101:
                        // The isShowing check means repeated 101 messages from chained requests do
                        // not show the dialog twice.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    // 隐藏加载框
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    // 三方平台授权结果
                    case 103:
                        final Platform platform = (Platform) msg.obj;
                        operateLimitFlag = false;
                        switch (msg.arg1) {
                            case 1: // 授权成功
                                if (progressDialog != null & progressDialog.isShowing()) {
                                    handler.sendEmptyMessage(102);
                                }

                                // loginfrom picks the platform; for example a QQ click set it to
                                // 1, so only qZone is read, and only if its authorization is
                                // valid. A valid authorization with an empty user id starts
                                // authorization again instead of calling the server.
                                if (loginfrom == 1 && qZone.isAuthValid()) {
                                    userkey = qZone.getDb().getUserId();
                                    iconurl = qZone.getDb().getUserIcon();
                                    // The platform user name is passed through
                                    // StringUtils.getSubString with a limit of 8 before being
                                    // stored as the nickname sent to registration.
                                    nickname = StringUtils.getSubString(qZone.getDb().getUserName(), 8);
                                    if (!StringUtils.isEmpty(userkey)) {
                                        LogUtil.i(TAG, "qZone返回信息：" + userkey + "," + iconurl + "," + nickname);
                                        loadData(3);
                                    } else {
                                        qZone.removeAccount(true);
                                        qZone.getDb().removeAccount();
                                        qZone.setPlatformActionListener(new OneKeyShareCallback(handler));
                                        qZone.showUser(null);
                                    }
                                } else if (loginfrom == 2 && sinaWeibo.isAuthValid()) {
                                    userkey = sinaWeibo.getDb().getUserId();
                                    iconurl = sinaWeibo.getDb().getUserIcon();
                                    nickname = StringUtils.getSubString(sinaWeibo.getDb().getUserName(), 8);
                                    if (!StringUtils.isEmpty(userkey)) {
                                        LogUtil.i(TAG, "sinaWeibo返回信息：" + userkey + "," + iconurl + "," + nickname);
                                        loadData(3);
                                    } else {
                                        sinaWeibo.removeAccount(true);
                                        sinaWeibo.getDb().removeAccount();
                                        sinaWeibo.setPlatformActionListener(new OneKeyShareCallback(handler));
                                        sinaWeibo.showUser(null);
                                    }
                                } else if (loginfrom == 5 && wechat.isAuthValid()) {
                                    userkey = wechat.getDb().getUserId();
                                    iconurl = wechat.getDb().getUserIcon();
                                    nickname = StringUtils.getSubString(wechat.getDb().getUserName(), 8);
                                    if (!StringUtils.isEmpty(userkey)) {
                                        LogUtil.i(TAG, "wechat返回信息：" + userkey + "," + iconurl + "," + nickname);
                                        loadData(3);
                                    } else {
                                        wechat.removeAccount(true);
                                        wechat.getDb().removeAccount();
                                        wechat.setPlatformActionListener(new OneKeyShareCallback(handler));
                                        wechat.showUser(null);
                                    }
                                }
                                break;
                            case 2: // 授权失败
                                // Failure and cancel only show a message and hide the dialog; the
                                // flag was already cleared above.
                                Tools.showInfo(LoginActivity.this, "授权失败");
                                if (progressDialog != null & progressDialog.isShowing()) {
                                    handler.sendEmptyMessage(102);
                                }
                                break;
                            case 3: // 授权取消
                                Tools.showInfo(LoginActivity.this, "授权取消");
                                if (progressDialog != null & progressDialog.isShowing()) {
                                    handler.sendEmptyMessage(102);
                                }
                                break;
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception, such as a bad cast of msg.obj, hides the dialog before it is
                // reported, so the screen is not left blocked by the spinner.
                if (progressDialog != null & progressDialog.isShowing()) {
                    handler.sendEmptyMessage(102);
                }
                ExceptionUtil.handle(e);
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    /**
     * 普通登录请求数据处理
     */
    private void loginResultHandler() {
        // The flag and dialog are reset before the reply is inspected, so every exit path,
        // including an exception, leaves the buttons usable. A successful reply does not close the
        // screen; closing waits for the member-info reply.
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (loginResult == null || "".equals(loginResult)) {
                Tools.showInfo(LoginActivity.this, R.string.network_not_work);
            } else {
                // The status must come back as the string "1"; any other value, including a
                // missing code, takes the failure branch.
                if ("1".equals(loginResult.get("code"))) { // 登录成功
                    Map<String, Object> data = (Map<String, Object>) loginResult.get("data");
                    // The first element of data.Rows is read without a size check, so an empty
                    // list throws and ends in the catch block with no message shown.
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
                    Map<String, Object> item = rows.get(0);
                    userid = StringUtils.toString(item.get("id"));
                    String ucode = StringUtils.toString(item.get("ucode"));
                    if (!StringUtils.isEmpty(userid)) {
                        biz.setUserid(userid);
                        if (!StringUtils.isEmpty(userid)) {
                            biz.setUserid(userid);
                            // The push alias is the prefix plus the member id; for example, userid
                            // 42 gives "dadagrowth42".
                            JPushInterface.setAliasAndTags(LoginActivity.this, "dadagrowth" + userid, null, null);
                        }
                    }

                    if (!StringUtils.isEmpty(ucode)) {
                        biz.setUcode(ucode);
                    }

                    biz.setMobile(mobile);
                    biz.setPassword(password);

                    Tools.showInfo(LoginActivity.this, R.string.login_success);
                    loadData(REQUEST_MY_RESULT_HANDLE);
                } else { // 登录失败
                    // On failure, the data field carries an error code: "200" shows user_stop,
                    // "503" shows user_not_exist, "504" shows password_error, and anything else
                    // shows login_failed.
                    String errorCode = String.valueOf(loginResult.get("data"));
                    LogUtil.i(TAG, "普通登录errorCode：" + errorCode);
                    if ("200".equals(errorCode)) {
                        Tools.showInfo(LoginActivity.this, R.string.user_stop);
                    } else if ("503".equals(errorCode)) {
                        Tools.showInfo(LoginActivity.this, R.string.user_not_exist);
                    } else if ("504".equals(errorCode)) {
                        Tools.showInfo(LoginActivity.this, R.string.password_error);
                    } else {
                        Tools.showInfo(LoginActivity.this, R.string.login_failed);
                    }
                }

            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 是否存在请求数据处理
     */
    private void checkExistResultHandler() {
        // On success, isexit "1" in the first row means the third-party account is already linked,
        // so a third-party login follows; any other value leads to registration with the stored
        // profile.
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (checkExistResult == null || "".equals(checkExistResult)) {
                Tools.showInfo(LoginActivity.this, R.string.network_not_work);
            } else {
                if ("1".equals(checkExistResult.get("code"))) { // 成功
                    Map<String, Object> data = (Map<String, Object>) checkExistResult.get("data");
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
                    // These values are cast straight to String, unlike the StringUtils.toString
                    // calls elsewhere, so a non-string value throws and ends in the catch block.
                    String isexit = (String) rows.get(0).get("isexit");
                    userid = (String) rows.get(0).get("id");
                    // 存在
                    if ("1".equals(isexit)) {
                        // 请求登录接口
                        loadData(FLAG_REQUEST_DEFAULT_LOGIN);
                        // 不存在
                    } else {
                        // 请求注册接口
                        loadData(REQUEST_REGISTER_URL_HANDLE);
                    }
                } else { // 失败
                    String errorCode = String.valueOf(checkExistResult.get("data"));
                    if ("200".equals(errorCode)) {
                        Tools.showInfo(LoginActivity.this, R.string.user_stop);
                    } else {
                        Tools.showInfo(LoginActivity.this, R.string.login_failed);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 默认登录请求数据处理
     */
    private void defaultLoginResultHandler() {
        // Mirrors loginResultHandler for a third-party login, but stores no mobile number or
        // password, and only error code "200" gets its own message.
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (defaultLoginResult == null || "".equals(defaultLoginResult)) {
                Tools.showInfo(LoginActivity.this, R.string.network_not_work);
            } else {
                // 登录成功
                if ("1".equals(defaultLoginResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) defaultLoginResult.get("data");
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
                    Map<String, Object> item = rows.get(0);
                    userid = StringUtils.toString(item.get("id"));
                    String ucode = StringUtils.toString(item.get("ucode"));
                    if (!StringUtils.isEmpty(userid)) {
                        biz.setUserid(userid);
                        JPushInterface.setAliasAndTags(LoginActivity.this, "dadagrowth" + userid, null, null);
                    }
                    if (!StringUtils.isEmpty(ucode)) {
                        biz.setUcode(ucode);
                    }
                    Tools.showInfo(LoginActivity.this, R.string.login_success);
                    loadData(REQUEST_MY_RESULT_HANDLE);
                    // 失败
                } else {
                    String errorCode = String.valueOf(defaultLoginResult.get("data"));
                    if ("200".equals(errorCode)) {
                        Tools.showInfo(LoginActivity.this, R.string.user_stop);
                    } else {
                        Tools.showInfo(LoginActivity.this, R.string.login_failed);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 注册请求数据处理
     */
    private void registerResultHandler() {
        // The registration reply names the member id "userid" instead of "id". On failure, data
        // "Error_14" gets its own message and every other value shows register_failed.
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (registerResult == null || "".equals(registerResult)) {
                Tools.showInfo(context, R.string.network_not_work);
            } else {
                // 注册登录成功
                if ("1".equals(registerResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) registerResult.get("data");
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
                    Map<String, Object> item = rows.get(0);
                    userid = StringUtils.toString(item.get("userid"));
                    String ucode = StringUtils.toString(item.get("ucode"));
                    if (StringUtils.isNotEmpty(userid)) {
                        biz.setUserid(userid);
                        JPushInterface.setAliasAndTags(LoginActivity.this, "dadagrowth" + userid, null, null);
                    }
                    if (!StringUtils.isEmpty(ucode)) {
                        biz.setUcode(ucode);
                    }

                    Tools.showInfo(LoginActivity.this, R.string.login_success);
                    loadData(REQUEST_MY_RESULT_HANDLE);
                    // 注册登录失败
                } else {
                    String errorCode = String.valueOf(registerResult.get("data"));
                    if ("Error_14".equals(errorCode)) {
                        Tools.showInfo(LoginActivity.this, R.string.register_error_14);
                    } else {
                        Tools.showInfo(LoginActivity.this, R.string.register_failed);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 获取个人信息请求数据处理
     */
    protected void myMessageResultHandle() {
        // Unlike the other replies, success here is code "200", and data is a single map rather
        // than a Rows list. A non-200 reply or null data only hides the dialog and clears the
        // flag, so the screen stays open with no message.
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (myMessageResult == null || "".equals(myMessageResult)) {
                Tools.showInfo(context, "请检查网络");
            } else {
                // 请求数据成功
                if ("200".equals(myMessageResult.get("code"))) {
                    Map<String, Object> item = (Map<String, Object>) myMessageResult.get("data");
                    if (item != null) {
                        String icon = StringUtils.toString(item.get("icon"));
                        // This local nickname shadows the field that holds the third-party
                        // nickname; only the server's value is stored here.
                        String nickname = StringUtils.toString(item.get("nickname"));
                        // Prefixing "" to an int means sex is never empty, so it is always stored;
                        // for example, an int of 1 is stored as "1".
                        String sex = "" + StringUtils.toInt(item.get("sex"));
                        String easemob_username = StringUtils.toString(item.get("easemob_username"));
                        String easemob_password = StringUtils.toString(item.get("easemob_password"));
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
                        // 调用环信登陆
                        huanxinLogin(easemob_username, easemob_password);
                        // 广播登录
                        Intent intent = new Intent();
                        intent.setAction("cn.melnotec.traindd.login");
                        sendBroadcast(intent);
                        // Sets the slide animations used by the finish() that follows.
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        LoginActivity.this.finish();
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 微信警告提示框
     */
    private void createAlertDialog() {
        // The custom layout is set on the window after show(), since the dialog installs its own
        // content when first shown.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.exitdialog3);
        // The button with id btn_exit_cancel is the only control wired up, and it just dismisses
        // the dialog.
        Button btnConfirm = (Button) window.findViewById(R.id.btn_exit_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Skips the login when EMClient reports an earlier login; otherwise it logs in with the given
     * name and password. The result is only logged and never reported to the user.
     */
    private void huanxinLogin(final String userName, final String userPwd) {
        LogUtil.i(TAG, ",name:" + userName);

        // 调用sdk登陆方法登陆聊天服务器
        if (EMClient.getInstance().isLoggedInBefore()) {
            LogUtil.i(TAG, "已经登陆");
        } else {
            EMClient.getInstance().login(userName, userPwd, new EMCallBack() {

                @Override
                public void onSuccess() {
                    // 登陆成功，加载群组和会话
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    LogUtil.i(TAG, "环信登录成功,name:" + userName);

                    // 获取当前用户的信息
                    HuanXinHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(final int code, final String message) {
                    try {
                        // The dialog is only touched from the UI thread, so the error callback
                        // posts its work there before sending message 102.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null & progressDialog.isShowing()) {
                                    handler.sendEmptyMessage(102);
                                }
                                LogUtil.i(TAG, "环信登录失败,name:" + userName + ",code=" + code
                                        + ",message" + message);
                            }
                        });

                    } catch (Exception E) {
                        E.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 注销广播
     */
    @Override
    public void onDestroy() {
        // Unregistering the receiver and clearing pending handler messages stops broadcasts and
        // queued results from reaching a destroyed activity.
        super.onDestroy();
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
        }
        handler.removeCallbacksAndMessages(null);
    }
}

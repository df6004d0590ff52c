/*
 * Runs the home screen: a RadioGroup swaps between two fragments, and a press-and-hold button
 * records a voice clip that is uploaded and then posted as a feed entry. The recording path runs
 * from SayButtonListener.onTouch (start recording and a one-second Timer) to getRecordSign on
 * release, then through the handler's REQUEST_VOICE_SIGN_RESULT_HANDLE case to
 * RecordSignResultHandle, which passes the file to QiNiuUpload; MyUpCompletionHandler then builds
 * audio_url and loadData posts it, and the result returns as REQUEST_MAIN_SAY_HANDLE. The shared
 * handler also shows and hides the two dialogs by message code. At start-up the activity compares
 * the installed version code with one passed in the launch intent, logs in to the EMClient chat
 * service when a ucode is stored, and listens for login/logout broadcasts and chat disconnects.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.homework.MyApplication;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.homework.fragment.MainFragment1;
import cn.melnotec.app.homework.fragment.MainFragment4;
import cn.melnotec.app.huanxin.HuanXinHelper;
import cn.melnotec.app.qiniu.QiNiuUpload;
import cn.melnotec.app.qiniu.http.ResponseInfo;
import cn.melnotec.app.qiniu.storage.UpCancellationSignal;
import cn.melnotec.app.qiniu.storage.UpCompletionHandler;
import cn.melnotec.app.qiniu.storage.UpProgressHandler;
import cn.melnotec.app.qiniu.storage.UploadOptions;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.DialogMainSay;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页页面
 */
public class MainActivity extends BaseBackActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "MainActivity";
    /**
     * Message codes that MyHttpRequestCallBack posts back to handler with the parsed result map in
     * msg.obj; REQUEST_MAIN_SAY_HANDLE also selects the request that loadData sends.
     */
    public static final int REQUEST_VOICE_SIGN_RESULT_HANDLE = 0x2;
    public static final int REQUEST_MAIN_SAY_HANDLE = 0x3;

    // 首页
    private RadioGroup main_controller;
    // 说一下按钮
    private Button btn_main_say;
    // Fragment管理
    private FragmentManager fm;
    // 当前加载的fragment缓存对象
    private BaseFragment cacheFragment;

    /**
     * Shown by message 101 when the token request starts and dismissed by 102; it stays up through
     * the upload until the post result arrives or a failure path sends 102.
     */
    private DialogLoad progressDialog;
    /**
     * Hint shown by message 1011 while the finger is down on the say button, and hidden by 1022 on
     * ACTION_UP or ACTION_CANCEL.
     */
    private DialogMainSay progressDialog1;
    /**
     * Set from stopRecord only when a press lasted long enough; RecordSignResultHandle reads it as
     * the local file to upload.
     */
    private String audioPath = "";// 录制声音文件，本地路径
    /**
     * Incremented once per second on the Timer's own thread and reset to 0 at the end of every
     * press path (cancel, too short, or accepted).
     */
    private int timeFlag = 0;// 录音时间
    /**
     * Built in getRecordSign and reused as the upload key in RecordSignResultHandle, so it must
     * stay unchanged between the token request and the upload.
     */
    private String fileName_yuyin = "";
    /**
     * Created in setData, recreated on a press if null, and released and set to null in onDestroy.
     */
    private AudioPlayer audioPlayer;// 录音工具设置它最后要设置为null
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Captured on ACTION_DOWN and compared with the current y on each ACTION_MOVE to detect the
     * swipe-up cancel.
     */
    private float downY;// 说话手指所在的Y轴坐标
    // 七牛token
    private Map<String, Object> audioTokenResult;
    // 上传后的声音地址（hash,key）
    private String audio_url = "";
    /**
     * Stays 0 when the launch bundle lacks the key, so the comparison with any positive installed
     * version code shows no update dialog.
     */
    private int versioncode;// 从服务器上取到的最新的版本号
    private String app_version;// 从服务器上取到的最新的版本名
    private String app_content;
    private int versioncodeHere;// 本项目中的版本号
    /**
     * Registered in setData and unregistered in onDestroy; it keeps isLogin in step with login and
     * logout broadcasts.
     */
    private SDKReceiver mReceiver;// 登录状态监听类
    /**
     * Added to EMClient in setData and removed in onDestroy, so disconnect handling lives only as
     * long as this activity.
     */
    private MyConnectionListener connectionListener;// 环信连接监听
    private Bundle bundle;
    /**
     * Result map of the feed post, filled in the REQUEST_MAIN_SAY_HANDLE case.
     */
    private Map<String, Object> upload_Result;// 上传声音接口结果

    /**
     * Built while the activity is constructed, so it is bound to the main looper and every case
     * below runs on the UI thread, even when a background thread sends the message. Codes 101/102
     * show and dismiss progressDialog, and 1011/1022 do the same for progressDialog1. Any
     * exception is caught so a malformed result cannot crash the activity. Returning false lets
     * the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 101:
                        if (!progressDialog.isShowing())
                            progressDialog.show();
                        break;
                    case 102:
                        progressDialog.dismiss();
                        break;
                    case 1011:
                        if (!progressDialog1.isShowing())
                            progressDialog1.show();
                        break;
                    case 1022:
                        progressDialog1.dismiss();
                        break;
                    case REQUEST_VOICE_SIGN_RESULT_HANDLE:// 七牛签名结果处理
                        // 语音签名结果
                        audioTokenResult = (Map<String, Object>) msg.obj;
                        if (audioTokenResult != null) {
                            LogUtil.i(TAG, "语音token数据：" + audioTokenResult.toString());
                        }
                        // Called even when the map is null; in that case RecordSignResultHandle
                        // takes its else branch and dismisses the progress dialog.
                        RecordSignResultHandle();
                        break;
                    case REQUEST_MAIN_SAY_HANDLE:// 上传我想说的结果
                        // 上传结果
                        upload_Result = (Map<String, Object>) msg.obj;
                        if (upload_Result != null) {
                            LogUtil.i(TAG, "上传结果：" + upload_Result.toString());
                        }
                        // The progress dialog closes as soon as the post result arrives, whether
                        // it succeeded or not.
                        handler.sendEmptyMessage(102);
                        if (upload_Result != null && !"".equals(upload_Result)) {
                            Object code = upload_Result.get("code");
                            // Success needs the code value to equal the String "200"; any other
                            // value, including a missing key, shows the failure toast.
                            if ("200".equals(code)) {
                                // 发送广播
                                Intent intent = new Intent();
                                // Announces the new voice entry by action string to any receiver
                                // registered for it; nothing here waits for a reply.
                                intent.setAction("cn.melnotec.traindd.city.ACTION_MAIN_VOICE_UPDATE_MAINFRAGMENT1");
                                context.sendBroadcast(intent);

                                Toast.makeText(getApplicationContext(), "已上传到声音日志", Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout must be set before setData, because setData looks up views with
            // findViewById.
            setContentView(R.layout.activity_main);
            init();
            setTranslucentStatusAndDarkText(true);
            setData();
            addListeners();
            // 环信登录
            if (StringUtils.isNotEmpty(biz.getUcode())) {
                // Logs in with the stored chat credentials only when a ucode exists; huanxinLogin
                // itself skips the call if EMClient already has a session.
                huanxinLogin(biz.getHuanXinName(), biz.getHuanXinPwd());
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            // 注册监听登录状态的广播
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("cn.melnotec.traindd.login");
            iFilter.addAction("cn.melnotec.traindd.logout");
            mReceiver = new SDKReceiver();
            // The permission argument means only senders holding the app's BROADCAST permission
            // reach the receiver, and the null scheduler runs onReceive on the main thread.
            context.registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);

            biz.setFirstInApp(false);
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            progressDialog1 = new DialogMainSay(context, R.style.CustomDialog);

            audioPlayer = new AudioPlayer();
            // 环信连接监听
            connectionListener = new MyConnectionListener();
            EMClient.getInstance().addConnectionListener(connectionListener);
            // 界面控件初始化
            SayButtonListener sayButtonListener = new SayButtonListener();
            btn_main_say = (Button) findViewById(R.id.btn_main_say);
            // 说一下按钮的监听方法
            btn_main_say.setOnTouchListener(sayButtonListener);
            main_controller = (RadioGroup) findViewById(R.id.main_controller);
            main_controller.setOnCheckedChangeListener(this);
            // Fragment管理器
            fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Reuses a MainFragment1 that the fragment manager already holds, for example after
            // the activity is recreated, so a second copy is not added on top of it.
            cacheFragment = (BaseFragment) fm.findFragmentByTag(MainFragment1.canonicalName);
            if (cacheFragment == null) {
                cacheFragment = new MainFragment1();
                transaction.add(R.id.main_container, cacheFragment, MainFragment1.canonicalName);
            }
            transaction.commit();
            // The bundle and each key are optional; missing values leave versioncode at 0 and the
            // two strings null.
            bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("versioncode")) {
                    versioncode = bundle.getInt("versioncode");
                    LogUtil.i(TAG, "线上最新的版本号：" + versioncode);
                }
                if (bundle.containsKey("app_version")) {
                    app_version = bundle.getString("app_version");
                    LogUtil.i(TAG, "线上最新的版本名：" + app_version);
                }
                if (bundle.containsKey("app_content")) {
                    app_content = bundle.getString("app_content");
                    LogUtil.i(TAG, "线上最新的版本更新内容：" + app_content);
                }
            }
            // 检查版本是否需要更新
            hereCheckVersionUpdate(versioncode, app_version, app_content);
            // Sets the initial login flag from the stored ucode; SDKReceiver keeps it current
            // afterwards.
            if (StringUtils.isEmpty(biz.getUcode()))
                isLogin = false;
            else
                isLogin = true;
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A single transaction per tab change hides the current fragment and shows or adds the
        // target. An unknown checkedId commits an empty transaction.
        FragmentTransaction transaction = fm.beginTransaction();
        switch (checkedId) {
            case R.id.controller_one:
                switchFragement(transaction, MainFragment1.class,
                        MainFragment1.canonicalName);
                break;
            case R.id.controller_four:
                switchFragement(transaction, MainFragment4.class,
                        MainFragment4.canonicalName);
                break;
            default:
                break;
        }
        transaction.commit();
    }

    @Override
    protected void addListeners() {
    }

    /**
     * Only REQUEST_MAIN_SAY_HANDLE is handled; any other flag sends nothing. The POST carries the
     * user's ucode, fromapp "1", empty content and voice audio_url, and its result comes back to
     * handler under the same code. It is called from the upload completion thread.
     */
    private void loadData(int flag) {
        switch (flag) {
            case REQUEST_MAIN_SAY_HANDLE:// 我想说
                HttpUtils http = new HttpUtils();
                http.configDefaultHttpCacheExpiry(5000);
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("ucode", biz.getUcode());
                params.addBodyParameter("fromapp", "1");
                params.addBodyParameter("content", "");
                params.addBodyParameter("voice", audio_url);
                http.send(HttpRequest.HttpMethod.POST, "https://api.vendor.example/dongtai/saveDongtai.do", params,
                        new MyHttpRequestCallBack(handler, REQUEST_MAIN_SAY_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.vendor.example/dongtai/saveDongtai.do"));
                break;
        }
    }

    //
    // 管理fragment
    //
    private void switchFragement(FragmentTransaction transaction, Class<? extends BaseFragment> cls, String tag) {
        // Fragments are hidden and shown rather than replaced, so each tab keeps its state once
        // created. A new one is built by reflection, which needs a public no-argument constructor,
        // and is added under its tag so the next lookup finds it.
        if (cacheFragment != null)
            transaction.hide(cacheFragment);
        cacheFragment = (BaseFragment) fm.findFragmentByTag(tag);
        if (cacheFragment != null)
            transaction.show(cacheFragment);
        else {
            try {
                cacheFragment = cls.getConstructor().newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            transaction.add(R.id.main_container, cacheFragment, tag);
        }
    }

    //
    // 录音时间值计数，1秒为1个时间计数
    //
    private void startTime() {
        // A new Timer, with its own thread, is made on every press. Delay 0 fires the first tick
        // at once, so after t seconds timeFlag is the whole part of t plus 1; for example, 3.5 s
        // gives ticks at 0, 1, 2 and 3 s, so timeFlag is 4.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                timeFlag++;
                LogUtil.i(TAG, "录音时间------：" + timeFlag);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    //
    // 录音签名
    //
    private void getRecordSign() {
        // Shows the progress dialog, then asks the server for an upload token for a file name made
        // of "android_dadagrowth_", the current millisecond clock and ".mp3". The answer returns
        // to handler as REQUEST_VOICE_SIGN_RESULT_HANDLE.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = RequestUtils.getRequestParams();
        handler.sendEmptyMessage(101);

        String url = "https://apitest.vendor.example/token/qn_audio_upload.do";
        fileName_yuyin = "android_dadagrowth_" + System.currentTimeMillis() + ".mp3";
        params.addQueryStringParameter("fileName", fileName_yuyin);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new MyHttpRequestCallBack(handler, REQUEST_VOICE_SIGN_RESULT_HANDLE));
    }

    //
    // 处理录音签名
    //
    protected void RecordSignResultHandle() {
        // Expects the token map to hold a "data" map with an "upload_token" string. With a token,
        // it uploads the file at audioPath under key fileName_yuyin, and progress and completion
        // come back through the handler classes below; without one, it dismisses the progress
        // dialog and the flow ends.
        if (audioTokenResult != null && !"".equals(audioTokenResult)) {
            Map<String, Object> data = (Map<String, Object>) audioTokenResult.get("data");
            if (data != null && !"".equals(data)) {
                String RecordSign = (String) data.get("upload_token");
                LogUtil.i(TAG, "语音token：" + RecordSign);
                // MyUpCancellationSignal lets the upload poll isCancelToQiNiu, and
                // MyUpCompletionHandler continues the flow once the upload finishes.
                QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign, new MyUpCompletionHandler(), new UploadOptions(
                        null, null, false, new MyUpProgressHandler(),
                        new MyUpCancellationSignal()));
            } else {
                if (progressDialog != null & progressDialog.isShowing()) {
                    handler.sendEmptyMessage(102);
                }
            }
        } else {
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTranslucentStatusAndDarkText(true);
    }

    @Override
    public void onBackPressed() {
        try {
            createExitAlertDialog();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: stops any recording and releases the player, stops the timer
        // thread, unregisters the receiver and chat listener, then drops queued handler messages
        // so no dialog code runs after destruction.
        super.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.stopRecord();
        }
        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
            audioPlayer = null;
        }
        if (timer != null)
            timer.cancel();
        // 取消监听登录状态广播

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        }
        handler.removeCallbacksAndMessages(null);

    }

    // 退出应用程序
    private void createExitAlertDialog() {
        // show() comes before setContentView on the window, so the custom exit layout replaces the
        // dialog's default content. Confirm calls AppExit; cancel only dismisses.
        final AlertDialog dlg = new AlertDialog.Builder(context, R.style.CustomDialog)
                .create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.exit_dialog);
        TextView tv_exit_title = (TextView) window.findViewById(R.id.tv_exit_title);
        tv_exit_title.setText("退出");
        TextView tv_exit_message = (TextView) window.findViewById(R.id.tv_exit_message);
        tv_exit_message.setText("确定要退出吗？");
        // 为确认按钮添加事件,执行退出应用操作
        Button btnConfirm = (Button) window.findViewById(R.id.btn_exit_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                MyApplication.getInstance().AppExit();
            }
        });
        Button btn_exit_cancel = (Button) window.findViewById(R.id.btn_exit_cancel);
        btn_exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    //
    // 检查版本是否需要更新
    //
    private void hereCheckVersionUpdate(final int versioncode, String app_version, String app_content) {
        // Reads this package's installed versionCode and compares it with the server value. For
        // example, installed 12 against server 13 shows the dialog, and 13 or lower only logs.
        // Lookup failures are caught and logged through ExceptionUtil.
        try {
            // 得到本地的版本号
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            this.versioncodeHere = pi.versionCode;
            String packagename = pi.packageName;
            LogUtil.i(TAG, "本项目中的版本号：" + versioncodeHere);
            if (versioncodeHere < versioncode) {// 线上版本号比本地版本新
                showViewsionUpdateDialog(app_version, packagename, app_content);
            } else {
                LogUtil.i(TAG, "没有版本更新");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    //
    // 弹出版本升级提示
    //
    private void showViewsionUpdateDialog(String versionname, final String packageName, final String app_content) {
        // Shows the server version name and a numbered list built from the update text. The update
        // button opens the store details page for this package, and the close icon dismisses the
        // dialog.
        final AlertDialog dl = new AlertDialog.Builder(context, R.style.CustomDialog)
                .create();
        dl.show();
        Window window = dl.getWindow();
        window.setContentView(R.layout.melnotec_nenggo_update_dialog_two);
        // Entries are separated by semicolons; "Fix A;Add B" becomes the rows "1.Fix A" and "2.Add
        // B".
        String[] contentList = app_content.split(";");

        TextView tv_nenggo_version = (TextView) window.findViewById(R.id.tv_nenggo_version);
        tv_nenggo_version.setText(versionname);

        LinearLayout ll_update_content = (LinearLayout) window.findViewById(R.id.ll_update_content);
        ll_update_content.removeAllViews();
        for (int i = 0; i < contentList.length; i++) {
            View view = View.inflate(context, R.layout.main_version_update_item, null);
            TextView tv_update_content = (TextView) view.findViewById(R.id.tv_update_content);
            tv_update_content.setText((i + 1) + "." + contentList[i]);
            ll_update_content.addView(view);
        }

        Button btn_update_now = (Button) window.findViewById(R.id.btn_update_now);
        btn_update_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // A device with no app that handles the market scheme throws
                // ActivityNotFoundException, which is caught so the dialog stays usable.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ExceptionUtil.handle(e);
                }
            }
        });
        ImageView iv_dismiss = (ImageView) window.findViewById(R.id.iv_dismiss);
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dl.dismiss();
            }
        });
    }

    /**
     * Request 1 is the RECORD_AUDIO request and request 2 the WRITE_EXTERNAL_STORAGE request, both
     * made from onTouch. After audio is granted, storage is asked for next if it is still missing;
     * a denial opens the app's system settings page. Recording does not start here, so the user
     * must press again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            case 2:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //
    // 环信登录
    //
    public void huanxinLogin(final String userName, final String userPwd) {
        // 登陆环信
        LogUtil.i(TAG, ",name:" + userName);
        // Skips the network login when EMClient reports an earlier session. On success it loads
        // groups and conversations and then fetches the current user profile.
        if (EMClient.getInstance().isLoggedInBefore()) {
            LogUtil.i(TAG, "已经登陆");
        } else {
            EMClient.getInstance().login(userName, userPwd, new EMCallBack() {

                @Override
                public void onSuccess() {
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    LogUtil.i(TAG, "环信登录成功,name:" + userName);
                    // 更新或创建环信用户信息
                    HuanXinHelper.getInstance().getUserProfileManager()
                            .asyncGetCurrentUserInfo();
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(final int code, final String message) {
                    try {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null & progressDialog.isShowing()) {
                                    handler.sendEmptyMessage(102);
                                }
                                LogUtil.i(TAG, "环信登录失败,name:" + userName + ",code=" + code + ",message" + message);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    //
    // 环信连接监听类
    //
    public class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onDisconnected(final int errorCode) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Code 207 has no action. Code 206 opens a dialog on the application's current
                    // activity, so it appears wherever the user is; it clears the unread count,
                    // broadcasts logout and calls delateLocation. Code 201 shows a toast. Any
                    // other code counts as a logout when the network is up, or shows a network
                    // warning when it is down.
                    if (errorCode == 207) {// 显示帐号已经被移除
                    } else if (errorCode == 206) {// 显示帐号在其他地方登录
                        final AlertDialog dlg = new AlertDialog.Builder(MyApplication.getInstance().currentActivity(), R.style.CustomDialog)
                                .create();
                        dlg.show();

                        Window window = dlg.getWindow();
                        window.setContentView(R.layout.exitdialog);
                        TextView tv_exit_title = (TextView) window.findViewById(R.id.tv_exit_title);
                        tv_exit_title.setText(R.string.dialog_loginout_title);
                        TextView tv_exit_message = (TextView) window.findViewById(R.id.tv_exit_message);
                        tv_exit_message.setText("您的账号在另一台设备登录");
                        MyApplication.getInstance().setUnreadMessage(0);
                        // 发送广播
                        Intent intent = new Intent();
                        intent.setAction("cn.melnotec.traindd.logout");
                        context.sendBroadcast(intent);
                        delateLocation();
                        Button btnConfirm = (Button) window.findViewById(R.id.btn_exit_confirm);
                        Button btn_exit_cancel = (Button) window.findViewById(R.id.btn_exit_cancel);
                        // The cancel button is relabelled to start login again and goes to
                        // toLogin; the confirm button only dismisses.
                        btn_exit_cancel.setText("重新登录");
                        final AlertDialog finalDlg = dlg;
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finalDlg.dismiss();
                            }
                        });
                        btn_exit_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finalDlg.dismiss();
                                toLogin();
                            }
                        });

                    } else if (errorCode == 201) {// 用户未登录
                        Toast.makeText(context, "用户未登录", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (NetUtils.hasNetwork(context)) {
                            // 连接不到聊天服务器，按退出登录处理
                            MyApplication.getInstance().setUnreadMessage(0);
                            Intent intent = new Intent();
                            intent.setAction("cn.melnotec.traindd.logout");
                            context.sendBroadcast(intent);
                        } else {// 当前网络不可用，请检查网络设置
                            Toast.makeText(context, "当前网络不可用，请检查网络设置",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    //
    // 登录状态广播接收
    //
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two actions are checked separately; login sets isLogin to true and logout sets
            // it to false.
            String action = intent.getAction();
            if (action.equals("cn.melnotec.traindd.login")) {
                isLogin = true;
            }
            if (action.equals("cn.melnotec.traindd.logout")) {
                isLogin = false;
            }
        }
    }

    // 我想说按钮点击事件
    class SayButtonListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {
            // Repeated fast clicks are ignored through isSoFastClick; otherwise a missing ucode
            // sends the user to login.
            switch (v.getId()) {
                case R.id.btn_main_say:
                    if (isSoFastClick()) {
                    } else {
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        }
                    }
                    break;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.btn_main_say:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
                        LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_DOWN");
                        downY = event.getY();
                        // 判断用户是否已经登录
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            // 获取权限

                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                            } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            } else {
                                // 显示提示窗
                                handler.sendEmptyMessage(1011);
                                if (audioPlayer == null)
                                    audioPlayer = new AudioPlayer();
                                try {
                                    // 开始录音
                                    audioPlayer.record();
                                    startTime();
                                } catch (Exception e) {
                                    ExceptionUtil.handle(e);
                                }
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {// 抬起事件进行的操作
                        LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_UP");
                        handler.sendEmptyMessage(1022);
                        if (timer != null)
                            timer.cancel();
                        // Re-arms the swipe cancel for the next press.
                        isMoveLimt = false;
                        if (isLogin) {// 已登录
                            if (isMoveCancleUp) {// 取消上传
                                Tools.showInfo(context, "已取消上传");
                                isMoveCancleUp = false;
                                if (audioPlayer != null)
                                    audioPlayer.stopRecord();
                                timeFlag = 0;
                            } else {// 否则完成上传
                                if (audioPlayer != null) {
                                    // More than three ticks are required. Releasing at 3.5 s gives
                                    // timeFlag 4 and the clip is uploaded; releasing at 2.5 s
                                    // gives 3 and the clip is rejected as too short.
                                    if (timeFlag > 3) {
                                        audioPath = audioPlayer.stopRecord();// 停止录音
                                        LogUtil.i(TAG, "语音存储路径" + audioPath);
                                        timeFlag = 0;
                                        if (StringUtils.isNotEmpty(audioPath)) {
                                            getRecordSign();// 申请上传签名
                                        } else {
                                            Tools.showInfo(context, "未获取到录音文件");
                                            audioPlayer.stopRecord();// 停止录音
                                        }
                                    } else {
                                        Tools.showInfo(context, "录音太短无法上传");
                                        if (audioPlayer != null)
                                            audioPlayer.stopRecord();// 停止录音
                                        timeFlag = 0;
                                    }
                                }
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_MOVE");
                        float moveY = event.getY();// 移动过程中的y轴坐标
                        float upDistance = downY - moveY;
                        // The swipe cancel fires once per press when the finger rises more than
                        // 300 view pixels above the touch-down point; downY 900 and moveY 550 give
                        // 350 and cancel, while moveY 700 gives 200 and does not.
                        if (upDistance > 300 && !isMoveLimt) {
                            LogUtil.i(TAG, "向上滑动取消");
                            isMoveLimt = true;
                            isMoveCancleUp = true;
                            timeFlag = 0;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_CANCEL");
                        handler.sendEmptyMessage(1022);
                        if (timer != null)
                            timer.cancel();
                        if (audioPlayer != null)
                            audioPlayer.stopRecord();
                        timeFlag = 0;
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Polled during the upload; returning true from isCancelToQiNiu tells QiNiuUpload to stop.
     */
    private class MyUpCancellationSignal implements UpCancellationSignal {
        @Override
        public boolean isCancelled() {
            LogUtil.i(TAG, "--------------------qnc--process");
            return isCancelToQiNiu;
        }
    }

    /**
     * Set by the swipe on ACTION_MOVE and cleared by the ACTION_UP that acts on it.
     */
    private boolean isMoveCancleUp = false;// 向上滑动是否取消此次操作
    /**
     * Stops the swipe cancel branch from running again while the same press continues moving.
     */
    private boolean isMoveLimt = false;// 一次按压过程中上滑取消只触发一次
    private boolean isLogin = false;// 判断用户是否已经登录

    /**
     * Read by both MyUpCancellationSignal and MyUpCompletionHandler; when true, the completion
     * skips the feed post.
     */
    private boolean isCancelToQiNiu = false;// 是否取消七牛上传

    //
    // 七牛上传完成监听
    //
    private class MyUpCompletionHandler implements UpCompletionHandler {
        /**
         * Work moves to a new thread. A null response or one without "hash" dismisses the progress
         * dialog and stops. Otherwise audio_url becomes hash, a comma and key, for example
         * "Fh8x,android_dadagrowth_<millis>.mp3", and loadData posts it; the handler then receives
         * the result on the main thread.
         */
        @Override
        public void complete(final String key, ResponseInfo info, final JSONObject response) {
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCancelToQiNiu) {
                            LogUtil.i(TAG, "取消上传");
                        } else {
                            if (response == null) {
                                handler.sendEmptyMessage(102);
                                return;
                            }
                            String hash = null;
                            try {
                                hash = (String) response.get("hash");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(102);
                                return;
                            }
                            audio_url = hash + "," + key;
                            if (StringUtils.isNotEmpty(audio_url)) {
                                loadData(REQUEST_MAIN_SAY_HANDLE);
                            }
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    }

    //
    // 七牛上传进度监听
    //
    private class MyUpProgressHandler implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {
            // The fraction is scaled and truncated. For example, 0.999 gives 99 and sends message
            // 700 with arg1 99, while 1.0 gives 100 and sends message 600 with no percentage.
            int percentsProgress = (int) (100 * percent);
            if (percentsProgress == 100) {
                Message message = handler.obtainMessage();
                message.what = 600;
                handler.sendMessage(message);
            } else {
                Message message = handler.obtainMessage();
                message.arg1 = percentsProgress;// 百分比
                message.what = 700;
                handler.sendMessage(message);
            }
        }
    }

}

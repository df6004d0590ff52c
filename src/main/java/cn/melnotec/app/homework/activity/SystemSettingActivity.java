/*
 * Runs the settings screen: it toggles push reception, clears the image and file caches, checks
 * the server for a newer app version, and logs the user out. Network replies come back as messages
 * to the single handler, which is given to MyHttpRequestCallBack together with the same flag its
 * switch dispatches on. Each reply is stored in a field before its result handler reads it. The
 * version check is guarded by operateLimitFlag, which is set when the request starts and cleared
 * when the reply is handled. Messages 101 and 102 show and hide the progress dialog.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.constant.Constant;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.huanxin.HuanXinHelper;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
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

public class SystemSettingActivity extends BaseBackActivity{
    private static final String TAG = "SystemSettingActivity";
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.ll_clear_the_cache)
    private LinearLayout ll_clear_the_cache;
    @ViewInject(R.id.ll_check_version)
    private LinearLayout ll_check_version;
    @ViewInject(R.id.btn_logout)
    private Button btn_logout;
    @ViewInject(R.id.swc_jpush)
    private Switch swc_jpush;
    /**
     * Created in setData; the 101 and 102 handler cases use it without a null check, so those
     * messages must not arrive before setData has run.
     */
    private DialogLoad progressDialog;
    /**
     * Last reply of each request, written by the handler just before the matching result handler
     * reads it; null means no usable reply.
     */
    private Map<String, Object> versionMessageResult;
    private Map<String, Object> defaultLoginResult;
    /**
     * True from the moment a version check is sent until versionResultHandler runs, so repeated
     * taps cannot stack requests.
     */
    private boolean operateLimitFlag;
    private int versioncode;
    private int versioncodeHere;
    private String app_version;
    private String app_content;
    /**
     * Request flags double as message codes, so they must stay distinct from the progress codes
     * 101 and 102.
     */
    private static final int REQUEST_VERSION_HANDLE = 4;
    public static final int FLAG_REQUEST_DEFAULT_LOGIN = 3;
    public static final int FLAG_REQUEST_DEFAULT_LOGOUT = 5;
    /**
     * Built during field initialisation on the main thread, so every case runs on the UI thread
     * and may touch views directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 101:{//显示进度条
                        if(!progressDialog.isShowing()){
                            progressDialog.show();
                        }
                        break;
                    }
                    case 102:{//取消进度条
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        break;
                    }
                    case SystemSettingActivity.FLAG_REQUEST_DEFAULT_LOGIN:{
                        defaultLoginResult = (Map<String, Object>) msg.obj;
                        if(defaultLoginResult!=null){
                            LogUtil.i(TAG, "退出登录："+defaultLoginResult.toString());
                        }
                        logoutResultHandler();
                        break;
                    }
                    case SystemSettingActivity.REQUEST_VERSION_HANDLE: {
                        versionMessageResult = (Map<String, Object>) msg.obj;
                        if(versionMessageResult!=null){
                            LogUtil.i(TAG, "版本更新："+versionMessageResult.toString());
                        }
                        versionResultHandler();
                        break;
                    }
                    // Local logout with no server call: chat logout, local cleanup, a broadcast so
                    // listening components can react, helper logout, then the screen closes.
                    case SystemSettingActivity.FLAG_REQUEST_DEFAULT_LOGOUT:{
                        EMClient.getInstance().logout(true);//退出环信账号登录
                        delateLocation();
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("cn.melnotec.traindd.logout");
                        sendBroadcast(broadcastIntent);
                        huanXinLogout();//退出环信登录
                        finish();
                        break;
                    }
                    default:
                        break;
                }

            }catch (Exception e){
                ExceptionUtil.handle(e);
            }
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_system_setting);
            init();
            setTranslucentStatusAndDarkText(true);
            setData();
            addListeners();
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try{
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            // Shows the stored push preference; the switch keeps its layout default when the
            // preference is false.
            if(biz.getIsJpush()){
                swc_jpush.setChecked(true);
            }

        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {

        try{
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            swc_jpush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Persists the choice first, then resumes or stops JPush, so the stored flag
                    // and the push service stay in step.
                    if(buttonView.isChecked()){
                        LogUtil.i(TAG,"接收极光推送");
                        biz.setIsJpush(true);
                        JPushInterface.resumePush(getApplicationContext());
                    }else {
                        LogUtil.i(TAG,"不接收极光推送");
                        biz.setIsJpush(false);
                        JPushInterface.stopPush(getApplicationContext());
                    }
                }
            });
            ll_clear_the_cache.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both image caches are emptied, then the app directory is deleted and
                    // recreated, leaving it present but empty.
                    if(!isSoFastClick()){
                        imageLoader.clearDiscCache();
                        imageLoader.clearMemoryCache();
                        // With external storage the external directory is reset; otherwise the
                        // same subpath under the app's internal cache dir is reset instead.
                        if(FileManager.isSdcard()){
                            FileManager.delete( Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY);
                            FileManager.add(Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY);
                        }else {
                            FileManager.delete(context.getCacheDir().getAbsolutePath()+"/.dadagrowth/traindd/");
                            FileManager.add(context.getCacheDir().getAbsolutePath()+"/.dadagrowth/traindd/");
                        }
                        Tools.showInfo(context,R.string.clear_cache_success);
                    }
                }
            });
            ll_check_version.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Two guards: isSoFastClick must report false, and no earlier check may still
                    // be pending.
                    if(!isSoFastClick() && !operateLimitFlag){
                        operateLimitFlag =true;
                        loadData(SystemSettingActivity.REQUEST_VERSION_HANDLE);
                    }
                }
            });
            btn_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends message 5 straight away, so logout here never waits on the network.
                    handler.sendEmptyMessage(SystemSettingActivity.FLAG_REQUEST_DEFAULT_LOGOUT);
                }
            });
        }catch (Exception e){
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 访问网络,取得加载数据
     * @param flag 标示
     */
    private void loadData(int flag){
        // Each case builds fresh params from RequestUtils, shows progress with 101, and sends; the
        // reply comes back through the handler under the same flag.
        switch (flag){
            case FLAG_REQUEST_DEFAULT_LOGIN:{
                HttpUtils http = new HttpUtils();
                http.configDefaultHttpCacheExpiry(5000L);
                RequestParams params = RequestUtils.getRequestParams();//网络请求参数
                handler.sendEmptyMessage(101);//显示进度条
                params.addBodyParameter("userid",biz.getUserid());
                params.addBodyParameter("fromapp","1");
                params.addBodyParameter("status","2");
                // Login case: POSTs userid, fromapp=1 and status=2; the reply arrives as message 3
                // and goes to logoutResultHandler.
                http.send(HttpRequest.HttpMethod.POST, "https://api.example/members2/memberThirdLogin.do",params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_DEFAULT_LOGIN));
                LogUtil.i(TAG,Tools.getRequstUrl(params,"https://api.example/members2/memberThirdLogin.do"));

                break;
            }
            case REQUEST_VERSION_HANDLE:{
                //版本更新
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000L);
                RequestParams params = RequestUtils.getRequestParams();//网络请求参数
                handler.sendEmptyMessage(101);//显示进度条
                params.addQueryStringParameter("type", "3");
                // Version case: GETs with type=3; the reply arrives as message 4 and goes to
                // versionResultHandler.
                http.send(HttpRequest.HttpMethod.GET,"https://upapi.example/common/getVersionList.do",params,new MyHttpRequestCallBack(handler, REQUEST_VERSION_HANDLE));
                break;
            }
            default:break;

        }
    }

    /**
     * 结果处理
     */
    private void logoutResultHandler() {
        try{
            // The guard is cleared before anything else, so an exception in parsing still lets the
            // user retry.
            operateLimitFlag = false;
            // Hiding goes through message 102, which checks isShowing again.
            if(progressDialog!=null&&progressDialog.isShowing()){
                handler.sendEmptyMessage(102);//取消进度条
            }
            if (defaultLoginResult!=null&&!"".equals(defaultLoginResult)) {
                // Code "1" means success and runs the same local logout as message 5; any other
                // code shows a failure toast, and a null reply shows the network message.
                if("1".equals(defaultLoginResult.get("code"))){
                    EMClient.getInstance().logout(true);//退出环信账号登录
                    delateLocation();
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("cn.melnotec.traindd.logout");
                    sendBroadcast(broadcastIntent);
                    huanXinLogout();//退出环信登录
                    finish();
                }else {
                    Tools.showInfo(context,"操作失败");
                }
            } else {
                Tools.showInfo(context,R.string.network_not_work);

            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 结果处理
     */
    private void versionResultHandler() {
        try{
            operateLimitFlag = false;
            if(progressDialog!=null&&progressDialog.isShowing()){
                handler.sendEmptyMessage(102);//取消进度条
            }
            if (versionMessageResult!=null&&!"".equals(versionMessageResult)) {
                // Only code "200" is treated as success here, unlike the "1" used by the login
                // reply.
                if("200".equals(versionMessageResult.get("code"))){
                    Map<String,Object> data = (Map<String, Object>) versionMessageResult.get("data");
                    List<Map<String,Object>> versionList = (List<Map<String, Object>>) data.get("VersionList");
                    // Only the first VersionList entry is read; an empty list makes get(0) throw,
                    // the catch handles it, and nothing is shown.
                    Map<String,Object> version = versionList.get(0);
                    String version_0 = StringUtils.toString(version.get("versioncode"));
                    versioncode = StringUtils.toInt(version_0);
                    app_version = StringUtils.toString(version.get("app_version"));
                    app_content = StringUtils.toString(version.get("content"));
                    // Compares the parsed server code with the installed one and then shows either
                    // the update dialog or a toast.
                    hereCheckVersionUpdate(versioncode,app_version,app_content);
                    LogUtil.i(TAG,"版本号"+versioncode);
                }else{
                    LogUtil.i(TAG,"获取版本数据失败");
                }
            } else {
                LogUtil.i(TAG,"网络等问题未能获取到版本数据");
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }

    }
    /*
 *	此方法目的针对更新
 *  对比版本号
 */
    private void hereCheckVersionUpdate(final int versioncode, final String app_version, final String app_content) {
        try{
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            this.versioncodeHere = pi.versionCode;
            final String packagename = pi.packageName;

            // Example: installed versionCode 12 and server 13 opens the dialog; a server value of
            // 12 or lower shows the up-to-date toast.
            if (this.versioncodeHere < versioncode) {
                // 当前版本小于网络版本
                showViewsionUpdateDialog(app_version,packagename,app_content);
            }else{
                Tools.showInfo(context, "已是最新版本");
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    //显示升级窗口
    private void showViewsionUpdateDialog(final String versionname,final String packageName, String app_content) {
        // show() comes before setContentView, so the custom layout is not replaced by the dialog's
        // own content when it is first shown.
        final AlertDialog dl = new AlertDialog.Builder(context).create();
        dl.show();
        Window window = dl.getWindow();
        // Each ';'-separated part becomes a numbered row: "a;b;" gives "1.a" and "2.b", because
        // split drops trailing empty strings.
        final String[] contentList = app_content.split(";");//截取后台返回的更新信息
        window.setContentView(R.layout.melnotec_nenggo_update_dialog_two);//设置窗口里的布局
        // 设置版本号
        TextView tv_nenggo_version = (TextView) window.findViewById(R.id.tv_nenggo_version);
        tv_nenggo_version.setText(versionname);
        // 设置更新内容
        LinearLayout ll_update_content = (LinearLayout) window.findViewById(R.id.ll_update_content);
        // Clears any placeholder rows in the layout before the numbered rows are added.
        ll_update_content.removeAllViews();
        for (int i = 0; i < contentList.length; i++) {
            View view = View.inflate(context, R.layout.main_version_update_item, null);
            TextView tv_update_content = (TextView) view.findViewById(R.id.tv_update_content);
            tv_update_content.setText((i + 1) + "." + contentList[i]);
            ll_update_content.addView(view);
        }
        // 马上更新按钮
        Button btn_update_now = (Button) window.findViewById(R.id.btn_update_now);
        btn_update_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id="+packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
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
                // Only the close icon dismisses the dialog; launching the store leaves it showing.
                dl.dismiss();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so a late network reply cannot touch the dialog or views of a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
    /*
    * 环信退出登录
    * */
    private void huanXinLogout() {
        //环信退出登录
        HuanXinHelper.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                biz.setHuanXinName(null);
                biz.setHuanXinPwd(null);
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }
}

/*
 * Runs the launch screen: it obtains the runtime permissions, sends two requests to the version
 * endpoint, and after about a second at least moves on to the first-run guide or to MainActivity.
 * The type "2" request compares the server's city versions with the stored one and starts
 * DownloadService; the type "3" request fills versioncode, app_version and app_content, which are
 * copied into the next screen's "initValues" bundle. Replies and the delayed navigation all pass
 * through one handler on the main thread, so version values reach the next screen only if their
 * reply was handled before the navigation message.
 */
package cn.melnotec.app.homework;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.activity.MainActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.NetTypeUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;

import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseBackActivity {
    private static final String TAG = "WelcomeActivity";
    /**
     * The two navigation codes are posted by enterActivity, and the two request codes arrive with
     * MyHttpRequestCallBack replies.
     */
    private static final int MSG_INTENT_FIRST = 1;
    private static final int MSG_INTENT_MAIN = 2;
    private static final int REQUEST_VERSION_HANDLE = 4;
    private static final int REQUEST_CHECK_CITY_UPDATE = 5;

    private Map<String, Object> versionMessageResult;
    private Map<String, Object> result;
    /**
     * Read from biz.getFirstInApp(); true sends the user to FirstInViewImg instead of
     * MainActivity.
     */
    private boolean isFirstLoad;
    /**
     * Set in setData and used by enterActivity to keep the splash up for a minimum time.
     */
    private long startTime;

    private int versioncode;
    private String app_version;
    private String app_content;

    /**
     * 接收主线程的消息
     */
    private Handler handler = new Handler(new Handler.Callback() {

        // Returns false so the Handler's own handleMessage also gets the message; exceptions go to
        // ExceptionUtil.handle.
        public boolean handleMessage(Message msg) {
            // 处理逻辑
            try {
                switch (msg.what) {
                    case MSG_INTENT_FIRST: {
                        // The bundle is built when the message is handled, so it carries whatever
                        // version values have arrived by then, or 0 and null if none have.
                        Bundle bundle = new Bundle();
                        bundle.putInt("versioncode",versioncode);
                        bundle.putString("app_version",app_version);
                        bundle.putString("app_content",app_content);
                        Intent first = new Intent(WelcomeActivity.this, FirstInViewImg.class);
                        first.putExtra("initValues", bundle);
                        startActivity(first);
                        // finish() takes the splash off the back stack; the slide animation
                        // applies to this switch only.
                        finish();
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    break;

                    case MSG_INTENT_MAIN: {
                        Bundle bundle = new Bundle();
                        bundle.putInt("versioncode",versioncode);
                        bundle.putString("app_version",app_version);
                        bundle.putString("app_content",app_content);
                        Intent main = new Intent(WelcomeActivity.this, MainActivity.class);
                        main.putExtra("initValues", bundle);
                        startActivity(main);
                        finish();
                    }
                    break;

                    case REQUEST_VERSION_HANDLE: {
                        versionMessageResult = (Map<String, Object>) msg.obj;
                        if (versionMessageResult != null) {
                            LogUtil.i(TAG, "版本更新：" + versionMessageResult.toString());
                        }
                        versionResultHandler();
                    }
                    break;

                    case REQUEST_CHECK_CITY_UPDATE: {
                        result = (Map<String, Object>) msg.obj;
                        if (result != null) {
                            LogUtil.i(TAG, "城市更新：" + result.toString());
                        }
                        resultHandler();
                    }
                    break;

                    default:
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
            setContentView(R.layout.activity_welcome);

            // Location is requested first with code 1 and storage after it with code 2; set-up
            // runs here only when both are already granted, and otherwise resumes from
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED ) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
            }else if(ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ){
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }else {
                init();
                setTranslucentStatusAndDarkText(true);
                setData();
                addListeners();
            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            // Both requests are sent before navigation is scheduled; their replies are not
            // awaited, and navigation goes ahead even if they fail.
            loadData(REQUEST_CHECK_CITY_UPDATE);
            // 获取版本
            loadData(REQUEST_VERSION_HANDLE);
            isFirstLoad = biz.getFirstInApp();
            startTime = System.currentTimeMillis();

            // 0 shows net_work_disabled, 4 shows no notice, and any other value shows net_work_3g;
            // every branch then navigates the same way, by isFirstLoad.
            int netType = NetTypeUtil.checkNetworkType(this);
            if (netType == 0) {
                Tools.showInfo(this, R.string.net_work_disabled);
                if (isFirstLoad) {
                    enterActivity(MSG_INTENT_FIRST);
                } else {
                    enterActivity(MSG_INTENT_MAIN);
                }
            } else if (4 == netType) {
                if (isFirstLoad) {
                    enterActivity(MSG_INTENT_FIRST);
                } else {
                    enterActivity(MSG_INTENT_MAIN);
                }
            } else {
                Tools.showInfo(this, R.string.net_work_3g);
                if (isFirstLoad) {
                    enterActivity(MSG_INTENT_FIRST);
                } else {
                    enterActivity(MSG_INTENT_MAIN);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {

    }

    /**
     * 加载数据
     *
     * @param type
     */
    private void loadData(int type) {
        RequestParams params;
        HttpUtils httpUtils = null;
        switch (type) {
            case REQUEST_CHECK_CITY_UPDATE: { // 请求城市显示是否更新
                httpUtils = new HttpUtils();
                httpUtils.configCurrentHttpCacheExpiry(5000L);
                params = RequestUtils.getRequestParams();
                // With type "2" the endpoint returns the city version list that resultHandler
                // reads; the same endpoint with "3" returns app version data.
                params.addBodyParameter("type", "2");

                httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/common/getVersionList.do", params,
                        new MyHttpRequestCallBack(handler, REQUEST_CHECK_CITY_UPDATE));
                LogUtil.i(TAG,
                        "城市更新：" + Tools.getRequstUrl(params, "https://api.example/common/getVersionList.do"));
            }
            break;

            case REQUEST_VERSION_HANDLE: {
                httpUtils = new HttpUtils();
                httpUtils.configCurrentHttpCacheExpiry(5000L);
                params = RequestUtils.getRequestParams();
                params.addBodyParameter("type", "3");
                httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/common/getVersionList.do", params,
                        new MyHttpRequestCallBack(handler, REQUEST_VERSION_HANDLE));
                LogUtil.i(TAG, "版本更新：" + Tools.getRequstUrl(params, "https://api.example/common/getVersionList.do"));
            }
            break;

        }
    }

    /**
     * 处理版本数据
     */
    private void versionResultHandler() {
        try {
            if (versionMessageResult != null && !"".equals(versionMessageResult)) {
                if ("200".equals(versionMessageResult.get("code"))) {
                    Map<String, Object> dataMap = (Map<String, Object>) versionMessageResult.get("data");

                    List<Map<String, Object>> versionList = (List<Map<String, Object>>) dataMap.get("VersionList");
                    // Only the first entry of VersionList is read; an empty list throws, the
                    // exception goes to ExceptionUtil.handle, and the three fields keep their
                    // earlier values.
                    Map<String, Object> vMap = versionList.get(0);

                    // The value is turned into a string before parsing, so a numeric or a string
                    // JSON value both yield an int.
                    versioncode = StringUtils.toInt(StringUtils.toString(vMap.get("versioncode")));
                    app_version = StringUtils.toString(vMap.get("app_version"));
                    app_content = StringUtils.toString(vMap.get("content"));

                } else {
                    LogUtil.i(TAG, "获取版本数据失败");
                }
            } else {
                LogUtil.i(TAG, "网络等问题未能获取到版本数据");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 数据处理
     */
    private void resultHandler() {
        try {
            if (result != null && !"".equals(result) && "200".equals(result.get("code"))) {
                Map<String, Object> dataMap = (Map<String, Object>) result.get("data");

                // 更新数据
                Intent intentcity = new Intent(getApplicationContext(), DownloadService.class);
                Bundle bundle = new Bundle();

                // 获取城市版本
                List<Map<String, Object>> versionList = (List<Map<String, Object>>) dataMap.get("VersionList");

                // Each entry whose versioncode differs from the stored city version sets the flag,
                // and a later differing entry overwrites cityVersion; for example, stored 3 with
                // entries 3 and 5 gives city=true and cityVersion=5.
                for (int i = 0; i < versionList.size(); i++) {
                    Map<String, Object> temp = versionList.get(i);
                    StringUtils.toInt(temp.get("type"));
                    int cversion = StringUtils.toInt(temp.get("versioncode"));
                    if (biz.getCityVersion() != cversion) {
                        bundle.putBoolean("city", true);
                        bundle.putInt("cityVersion", cversion);
                    }

                }

                intentcity.putExtra("initValues", bundle);
                // The service starts even when no entry differed; its bundle then has no "city"
                // key, so DownloadService sends no request.
                startService(intentcity);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued navigation and reply messages, so a delayed MSG_INTENT_* message cannot
        // open another screen after this one is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 跳入activity
     */
    private void enterActivity(int what) {
        // Keeps the splash up for at least 1000 ms from startTime: if 150 ms have passed, the
        // message is delayed 850 ms; if 1200 ms have passed, the result is -200 and the message is
        // sent at once.
        long loadingTime = 1000L - (System.currentTimeMillis() - startTime);
        if (loadingTime > 0) {
            handler.sendEmptyMessageDelayed(what, loadingTime);
        } else {
            handler.sendEmptyMessage(what);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns without calling super for a back key-down, so the Activity's default back
        // handling is not started from here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 follows the location prompt and moves on to the storage prompt if needed; code 2
        // follows the storage prompt. Set-up runs whatever the user chose, because grantResults is
        // not checked.
        switch (requestCode){
            case 1:
                if(ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ){
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                }else {
                    init();
                    setTranslucentStatus(true);
                    setData();
                    addListeners();
                }
                break;
            case 2:
                init();
                setTranslucentStatus(true);
                setData();
                addListeners();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

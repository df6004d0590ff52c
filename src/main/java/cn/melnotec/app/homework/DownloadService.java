/*
 * Downloads the server's city list, replaces the locally stored cities with it and records the new
 * city version. onStartCommand reads the request flag and the target version from the start
 * intent, and loadData sends the GET request. The reply comes back as a message to handler, which
 * stores it in cityResult and calls cityResultHandle. The version saved is whatever cityVersion
 * holds when that reply is processed.
 */
package cn.melnotec.app.homework;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entity.City;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Refreshes the locally stored city list when started with "city" in its "initValues" bundle, then
 * broadcasts "cn.melnotec.traindd.city".
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    /**
     * Message code that links the city request to its reply in handler.
     */
    public static final int REQUEST_CITY_RESULT_HANDLE = 10;

    private Map<String, Object> cityResult;
    /**
     * Set by onStartCommand and saved to StatusRecordBiz only after a successful refresh.
     */
    private int cityVersion;
    private CommonBiz commonBiz;
    private StatusRecordBiz biz;

    /**
     * 接收主线程的消息
     */
    private Handler handler = new Handler(new Handler.Callback() {

        // Returning false lets the Handler's own handleMessage run as well; any exception, such as
        // a reply that is not a Map, is printed and dropped.
        public boolean handleMessage(Message msg) {
            // 处理逻辑
            try {
                switch (msg.what) {
                    case REQUEST_CITY_RESULT_HANDLE: {
                        cityResult = (Map<String, Object>) msg.obj;
                        if (cityResult != null) {
                            LogUtil.i(TAG, "城市数据：" + cityResult.toString());
                        }
                        cityResultHandle();
                    }
                    break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent reaches a service that the system restarts after its process was killed,
        // given the default sticky return from super; there is then nothing to read.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Created on the first start and reused by later starts of the same instance.
        if (commonBiz == null) {
            commonBiz = new CommonBiz(this);
        }

        if (biz == null) {
            biz = new StatusRecordBiz(this);
        }
        Bundle bundle = intent.getBundleExtra("initValues");
        if (bundle != null) {
            if (bundle.containsKey("city")) {
                // The request goes out before cityVersion is read below, but handler belongs to
                // the main thread, which also runs onStartCommand, so a reply posted through it is
                // handled only after this method returns.
                loadData(REQUEST_CITY_RESULT_HANDLE);
            }

            if (bundle.containsKey("cityVersion")) {
                cityVersion = bundle.getInt("cityVersion");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 加载数据
     *
     * @param type
     */
    private void loadData(int type){
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(5000L);
        RequestParams params = null;
        switch (type) {
            case REQUEST_CITY_RESULT_HANDLE: { // 城市
                params = RequestUtils.getRequestParams();
                httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.example/common/cityList.do", params,
                        new MyHttpRequestCallBack(handler, REQUEST_CITY_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/common/cityList.do"));
            }
            break;


        }
    }

    /**
     * 城市数据处理
     */
    private void cityResultHandle() {
        try {
            // The code must be the string "200"; the reply arrives as a map through
            // MyHttpRequestCallBack.
            if (cityResult != null && !"".equals(cityResult) && "200".equals(cityResult.get("code"))) {
                Map<String, Object> dataMap = (Map<String, Object>) cityResult.get("data");
                List<Map<String, Object>> ccityList = (List<Map<String, Object>>) dataMap.get("citylist");
                // An empty or missing list leaves the stored cities, the stored version and any
                // listeners untouched.
                if (ccityList != null && ccityList.size() > 0) {
                    // 先清空数据
                    commonBiz.deleteAllCitys();

                    List<City> citys = new ArrayList<>();
                    for (int i = 0; i < ccityList.size(); i++) {
                        Map<String, Object> cityMap = ccityList.get(i);
                        City c = new City();
                        // Numeric fields pass through StringUtils.toInt and are stored back as
                        // text, so City always holds an int's string form.
                        c.setSort("" + StringUtils.toInt(cityMap.get("sort")));
                        c.setCode(StringUtils.toString(cityMap.get("code")));
                        c.setName(StringUtils.toString(cityMap.get("name")));
                        c.setPcode(StringUtils.toString(cityMap.get("pcode")));
                        c.setSpell(StringUtils.toString(cityMap.get("pinyin")));
                        c.setType("" + StringUtils.toInt(cityMap.get("type")));
                        c.setIshot("" + StringUtils.toInt(cityMap.get("ishot")));

                        citys.add(c);
                    }

                    // 添加城市
                    commonBiz.addAllCity(citys);
                    // 更新城市版本号
                    biz.setCityVersion(cityVersion);
                    Intent intent = new Intent();
                    intent.setAction("cn.melnotec.traindd.city");
                    // Sent only after the new rows and version are saved, so receivers that read
                    // the city table see the new data.
                    sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any reply still queued for handler, so cityResultHandle does not run against a
        // destroyed service.
        handler.removeCallbacksAndMessages(null);
    }

}

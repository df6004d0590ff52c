/*
 * Posts behavior events to a stats endpoint and logs the replies. Both send methods build the form
 * body from RequestUtils' base parameters, skip the request when ucode is empty, and give
 * MyHttpRequestCallBack the shared handler and SEND_REQUEST. The handler stores and logs any
 * result map it receives. getSysTime and getDurationTime form a separate stopwatch over one shared
 * static start time, so getSysTime must run first.
 */
package cn.melnotec.app.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;

import java.util.Map;

public class AnalysisTools {

    private static final String TAG = "AnalysisTools";


    /**
     * Last map delivered to the handler; each SEND_REQUEST message overwrites it, with null
     * included.
     */
    private static Map<String, Object> result;
    /**
     * Start time in epoch milliseconds, set by getSysTime; while it is still 0, getDurationTime
     * returns seconds since the epoch.
     */
    private static long NOW_TIME = 0L;
    private static long DUR_TIME = 0L;

    /**
     * The what code shared by the callbacks and the handler's switch; messages with any other code
     * are ignored.
     */
    public static final int SEND_REQUEST = 42;


    /**
     * Created in the static initializer, so it binds to the Looper of the thread that first loads
     * this class, and that thread must have one.
     */
    public static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SEND_REQUEST:
                        // Unchecked cast; a non-Map obj throws ClassCastException, which the catch
                        // below hands to ExceptionUtil.
                        result = (Map<String, Object>) msg.obj;
                        if(result != null){
                            Log.i(TAG,result.toString());
                        }
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets the Handler run its own handleMessage after this callback as
            // well.
            return false;
        }
    });


    public static void getSysTime(){
        NOW_TIME = System.currentTimeMillis();
    }

    public static String getDurationTime(){
        // Integer division drops partial seconds, so 2999 ms elapsed gives "2".
        DUR_TIME = (System.currentTimeMillis()) - NOW_TIME;
        return DUR_TIME / 1000 + "";
    }





    public static void searchSendMessage(String ucode, String fromapp, String objtype, String objid, String bhv_type, String content, String lat, String lng) {
        try {
            // A null ucode throws NullPointerException, which the catch below handles; an empty
            // ucode sends nothing.
            if (!ucode.isEmpty()) {
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.configCurrentHttpCacheExpiry(1000);
                // Starts from the common parameters RequestUtils supplies, then appends the event
                // fields.
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("ucode", ucode);
                params.addBodyParameter("fromapp", fromapp);
                params.addBodyParameter("objtype", objtype);
                params.addBodyParameter("objid", objid);
                params.addBodyParameter("bhv_type", bhv_type);
                params.addBodyParameter("content", content);
                params.addBodyParameter("lat", lat);
                params.addBodyParameter("lng", lng);
                // The reply goes to a callback built with the shared handler and SEND_REQUEST.
                httpUtils.send(HttpRequest.HttpMethod.POST, "https://stats.example/mqMessage/send.do", params, new MyHttpRequestCallBack(handler, SEND_REQUEST));
                // Logs the parameters rendered as a URL; this runs after send has been called.
                LogUtil.i(TAG,"埋点1："+Tools.getRequstUrl(params,"https://stats.example/mqMessage/send.do"));
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    /**
     * Same request as searchSendMessage, plus the two category codes sent as categorypcode and
     * categoryccode.
     */
    public static void sendCjMessage(String ucode, String fromapp, String objtype, String objid, String bhv_type, String content, String lat, String lng,String pcode,String ccode) {
        try {
            if (!ucode.isEmpty()) {
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("ucode", ucode);
                params.addBodyParameter("fromapp", fromapp);
                params.addBodyParameter("objtype", objtype);
                params.addBodyParameter("objid", objid);
                params.addBodyParameter("bhv_type", bhv_type);
                params.addBodyParameter("content", content);
                params.addBodyParameter("lat", lat);
                params.addBodyParameter("lng", lng);
                params.addBodyParameter("categorypcode", pcode);
                params.addBodyParameter("categoryccode", ccode);
                httpUtils.send(HttpRequest.HttpMethod.POST, "https://stats.example/mqMessage/send.do", params, new MyHttpRequestCallBack(handler, SEND_REQUEST));
                LogUtil.i(TAG,"埋点2："+Tools.getRequstUrl(params,"https://stats.example/mqMessage/send.do"));

            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

}

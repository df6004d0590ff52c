package cn.melnotec.app.utils.xutils.util;

import android.os.Handler;

import cn.melnotec.app.utils.ExceptionUtil;

import java.util.Map;

/**
 * Hands a request's outcome to the caller's Handler as message {@code what}: obj is the reply
 * parsed to Map<String,Object> by JsonTool, or null when the request failed or the reply is not a
 * JSON object.
 */
public class MyHttpRequestCallBack {
    private final Handler handler;
    private final int what;

    public MyHttpRequestCallBack(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    public void onSuccess(String result) {
        send(JsonTool.getMapObject(result));
    }

    public void onFailure(Exception e) {
        ExceptionUtil.handle(e);
        send(null);
    }

    private void send(Map<String, Object> result) {
        handler.sendMessage(handler.obtainMessage(what, result));
    }
}

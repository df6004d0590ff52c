package cn.melnotec.app.utils;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Forwards a share or sign-in outcome to the caller's handler as message 103 with the platform as
 * obj and arg1 1 complete, 2 error, 3 cancel.
 */
public class OneKeyShareCallback implements PlatformActionListener {

    private Handler handler;

    public OneKeyShareCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        send(platform, 1);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        LogUtil.i("OneKeyShareCallback", "error: " + t);
        send(platform, 2);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        send(platform, 3);
    }

    private void send(Platform platform, int result) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 103, platform);
            msg.arg1 = result;
            handler.sendMessage(msg);
        }
    }
}

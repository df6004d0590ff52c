// Stands in for ShareSDK's cn.sharesdk.framework.ShareSDK (ShareSDK is not on Maven Central): one Platform object
// per platform name, kept for the life of the process.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    /** The stand-in needs no set-up: it holds no app keys and no connection. */
    public static void initSDK(Context context) {
    }

    /** Nothing to release (see initSDK). */
    public static void stopSDK(Context context) {
    }

    /** The platform of that name, or null for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        if (!platforms.containsKey(name)) {
            Platform p = SinaWeibo.NAME.equals(name) ? new SinaWeibo() : QQ.NAME.equals(name) ? new QQ()
                    : QZone.NAME.equals(name) ? new QZone() : Wechat.NAME.equals(name) ? new Wechat()
                    : WechatMoments.NAME.equals(name) ? new WechatMoments() : null;
            if (p == null) return null;
            platforms.put(name, p);
        }
        return platforms.get(name);
    }
}

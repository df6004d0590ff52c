// Stands in for the JPush client's cn.jpush.android.api.JPushInterface (the client SDK is not on Maven Central):
// keeps the device's alias, tags and stopped state in memory; no push arrives.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static volatile String alias;
    private static volatile Set<String> tags;
    private static volatile boolean stopped;

    /** Binds the device to alias and tags (null clears them); a callback hears 0 (success). */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
        if (callback != null) callback.gotResult(0, alias, tags);
    }

    public static String getAlias(Context context) {
        return alias;
    }

    public static Set<String> getTags(Context context) {
        return tags;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }
}

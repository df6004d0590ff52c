// Stands in for the JPush client's cn.jpush.android.api.JPushInterface (the client SDK is not on Maven Central):
// binding an alias and tags succeeds at once; keeps the stopped state in memory; no push arrives.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static volatile boolean stopped;

    /** Binds the device to alias and tags; a callback hears 0 (success). */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) callback.gotResult(0, alias, tags);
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

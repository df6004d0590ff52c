package cn.melnotec.app.utils;

import android.util.Log;

/**
 * Where the app's caught exceptions go: each is logged with its stack trace and not rethrown.
 */
public class ExceptionUtil {

    public static void handle(Exception e) {
        Log.e("ExceptionUtil", String.valueOf(e), e);
    }
}

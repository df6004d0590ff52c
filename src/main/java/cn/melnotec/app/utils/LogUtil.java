package cn.melnotec.app.utils;

import android.util.Log;

/**
 * Log output of the app.
 */
public class LogUtil {

    /** Logs msg at info level; a null msg is logged as "null". */
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

package cn.melnotec.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on.
 */
public class NetTypeUtil {

    public static final int NONE = 0;
    public static final int MOBILE = 1;
    public static final int WIFI = 4;

    /** NONE (0) without a connection, WIFI (4) on wifi or ethernet, MOBILE (1) otherwise. */
    public static int checkNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        int type = info.getType();
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET ? WIFI : MOBILE;
    }
}

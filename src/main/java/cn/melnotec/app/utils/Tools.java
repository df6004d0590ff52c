package cn.melnotec.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import cn.melnotec.app.utils.xutils.http.RequestParams;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen notices, request text for the log, input checks and the app's version.
 */
public class Tools {

    /** Shows msg as a short toast. */
    public static void showInfo(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the string resource resId as a short toast. */
    public static void showInfo(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /** The request as one line for the log: url?name=value&... of the query and then the body parameters. */
    public static String getRequstUrl(RequestParams params, String url) {
        List<NameValuePair> pairs = new ArrayList<>();
        if (params != null) {
            if (params.getQueryStringParams() != null) {
                pairs.addAll(params.getQueryStringParams());
            }
            if (params.getBodyParams() != null) {
                pairs.addAll(params.getBodyParams());
            }
        }
        StringBuilder sb = new StringBuilder(url);
        for (NameValuePair pair : pairs) {
            sb.append(sb.length() == url.length() ? '?' : '&').append(pair.getName()).append('=').append(pair.getValue());
        }
        return sb.toString();
    }

    /** The request as one line for the log: url?name=value&... of the map's entries. */
    public static String getRequstUrl(Map<String, Object> params, String url) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                sb.append(sb.length() == url.length() ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * True when text holds an emoji (pictographs, symbols and dingbats, flags, the joiner and the
     * emoji variation selector); callers refuse such text. Chinese and other letters are not emoji.
     */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0x200D || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /** The app's version code; 0 if it can't be read. */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The app's version name; "" if it can't be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
            return null;
        }
    }
}

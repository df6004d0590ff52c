package cn.melnotec.app.utils;

import android.text.TextUtils;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Conversions of the values in parsed JSON maps (Gson gives numbers as Double), request signing,
 * media URLs, time display and input checks.
 */
public class StringUtils {

    /** Host that serves uploaded media by key (GET /<key>). */
    private static final String MEDIA_HOST = "http://media.example/";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_KEY_2 = "YOUR_APP_KEY_2";
    private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** "" for null; a whole Double or Float without ".0" ("12.0" gives "12"); else String.valueOf. */
    public static String toString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return String.valueOf(value);
    }

    /** The value as an int: numbers are truncated, text such as "3" or "3.0" is parsed; 0 otherwise. */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return 0;
        }
        try {
            return (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True for null and for text of only blanks. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * The http URL of a stored media value: an upload reference "hash,key" or a bare key gives
     * MEDIA_HOST + key; a JSON array of them gives the first one's URL; a URL or a local path is
     * returned as it is; nothing gives "".
     */
    public static String getImgUrl(String value) {
        if (isEmpty(value)) {
            return "";
        }
        String v = value.trim();
        if (v.startsWith("[")) {
            try {
                v = new JSONArray(v).optString(0).trim();
            } catch (JSONException e) {
                ExceptionUtil.handle(e);
                return "";
            }
            if (v.length() == 0) {
                return "";
            }
        }
        if (v.contains("://") || v.startsWith("/")) {
            return v;
        }
        return MEDIA_HOST + v.substring(v.lastIndexOf(',') + 1);
    }

    /** The timestamp sent with a signed request: the current time in milliseconds. */
    public static String createTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The sign sent beside appkey YOUR_APP_KEY: lower-case MD5 hex of the key followed by timestamp. */
    public static String createSign(String timestamp) {
        return md5(APP_KEY + timestamp);
    }

    /** The sign sent beside appkey YOUR_APP_KEY_2: lower-case MD5 hex of that key followed by timestamp. */
    public static String createSign2(String timestamp) {
        return md5(APP_KEY_2 + timestamp);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A time ("yyyy-MM-dd HH:mm:ss", shorter forms of it, or milliseconds) as it is shown: 刚刚,
     * N分钟前, N小时前, N天前 within a week, else the date. Text that is no time is returned as it is.
     */
    public static String showTime(String time) {
        if (isEmpty(time)) {
            return "";
        }
        Date date = null;
        String t = time.trim();
        if (t.matches("\\d{10,13}")) {
            date = new Date(t.length() == 13 ? Long.parseLong(t) : Long.parseLong(t) * 1000);
        }
        for (int i = 0; date == null && i < TIME_FORMATS.length; i++) {
            date = new SimpleDateFormat(TIME_FORMATS[i], Locale.CHINA).parse(t, new ParsePosition(0));
        }
        if (date == null) {
            return time;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** text cut to fit width pixels in the TextView's font, ending in "…" when cut. */
    public static String dealDetailString(TextView textView, String text, int width) {
        if (text == null) {
            return "";
        }
        return TextUtils.ellipsize(text, textView.getPaint(), width, TextUtils.TruncateAt.END).toString();
    }

    /** The first length characters of s (all of it when shorter); "" for null. */
    public static String getSubString(String s, int length) {
        if (s == null) {
            return "";
        }
        return s.length() <= length ? s : s.substring(0, length);
    }

    /** A mobile number: 11 digits starting with 1. */
    public static boolean isMobile(String s) {
        return s != null && Pattern.matches("1\\d{10}", s.trim());
    }

    /** A mobile number or a fixed line with area code (010-12345678). */
    public static boolean isPhone(String s) {
        return isMobile(s) || (s != null && Pattern.matches("0\\d{2,3}-?\\d{7,8}", s.trim()));
    }

    public static boolean isEmail(String s) {
        return s != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", s.trim());
    }

    /** s without its line breaks; "" for null. */
    public static String trimEnter(String s) {
        return s == null ? "" : s.replaceAll("[\\r\\n]", "");
    }

    /** The parts of s between commas (ASCII or full-width); empty for null. */
    public static List<String> splitByComma(String s) {
        return s == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(s.split("[,，]")));
    }

    /**
     * The notice for a cash-out asked for too early: seconds is the time still to wait, as the
     * server gives it after "209,". Throws NumberFormatException when it is no number.
     */
    public static String hasTime(String seconds) {
        long s = Long.parseLong(seconds.trim());
        long days = s / 86400;
        long hours = s % 86400 / 3600;
        long minutes = s % 3600 / 60;
        return "距下次兑现还有" + (days > 0 ? days + "天" : "") + (hours > 0 ? hours + "小时" : "") + minutes + "分钟";
    }
}

package cn.melnotec.app.qiniu.utils;

public final class StringUtils {
    /** The items with sep between them: {"a", "b"} and ";" give "a;b"; no items give "". */
    public static String join(String[] items, String sep) {
        return String.join(sep, items);
    }
}

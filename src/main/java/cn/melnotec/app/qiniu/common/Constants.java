/*
 * Holds a charset name and a version string as constants.
 */
package cn.melnotec.app.qiniu.common;

public final class Constants {
    public static final String UTF_8 = "utf-8";
    public static final String VERSION = "7.2.0";
}

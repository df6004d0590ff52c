package cn.melnotec.app.constant;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {
    /** The app's folder on external storage (its picture and audio files); ends with '/'. */
    public static final String STRATEGY_EXTERNAL_STORAGE_DIRECTORY =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/.dadagrowth/traindd/";
}

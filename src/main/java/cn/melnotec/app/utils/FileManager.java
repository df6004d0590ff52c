package cn.melnotec.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Folders and files of the app on the device.
 */
public class FileManager {

    /** Whether external storage is mounted and writable. */
    public static boolean isSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Creates the folder path with its parents. */
    public static void add(String path) {
        new File(path).mkdirs();
    }

    /** Deletes the file or folder path with everything in it. */
    public static void delete(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * A new file path, named by the time to the second, for a photo the camera is to write: in
     * the app's external cache when there is external storage, otherwise in its cache folder.
     */
    public static String getImagePath(Context context) {
        File base = isSdcard() ? context.getExternalCacheDir() : null;
        File dir = new File(base != null ? base : context.getCacheDir(), ".melnotec/homework");
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        return new File(dir, name + ".png").getAbsolutePath();
    }
}

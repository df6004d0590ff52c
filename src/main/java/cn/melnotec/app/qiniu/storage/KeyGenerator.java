/*
 * Derives a string key from a given key and a file.
 */
package cn.melnotec.app.qiniu.storage;

import java.io.File;

public interface KeyGenerator {
    String gen(String key, File file);
}

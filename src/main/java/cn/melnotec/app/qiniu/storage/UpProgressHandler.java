/*
 * Reports upload progress for a key as a double percent value.
 */
package cn.melnotec.app.qiniu.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}

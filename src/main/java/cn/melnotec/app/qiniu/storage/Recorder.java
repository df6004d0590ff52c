/*
 * Byte-array store with set, get and delete by string key.
 */
package cn.melnotec.app.qiniu.storage;

public interface Recorder {
    void set(String key, byte[] data);

    byte[] get(String key);

    void del(String key);
}

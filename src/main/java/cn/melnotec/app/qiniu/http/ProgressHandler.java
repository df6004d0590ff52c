package cn.melnotec.app.qiniu.http;

/**
 * Both counts are int, which limits them to Integer.MAX_VALUE.
 */
public interface ProgressHandler {

    /**
     * 上传进度
     *
     * @param written 已传大小
     * @param total   总大小
     */
    void onProgress(int written, int total);
}

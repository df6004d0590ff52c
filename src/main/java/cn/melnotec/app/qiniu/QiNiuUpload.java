/*
 * Wraps one lazily created UploadManager behind a static upload call, so all uploads through this
 * class share that manager. upload passes its arguments on in the manager's order (data, key,
 * token, handler, options), which swaps fileName and data relative to its own signature.
 */
package cn.melnotec.app.qiniu;

import cn.melnotec.app.qiniu.storage.UpCompletionHandler;
import cn.melnotec.app.qiniu.storage.UploadManager;
import cn.melnotec.app.qiniu.storage.UploadOptions;

public class QiNiuUpload {
    private static UploadManager instance;

    private static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * @param fileName          上传到七牛空间的文件名
     * @param data              上传的数据
     * @param token             上传凭证
     * @param resultHandler     上传结果回调
     * @param options           上传选项
     */
    public static void upload(String fileName, String data, String token, UpCompletionHandler resultHandler, UploadOptions options) {
        getInstance().put(data, fileName, token, resultHandler, options);
    }
}

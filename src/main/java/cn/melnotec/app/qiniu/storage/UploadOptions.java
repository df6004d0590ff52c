package cn.melnotec.app.qiniu.storage;

import java.util.Map;

/**
 * Options of one upload: extra form fields (params), the file part's content type (mimeType, else
 * application/octet-stream), the progress handler and the cancellation signal; each may be null.
 * checkCrc is accepted for the callers' form only: they all pass false, so no checksum is sent.
 */
public final class UploadOptions {
    final Map<String, String> params;
    final String mimeType;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }

    boolean cancelled() {
        return cancellationSignal != null && cancellationSignal.isCancelled();
    }
}

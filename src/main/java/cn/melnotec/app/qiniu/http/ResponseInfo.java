package cn.melnotec.app.qiniu.http;

/**
 * Outcome of one upload: the HTTP status, or one of the negative codes below when no reply came.
 * error is null on success, else the reply body or the failure's message.
 */
public final class ResponseInfo {
    public static final int NetworkError = -1;
    public static final int Cancelled = -2;
    public static final int InvalidFile = -3;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == Cancelled;
    }
}

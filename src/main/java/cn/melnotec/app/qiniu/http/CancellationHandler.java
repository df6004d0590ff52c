/*
 * Lets a caller poll for cancellation; the nested exception is an IOException.
 */
package cn.melnotec.app.qiniu.http;

import java.io.IOException;

public interface CancellationHandler {
    boolean isCancelled();

    class CancellationException extends IOException {
    }
}

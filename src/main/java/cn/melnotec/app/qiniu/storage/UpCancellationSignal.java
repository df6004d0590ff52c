/*
 * Cancellation check for uploads that adds nothing to CancellationHandler.
 */
package cn.melnotec.app.qiniu.storage;

import cn.melnotec.app.qiniu.http.CancellationHandler;

public interface UpCancellationSignal extends CancellationHandler {
}

/*
 * Receives progress as total and current counts, plus a flag asking to force a UI update.
 */
package cn.melnotec.app.utils.xutils.http.callback;

public interface RequestCallBackHandler {
    public boolean updateProgress(long total, long current, boolean forceUpdateUI);
}

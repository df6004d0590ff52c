package cn.melnotec.app.homework.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Passes on only the reply to a feed's latest list request, so a late reply to an earlier request
 * can't replace or extend the list. A stale reply to a later page sends staleWhat instead, which
 * closes the load-more footer.
 */
class LatestReply {
    private int requestSeq = 0;

    /** The handler to give the callback of the request for pageNo that is sent now. */
    Handler forRequest(final Handler handler, final int pageNo, final int staleWhat) {
        final int seq = ++requestSeq;
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (seq == requestSeq) {
                    handler.dispatchMessage(msg);
                } else if (pageNo != 1) {
                    handler.sendEmptyMessage(staleWhat);
                }
                return true;
            }
        });
    }
}

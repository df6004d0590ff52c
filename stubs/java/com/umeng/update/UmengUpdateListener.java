// Stands in for Umeng update's com.umeng.update.UmengUpdateListener (the Umeng update SDK is not on Maven Central).
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 has update, 1 no update, 2 no Wi-Fi, 3 time out. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

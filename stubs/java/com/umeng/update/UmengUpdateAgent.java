// Stands in for Umeng update's com.umeng.update.UmengUpdateAgent (the Umeng update SDK is not on Maven Central):
// there is no update server, so a check answers "no update" (1). The answer is posted to the main thread and goes
// to the listener set by then, as the app sets it right after forceUpdate.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;
    private static boolean autoPopup = true;

    public static void forceUpdate(final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onUpdateReturned(1, null);
        });
    }

    /** Whether a found update shows its dialog by itself; with no update ever found it never does. */
    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Shows the found version and its log; nothing is downloaded. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle(response.version).setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}

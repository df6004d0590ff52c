// Stands in for ShareSDK's cn.sharesdk.framework.Platform (ShareSDK is not on Maven Central). Nothing leaves the
// machine: a share completes locally, and showUser signs in with a local identity made from the platform name
// (user id "<name>_local_user", nickname "<name>用户", an icon URL). The listener hears onComplete on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;

public abstract class Platform {
    public static final int SHARE_IMAGE = 2, SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8, ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in (if not yet) and answers the user's profile. */
    public void showUser(String account) {
        if (!isAuthValid()) {
            String id = name.toLowerCase(Locale.ROOT) + "_local_user";
            db.put(id, name + "用户", "http://avatar.example/" + id + ".png");
        }
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        complete(ACTION_USER_INFOR, res);
    }

    /** Completes the share locally; the listener gets the shared fields. */
    public void share(ShareParams params) {
        complete(ACTION_SHARE, params.toMap());
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this, action, res));
    }

    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = params;
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public HashMap<String, Object> toMap() {
            return params;
        }
    }
}

package cn.melnotec.app.huanxin;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * 环信帮助类: the chat session of the app and the current chat user's profile.
 */
public class HuanXinHelper {

    private static final HuanXinHelper instance = new HuanXinHelper();

    private final UserProfileManager userProfileManager = new UserProfileManager();

    public static HuanXinHelper getInstance() {
        return instance;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    /** Ends the chat session; the profile of the user who leaves is dropped. */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        userProfileManager.reset();
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }
}

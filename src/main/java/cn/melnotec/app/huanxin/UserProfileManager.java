package cn.melnotec.app.huanxin;

import com.hyphenate.chat.EMClient;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.MyApplication;

/**
 * The profile of the user logged in to chat, from what the app keeps of its signed-in user.
 */
public class UserProfileManager {

    private String currentUserNick;

    /** Loads the nickname of the chat user logged in now (none when no one is). */
    public void asyncGetCurrentUserInfo() {
        currentUserNick = EMClient.getInstance().getCurrentUser() == null ? null
                : new StatusRecordBiz(MyApplication.getInstance()).getNickname();
    }

    public String getCurrentUserNick() {
        return currentUserNick;
    }

    void reset() {
        currentUserNick = null;
    }
}

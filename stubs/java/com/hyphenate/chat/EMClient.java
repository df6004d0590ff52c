// Stands in for the Hyphenate (Easemob) chat SDK's com.hyphenate.chat.EMClient (its AAR needs native libraries):
// an in-process chat "server" with a local account table (filled by createAccount: the backend stand-in opens each member's account),
// one session, and connection listeners. Callbacks arrive on the main thread.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    // error codes of the SDK
    public static final int INVALID_USER_NAME = 101, USER_AUTHENTICATION_FAILED = 202, USER_NOT_FOUND = 204;

    private static final EMClient INSTANCE = new EMClient();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final List<EMConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Adds or replaces an account in the local account table. */
    public void createAccount(String username, String password) {
        accounts.put(username, password);
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void login(final String username, String password, final EMCallBack callback) {
        final int error;
        if (username == null || username.isEmpty()) error = INVALID_USER_NAME;
        else if (!accounts.containsKey(username)) error = USER_NOT_FOUND;
        else if (!accounts.get(username).equals(password)) error = USER_AUTHENTICATION_FAILED;
        else error = 0;
        post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    callback.onError(error, error == USER_NOT_FOUND ? "user does not exist" : "invalid user name or password");
                    return;
                }
                currentUser = username;
                for (EMConnectionListener l : listeners) l.onConnected();
                callback.onSuccess();
            }
        });
    }

    /** Ends the session; returns 0 (no error). */
    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    public void logout(boolean unbindToken, final EMCallBack callback) {
        logout(unbindToken);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** The server side drops the connection with the SDK's error code (206 logged in on another device, 207 account
     *  removed, ...): the session ends and the listeners hear onDisconnected. */
    public void disconnect(final int errorCode) {
        currentUser = null;
        post(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener l : listeners) l.onDisconnected(errorCode);
            }
        });
    }

    public void addConnectionListener(EMConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        listeners.remove(listener);
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

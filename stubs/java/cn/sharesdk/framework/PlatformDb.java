// Stands in for ShareSDK's cn.sharesdk.framework.PlatformDb (ShareSDK is not on Maven Central): the signed-in
// identity of one platform, kept in memory.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId, userName, userIcon;

    void put(String userId, String userName, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public void removeAccount() {
        put(null, null, null);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}

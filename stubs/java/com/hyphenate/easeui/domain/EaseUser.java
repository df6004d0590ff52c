// Stands in for Hyphenate EaseUI's com.hyphenate.easeui.domain.EaseUser, the base class of the app's RobotUser.
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String username;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}

package cn.melnotec.app.homework.entity;

import cn.melnotec.app.entity.UserEntity;

/**
 * A member row of the older lists (followings, invitations, group members): entity.UserEntity
 * plus isinvited, "1" when the member is invited (or picked to be) and "0" otherwise.
 */
public class User extends UserEntity {

    private String isinvited;

    public String getIsinvited() {
        return isinvited;
    }

    public void setIsinvited(String isinvited) {
        this.isinvited = isinvited;
    }
}

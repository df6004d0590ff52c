/*
 * Holds one group as mutable strings with plain getters and setters; nothing here parses, defaults
 * or validates a value, and equals and hashCode are Object's, so two rows for the same groupId are
 * separate objects. Being Serializable, it can go whole into a Bundle or Intent extra.
 */
package cn.melnotec.app.homework.entity;

import java.io.Serializable;

/**
 * A discussion group of the older screens (groups2/findGroupsList, findGroupsInfo). status is the
 * viewer's standing in it: "0" not a member, "1" owner, "2" member.
 */
public class Group implements Serializable {
    private String groupId;
    private String groupName;
    private String groupIcon;
    private String nickName;
    private String content;
    /**
     * Compared as text; an unset status is null, which matches none of the three values listed
     * above.
     */
    private String status;
    /**
     * msgNum and membernum are counts kept as text, so arithmetic or sorting on them needs a parse
     * that handles null and non-numeric text; sorting the raw strings puts "10" before "9".
     */
    private String msgNum;
    private String isShow;
    private String descript;
    private String membernum;
    private String qnickname;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(String msgNum) {
        this.msgNum = msgNum;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getMembernum() {
        return membernum;
    }

    public void setMembernum(String membernum) {
        this.membernum = membernum;
    }

    public String getQnickname() {
        return qnickname;
    }

    public void setQnickname(String qnickname) {
        this.qnickname = qnickname;
    }
}

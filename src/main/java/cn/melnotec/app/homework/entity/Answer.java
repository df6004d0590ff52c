/*
 * Holds one answer as mutable strings: a setter stores exactly what it is given, null included,
 * and the getter returns that same reference, with no parsing, defaulting or checks in between.
 * Being Serializable, a whole answer can be put into a Bundle or Intent as a Serializable extra,
 * as long as every field stays a String.
 */
package cn.melnotec.app.homework.entity;

import java.io.Serializable;

/**
 * An answer of the older Q&A screens (questions2/findAnswerList): all values kept as the text the
 * server sends; isBuy / isView are "1" when the member bought / has had his free look at it.
 */
public class Answer implements Serializable {
    /**
     * Text id as the server sent it; nothing here checks that it is present or unique, and equals
     * and hashCode are Object's, so two Answer objects with the same id are still distinct.
     */
    private String id;
    private String content;
    private String icon;
    private String sicon;
    /**
     * buyNum, viewNum, flowerNum, sendFlowersNum and ratingNum are counts kept as text, so any
     * arithmetic on them needs a parse that copes with null or non-numeric values.
     */
    private String buyNum;
    private String viewNum;
    /**
     * The flags are text, not booleans; an unset flag is null rather than "0", so a check written
     * as "1".equals(getIsBuy()) treats it as not bought.
     */
    private String isBuy;
    private String isView;
    private String userid;
    private String usericon;
    private String nickname;
    private String userSex;
    private String grade;
    /**
     * Kept in whatever time format the server sends; this class does no conversion.
     */
    private String createtime;
    private String flowerNum;
    private String sendFlowersNum;
    private String ratingNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSicon() {
        return sicon;
    }

    public void setSicon(String sicon) {
        this.sicon = sicon;
    }

    public String getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public String getIsView() {
        return isView;
    }

    public void setIsView(String isView) {
        this.isView = isView;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getFlowerNum() {
        return flowerNum;
    }

    public void setFlowerNum(String flowerNum) {
        this.flowerNum = flowerNum;
    }

    public String getSendFlowersNum() {
        return sendFlowersNum;
    }

    public void setSendFlowersNum(String sendFlowersNum) {
        this.sendFlowersNum = sendFlowersNum;
    }

    public String getRatingNum() {
        return ratingNum;
    }

    public void setRatingNum(String ratingNum) {
        this.ratingNum = ratingNum;
    }
}

/*
 * Holds one ranking row as fourteen string fields with plain getters and setters. There is no
 * toString, so printing an instance shows only the class name and hash code. It is Serializable
 * and does no parsing or checking.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class Rank implements Serializable {


    private String userIcon;
    private String userNickname;
    private String userUcode;
    private String userSchool;
    private String userSex;
    /**
     * userNum, goldnum, worksnum and collection_num are text, so sorting rows by them directly
     * compares characters and puts "10" before "9"; ordering by value needs each one parsed first,
     * with a guard for null.
     */
    private String userNum;
    private String goldnum;
    private String collection_num;
    private String worksnum;
    private String ucode;
    private String status;
    /**
     * userId and userid are two separate fields with accessors getUserId and getUserid; setting
     * one leaves the other null, so code must read the one that was filled. nickname and
     * userNickname, and ucode and userUcode, are likewise independent pairs.
     */
    private String userId;
    private String nickname;
    private String userid;

    public void setGoldnum(String goldnum) {
        this.goldnum = goldnum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUcode(String ucode) {
        this.ucode = ucode;
    }

    public String getGoldnum() {
        return goldnum;
    }

    public String getStatus() {
        return status;
    }

    public String getUcode() {
        return ucode;
    }

    public void setUserUcode(String userUcode) {
        this.userUcode = userUcode;
    }

    public String getUserUcode() {
        return userUcode;
    }

    public void setUserSchool(String userSchool) {
        this.userSchool = userSchool;
    }

    public String getUserSchool() {
        return userSchool;
    }

    public void setCollection_num(String collection_num) {
        this.collection_num = collection_num;
    }

    public void setWorksnum(String worksnum) {
        this.worksnum = worksnum;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getCollection_num() {
        return collection_num;
    }

    public String getWorksnum() {
        return worksnum;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserNum() {
        return userNum;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

}

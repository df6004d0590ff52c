/*
 * Plain holder used for both a question and an answer, so any field a row lacks stays null. Being
 * Serializable, a whole entry can pass between the homework screens in an Intent or Bundle extra.
 * Every field is a String, counts and reward included.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * A homework question (作业场) or one of its answers, as the homework screens pass it on: the list
 * rows of questions2/findQuestionList and findAnswerList, and answer/answerInfoList's question.
 */
public class Question implements Serializable {

    /**
     * Ids are text, so compare them with equals rather than ==.
     */
    private String id;
    private String userid;
    private String ucode;
    private String username;
    private String usersex;
    private String usericon;
    private String grade;
    private String content;
    private String sicon;
    private String voice;
    /**
     * reward, answerNum and buyNum are text. Arithmetic needs Integer.parseInt first, which throws
     * NumberFormatException on an empty or non-numeric string.
     */
    private String reward;
    private String answerNum;
    /**
     * A text flag; check it with equals on the expected string, and expect null when it was never
     * set.
     */
    private String isbuy;
    private String createTime;
    private String icon;
    private String buyNum;
    private String subject;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUcode() {
        return ucode;
    }

    public void setUcode(String ucode) {
        this.ucode = ucode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsersex() {
        return usersex;
    }

    public void setUsersex(String usersex) {
        this.usersex = usersex;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSicon() {
        return sicon;
    }

    public void setSicon(String sicon) {
        this.sicon = sicon;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(String answerNum) {
        this.answerNum = answerNum;
    }

    public String getIsbuy() {
        return isbuy;
    }

    public void setIsbuy(String isbuy) {
        this.isbuy = isbuy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}

/*
 * Mutable serializable data holder. Each value sits in a package-private field, and its getter and
 * setter return or store it with no checks or conversion. toString joins the values into one line.
 * Because the fields are package-private, other classes in cn.melnotec.app.entity can read or
 * write them directly and skip the setters. Most fields start as empty strings, 0 or "0", but the
 * block declared right after CONTENT, createUcode through TITLE, has no initializers and starts
 * null.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and every field is
 * non-transient and gets written. Adding, removing or retyping a field changes that id, and
 * instances serialized before the change then fail to deserialize with InvalidClassException.
 */
public class dongtai_entity implements Serializable{
    /**
     * These initializers make a new instance return "" or 0 from its getters rather than null.
     * Callers can then concatenate or call equals on the values without null checks, until a
     * setter stores null.
     */
    String NAME = "";
    String USERICON = "";
    int REVIEW_NUM = 0;
    int FROMAPP = 0;
    int ISHOT = 0;
    int ZAN_NUM = 0;
    int ISTOP = 0;
    String CONTENT = "";
    /**
     * From here to TITLE no initializer is given, so these getters return null until set, and
     * toString prints the text null inside the quotes, as CATEGORYCCODE='null'. BROWN_NUM and
     * COLLECTION_NUM are strings here, but works_ranking_entity holds brown_num and collection_num
     * as ints, so copying counts between the two needs Integer.parseInt or String.valueOf.
     */
    String createUcode;
    String CATEGORYCCODE;
    String BACKICON;
    String CATEGORYPCODE;
    String CATEGORYNAMES;
    String ISDEL;
    String NANDU;
    String BROWN_NUM;
    String ISSHOW;
    String COLLECTION_NUM;
    String TITLE;

    public String getCreateUcode() {
        return createUcode;
    }

    public void setCreateUcode(String createUcode) {
        this.createUcode = createUcode;
    }

    public void setCATEGORYCCODE(String CATEGORYCCODE) {
        this.CATEGORYCCODE = CATEGORYCCODE;
    }

    public void setBACKICON(String BACKICON) {
        this.BACKICON = BACKICON;
    }

    public void setCATEGORYPCODE(String CATEGORYPCODE) {
        this.CATEGORYPCODE = CATEGORYPCODE;
    }

    public void setCATEGORYNAMES(String CATEGORYNAMES) {
        this.CATEGORYNAMES = CATEGORYNAMES;
    }

    public void setISDEL(String ISDEL) {
        this.ISDEL = ISDEL;
    }

    public void setNANDU(String NANDU) {
        this.NANDU = NANDU;
    }

    public void setBROWN_NUM(String BROWN_NUM) {
        this.BROWN_NUM = BROWN_NUM;
    }

    public void setISSHOW(String ISSHOW) {
        this.ISSHOW = ISSHOW;
    }

    public void setCOLLECTION_NUM(String COLLECTION_NUM) {
        this.COLLECTION_NUM = COLLECTION_NUM;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getCATEGORYCCODE() {
        return CATEGORYCCODE;
    }

    public String getBACKICON() {
        return BACKICON;
    }

    public String getCATEGORYPCODE() {
        return CATEGORYPCODE;
    }

    public String getCATEGORYNAMES() {
        return CATEGORYNAMES;
    }

    public String getISDEL() {
        return ISDEL;
    }

    public String getNANDU() {
        return NANDU;
    }

    public String getBROWN_NUM() {
        return BROWN_NUM;
    }

    public String getISSHOW() {
        return ISSHOW;
    }

    public String getCOLLECTION_NUM() {
        return COLLECTION_NUM;
    }

    public String getTITLE() {
        return TITLE;
    }

    /**
     * These initializers run with the earlier ones when an instance is constructed; declaring them
     * after the accessors has no effect on how the accessors reach them.
     */
    int SHARE_NUM = 0;
    int ID = 0;
    String VOICE = "";
    String CREATETIME = "";
    String VIDEO = "";
    int USERID = 0;
    String ICON = "";
    String SICON = "";
    /**
     * The flag is a String, so compare it with "0".equals(iszan) rather than ==. The "0" default
     * means a fresh instance reads the same as one explicitly set to "0".
     */
    String iszan ="0";//判断是否点赞
    String isfollow = "0";//判断是否关注

    /**
     * This lower-case title is a separate field from TITLE above, with its own accessors. getTitle
     * starts as "" while getTITLE starts null, and setting one leaves the other unchanged.
     */
    String title = "";
    /**
     * The 0 default is what getTopicid returns when nothing was set, so an unset instance cannot
     * be told apart from one holding a real id of 0.
     */
    int topicid = 0;
    String topic_title = "";//话题标题

    String reviewUserNickname = "";//评论用户名
    String reviewContent = "";//评论内容

    public String getReviewUserNickname() {
        return reviewUserNickname;
    }

    public void setReviewUserNickname(String reviewUserNickname) {
        this.reviewUserNickname = reviewUserNickname;
    }

    public String getReviewContent() {
        return reviewContent;
    }

    public void setReviewContent(String reviewContent) {
        this.reviewContent = reviewContent;
    }

    public int getTopicid() {
        return topicid;
    }

    public void setTopicid(int topicid) {
        this.topicid = topicid;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public void setTopic_title(String topic_title) {
        this.topic_title = topic_title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public String getIszan() {
        return iszan;
    }

    public void setIszan(String iszan) {
        this.iszan = iszan;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getUSERICON() {
        return USERICON;
    }

    public void setUSERICON(String USERICON) {
        this.USERICON = USERICON;
    }

    public String getICON() {
        return ICON;
    }

    public void setICON(String ICON) {
        this.ICON = ICON;
    }

    public String getSICON() {
        return SICON;
    }

    public void setSICON(String SICON) {
        this.SICON = SICON;
    }

    public int getREVIEW_NUM() {
        return REVIEW_NUM;
    }

    public void setREVIEW_NUM(int REVIEW_NUM) {
        this.REVIEW_NUM = REVIEW_NUM;
    }

    public int getFROMAPP() {
        return FROMAPP;
    }

    public void setFROMAPP(int FROMAPP) {
        this.FROMAPP = FROMAPP;
    }

    public int getISHOT() {
        return ISHOT;
    }

    public void setISHOT(int ISHOT) {
        this.ISHOT = ISHOT;
    }

    public int getZAN_NUM() {
        return ZAN_NUM;
    }

    public void setZAN_NUM(int ZAN_NUM) {
        this.ZAN_NUM = ZAN_NUM;
    }

    public int getISTOP() {
        return ISTOP;
    }

    public void setISTOP(int ISTOP) {
        this.ISTOP = ISTOP;
    }

    public String getCONTENT() {
        return CONTENT;
    }

    public void setCONTENT(String CONTENT) {
        this.CONTENT = CONTENT;
    }

    public int getSHARE_NUM() {
        return SHARE_NUM;
    }

    public void setSHARE_NUM(int SHARE_NUM) {
        this.SHARE_NUM = SHARE_NUM;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getVOICE() {
        return VOICE;
    }

    public void setVOICE(String VOICE) {
        this.VOICE = VOICE;
    }

    public String getCREATETIME() {
        return CREATETIME;
    }

    public void setCREATETIME(String CREATETIME) {
        this.CREATETIME = CREATETIME;
    }

    public String getVIDEO() {
        return VIDEO;
    }

    public void setVIDEO(String VIDEO) {
        this.VIDEO = VIDEO;
    }

    public int getUSERID() {
        return USERID;
    }

    public void setUSERID(int USERID) {
        this.USERID = USERID;
    }

    /**
     * Builds the line by plain concatenation in a hand-written order, so a new field appears only
     * if it is appended here by hand. String fields are wrapped in single quotes and ints are not;
     * a fresh instance begins dongtai_entity{NAME='', USERICON='', REVIEW_NUM=0, FROMAPP=0, and
     * shows 'null' for the uninitialized strings.
     */
    @Override
    public String toString() {
        return "dongtai_entity{" +
                "NAME='" + NAME + '\'' +
                ", USERICON='" + USERICON + '\'' +
                ", REVIEW_NUM=" + REVIEW_NUM +
                ", FROMAPP=" + FROMAPP +
                ", ISHOT=" + ISHOT +
                ", ZAN_NUM=" + ZAN_NUM +
                ", ISTOP=" + ISTOP +
                ", CONTENT='" + CONTENT + '\'' +
                ", SHARE_NUM=" + SHARE_NUM +
                ", ID=" + ID +
                ", VOICE='" + VOICE + '\'' +
                ", CREATETIME='" + CREATETIME + '\'' +
                ", VIDEO='" + VIDEO + '\'' +
                ", USERID=" + USERID +
                ", ICON='" + ICON + '\'' +
                ", SICON='" + SICON + '\'' +
                ", iszan='" + iszan + '\'' +
                ", isfollow='" + isfollow + '\'' +
                ", title='" + title + '\'' +
                ", topicid=" + topicid +
                ", topic_title='" + topic_title + '\'' +
                ", reviewUserNickname='" + reviewUserNickname + '\'' +
                ", reviewContent='" + reviewContent + '\'' +
                ", CATEGORYCCODE='" + CATEGORYCCODE + '\'' +
                ", BACKICON='" + BACKICON + '\'' +
                ", CATEGORYPCODE='" + CATEGORYPCODE + '\'' +
                ", CATEGORYNAMES='" + CATEGORYNAMES + '\'' +
                ", ISDEL='" + ISDEL + '\'' +
                ", NANDU='" + NANDU + '\'' +
                ", BROWN_NUM='" + BROWN_NUM + '\'' +
                ", ISSHOW='" + ISSHOW + '\'' +
                ", COLLECTION_NUM='" + COLLECTION_NUM + '\'' +
                ", TITLE='" + TITLE + '\'' +
                '}';
    }
}

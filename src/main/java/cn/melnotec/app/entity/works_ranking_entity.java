/*
 * Mutable serializable data holder, with a getter and setter for each package-private field and no
 * other behavior. Only zan_num has an initializer: the string fields start null and the other ints
 * start 0. Code reading a fresh or partly filled instance must therefore handle null strings, and
 * a 0 can mean either unset or a real zero.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * No toString is defined, so printing an instance gives Object's class-name-and-hash form. No
 * serialVersionUID is declared either, so changing any field alters the computed id and breaks
 * reading older serialized instances.
 */
public class works_ranking_entity implements Serializable{
    int brown_num;
    String createtime;
    String content;
    int id;
    int collection_num;
    int story_id;
    String title;
    /**
     * iszan is a String with no default, so unlike dongtai_entity's "0" it is null until set.
     * Comparisons written as "0".equals(iszan) stay null-safe.
     */
    String iszan;
    /**
     * isshow is an int here, while dongtai_entity stores ISSHOW as a String, so copying it across
     * needs a conversion.
     */
    int isshow;
    int fromapp;
    String role_name;
    String video;
    int type;
    int userid;
    String descript;
    String userNickname;
    String userIcon;
    String userSchool;
    int role_id;

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public String getUserSchool() {
        return userSchool;
    }

    public void setUserSchool(String userSchool) {
        this.userSchool = userSchool;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBrown_num() {
        return brown_num;
    }

    public void setBrown_num(int brown_num) {
        this.brown_num = brown_num;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCollection_num() {
        return collection_num;
    }

    public void setCollection_num(int collection_num) {
        this.collection_num = collection_num;
    }

    public int getStory_id() {
        return story_id;
    }

    public void setStory_id(int story_id) {
        this.story_id = story_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIszan() {
        return iszan;
    }

    public void setIszan(String iszan) {
        this.iszan = iszan;
    }

    public int getIsshow() {
        return isshow;
    }

    public void setIsshow(int isshow) {
        this.isshow = isshow;
    }

    public int getFromapp() {
        return fromapp;
    }

    public void setFromapp(int fromapp) {
        this.fromapp = fromapp;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * voice, share_num, zan_num, icon and sicon are declared below their accessors. Java resolves
     * fields anywhere in the class body, so this placement changes nothing.
     */
    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getZan_num() {
        return zan_num;
    }

    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }

    public int getShare_num() {
        return share_num;
    }

    public void setShare_num(int share_num) {
        this.share_num = share_num;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    String voice;
    int share_num;
    /**
     * The explicit 0 equals the default for an int field, so construction behaves the same as for
     * share_num. It only makes the starting count visible.
     */
    int zan_num = 0;
    String icon;

    public String getSicon() {
        return sicon;
    }

    public void setSicon(String sicon) {
        this.sicon = sicon;
    }

    String sicon;

}

/*
 * Holds one set of values as eighteen private String fields, behind getters and setters that pass
 * the reference straight in or out with no conversion or validation. Several pairs look alike but
 * are distinct fields: icon and userIcon, sex and userSex, gradenames and gradeName, id and
 * userid. Setting one never changes the other, so each caller chooses which member of a pair to
 * fill and which to read. The empty constructor leaves every field null.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class UserEntity implements Serializable {
    private String id;
    private String icon;
    private String nickname;
    private String sex;
    private String gradenames;
    private String status;
    private String userid;
    private String userIcon;
    private String userSex;
    private String gradeName;
    private String isStop;
    /**
     * isfollow and isAttentioned are separate String fields, and nothing here keeps them
     * consistent with each other. Any text or null can be stored in either.
     */
    private String isfollow;
    private String isAttentioned;
    private String sicon;
    private String createid;
    /**
     * story_id uses an underscore, while VideoEntity names its field storyid, so copying between
     * the two classes has to map the names by hand.
     */
    private String story_id;
    private String createtime;
    private String ucode;
    public UserEntity() {

    }
    public String getUcode() {
        return ucode;
    }
    public void setUcode(String ucode) {
        this.ucode = ucode;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setStory_id(String story_id) {
        this.story_id = story_id;
    }

    public void setCreateid(String createid) {
        this.createid = createid;
    }

    public void setSicon(String sicon) {
        this.sicon = sicon;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getStory_id() {
        return story_id;
    }

    public String getCreateid() {
        return createid;
    }

    public String getSicon() {
        return sicon;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsAttentioned(String isAttentioned) {
        this.isAttentioned = isAttentioned;
    }

    public String getIsAttentioned() {
        return isAttentioned;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setIsStop(String isStop) {
        this.isStop = isStop;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserSex() {
        return userSex;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getIsStop() {
        return isStop;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setGradenames(String gradenames) {
        this.gradenames = gradenames;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getGradenames() {
        return gradenames;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Prints only id through isStop, eleven fields in declaration order. isfollow,
        // isAttentioned, sicon, createid, story_id, createtime and ucode are absent, and null
        // values print as 'null' in quotes.
        return "UserEntity{" +
                "id='" + id + '\'' +
                ", icon='" + icon + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex='" + sex + '\'' +
                ", gradenames='" + gradenames + '\'' +
                ", status='" + status + '\'' +
                ", userid='" + userid + '\'' +
                ", userIcon='" + userIcon + '\'' +
                ", userSex='" + userSex + '\'' +
                ", gradeName='" + gradeName + '\'' +
                ", isStop='" + isStop + '\'' +
                '}';
    }
}

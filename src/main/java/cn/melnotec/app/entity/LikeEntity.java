/*
 * Holds one record as 41 string fields, each with a plain setter and getter, and is Serializable
 * so whole instances can be written and read with Java serialization. Nothing is computed,
 * converted or checked: a setter stores its argument as given, null included, and a getter hands
 * back that same reference. No field has an initializer, so every value is null until its setter
 * runs. toString produces a readable dump, but only of the first block of fields.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class LikeEntity implements Serializable {

    /**
     * The fields from id down to isdel are the ones toString prints; a field added to this block,
     * or moved out of it, is printed only if toString is edited to match.
     */
    private String id;
    private String content;
    private String icon;
    private String sicon;
    private String reward;
    private String createTime;
    /**
     * answerNum, buyNum and userbuycount are strings like every other field here, so any
     * arithmetic needs the caller to parse them first; Integer.parseInt throws
     * NumberFormatException on null and on "", and both are possible because nothing here sets a
     * default.
     */
    private String answerNum;
    private String buyNum;
    private String userbuycount;
    private String grade;
    private String subject;
    private String userid;
    private String usericon;
    private String username;
    private String usersex;
    /**
     * isbuy, isshow and isdel are strings, not booleans, and this class defines no accepted values
     * for them, so code that tests them must agree on the exact text elsewhere and must allow for
     * null.
     */
    private String isbuy;
    private String answerid;
    private String answerContent;
    private String answerIcon;
    private String answerSicon;
    private String answerCreateTime;
    private String answerFlowersnum;
    private String isshow;
    private String isdel;

    /**
     * video through share_num, and every field declared after them, are left out of toString, so a
     * logged instance shows none of these values even when they are set.
     */
    private String video;
    private String backicon;
    private String categoryccode;
    private String categorypcode;
    private String title;
    /**
     * collection_num, brown_num and share_num are text as well; parse them only after guarding
     * against null or empty values.
     */
    private String collection_num;
    private String brown_num;
    private String categorynames;
    private String descript;
    private String share_num;

    private String nandu;

    private String type;

    private String videoicon;

    /**
     * These names contain underscores, so their accessors are getRole_id, setStory_id and so on;
     * bean introspection turns getRole_id into the property role_id, so a tool that maps
     * properties by name must use these exact spellings.
     */
    private String role_id;
    private String story_id;
    private String fromapp;
    private String role_name;

    /**
     * Every setter in the class works this way: it assigns the argument without trimming or
     * validation, so passing null clears the value.
     */
    public void setVideoicon(String videoicon) {
        this.videoicon = videoicon;
    }

    /**
     * Every getter returns the stored reference with no default substituted, so an unset field
     * yields null.
     */
    public String getVideoicon() {
        return videoicon;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStory_id(String story_id) {
        this.story_id = story_id;
    }

    public void setFromapp(String fromapp) {
        this.fromapp = fromapp;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getType() {
        return type;
    }

    public String getStory_id() {
        return story_id;
    }

    public String getFromapp() {
        return fromapp;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setNandu(String nandu) {
        this.nandu = nandu;
    }

    public String getNandu() {
        return nandu;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public void setCategorynames(String categorynames) {
        this.categorynames = categorynames;
    }

    public void setBrown_num(String brown_num) {
        this.brown_num = brown_num;
    }

    public void setCollection_num(String collection_num) {
        this.collection_num = collection_num;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategorypcode(String categorypcode) {
        this.categorypcode = categorypcode;
    }

    public void setBackicon(String backicon) {
        this.backicon = backicon;
    }

    public void setCategoryccode(String categoryccode) {
        this.categoryccode = categoryccode;
    }

    public void setVideo(String video) {
        this.video = video;
    }


    public String getShare_num() {
        return share_num;
    }

    public String getDescript() {
        return descript;
    }

    public String getCategorynames() {
        return categorynames;
    }

    public String getBrown_num() {
        return brown_num;
    }

    public String getCollection_num() {
        return collection_num;
    }

    public String getTitle() {
        return title;
    }

    public String getCategorypcode() {
        return categorypcode;
    }

    public String getBackicon() {
        return backicon;
    }

    public String getCategoryccode() {
        return categoryccode;
    }

    public String getVideo() {
        return video;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSicon(String sicon) {
        this.sicon = sicon;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setAnswerNum(String answerNum) {
        this.answerNum = answerNum;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public void setUserbuycount(String userbuycount) {
        this.userbuycount = userbuycount;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsersex(String usersex) {
        this.usersex = usersex;
    }

    public void setIsbuy(String isbuy) {
        this.isbuy = isbuy;
    }

    public void setAnswerid(String answerid) {
        this.answerid = answerid;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public void setAnswerIcon(String answerIcon) {
        this.answerIcon = answerIcon;
    }

    public void setAnswerSicon(String answerSicon) {
        this.answerSicon = answerSicon;
    }

    public void setAnswerCreateTime(String answerCreateTime) {
        this.answerCreateTime = answerCreateTime;
    }

    public void setAnswerFlowersnum(String answerFlowersnum) {
        this.answerFlowersnum = answerFlowersnum;
    }

    public void setIsshow(String isshow) {
        this.isshow = isshow;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    /**
     * The class overrides neither equals nor hashCode, so two instances with the same id are still
     * different elements in a HashSet or different keys in a HashMap; finding duplicates by id
     * means comparing getId() values directly.
     */
    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getSicon() {
        return sicon;
    }

    public String getReward() {
        return reward;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAnswerNum() {
        return answerNum;
    }

    public String getBuyNum() {
        return buyNum;
    }

    public String getUserbuycount() {
        return userbuycount;
    }

    public String getGrade() {
        return grade;
    }

    public String getSubject() {
        return subject;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsericon() {
        return usericon;
    }

    public String getUsername() {
        return username;
    }

    public String getUsersex() {
        return usersex;
    }

    public String getIsbuy() {
        return isbuy;
    }

    public String getAnswerid() {
        return answerid;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public String getAnswerIcon() {
        return answerIcon;
    }

    public String getAnswerSicon() {
        return answerSicon;
    }

    public String getAnswerCreateTime() {
        return answerCreateTime;
    }

    public String getAnswerFlowersnum() {
        return answerFlowersnum;
    }

    public String getIsshow() {
        return isshow;
    }

    public String getIsdel() {
        return isdel;
    }

    @Override
    public String toString() {
        // Built by string concatenation, which renders a null field as the text null inside the
        // quotes; for an instance with only id set to "7", the result starts LikeEntity{id='7',
        // content='null', icon='null' and ends with isdel='null'}.
        return "LikeEntity{" +
                "id='" + id + '\'' +
                ", content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", sicon='" + sicon + '\'' +
                ", reward='" + reward + '\'' +
                ", createTime='" + createTime + '\'' +
                ", answerNum='" + answerNum + '\'' +
                ", buyNum='" + buyNum + '\'' +
                ", userbuycount='" + userbuycount + '\'' +
                ", grade='" + grade + '\'' +
                ", subject='" + subject + '\'' +
                ", userid='" + userid + '\'' +
                ", usericon='" + usericon + '\'' +
                ", username='" + username + '\'' +
                ", usersex='" + usersex + '\'' +
                ", isbuy='" + isbuy + '\'' +
                ", answerid='" + answerid + '\'' +
                ", answerContent='" + answerContent + '\'' +
                ", answerIcon='" + answerIcon + '\'' +
                ", answerSicon='" + answerSicon + '\'' +
                ", answerCreateTime='" + answerCreateTime + '\'' +
                ", answerFlowersnum='" + answerFlowersnum + '\'' +
                ", isshow='" + isshow + '\'' +
                ", isdel='" + isdel + '\'' +
                '}';
    }
}

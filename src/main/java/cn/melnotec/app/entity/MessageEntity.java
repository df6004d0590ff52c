/*
 * Holds one message record as a single flat Serializable object: a block of fields about the
 * message itself, followed by several blocks for particular kinds of message, each field with a
 * plain getter and setter. Which blocks are filled is decided by the code that builds the object;
 * nothing here ties them to opttype, checks them or clears the others. Every field is a string
 * except questionuserid, which is an int. toString prints only the first 25 fields, from id
 * through challuserid.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class MessageEntity implements Serializable {

    /**
     * The first eight fields describe the message itself and are all printed by toString.
     */
    private String id;//消息id
    private String fromapp;//消息所属app
    private String createid;//消息创建用户id
    /**
     * status is text, so it has to be compared with equals rather than ==, and a null status
     * matches neither of the listed values.
     */
    private String status;//消息状态 0:未读 1：已读
    private String content;//消息内容
    private String createtime;//消息创建时间
    private String optobjid;//操作动态id
    /**
     * opttype is also text; code that picks a block by kind compares strings, and this class has
     * no handling for null or for a code outside the listed ones.
     */
    private String opttype;//操作类型 0：点赞信息 1：评论信息 2：动态@我 3.提问消息 4.作业批改 5.社团活动 6.有人提问


    //点赞信息
    private String dtvoice;
    private String dtid;
    private String icon;
    private String dtcontent;
    private String objid;
    private String objtype;
    /**
     * isread is separate from status above; setting either one never changes the other, so callers
     * that use both must keep them consistent themselves.
     */
    private String isread;

    //点赞评论信息
    private String userIcon;
    /**
     * userid here, and answer_userid and challuserid further down, are string ids, while
     * questionuserid is an int, so comparing it with any of them needs a conversion first, for
     * example String.valueOf(questionuserid).
     */
    private String userid;
    private String sicon;
    private String userNickname;
    private String type;

    private String dtvideo;
    private String dticon;
    private String zannum;
    /**
     * replays is a single string, not a collection, and, like zannum, it must be parsed before any
     * numeric use.
     */
    private String replays;

    /**
     * challuserid is the last field toString prints; nothing declared after it appears in that
     * output.
     */
    private String challuserid;

    //提问评论
    private String title;
    /**
     * From here to the end, no block-specific value appears in toString, so a logged instance
     * shows only the common fields even when these are filled.
     */
    private String answers;
    private String answersid;
    private String subjectnames;
    private String questionicon;
    private String deadline;
    private String answersicon;
    private String gradenames;
    private String reward;
    private String answer_userid;
    private String answerscreatetime;
    /**
     * questionuserid is the only primitive field: it cannot be null and reads as 0 until it is
     * set, so a stored 0 cannot be told apart from a value that was never set.
     */
    private int questionuserid;


    private String quserNickname;


    //作业批改
    private String dubcontent;
    private String dubvideo;
    private String dubicon;
    private String dubtitle;
    private String dubid;
    private String dubcreatetime;
    private String dubvoice;


    //社团活动
    private String actid;
    private String actcreatetime;
    private String actcontent;
    private String actvoice;

    /**
     * crazyid sits outside any labelled block and, like every field from title onward, is reached
     * only through its accessors.
     */
    private String crazyid;


    public String getCrazyid() {
        return crazyid;
    }

    public void setCrazyid(String crazyid) {
        this.crazyid = crazyid;
    }

    public String getQuserNickname() {
        return quserNickname;
    }

    public void setQuserNickname(String quserNickname) {
        this.quserNickname = quserNickname;
    }

    public int getQuestionuserid() {
        return questionuserid;
    }

    /**
     * Takes an int, unlike every other id here, so a caller holding the id as text must parse it
     * first: Integer.parseInt("12") gives 12, while null or "" throws NumberFormatException.
     */
    public void setQuestionuserid(int questionuserid) {
        this.questionuserid = questionuserid;
    }

    public void setDubvoice(String dubvoice) {
        this.dubvoice = dubvoice;
    }

    public void setDubcontent(String dubcontent) {
        this.dubcontent = dubcontent;
    }

    public void setDubvideo(String dubvideo) {
        this.dubvideo = dubvideo;
    }

    public void setDubicon(String dubicon) {
        this.dubicon = dubicon;
    }

    public void setDubtitle(String dubtitle) {
        this.dubtitle = dubtitle;
    }

    public void setDubid(String dubid) {
        this.dubid = dubid;
    }

    public void setDubcreatetime(String dubcreatetime) {
        this.dubcreatetime = dubcreatetime;
    }

    public String getDubvoice() {

        return dubvoice;
    }

    public String getDubcontent() {
        return dubcontent;
    }

    public String getDubvideo() {
        return dubvideo;
    }

    public String getDubicon() {
        return dubicon;
    }

    public String getDubtitle() {
        return dubtitle;
    }

    public String getDubid() {
        return dubid;
    }

    public String getDubcreatetime() {
        return dubcreatetime;
    }

    public void setActcreatetime(String actcreatetime) {
        this.actcreatetime = actcreatetime;
    }

    public void setActcontent(String actcontent) {
        this.actcontent = actcontent;
    }

    public void setActvoice(String actvoice) {
        this.actvoice = actvoice;
    }

    public void setActid(String actid) {
        this.actid = actid;
    }

    public String getActcreatetime() {
        return actcreatetime;
    }

    public String getActcontent() {
        return actcontent;
    }

    public String getActvoice() {
        return actvoice;
    }

    public String getActid() {
        return actid;
    }

    public String getAnswerscreatetime() {
        return answerscreatetime;
    }

    public void setAnswerscreatetime(String answerscreatetime) {
        this.answerscreatetime = answerscreatetime;
    }

    public void setAnswer_userid(String answer_userid) {
        this.answer_userid = answer_userid;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAnswersid(String answersid) {
        this.answersid = answersid;
    }

    public void setSubjectnames(String subjectnames) {
        this.subjectnames = subjectnames;
    }

    public void setQuestionicon(String questionicon) {
        this.questionicon = questionicon;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setAnswersicon(String answersicon) {
        this.answersicon = answersicon;
    }

    public String getGradenames() {
        return gradenames;
    }

    public String getReward() {
        return reward;
    }

    public String getAnswer_userid() {
        return answer_userid;
    }

    public String getAnswers() {
        return answers;
    }

    public String getTitle() {
        return title;
    }

    public String getAnswersid() {
        return answersid;
    }

    public String getSubjectnames() {
        return subjectnames;
    }

    public String getQuestionicon() {
        return questionicon;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getAnswersicon() {
        return answersicon;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public void setGradenames(String gradenames) {
        this.gradenames = gradenames;
    }

    /**
     * equals and hashCode are not overridden, so two messages with the same id are distinct
     * objects in collections; removing duplicates by id means comparing getId() values explicitly.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setFromapp(String fromapp) {
        this.fromapp = fromapp;
    }

    public void setCreateid(String createid) {
        this.createid = createid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setOptobjid(String optobjid) {
        this.optobjid = optobjid;
    }

    public void setOpttype(String opttype) {
        this.opttype = opttype;
    }

    public String getId() {
        return id;
    }

    public String getFromapp() {
        return fromapp;
    }

    public String getCreateid() {
        return createid;
    }

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getOptobjid() {
        return optobjid;
    }

    public String getOpttype() {
        return opttype;
    }

    public void setDtvoice(String dtvoice) {
        this.dtvoice = dtvoice;
    }

    public void setDtid(String dtid) {
        this.dtid = dtid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDtcontent(String dtcontent) {
        this.dtcontent = dtcontent;
    }

    public void setObjid(String objid) {
        this.objid = objid;
    }

    public void setObjtype(String objtype) {
        this.objtype = objtype;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setSicon(String sicon) {
        this.sicon = sicon;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDtvideo(String dtvideo) {
        this.dtvideo = dtvideo;
    }

    public void setDticon(String dticon) {
        this.dticon = dticon;
    }

    public void setZannum(String zannum) {
        this.zannum = zannum;
    }

    public void setReplays(String replays) {
        this.replays = replays;
    }

    public void setChalluserid(String challuserid) {
        this.challuserid = challuserid;
    }

    public String getDtvoice() {
        return dtvoice;
    }

    public String getDtid() {
        return dtid;
    }

    public String getIcon() {
        return icon;
    }

    public String getDtcontent() {
        return dtcontent;
    }

    public String getObjid() {
        return objid;
    }

    public String getObjtype() {
        return objtype;
    }

    public String getIsread() {
        return isread;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserid() {
        return userid;
    }

    public String getSicon() {
        return sicon;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getType() {
        return type;
    }

    public String getDtvideo() {
        return dtvideo;
    }

    public String getDticon() {
        return dticon;
    }

    public String getZannum() {
        return zannum;
    }

    public String getReplays() {
        return replays;
    }

    public String getChalluserid() {
        return challuserid;
    }

    @Override
    public String toString() {
        // Concatenates 25 fields in a fixed order, printing each null as the text null inside
        // quotes; an entity with only opttype set to "1" gives MessageEntity{id='null',
        // fromapp='null', ..., opttype='1', ..., challuserid='null'}.
        return "MessageEntity{" +
                "id='" + id + '\'' +
                ", fromapp='" + fromapp + '\'' +
                ", createid='" + createid + '\'' +
                ", status='" + status + '\'' +
                ", content='" + content + '\'' +
                ", createtime='" + createtime + '\'' +
                ", optobjid='" + optobjid + '\'' +
                ", opttype='" + opttype + '\'' +
                ", dtvoice='" + dtvoice + '\'' +
                ", dtid='" + dtid + '\'' +
                ", icon='" + icon + '\'' +
                ", dtcontent='" + dtcontent + '\'' +
                ", objid='" + objid + '\'' +
                ", objtype='" + objtype + '\'' +
                ", isread='" + isread + '\'' +
                ", userIcon='" + userIcon + '\'' +
                ", userid='" + userid + '\'' +
                ", sicon='" + sicon + '\'' +
                ", userNickname='" + userNickname + '\'' +
                ", type='" + type + '\'' +
                ", dtvideo='" + dtvideo + '\'' +
                ", dticon='" + dticon + '\'' +
                ", zannum='" + zannum + '\'' +
                ", replays='" + replays + '\'' +
                ", challuserid='" + challuserid + '\'' +
                '}';
    }
}

/*
 * Holds one reply as string fields plus a list of child replies of the same type, so replies nest
 * into a tree of any depth. Every string field starts as "", so a getter returns "" rather than
 * null until a setter stores something else, null included. The fields have package access, so
 * code in the same package can read or write them without the accessors.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;
import java.util.List;

public class Replay_entity implements Serializable {

    String icon = "";//以下上一层的数据
    String objid = "";
    String objtype = "";
    String isread = "";

    String reviewunickname = "" ;
    String userid = "" ;
    /**
     * score and zannum are text, and parsing them needs a guard for the "" default, because
     * Integer.parseInt("") throws NumberFormatException.
     */
    String score = "" ;
    String sicon = "" ;
    String type = "" ;
    String id = "" ;
    String content = "" ;
    String createtime = "";
    String zannum = "";
    String reviewusicon = "";
    String replays = "";
    String reviewuicon = "";
    String challuserid = "";
    String reviewuserid = "";


    String voice ="";

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this reply's children; a
     * reply whose list was never set returns null, so a tree walk must check for null before
     * iterating.
     */
    public List<Replay_entity> getChild_replaylist() {
        return child_replaylist;
    }

    /**
     * Stores the caller's list rather than a copy, so later edits made through the caller's
     * reference show up here; serializing this object also requires the stored list itself to be
     * serializable, as ArrayList is.
     */
    public void setChild_replaylist(List<Replay_entity> child_replaylist) {
        this.child_replaylist = child_replaylist;
    }

    /**
     * Unlike the strings above, this has no initializer; in a tree three levels deep, a reply's
     * list holds replies whose own lists hold the leaves, and each leaf's list is null or empty.
     */
    List<Replay_entity> child_replaylist;


    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getObjid() {
        return objid;
    }

    public void setObjid(String objid) {
        this.objid = objid;
    }

    public String getObjtype() {
        return objtype;
    }

    public void setObjtype(String objtype) {
        this.objtype = objtype;
    }

    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public String getReviewunickname() {
        return reviewunickname;
    }

    public void setReviewunickname(String reviewunickname) {
        this.reviewunickname = reviewunickname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSicon() {
        return sicon;
    }

    public void setSicon(String sicon) {
        this.sicon = sicon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getZannum() {
        return zannum;
    }

    public void setZannum(String zannum) {
        this.zannum = zannum;
    }

    public String getReviewusicon() {
        return reviewusicon;
    }

    public void setReviewusicon(String reviewusicon) {
        this.reviewusicon = reviewusicon;
    }

    public String getReplays() {
        return replays;
    }

    public void setReplays(String replays) {
        this.replays = replays;
    }

    public String getReviewuicon() {
        return reviewuicon;
    }

    public void setReviewuicon(String reviewuicon) {
        this.reviewuicon = reviewuicon;
    }

    public String getChalluserid() {
        return challuserid;
    }

    public void setChalluserid(String challuserid) {
        this.challuserid = challuserid;
    }

    public String getReviewuserid() {
        return reviewuserid;
    }

    public void setReviewuserid(String reviewuserid) {
        this.reviewuserid = reviewuserid;
    }


}

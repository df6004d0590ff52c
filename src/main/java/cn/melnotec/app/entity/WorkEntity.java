/*
 * Holds one record as eighteen private String fields with pass-through getters and setters and the
 * implicit no-argument constructor, so every field starts null. Unlike the other entity classes
 * here, its toString prints all eighteen fields in declaration order. Several names also appear in
 * VideoEntity, such as video, role_id, role_name, objtype, objid and fromapp. The two classes are
 * unrelated types, though, so moving data between them means calling each setter explicitly.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class WorkEntity implements Serializable {

    /**
     * share_num, brown_num and collection_num are text, so "100" and "99" compare character by
     * character and "99" sorts last. Parse them with Integer.parseInt before arithmetic, bearing
     * in mind that it throws NumberFormatException on null.
     */
    private String  share_num;
    private String  icon;
    private String  objtype;
    private String  objid;
    private String  role_id;
    private String  userid;
    private String  sicon;
    private String  type;

    private String  brown_num;
    /**
     * createtime is a plain string with no enforced format. Comparing two values as text matches
     * time order only when both use the same fixed-width, most-significant-first layout.
     */
    private String  createtime;
    private String  id;
    private String  collection_num;
    /**
     * story_id matches the name used in UserEntity but not storyid in VideoEntity.
     */
    private String  story_id;
    private String  title;
    /**
     * isshow is a String, so any text or null passes through, and callers decide what each value
     * means.
     */
    private String  isshow;

    private String  fromapp;
    private String  role_name;
    private String  video;

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setObjtype(String objtype) {
        this.objtype = objtype;
    }

    public void setObjid(String objid) {
        this.objid = objid;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setSicon(String sicon) {
        this.sicon = sicon;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBrown_num(String brown_num) {
        this.brown_num = brown_num;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCollection_num(String collection_num) {
        this.collection_num = collection_num;
    }

    public void setStory_id(String story_id) {
        this.story_id = story_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsshow(String isshow) {
        this.isshow = isshow;
    }

    public void setFromapp(String fromapp) {
        this.fromapp = fromapp;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getShare_num() {
        return share_num;
    }

    public String getIcon() {
        return icon;
    }

    public String getObjtype() {
        return objtype;
    }

    public String getObjid() {
        return objid;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getUserid() {
        return userid;
    }

    public String getSicon() {
        return sicon;
    }

    public String getType() {
        return type;
    }

    public String getBrown_num() {
        return brown_num;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getId() {
        return id;
    }

    public String getCollection_num() {
        return collection_num;
    }

    public String getStory_id() {
        return story_id;
    }

    public String getTitle() {
        return title;
    }

    public String getIsshow() {
        return isshow;
    }

    public String getFromapp() {
        return fromapp;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getVideo() {
        return video;
    }

    @Override
    public String toString() {
        // Null fields print as 'null' inside the quotes, so a new instance yields
        // share_num='null', and likewise for all eighteen fields.
        return "WorkEntity{" +
                "share_num='" + share_num + '\'' +
                ", icon='" + icon + '\'' +
                ", objtype='" + objtype + '\'' +
                ", objid='" + objid + '\'' +
                ", role_id='" + role_id + '\'' +
                ", userid='" + userid + '\'' +
                ", sicon='" + sicon + '\'' +
                ", type='" + type + '\'' +
                ", brown_num='" + brown_num + '\'' +
                ", createtime='" + createtime + '\'' +
                ", id='" + id + '\'' +
                ", collection_num='" + collection_num + '\'' +
                ", story_id='" + story_id + '\'' +
                ", title='" + title + '\'' +
                ", isshow='" + isshow + '\'' +
                ", fromapp='" + fromapp + '\'' +
                ", role_name='" + role_name + '\'' +
                ", video='" + video + '\'' +
                '}';
    }
}

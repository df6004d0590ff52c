/*
 * Holds one record as forty-eight private String fields, each with a getter and setter that pass
 * the reference through unchanged. It relies on the implicit public no-argument constructor, so a
 * new instance has every field null. Values that look like counts, flags, times or sort keys are
 * all kept as text, so no parsing, range check or default happens here. toString covers
 * thirty-eight fields, icon through zan_num, and leaves out the ten declared after zan_num.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class VideoEntity implements Serializable{
    /**
     * icon, sicon and the later backicon, videoicon, themeicon and usericon are six independent
     * fields. Each setter writes only its own field, so filling one never supplies a value for
     * another.
     */
    private String icon;
    private String categoryccode;
    private String id;
    private String sicon;
    /**
     * The name cretetime differs from createtime in UserEntity and WorkEntity, so copying between
     * those classes by matching field names would skip this value.
     */
    private String cretetime;

    private String video;
    /**
     * isdel, like isshow, iscollection and istop, is a String rather than a boolean. Any text or
     * null can be stored, and what each value means is left to the callers.
     */
    private String isdel;

    /**
     * brown_num, share_num, collection_num and zan_num are text. Because "9".compareTo("10") is
     * positive, sorting them as strings puts 9 after 10. Arithmetic needs Integer.parseInt, which
     * throws NumberFormatException on null or on non-digit text.
     */
    private String brown_num;
    private String categorypcode;
    private String isshow;
    private String categorynames;

    /**
     * nandu is a String like the rest, so its values are neither restricted nor compared
     * numerically here.
     */
    private String backicon;
    private String descript;
    private String share_num;
    private String nandu;
    private String collection_num;

    private String title;
    private String author;
    private String chinesechar;
    /**
     * voice and dadavoice are separate fields, and dadavoice is separate again from DADATIME.
     * Setting any one of them leaves the others unchanged.
     */
    private String voice;
    private String videoicon;
    private String dadavoice;
    private String content;
    private String themeicon;

    /**
     * subtitle, iscollection and fromapp get no default, so their getters return null until a
     * setter has run.
     */
    private String subtitle;
    private String iscollection;
    private String fromapp;

    /**
     * storyid has no underscore, unlike story_id elsewhere in this package, so values have to be
     * copied across by explicit calls.
     */
    private String storyid;

    private String userschool;
    private String usericon;
    /**
     * role_name and role_id are set separately, and nothing keeps a name matched to its id.
     */
    private String role_name;
    private String role_id;
    private String usernickname;
    private String type;
    /**
     * userid and objid are identifiers held as plain text. Nothing links objtype to objid or
     * checks that either one is set.
     */
    private String userid;
    private String objtype;
    private String objid;
    private String zan_num;
    private String istop;
    private String dub_id;
    /**
     * sort is text, so ordering records by it as strings puts "10" before "2". Parse it to a
     * number before comparing.
     */
    private String sort;
    /**
     * stime and etime are independent strings. Nothing checks their format or that stime comes
     * before etime.
     */
    private String stime;
    private String etime;
    private String name;
    /**
     * DADATIME, DUBTYPE and INSTITUTION keep upper-case names in both field and accessors. Under
     * java.beans naming, a name whose first two letters are capitals stays as is, so bean tools
     * see these properties as DADATIME, DUBTYPE and INSTITUTION.
     */
    private String DADATIME;
    private String DUBTYPE;
    private String ucode;
    private String INSTITUTION;

    /**
     * The setters need no particular order and may be called repeatedly. Each call replaces the
     * earlier reference, including with null.
     */
    public void setINSTITUTION(String INSTITUTION) {
        this.INSTITUTION = INSTITUTION;
    }

    public String getINSTITUTION() {
        return INSTITUTION;
    }

    public void setUcode(String ucode) {
        this.ucode = ucode;
    }

    public String getUcode() {
        return ucode;
    }

    public void setDUBTYPE(String DUBTYPE) {
        this.DUBTYPE = DUBTYPE;
    }

    public String getDUBTYPE() {
        return DUBTYPE;
    }

    public void setDADATIME(String DADATIME) {
        this.DADATIME = DADATIME;
    }

    public String getDADATIME() {
        return DADATIME;
    }

    public void setIstop(String istop) {
        this.istop = istop;
    }

    public String getIstop() {
        return istop;
    }

    public void setDub_id(String dub_id) {
        this.dub_id = dub_id;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDub_id() {
        return dub_id;
    }

    public String getSort() {
        return sort;
    }

    public String getStime() {
        return stime;
    }

    public String getEtime() {
        return etime;
    }

    public String getName() {
        return name;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setObjtype(String objtype) {
        this.objtype = objtype;
    }

    public void setObjid(String objid) {
        this.objid = objid;
    }

    public void setZan_num(String zan_num) {
        this.zan_num = zan_num;
    }

    public String getUserid() {
        return userid;
    }

    public String getObjtype() {
        return objtype;
    }

    public String getObjid() {
        return objid;
    }

    public String getZan_num() {
        return zan_num;
    }

    public void setUserschool(String userschool) {
        this.userschool = userschool;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserschool() {
        return userschool;
    }

    public String getUsericon() {
        return usericon;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getUsernickname() {
        return usernickname;
    }

    public String getType() {
        return type;
    }

    public void setStoryid(String storyid) {
        this.storyid = storyid;
    }

    public String getStoryid() {
        return storyid;
    }

    public void setIscollection(String iscollection) {
        this.iscollection = iscollection;
    }

    public void setFromapp(String fromapp) {
        this.fromapp = fromapp;
    }

    public String getIscollection() {
        return iscollection;
    }

    public String getFromapp() {
        return fromapp;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setChinesechar(String chinesechar) {
        this.chinesechar = chinesechar;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public void setVideoicon(String videoicon) {
        this.videoicon = videoicon;
    }

    public void setDadavoice(String dadavoice) {
        this.dadavoice = dadavoice;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setThemeicon(String themeicon) {
        this.themeicon = themeicon;
    }

    public String getAuthor() {
        return author;
    }

    public String getChinesechar() {
        return chinesechar;
    }

    public String getVoice() {
        return voice;
    }

    public String getVideoicon() {
        return videoicon;
    }

    public String getDadavoice() {
        return dadavoice;
    }

    public String getContent() {
        return content;
    }

    public String getThemeicon() {
        return themeicon;
    }

    public void setBackicon(String backicon) {
        this.backicon = backicon;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }

    public void setNandu(String nandu) {
        this.nandu = nandu;
    }

    public void setCollection_num(String collection_num) {
        this.collection_num = collection_num;
    }

    public String getBackicon() {
        return backicon;
    }

    public String getDescript() {
        return descript;
    }

    public String getShare_num() {
        return share_num;
    }

    public String getNandu() {
        return nandu;
    }

    public String getCollection_num() {
        return collection_num;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCategoryccode(String categoryccode) {
        this.categoryccode = categoryccode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSicon(String sicon) {
        this.sicon = sicon;
    }

    public void setCretetime(String cretetime) {
        this.cretetime = cretetime;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public void setBrown_num(String brown_num) {
        this.brown_num = brown_num;
    }

    public void setCategorypcode(String categorypcode) {
        this.categorypcode = categorypcode;
    }

    public void setIsshow(String isshow) {
        this.isshow = isshow;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategorynames(String categorynames) {
        this.categorynames = categorynames;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategoryccode() {
        return categoryccode;
    }

    public String getId() {
        return id;
    }

    public String getSicon() {
        return sicon;
    }

    public String getCretetime() {
        return cretetime;
    }

    public String getVideo() {
        return video;
    }

    public String getIsdel() {
        return isdel;
    }

    public String getBrown_num() {
        return brown_num;
    }

    public String getCategorypcode() {
        return categorypcode;
    }

    public String getIsshow() {
        return isshow;
    }

    public String getTitle() {
        return title;
    }

    public String getCategorynames() {
        return categorynames;
    }

    @Override
    public String toString() {
        // Stops at zan_num, so istop, dub_id, sort, stime, etime, name, DADATIME, DUBTYPE, ucode
        // and INSTITUTION never show. An instance whose only set field is istop prints every
        // listed field as 'null'.
        return "VideoEntity{" +
                "icon='" + icon + '\'' +
                ", categoryccode='" + categoryccode + '\'' +
                ", id='" + id + '\'' +
                ", sicon='" + sicon + '\'' +
                ", cretetime='" + cretetime + '\'' +
                ", video='" + video + '\'' +
                ", isdel='" + isdel + '\'' +
                ", brown_num='" + brown_num + '\'' +
                ", categorypcode='" + categorypcode + '\'' +
                ", isshow='" + isshow + '\'' +
                ", categorynames='" + categorynames + '\'' +
                ", backicon='" + backicon + '\'' +
                ", descript='" + descript + '\'' +
                ", share_num='" + share_num + '\'' +
                ", nandu='" + nandu + '\'' +
                ", collection_num='" + collection_num + '\'' +
                ", title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", chinesechar='" + chinesechar + '\'' +
                ", voice='" + voice + '\'' +
                ", videoicon='" + videoicon + '\'' +
                ", dadavoice='" + dadavoice + '\'' +
                ", content='" + content + '\'' +
                ", themeicon='" + themeicon + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", iscollection='" + iscollection + '\'' +
                ", fromapp='" + fromapp + '\'' +
                ", storyid='" + storyid + '\'' +
                ", userschool='" + userschool + '\'' +
                ", usericon='" + usericon + '\'' +
                ", role_name='" + role_name + '\'' +
                ", role_id='" + role_id + '\'' +
                ", usernickname='" + usernickname + '\'' +
                ", type='" + type + '\'' +
                ", userid='" + userid + '\'' +
                ", objtype='" + objtype + '\'' +
                ", objid='" + objid + '\'' +
                ", zan_num='" + zan_num + '\'' +
                '}';
    }
}

/*
 * Carries one story together with its related objects. It holds mostly String fields, one Element
 * and one Storydubpd, lists of Storydubpd, Element and Peoplepd, plus an Areapd and an Eventpd.
 * Each is stored and returned by direct assignment, with no copying, validation or derivation.
 * Several fields (isvoice, userIcon, ID, CREATETIME, ISDEL, userSchool) are declared after the
 * methods that use them; Java allows this because field position does not affect access from
 * methods. The class is Serializable without a serialVersionUID, so Java derives the id from the
 * class structure. Serializing an instance also requires every non-null referenced object to be
 * serializable.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;
import java.util.List;

/*
 * 故事Entity
 * */

public class StoryEntity implements Serializable {

    private String iscollection;

    /**
     * A single Element held independently of elementList. Setting one leaves the other unchanged,
     * and toString prints both.
     */
    private Element element;
    /**
     * Likewise independent of storydubpdList.
     */
    private Storydubpd storydubpd;
    /**
     * 发布者id
     */
    private String CREATEID;

    public void setIsvoice(String isvoice) {
        this.isvoice = isvoice;
    }

    public String getIsvoice() {
        return isvoice;
    }

    /**
     * Declared after its accessors. toString does not print it, so its value shows only through
     * getIsvoice.
     */
    private String isvoice;

    /**
     * Neither this field nor dubid appears in toString; read them through their getters when
     * debugging.
     */
    private String crazy_story_id;
    private String dubid;

    public void setCrazy_story_id(String crazy_story_id) {
        this.crazy_story_id = crazy_story_id;
    }

    public void setDubid(String dubid) {
        this.dubid = dubid;
    }

    public String getCrazy_story_id() {
        return crazy_story_id;
    }

    public String getDubid() {
        return dubid;
    }

    private Areapd areapd;
    private Eventpd eventpd;
    /**
     * Holds the caller's list itself, not a copy: setRolelist assigns the reference and
     * getRolelist returns it. Changes made through either reference are therefore seen by both,
     * and the same holds for storydubpdList and elementList.
     */
    private List<Peoplepd> rolelist;

    public void setAreapd(Areapd areapd){
        this.areapd = areapd;
    }

    public void setEventpd(Eventpd eventpd){
        this.eventpd = eventpd;
    }

    public void setRolelist(List<Peoplepd> rolelist){
        this.rolelist = rolelist;
    }

    public Areapd getAreapd(){
        return areapd;
    }

    public Eventpd getEventpd(){
        return eventpd;
    }

    public List<Peoplepd> getRolelist(){
        return rolelist;
    }


    /**
     * 是否置顶
     */
    private String istop;

    /**
     * 人物id
     */
    private String role_id;

    /**
     * 语音url
     */
    private String voice;

    /**
     * 故事类型
     */
    private String type;

    /**
     * 浏览数
     */
    private String brown_num;

    /**
     * 故事id
     */
    private String story_id;

    /**
     * 是否显示
     */
    private String isshow;

    /**
     * 标题
     */
    private String title;

    /**
     * 点赞数
     */
    private String zan_num;

    /**
     * 故事视频链接
     */
    private String video;

    /**
     * 分享数
     */
    private String share_num;

    /**
     * 封面图片
     */
    private String icon;

    /**
     * 描述
     */
    private String descript;

    /**
     * 分享图片
     */
    private String sicon;

    /**
     * 内容
     */
    private String content;

    /**
     * 是否关注
     */
    private String isfollow;

    /**
     * 来源app
     */
    private String fromapp;

    /**
     * 角色名称
     */
    private String role_name;
    /**收藏数**/
    private String collection_num;

    /**
     * 用户id
     */
    private String userId;
    /**对象id**/
    private String objid;
    /**对象类型**/
    private String objtype;

    /**
     * 配音句子
     */
    private List<Storydubpd> storydubpdList;

    /**
     * 语音数据
     */
    private List<Element> elementList;
    /**
     * Spelled with a lower-case n, unlike userNickname in StarBo, so the two property names differ
     * in case.
     */
    private String usernickname;

    public void setUsernickname(String usernickname){
        this.usernickname = usernickname;
    }

    public String getUsernickname(){
        return usernickname;
    }

    /**
     * Although declared at the top of the class, this field is read and written only through this
     * pair. Like isfollow it is a String, so any yes or no meaning is left to callers.
     */
    public void setIscollection(String iscollection){
        this.iscollection = iscollection;
    }

    public void setElement(Element element){
        this.element = element;
    }

    public void setStorydubpd(Storydubpd storydubpd){
        this.storydubpd = storydubpd;
    }

    /**
     * The upper-case accessors keep the JavaBeans property name CREATEID, since names starting
     * with two capitals are not decapitalized.
     */
    public void setCREATEID(String CREATEID){
        this.CREATEID = CREATEID;
    }

    public void setUserSchool(String userSchool){
        this.userSchool = userSchool;
    }

    public void setUserIcon(String userIcon){
        this.userIcon = userIcon;
    }

    public void setID(String ID){
        this.ID = ID;
    }

    public void setCREATETIME(String CREATETIME){
        this.CREATETIME = CREATETIME;
    }

    public void setISDEL(String ISDEL){
        this.ISDEL = ISDEL;
    }

    public String getIscollection(){
        return iscollection;
    }

    public Element getElement(){
        return element;
    }

    public Storydubpd getStorydubpd(){
        return storydubpd;
    }

    public String getCREATEID(){
        return CREATEID;
    }

    public String getUserSchool(){
        return userSchool;
    }

    public String getUserIcon(){
        return userIcon;
    }

    public String getID(){
        return ID;
    }

    public String getCREATETIME(){
        return CREATETIME;
    }

    public String getISDEL(){
        return ISDEL;
    }

    public void setIstop(String istop){
        this.istop = istop;
    }

    public void setRole_id(String role_id){
        this.role_id = role_id;
    }

    public void setVoice(String voice){
        this.voice = voice;
    }

    public void setType(String type){
        this.type = type;
    }

    public void setBrown_num(String brown_num){
        this.brown_num = brown_num;
    }

    public void setStory_id(String story_id){
        this.story_id = story_id;
    }

    public void setIsshow(String isshow){
        this.isshow = isshow;
    }

    public void setTitle(String title){
        this.title = title;
    }

    /**
     * zan_num, share_num, brown_num and collection_num are Strings, so arithmetic needs parsing.
     * Integer.parseInt rejects null or non-numeric text with NumberFormatException.
     */
    public void setZan_num(String zan_num){
        this.zan_num = zan_num;
    }

    public void setVideo(String video){
        this.video = video;
    }

    public void setShare_num(String share_num){
        this.share_num = share_num;
    }

    public void setIcon(String icon){
        this.icon = icon;
    }

    public void setDescript(String descript){
        this.descript = descript;
    }

    public void setSicon(String sicon){
        this.sicon = sicon;
    }

    public void setContent(String content){
        this.content = content;
    }

    public void setIsfollow(String isfollow){
        this.isfollow = isfollow;
    }

    public void setFromapp(String fromapp){
        this.fromapp = fromapp;
    }

    public void setRole_name(String role_name){
        this.role_name = role_name;
    }

    public String getIstop(){
        return istop;
    }

    public String getRole_id(){
        return role_id;
    }

    public String getVoice(){
        return voice;
    }

    public String getType(){
        return type;
    }

    public String getBrown_num(){
        return brown_num;
    }

    public String getStory_id(){
        return story_id;
    }

    public String getIsshow(){
        return isshow;
    }

    public String getTitle(){
        return title;
    }

    public String getZan_num(){
        return zan_num;
    }

    public String getVideo(){
        return video;
    }

    public String getShare_num(){
        return share_num;
    }

    public String getIcon(){
        return icon;
    }

    public String getDescript(){
        return descript;
    }

    public String getSicon(){
        return sicon;
    }

    public String getContent(){
        return content;
    }

    public String getIsfollow(){
        return isfollow;
    }

    public String getFromapp(){
        return fromapp;
    }

    public String getRole_name(){
        return role_name;
    }

    public void setCollection_num(String collection_num){
        this.collection_num = collection_num;
    }

    public String getCollection_num(){
        return collection_num;
    }

    public String getUserId(){
        return userId;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    /**
     * Stores the given reference as is. Passing null leaves getStorydubpdList returning null
     * rather than an empty list, so code that iterates it must check for null first.
     */
    public void setStorydubpdList(List<Storydubpd> storydubpdList){
        this.storydubpdList = storydubpdList;
    }

    public void setElementList(List<Element> elementList){
        this.elementList = elementList;
    }

    public List<Storydubpd> getStorydubpdList(){
        return storydubpdList;
    }

    public List<Element> getElementList(){
        return elementList;
    }

    public void setObjid(String objid){
        this.objid = objid;
    }

    /**
     * objtype is a String here while Shuffling stores its objtype as an int, so values moved
     * between the two need converting.
     */
    public void setObjtype(String objtype){
        this.objtype = objtype;
    }

    public String getObjid(){
        return objid;
    }

    public String getObjtype(){
        return objtype;
    }

    private String userIcon;

    /**
     * Separate from story_id and objid, and nothing keeps them in agreement.
     */
    private String ID;

    private String CREATETIME;

    /**
     * A String like isshow and istop; no value of it is interpreted in this class.
     */
    private String ISDEL;

    private String userSchool;


    /**
     * Prints thirty-seven of the forty fields, leaving out isvoice, crazy_story_id and dubid.
     * Nested objects and lists are rendered through their own toString, and a null reference
     * prints as the text null.
     */
    @Override
    public String toString() {
        // The order differs from declaration order: usernickname and the upper-case fields come
        // first, and areapd, eventpd and rolelist come last.
        return "StoryEntity{" +
                "usernickname='" + usernickname + '\'' +
                ", iscollection='" + iscollection + '\'' +
                ", element=" + element +
                ", storydubpd=" + storydubpd +
                ", CREATEID='" + CREATEID + '\'' +
                ", userSchool='" + userSchool + '\'' +
                ", userIcon='" + userIcon + '\'' +
                ", ID='" + ID + '\'' +
                ", CREATETIME='" + CREATETIME + '\'' +
                ", ISDEL='" + ISDEL + '\'' +
                ", objid='" + objid + '\'' +
                ", objtype='" + objtype + '\'' +
                ", userId='" + userId + '\'' +
                ", collection_num='" + collection_num + '\'' +
                ", storydubpdList=" + storydubpdList +
                ", elementList=" + elementList +
                ", istop='" + istop + '\'' +
                ", role_id='" + role_id + '\'' +
                ", voice='" + voice + '\'' +
                ", type='" + type + '\'' +
                ", brown_num='" + brown_num + '\'' +
                ", story_id='" + story_id + '\'' +
                ", isshow='" + isshow + '\'' +
                ", title='" + title + '\'' +
                ", zan_num='" + zan_num + '\'' +
                ", video='" + video + '\'' +
                ", share_num='" + share_num + '\'' +
                ", icon='" + icon + '\'' +
                ", descript='" + descript + '\'' +
                ", sicon='" + sicon + '\'' +
                ", content='" + content + '\'' +
                ", isfollow='" + isfollow + '\'' +
                ", fromapp='" + fromapp + '\'' +
                ", role_name='" + role_name + '\'' +
                ", areapd=" + areapd +
                ", eventpd=" + eventpd +
                ", rolelist=" + rolelist +
                '}';
    }
}

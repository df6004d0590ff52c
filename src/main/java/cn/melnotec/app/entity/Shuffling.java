/*
 * Holds one display item with image, video, link, ordering and scheduling fields as a mutable
 * bean. Each setter stores its argument unchanged and each getter returns it, so nothing is
 * validated, defaulted or derived. Times, sort order and the isdel and isshow flags are Strings,
 * so any comparison or filtering must parse them elsewhere. objtype and opttype are ints that
 * default to 0. No serialVersionUID is declared, so Java derives one from the class structure, and
 * changing the fields breaks reading copies serialized earlier.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

/*
 * 首页轮播Entity
 * */

public class Shuffling implements Serializable {
	
	/**图片网址**/
	private String icon;
	/**排序**/
	private String sort;
	/**描述**/
	private String content;
	/**轮播ID**/
	private String id;
	/**分享icon**/
	private String sicon;
	/**播放结束时间**/
	private String endtime;
	/**播放开始时间**/
	private String starttime;
	/**创建时间**/
	private String createtime;
	/**是否删除**/
	private String isdel;
	/**网址**/
	private String url;
	/**对象类型**/
	private int objtype;
	/**是否显示**/
	private String isshow;

	/**
	 * The accessors keep the upper-case name, so JavaBeans introspection reports the property as
	 * TITLE. A name whose first two letters are capitals is not decapitalized; the same holds for
	 * DESCRIPT.
	 */
	private String TITLE;

	private String DESCRIPT;

	/**视频地址**/
	private String video;
	/**视频图标**/
	private String videoicon;

	/**图片描述**/
	private String content_desc;

	/**操作类型**/
	private int opttype;
	/**操作对象id**/
	private String objid;

	public void setTITLE(String TITLE) {
		this.TITLE = TITLE;
	}

	public void setDESCRIPT(String DESCRIPT) {
		this.DESCRIPT = DESCRIPT;
	}

	public String getTITLE() {
		return TITLE;
	}

	public String getDESCRIPT() {
		return DESCRIPT;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public void setVideoicon(String videoicon) {
		this.videoicon = videoicon;
	}

	public String getVideo() {
		return video;
	}

	public String getVideoicon() {
		return videoicon;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public String getObjid() {
		return objid;
	}

	public void setOpttype(int opttype) {
		this.opttype = opttype;
	}

	public int getOpttype() {
		return opttype;
	}

	public void setContent_desc(String content_desc) {
		this.content_desc = content_desc;
	}

	public String getContent_desc() {
		return content_desc;
	}

	public void setIcon(String icon){
		this.icon = icon;
	}

	public void setSort(String sort){
		this.sort = sort;
	}

	public void setContent(String content){
		this.content = content;
	}

	public void setId(String id){
		this.id = id;
	}

	public void setSicon(String sicon){
		this.sicon = sicon;
	}

	public void setEndtime(String endtime){
		this.endtime = endtime;
	}

	public void setStarttime(String starttime){
		this.starttime = starttime;
	}

	public void setCreatetime(String createtime){
		this.createtime = createtime;
	}

	public void setIsdel(String isdel){
		this.isdel = isdel;
	}

	public void setUrl(String url){
		this.url = url;
	}

	public void setObjtype(int objtype){
		this.objtype = objtype;
	}

	public void setIsshow(String isshow){
		this.isshow = isshow;
	}

	public String getIcon(){
		return icon;
	}

	public String getSort(){
		return sort;
	}

	public String getContent(){
		return content;
	}

	public String getId(){
		return id;
	}

	public String getSicon(){
		return sicon;
	}

	public String getEndtime(){
		return endtime;
	}

	public String getStarttime(){
		return starttime;
	}

	public String getCreatetime(){
		return createtime;
	}

	public String getIsdel(){
		return isdel;
	}

	public String getUrl(){
		return url;
	}

	public int getObjtype(){
		return objtype;
	}

	public String getIsshow(){
		return isshow;
	}

	/**
	 * Lists only the twelve fields declared first. TITLE, DESCRIPT, video, videoicon,
	 * content_desc, opttype and objid never appear, so read those through their getters when
	 * debugging.
	 */
	@Override
	public String toString() {
		// objtype is an int yet is printed inside quotes, so a fresh instance shows objtype='0'
		// beside string fields such as icon='null'.
		return "Shuffling{" +
				"icon='" + icon + '\'' +
				", sort='" + sort + '\'' +
				", content='" + content + '\'' +
				", id='" + id + '\'' +
				", sicon='" + sicon + '\'' +
				", endtime='" + endtime + '\'' +
				", starttime='" + starttime + '\'' +
				", createtime='" + createtime + '\'' +
				", isdel='" + isdel + '\'' +
				", url='" + url + '\'' +
				", objtype='" + objtype + '\'' +
				", isshow='" + isshow + '\'' +
				'}';
	}
}

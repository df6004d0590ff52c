/*
 * Carries the data of one message as a mutable bean: sixteen String fields, an int message type
 * and a boolean first-load flag. Each field is private and is read and written only through its
 * own getter and setter, with no validation, defaulting or shared state. toString renders every
 * field for logging. The class implements Serializable without declaring a serialVersionUID, so
 * Java derives that id from the class structure. Adding, removing or retyping a field therefore
 * makes copies serialized before the change unreadable.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * message entity
 * 
 */
public class Session implements Serializable {
	private String sendId;
	private String teacherid;
	private String guestId;//一对一
	private String sendUcode;
	private String sendIcon;
	private String sendNickname;
	private String childSex;
	private String childAge;
	private String content;
	/**
	 * Kept as a String, so nothing here parses or orders times; compare values only after
	 * converting them.
	 */
	private String sendTime;
	/**
	 * Stays 0 until setMsgType is called, and this class attaches no meaning to any particular
	 * value.
	 */
	private int msgType;
	/**
	 * The explicit false matches the Java default. The accessors are isFirstLoad and setFirstLoad,
	 * so JavaBeans introspection sees a property named firstLoad, not isFirstLoad.
	 */
	private boolean isFirstLoad = false;
	private String clubId;//俱乐部id
	private String clubImage;//俱乐部图标
	private String shareTitle;
	private String shareUrl;
	private String shareIconUrl;

    private String teamId;//班级id

	public String getGuestId() {
		return guestId;
	}

	public void setGuestId(String guestId) {
		this.guestId = guestId;
	}

	public String getTeacherid() {
		return teacherid;
	}

	public void setTeacherid(String teacherid) {
		this.teacherid = teacherid;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getShareIconUrl() {
		return shareIconUrl;
	}

	public void setShareIconUrl(String shareIconUrl) {
		this.shareIconUrl = shareIconUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getClubImage() {
		return clubImage;
	}

	public void setClubImage(String clubImage) {
		this.clubImage = clubImage;
	}

	public String getClubId() {
		return clubId;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	public boolean isFirstLoad() {
		return isFirstLoad;
	}

	public void setFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getSendUcode() {
		return sendUcode;
	}

	public void setSendUcode(String sendUcode) {
		this.sendUcode = sendUcode;
	}

	public String getSendIcon() {
		return sendIcon;
	}

	public void setSendIcon(String sendIcon) {
		this.sendIcon = sendIcon;
	}

	public String getSendNickname() {
		return sendNickname;
	}

	public void setSendNickname(String sendNickname) {
		this.sendNickname = sendNickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getChildSex() {
		return childSex;
	}

	public void setChildSex(String childSex) {
		this.childSex = childSex;
	}

	public String getChildAge() {
		return childAge;
	}

	public void setChildAge(String childAge) {
		this.childAge = childAge;
	}

	@Override
	public String toString() {
		// String concatenation turns a null field into the text null, so a fresh instance prints
		// sendId='null' and the like, with msgType=0 and isFirstLoad=false. Fields appear in
		// declaration order, ending with teamId.
		return "Session{" +
				"sendId='" + sendId + '\'' +
				", teacherid='" + teacherid + '\'' +
				", guestId='" + guestId + '\'' +
				", sendUcode='" + sendUcode + '\'' +
				", sendIcon='" + sendIcon + '\'' +
				", sendNickname='" + sendNickname + '\'' +
				", childSex='" + childSex + '\'' +
				", childAge='" + childAge + '\'' +
				", content='" + content + '\'' +
				", sendTime='" + sendTime + '\'' +
				", msgType=" + msgType +
				", isFirstLoad=" + isFirstLoad +
				", clubId='" + clubId + '\'' +
				", clubImage='" + clubImage + '\'' +
				", shareTitle='" + shareTitle + '\'' +
				", shareUrl='" + shareUrl + '\'' +
				", shareIconUrl='" + shareIconUrl + '\'' +
				", teamId='" + teamId + '\'' +
				'}';
	}
}

/*
 * Question model combining title, images, the list of IkAnswer options, author details, media
 * links and status flags. Counts such as zanNum, recordNum and shareNum are ints that default to
 * 0, while the matching flags isZan and isRecord are strings that default to null. Some fields are
 * declared after their accessors, which Java allows. Nothing here keeps any count and its flag in
 * step.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * <问题model>
 */
public class IkQuestion implements Serializable {

    private static final long serialVersionUID = 1L;

	private String id;

	private String title;

	private String icon;

	private String sicon;

	/**
	 * Holds the answer objects themselves; it is null until set, and the getter returns the same
	 * list, so changes through it change this question.
	 */
	private List<IkAnswer> answerList;

	private String startTime;

	/**
	 * An unset count reads as 0, while isZan reads as null.
	 */
	private int zanNum;

	private String isZan;

	private int recordNum;

	private String isRecord;

	private int shareNum;

	/**
	 * Legal before its field; categoryName is declared just below these accessors.
	 */
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	private String categoryName;
	
	private String userIcon;

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}
    
	private String userNickname;
	
	private String ucode;
	
	/**
	 * A flag kept as an int, unlike isshow and isdel, which are strings.
	 */
	private int isOperate;
	
	private String  isshow;
	
	private String  video;
	
	private String voice;

    /**
     * A string, so comparing or adding scores needs parsing by the caller.
     */
    private String score;
	
	private String  isdel;
    
	/**
	 * Times are kept as strings with no parsing or format check here.
	 */
	private String  downTime;
	
	
    public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

    public String getScore() { return score;  }

    public void setScore(String score) { this.score = score; }

	public String getDownTime() {
		return downTime;
	}

	public void setDownTime(String downTime) {
		this.downTime = downTime;
	}

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}

	public String getIsdel() {
		return isdel;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public int getIsOperate() {
		return isOperate;
	}

	public void setIsOperate(int isOperate) {
		this.isOperate = isOperate;
	}
	public String getUcode() {
		return ucode;
	}

	public void setUcode(String ucode) {
		this.ucode = ucode;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSicon() {
		return sicon;
	}

	public void setSicon(String sicon) {
		this.sicon = sicon;
	}

	public List<IkAnswer> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<IkAnswer> answerList) {
		this.answerList = answerList;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getZanNum() {
		return zanNum;
	}

	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}

	public String getIsZan() {
		return isZan;
	}

	public void setIsZan(String isZan) {
		this.isZan = isZan;
	}

	/**
	 * Returns the constant serialVersionUID, the same for every instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getIsRecord() {
		return isRecord;
	}

	public void setIsRecord(String isRecord) {
		this.isRecord = isRecord;
	}

	public int getRecordNum() {
		return recordNum;
	}

	public void setRecordNum(int recordNum) {
		this.recordNum = recordNum;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

    @Override
    public String toString() {
        // The fields are not printed in declaration order: isdel comes before voice and video.
        // answerList prints each IkAnswer through its own toString.
        return "IkQuestion{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", sicon='" + sicon + '\'' +
                ", answerList=" + answerList +
                ", startTime='" + startTime + '\'' +
                ", zanNum=" + zanNum +
                ", isZan='" + isZan + '\'' +
                ", recordNum=" + recordNum +
                ", isRecord='" + isRecord + '\'' +
                ", shareNum=" + shareNum +
                ", categoryName='" + categoryName + '\'' +
                ", userIcon='" + userIcon + '\'' +
                ", userNickname='" + userNickname + '\'' +
                ", ucode='" + ucode + '\'' +
                ", isOperate=" + isOperate +
                ", isshow='" + isshow + '\'' +
                ", isdel='" + isdel + '\'' +
                ", voice='" + voice + '\'' +
                ", video='" + video + '\'' +
                ", score='" + score + '\'' +
                ", downTime='" + downTime + '\'' +
                '}';
    }
}

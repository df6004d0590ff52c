/*
 * Plain data holder for one chat message: who sent it (id, icon and nickname), its content and its
 * send time, all kept as strings with a getter and setter each and no checks on the values.
 */
package cn.melnotec.app.homework.entity;

public class Session {
	private String sendId;
	private String sendIcon;
	private String sendNickname;
	private String content;
	private String sendTime;


	public String getSendId() {
		return sendId;
	}
	public void setSendId(String sendId) {
		this.sendId = sendId;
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
	@Override
	public String toString() {
		// Prints every field, with nulls shown as "null", for logging.
		return "Session [sendId=" + sendId + ", sendIcon=" + sendIcon + ", sendNickname=" + sendNickname + ", content="
				+ content + ", sendTime=" + sendTime + "]";
	}


	
}

/*
 * Serializable holder of the same seven string fields as Areapd, kept as its own class rather than
 * sharing a base type. No serialVersionUID is declared, so one is computed from the class shape.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class Eventpd implements Serializable {

	private String ICON;
	private String CREATEID;
	private String ID;
	private String CREATETIME;
	private String ISDEL;
	private String TYPE;
	private String TITLE;
	public void setICON(String ICON) {
		this.ICON = ICON;
	}
	public void setCREATEID(String CREATEID) {
		this.CREATEID = CREATEID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	public void setCREATETIME(String CREATETIME) {
		this.CREATETIME = CREATETIME;
	}
	public void setISDEL(String ISDEL) {
		this.ISDEL = ISDEL;
	}
	public void setTYPE(String TYPE) {
		this.TYPE = TYPE;
	}
	public void setTITLE(String TITLE) {
		this.TITLE = TITLE;
	}
	public String getICON() {
		return ICON;
	}
	public String getCREATEID() {
		return CREATEID;
	}
	public String getID() {
		return ID;
	}
	public String getCREATETIME() {
		return CREATETIME;
	}
	public String getISDEL() {
		return ISDEL;
	}
	public String getTYPE() {
		return TYPE;
	}
	public String getTITLE() {
		return TITLE;
	}


	@Override
	public String toString() {
		// Lists all seven fields in declaration order under the Eventpd name; unset values show as
		// 'null'.
		return "Eventpd{" +
				"ICON='" + ICON + '\'' +
				", CREATEID='" + CREATEID + '\'' +
				", ID='" + ID + '\'' +
				", CREATETIME='" + CREATETIME + '\'' +
				", ISDEL='" + ISDEL + '\'' +
				", TYPE='" + TYPE + '\'' +
				", TITLE='" + TITLE + '\'' +
				'}';
	}
}

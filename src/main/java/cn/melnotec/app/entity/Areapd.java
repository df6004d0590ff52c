/*
 * Serializable holder of seven string values, with a getter and setter for each and a readable
 * toString. No serialVersionUID is declared, so Java computes one from the class shape, and
 * changing fields changes it.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class Areapd implements Serializable {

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
		// Lists all seven fields in declaration order, each quoted; an unset field prints as
		// 'null'.
		return "Areapd{" +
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

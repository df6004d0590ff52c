/*
 * Mutable serializable data holder whose package-private fields are read and written through plain
 * getters and setters, with toString producing a one-line dump. Every field has an initializer, so
 * a fresh instance returns empty strings and zeros instead of null; only a setter called with null
 * can introduce one.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so any change to the field list or a field's type alters the
 * computed id and stops older serialized instances from being read back.
 */
public class hegemony_entity implements Serializable{

    String DESCRIPT = "";
    int REVIEW_NUM = 0;
    String DAYS = "";
    String ICON = "";
    int ID = 0;
    String VOICE = "";
    String SICON = "";
    /**
     * CREATETIME is an int here, while START_TIME and END_TIME are strings and dongtai_entity
     * keeps its CREATETIME as a String. Moving a creation time between these types therefore needs
     * an explicit conversion.
     */
    int CREATETIME = 0;
    String END_TIME = "";
    String START_TIME = "";
    String TITLE = "";
    String VIDEO = "";
    String VIDEOICON = "";
    String BACKICON = "";
    String RULE = "";
    String endtype = "";

    public void setEndtype(String endtype) {
        this.endtype = endtype;
    }

    public String getEndtype() {
        return endtype;
    }

    public String getVIDEOICON() {
        return VIDEOICON;
    }

    public void setVIDEOICON(String VIDEOICON) {
        this.VIDEOICON = VIDEOICON;
    }

    public String getRULE() {
        return RULE;
    }

    public void setRULE(String RULE) {
        this.RULE = RULE;
    }

    public String getBACKICON() {
        return BACKICON;
    }

    public void setBACKICON(String BACKICON) {
        this.BACKICON = BACKICON;
    }

    public String getVIDEO() {
        return VIDEO;
    }

    public void setVIDEO(String VIDEO) {
        this.VIDEO = VIDEO;
    }

    public String getDESCRIPT() {
        return DESCRIPT;
    }

    public void setDESCRIPT(String DESCRIPT) {
        this.DESCRIPT = DESCRIPT;
    }

    public int getREVIEW_NUM() {
        return REVIEW_NUM;
    }

    public void setREVIEW_NUM(int REVIEW_NUM) {
        this.REVIEW_NUM = REVIEW_NUM;
    }

    public String getDAYS() {
        return DAYS;
    }

    public void setDAYS(String DAYS) {
        this.DAYS = DAYS;
    }

    public String getICON() {
        return ICON;
    }

    public void setICON(String ICON) {
        this.ICON = ICON;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getVOICE() {
        return VOICE;
    }

    public void setVOICE(String VOICE) {
        this.VOICE = VOICE;
    }

    public String getSICON() {
        return SICON;
    }

    public void setSICON(String SICON) {
        this.SICON = SICON;
    }

    public int getCREATETIME() {
        return CREATETIME;
    }

    public void setCREATETIME(int CREATETIME) {
        this.CREATETIME = CREATETIME;
    }

    public String getEND_TIME() {
        return END_TIME;
    }

    public void setEND_TIME(String END_TIME) {
        this.END_TIME = END_TIME;
    }

    public String getSTART_TIME() {
        return START_TIME;
    }

    public void setSTART_TIME(String START_TIME) {
        this.START_TIME = START_TIME;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    /**
     * Fields are concatenated in a fixed hand-written order, so a field shows up only if it is
     * listed here. With all defaults the result starts hegemony_entity{DESCRIPT='', REVIEW_NUM=0,
     * and reads CREATETIME=0 with an unquoted int.
     */
    @Override
    public String toString() {
        return "hegemony_entity{" +
                "DESCRIPT='" + DESCRIPT + '\'' +
                ", REVIEW_NUM=" + REVIEW_NUM +
                ", DAYS=" + DAYS +
                ", ICON='" + ICON + '\'' +
                ", ID=" + ID +
                ", VOICE='" + VOICE + '\'' +
                ", SICON='" + SICON + '\'' +
                ", CREATETIME=" + CREATETIME +
                ", END_TIME='" + END_TIME + '\'' +
                ", START_TIME='" + START_TIME + '\'' +
                ", TITLE='" + TITLE + '\'' +
                ", VIDEO='" + VIDEO + '\'' +
                ", VIDEOICON='" + VIDEOICON + '\'' +
                ", BACKICON='" + BACKICON + '\'' +
                ", RULE='" + RULE + '\'' +
                '}';
    }
}

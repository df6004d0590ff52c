/*
 * Holds one record as eighteen private String fields, each reached through its own getter and
 * setter, which store or return the reference exactly as given with no parsing, trimming or
 * checks. The no-argument constructor leaves every field null until a setter runs. The class is
 * Serializable but declares no serialVersionUID, so Java derives one from its fields and
 * non-private members. Changing those makes streams written earlier fail to deserialize with
 * InvalidClassException.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class Storydubpd implements Serializable{
    /**
     * Every value, including those whose names end in _NUM, is kept as text. Since
     * "9".compareTo("10") is positive, text order differs from numeric order, and callers must
     * parse before sorting or doing arithmetic.
     */
    private String ZAN_NUM;
    private String ISTOP;
    private String OBJID;
    private String VOICE;
    private String CREATETIME;
    private String OBJTYPE;
    private String FROMAPP;
    private String ID;
    private String SHARE_NUM;
    private String BROWN_NUM;
    private String ISSHOW;
    private String USERID;
    private String COLLECTION_NUM;
    private String ISDEL;
    private String CREATEID;
    private String ICON;
    private String TYPE;
    private String TITLE;
    /**
     * Leaves all eighteen fields null, and nothing here checks that any field was ever set before
     * a getter is called.
     */
    public Storydubpd() {
    }

    public String getICON() {
        return ICON;
    }

    public String getCREATEID() {
        return CREATEID;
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

    /**
     * Each setter parameter has the same name as its field, so the this. prefix is what makes the
     * assignment reach the field. Without it the parameter would be assigned to itself and the
     * field would stay unchanged.
     */
    public void setICON(String ICON) {
        this.ICON = ICON;
    }

    public void setCREATEID(String CREATEID) {
        this.CREATEID = CREATEID;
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

    public void setZAN_NUM(String ZAN_NUM) {
        this.ZAN_NUM = ZAN_NUM;
    }

    public void setISTOP(String ISTOP) {
        this.ISTOP = ISTOP;
    }

    public void setOBJID(String OBJID) {
        this.OBJID = OBJID;
    }

    public void setVOICE(String VOICE) {
        this.VOICE = VOICE;
    }

    public void setCREATETIME(String CREATETIME) {
        this.CREATETIME = CREATETIME;
    }

    public void setOBJTYPE(String OBJTYPE) {
        this.OBJTYPE = OBJTYPE;
    }

    public void setFROMAPP(String FROMAPP) {
        this.FROMAPP = FROMAPP;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setSHARE_NUM(String SHARE_NUM) {
        this.SHARE_NUM = SHARE_NUM;
    }

    public void setBROWN_NUM(String BROWN_NUM) {
        this.BROWN_NUM = BROWN_NUM;
    }

    public void setISSHOW(String ISSHOW) {
        this.ISSHOW = ISSHOW;
    }

    public void setUSERID(String USERID) {
        this.USERID = USERID;
    }

    public void setCOLLECTION_NUM(String COLLECTION_NUM) {
        this.COLLECTION_NUM = COLLECTION_NUM;
    }

    public String getZAN_NUM() {
        return ZAN_NUM;
    }

    public String getISTOP() {
        return ISTOP;
    }

    public String getOBJID() {
        return OBJID;
    }

    public String getVOICE() {
        return VOICE;
    }

    public String getCREATETIME() {
        return CREATETIME;
    }

    public String getOBJTYPE() {
        return OBJTYPE;
    }

    public String getFROMAPP() {
        return FROMAPP;
    }

    public String getID() {
        return ID;
    }

    public String getSHARE_NUM() {
        return SHARE_NUM;
    }

    public String getBROWN_NUM() {
        return BROWN_NUM;
    }

    public String getISSHOW() {
        return ISSHOW;
    }

    public String getUSERID() {
        return USERID;
    }

    public String getCOLLECTION_NUM() {
        return COLLECTION_NUM;
    }

    @Override
    public String toString() {
        // Lists thirteen of the eighteen fields, and ISDEL, CREATEID, ICON, TYPE and TITLE never
        // appear. A null field prints as the word null inside the quotes, so a fresh instance
        // shows ZAN_NUM='null'.
        return "Storydubpd{" +
                "ZAN_NUM='" + ZAN_NUM + '\'' +
                ", ISTOP='" + ISTOP + '\'' +
                ", OBJID='" + OBJID + '\'' +
                ", VOICE='" + VOICE + '\'' +
                ", CREATETIME='" + CREATETIME + '\'' +
                ", OBJTYPE='" + OBJTYPE + '\'' +
                ", FROMAPP='" + FROMAPP + '\'' +
                ", ID='" + ID + '\'' +
                ", SHARE_NUM='" + SHARE_NUM + '\'' +
                ", BROWN_NUM='" + BROWN_NUM + '\'' +
                ", ISSHOW='" + ISSHOW + '\'' +
                ", USERID='" + USERID + '\'' +
                ", COLLECTION_NUM='" + COLLECTION_NUM + '\'' +
                '}';
    }
}

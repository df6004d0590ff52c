/*
 * Carries one audio item's URL, two time strings, three int values and two Boolean flags, all set
 * together by the constructor and changeable later through setters. It declares no toString, so
 * printing one shows only the class name and hash code from Object.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * The only constructor takes all eight values, so there is no no-argument constructor. The fields
 * are package-private, so other classes in cn.melnotec.app.entity can change them without going
 * through the setters.
 */
public class VoiceEvent implements Serializable{
    String voiceUrl;
    String strTime;

    String endTime;
    int allTime;
    int bf_state;
    int progressbar;
    /**
     * isfinish and issuccess are Boolean objects and may be null. Using a null one where a boolean
     * is needed, as in if (event.getIsfinish()), throws NullPointerException on unboxing.
     */
    Boolean isfinish;

    Boolean issuccess;

    public int getAllTime() {
        return allTime;
    }

    public void setAllTime(int allTime) {
        this.allTime = allTime;
    }

    public int getBf_state() {
        return bf_state;
    }

    public void setBf_state(int bf_state) {
        this.bf_state = bf_state;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public Boolean getIssuccess() {
        return issuccess;
    }

    public void setIssuccess(Boolean issuccess) {
        this.issuccess = issuccess;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getProgressbar() {
        return progressbar;
    }

    public void setProgressbar(int progressbar) {
        this.progressbar = progressbar;
    }

    public Boolean getIsfinish() {
        return isfinish;
    }

    public void setIsfinish(Boolean isfinish) {
        this.isfinish = isfinish;
    }

    /**
     * Arguments are positional, and allTime, bf_state and progressbar are all int. Swapping two of
     * them still compiles and silently stores the values in the wrong fields.
     */
    public VoiceEvent(String voiceUrl, String strTime, String endTime, int allTime, int bf_state, int progressbar, Boolean isfinish, Boolean issuccess) {
        this.voiceUrl = voiceUrl;
        this.strTime = strTime;
        this.endTime = endTime;
        this.allTime = allTime;
        this.bf_state = bf_state;
        this.progressbar = progressbar;
        this.isfinish = isfinish;
        this.issuccess = issuccess;
    }
}

/*
 * Plain serializable holder for one guide entry. Until the parsed data or a caller fills the
 * fields, numbers stay 0 and text stays null. Being Serializable, an entry can travel whole in an
 * Intent or Bundle extra.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * A reading guide (导读) of a scenario, one entry of story/storyDetailRead's storyReadlist: picture,
 * text and voice, shown by MainXgczAdapter, ChangJingDaoDuListAdapter and Introduction_detail.
 */
public class Introduction_entity implements Serializable {

    /**
     * id and story_id are ints, so they compare with ==, unlike the String ids of Question.
     */
    private int id;
    private int story_id;
    private String title;
    private String descript;
    private String icon;
    private String voice;
    private String codename;
    /**
     * readtime is kept as the text received; brown_num is an int and stays 0 until set.
     */
    private String readtime;
    private int brown_num;
    private int sort;
    private int createid;
    private String createtime;
    private int isdel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStory_id() {
        return story_id;
    }

    public void setStory_id(int story_id) {
        this.story_id = story_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getCodename() {
        return codename;
    }

    public void setCodename(String codename) {
        this.codename = codename;
    }

    public String getReadtime() {
        return readtime;
    }

    public void setReadtime(String readtime) {
        this.readtime = readtime;
    }

    public int getBrown_num() {
        return brown_num;
    }

    public void setBrown_num(int brown_num) {
        this.brown_num = brown_num;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setCreateid(int createid) {
        this.createid = createid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setIsdel(int isdel) {
        this.isdel = isdel;
    }
}

package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * A grade (年级) or subject (科目) row of common2/findSubjectList: a subject's pid is its grade's id.
 */
public class kemu_entity implements Serializable {

    private String id;
    private String name;
    private String pid;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setType(String type) {
        this.type = type;
    }
}

package cn.melnotec.app.homework.entity;

import java.io.Serializable;

/**
 * A grade, class or subject of the pickers (common2/findGradeList, findSubjectList): code is the
 * row id sent on, name the text shown. entity.Grade, the newer screens' grade, extends it.
 */
public class Grade implements Serializable {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

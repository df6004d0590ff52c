/*
 * Serializable pair of a path string and a Boolean flag. The no-arg constructor leaves "" and
 * false; the two-arg one stores its arguments as given, and unboxing a null flag throws
 * NullPointerException.
 */
package cn.melnotec.app.entity;

import java.io.Serializable;

public class picture_entity implements Serializable{
    public picture_entity() {
    }
    String path = "";
    Boolean is_check = false;

    public picture_entity(String path, Boolean is_check) {
        this.path = path;
        this.is_check = is_check;
    }

    public Boolean getIs_check() {
        return is_check;
    }

    public void setIs_check(Boolean is_check) {
        this.is_check = is_check;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

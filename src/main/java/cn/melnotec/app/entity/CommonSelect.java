package cn.melnotec.app.entity;

import java.io.Serializable;

/**
 * One choice of a selection list: key is the code sent on, value the name shown.
 */
public class CommonSelect implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

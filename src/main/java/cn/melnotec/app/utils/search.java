package cn.melnotec.app.utils;

import java.io.Serializable;

/**
 * A stored search word (table search_key, dao.SearchKeyDao); type tells which search screen it
 * belongs to ("0" the general search).
 */
public class search implements Serializable {

    private String key;
    private String type;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

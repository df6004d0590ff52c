/*
 * Holds one advert as mutable strings; each setter stores its argument as given, null included,
 * and nothing here checks that url is a well-formed address before it is opened.
 */
package cn.melnotec.app.homework.entity;

import java.io.Serializable;

/** A recommended advert of the older question home (common2/findPubadvertList), opened in HelpActivity. */
public class Recommend implements Serializable {

    private String id;
    private String name;
    private String icon;
    private String describe;
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returned as stored; loading the picture is left to the caller.
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

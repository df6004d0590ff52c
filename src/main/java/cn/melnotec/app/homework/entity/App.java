package cn.melnotec.app.homework.entity;

import java.io.Serializable;

/** A recommended app of the older settings screen: tapping it opens its download address. */
public class App implements Serializable {

    private String androidUrl;

    public String getAndroidUrl() {
        return androidUrl;
    }
}

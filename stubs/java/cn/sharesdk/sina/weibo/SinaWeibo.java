// Stands in for ShareSDK's Sina Weibo platform, cn.sharesdk.sina.weibo.SinaWeibo (ShareSDK is not on Maven Central).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}

// Stands in for ShareSDK's QQ Zone (QZone) platform, cn.sharesdk.tencent.qzone.QZone (ShareSDK is not on Maven Central).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}

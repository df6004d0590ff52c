// Stands in for Baidu Mobile Stat's com.baidu.mobstat.StatService (the served mtj-sdk jar fails with VerifyError on
// the JVM): page statistics are not collected, so both calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}

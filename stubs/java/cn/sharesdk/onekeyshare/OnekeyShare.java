// Stands in for ShareSDK's one-key share panel, cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK is not on Maven
// Central). show() shares at once to the platform set with setPlatform (there is no edit page, silent or not);
// with none set it shows a plain list of the five platforms plus the customer entries. A share builds the
// platform's ShareParams from the fields set here, lets the customize callback rewrite them, and completes
// locally through Platform.share (the callback hears onComplete on the main thread).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博"};

    private final HashMap<String, Object> params = new HashMap<>();
    private String platform;
    private boolean silent;
    private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;
    private final List<String> logoLabels = new ArrayList<>();
    private final List<View.OnClickListener> logoListeners = new ArrayList<>();

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    /** Kept for the record: this stand-in has no edit page, so a set platform is always shared to at once. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Kept for the record: the stand-in's panel has one look. */
    public void setTheme(OnekeyShareTheme theme) {
        this.theme = theme;
    }

    /** Adds an entry to the panel that runs listener when chosen (the logo is not drawn in the plain list). */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        logoLabels.add(label);
        logoListeners.add(listener);
    }

    public void show(Context context) {
        if (platform != null) {
            share(platform);
            return;
        }
        List<String> items = new ArrayList<>(Arrays.asList(LABELS));
        items.addAll(logoLabels);
        new AlertDialog.Builder(context).setItems(items.toArray(new String[0]), (dialog, which) -> {
            if (which < PLATFORMS.length) share(PLATFORMS[which]);
            else logoListeners.get(which - PLATFORMS.length).onClick(((AlertDialog) dialog).getListView());
        }).show();
    }

    private void share(String name) {
        Platform p = ShareSDK.getPlatform(name);
        Platform.ShareParams sp = new Platform.ShareParams(new HashMap<>(params));
        if (customizeCallback != null) customizeCallback.onShare(p, sp);
        p.setPlatformActionListener(callback);
        p.share(sp);
    }
}

/*
 * Opens the OnekeyShare panel with a title, text, link and optional image. Each method fills the
 * same base fields first. It then registers a callback that rewrites the parameters for individual
 * platforms just before sending. The variants differ in that rewrite, in whether a result callback
 * is attached, and in whether a custom "更多" entry is added to the panel.
 */
package cn.melnotec.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.constant.enums.ShareFlagEnum;
import cn.melnotec.app.homework.R;

public class ShareUtils {
    /**
     * Plain link share. A non-null platform is passed to setPlatform, and isSilent is passed to
     * setSilent.
     */
    public static void showShare(boolean isSilent, String platform, final Context context, Handler handler,
                                 final String title, final String text,String image,final String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitleUrl(url);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.site.example");
        oks.setTitle(title);
        oks.setText(text);

        if (!StringUtils.isEmpty(image)) {
            if (image.contains("http://") || image.contains("https://")) {
                oks.setImageUrl(image);
            } else {
                oks.setImagePath(image);
            }
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Weibo gets the caller's text with one trailing space appended.
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(text+" ");
                }
                // The WeChat chat and Moments targets are forced to the webpage share type, so the
                // url set below is what gets shared.
                if (Wechat.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }
                // 改写微信朋友圈的分享参数
                if (WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }
            }
        });
        oks.setUrl(url);
        StatusRecordBiz bl = new StatusRecordBiz(context);

        oks.setSilent(isSilent);
        if (platform != null) {
            oks.setPlatform(platform);
        }

        // Share results go to OneKeyShareCallback, which wraps the caller's handler.
        oks.setCallback(new OneKeyShareCallback(handler));

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        String text2=text+url;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "分享");
                share.putExtra(Intent.EXTRA_TEXT, text2);
                // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when context is not an
                // Activity.
                Intent intent3 = Intent.createChooser(share,"请选择以下方式分享给好友");
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent3);
            }
        };
        // 启动分享
        oks.show(context);
    }

    /**
     * Image-only share. For the platforms handled in the callback, the text, title and title link
     * are cleared, so only the picture is sent.
     */
    public static void showShareImage(boolean isSilent, String platform, final Context context, Handler handler,
                                      final String title, final String text,String image,final String url) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitleUrl(url);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.site.example");
        oks.setTitle(title);
        oks.setText(text);

        if (!StringUtils.isEmpty(image)) {
            if (image.contains("http://") || image.contains("https://")) {
                oks.setImageUrl(image);
            } else {
                oks.setImagePath(image);
            }
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // The raw image string goes to setImagePath here even when it is an http URL that
                // was set with setImageUrl above.
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setImagePath(image);
                }
                // WeChat and Moments also switch to the image share type. Weibo, QQ and QZone keep
                // their default type but send only the image path.
                if (Wechat.NAME.equals(platform.getName())) {
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setShareType(Platform.SHARE_IMAGE);
                    paramsToShare.setImagePath(image);
                }
                // 改写微信朋友圈的分享参数
                if (WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setShareType(Platform.SHARE_IMAGE);
                    paramsToShare.setImagePath(image);
                }

                //QQ好友分享图片
                if (QQ.NAME.equals(platform.getName())) {
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setImagePath(image);
                }

                //QQ空间分享图片
                if (QZone.NAME.equals(platform.getName())) {
                    paramsToShare.setText(null);
                    paramsToShare.setTitle(null);
                    paramsToShare.setTitleUrl(null);
                    paramsToShare.setImagePath(image);
                }
            }
        });
        oks.setUrl(url);
        StatusRecordBiz bl = new StatusRecordBiz(context);

        oks.setSilent(isSilent);
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setCallback(new OneKeyShareCallback(handler));

        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // The "more_share" drawable and the "更多" label become an extra panel entry, registered at
        // setCustomerLogo. Tapping it opens the system text chooser instead of an SDK platform.
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.more_share);

        String label = "更多";
        String text2=text+url;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "分享");
                share.putExtra(Intent.EXTRA_TEXT, text2);
                Intent intent3 = Intent.createChooser(share,"请选择以下方式分享给好友");
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent3);
            }
        };
        oks.setCustomerLogo(enableLogo, label, listener);

        // 启动分享
        oks.show(context);
    }

    /**
     * Share whose platform rewrite depends on shareFlag. shareFlag is dereferenced inside the
     * callback, so it must be non-null when a platform is chosen.
     */
    public static void showShare(boolean isSilent, String platform, final Context context, Handler handler,
                                 final String title, final String text,String image,final String url,final ShareFlagEnum shareFlag) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitleUrl(url);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.site.example");
        oks.setTitle(title);
        oks.setText(text);

        if (!StringUtils.isEmpty(image)) {
            if (image.contains("http://") || image.contains("https://")) {
                oks.setImageUrl(image);
            } else {
                oks.setImagePath(image);
            }
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                String tempText = text;
                // Text longer than 40 characters is cut to its first 40 and followed by "...". For
                // example, a 50-character text becomes 43 characters. Text of 40 characters or
                // fewer is left as it is.
                if (StringUtils.isNotEmpty(tempText) && tempText.length() > 40) {
                    tempText = tempText.substring(0, 40) + "...";
                }
                // 改写朋友圈的分享参数
                if (shareFlag.getVal() == ShareFlagEnum.RISE_KNOWLEDGE.getVal()){
                    if (WechatMoments.NAME.equals(platform.getName())) {
                        paramsToShare.setTitle(tempText);
                    }
                    if (SinaWeibo.NAME.equals(platform.getName())) {
                        paramsToShare.setText(text + " " + url);
                    }
                }
            }
        });
        oks.setUrl(url);
        StatusRecordBiz bl = new StatusRecordBiz(context);

        oks.setSilent(isSilent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // This variant registers no result callback, so the handler argument is not used.
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.more_share);

        String label = "更多";
        String text2=text+url;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "分享");
                share.putExtra(Intent.EXTRA_TEXT, text2);
                Intent intent3 = Intent.createChooser(share,"请选择以下方式分享给好友");
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent3);
            }
        };
        oks.setCustomerLogo(enableLogo, label, listener);

        // 启动分享
        oks.show(context);
    }
}

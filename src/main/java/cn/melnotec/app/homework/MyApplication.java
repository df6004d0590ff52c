package cn.melnotec.app.homework;

import android.app.Activity;
import android.app.Application;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open screens (the base activities add themselves when created and
 * leave when destroyed), the unread message count, the WeChat API, and sets up the image loader.
 */
public class MyApplication extends Application {

    /** WeChat app id, the one WXPayEntryActivity names. */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /** WeChat API of the app (sign-in requests). */
    public static IWXAPI api;

    private static MyApplication instance;

    private final List<Activity> activities = new ArrayList<>();
    private int unreadMessage;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
        // the screens have no action bar or tool bar for the video player to hide in full screen
        JCVideoPlayer.ACTION_BAR_EXIST = false;
        JCVideoPlayer.TOOL_BAR_EXIST = false;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** The screen opened last that is still open; null when none is. */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Takes activity off the list and finishes it unless it is finishing already. */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every open screen of class cls. */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /** Leaves the app: every open screen is finished. */
    public void AppExit() {
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }

    public int getUnreadMessage() {
        return unreadMessage;
    }

    public void setUnreadMessage(int unreadMessage) {
        this.unreadMessage = unreadMessage;
    }
}

package cn.melnotec.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.melnotec.app.bll.StatusRecordBiz;
import standin.Store;

/** What the job tests and the start command do as the user or the system does it. */
public final class App {
    private App() { }

    /** Answers each permission request of the screen as the system does when the user taps "allow". */
    public static void grantAsked(Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        for (ShadowActivity.IntentForResult asked; (asked = shadow.getNextStartedActivityForResult()) != null; ) {
            String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (names == null) {
                continue;
            }
            shadow.grantPermissions(names);
            shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        }
    }

    /** Lets ms of the app's time pass (delayed messages run) while background requests are answered. */
    public static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets only https reach the backend stand-in: a request sent in clear text finds no host. */
    public static void httpsOnly() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Keeps the stand-in's member with this userid as the logged-in user, as a login leaves it stored. */
    public static Map<String, Object> loginAs(long userid) {
        Map<String, Object> m = Store.find("members", "userid", userid);
        StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());
        biz.setUserid(Store.str(m.get("userid")));
        biz.setUcode(Store.str(m.get("ucode")));
        biz.setNickname(Store.str(m.get("nickname")));
        biz.setMobile(Store.str(m.get("mobile")));
        biz.setHuanXinName(Store.str(m.get("easemob_username")));
        biz.setHuanXinPwd(Store.str(m.get("easemob_pwd")));
        return m;
    }

    /** Starts a screen as its callers do, with their "initValues" bundle. */
    public static <T extends Activity> T start(Class<T> screen, Bundle initValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("initValues", initValues);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The text the TextView id of a screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text the TextView id inside a view (a row, a dialog) shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

/*
 * Runs the app's start screens, main shell, voice-log button and Me tab under Robolectric against
 * Backend, whose data lives in Store tables (versions, citys, dongtai, uploads, tokens,
 * attentions). Expected values come from those tables, so each assertion compares what the app
 * stored or showed with what was served. Each test first gets the Backend and logs the chat client
 * out; tests that need a user call App.loginAs before building MainActivity. Work done off the
 * main thread is waited for with Await.until, which waits for a condition, or with App.pass, which
 * lets a fixed time go by.
 */
package cn.melnotec.app.homework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.activity.LoginActivity;
import cn.melnotec.app.homework.activity.MainActivity;
import cn.melnotec.app.homework.fragment.MainFragment1;
import cn.melnotec.app.homework.fragment.MainFragment4;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import com.hyphenate.chat.EMClient;
import standin.Backend;
import standin.Store;

/** The start, the intro, the main shell, the quick voice log and the "Me" tab, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application context as the app, so it reads what the app itself stored.
     */
    private final StatusRecordBiz biz = new StatusRecordBiz(app);

    @Before
    public void setUp() {
        // Obtains the Backend so it is up before any activity sends its first request.
        Backend.get();
        // Ends any chat session from an earlier test, so isLoggedInBefore becomes true only
        // through the login done by the test that checks it.
        EMClient.getInstance().logout(true);
    }

    /**
     * Finds the versions row with the given type and parses one field as an int; the assertions
     * pair type 2 with the city data version and type 3 with the app version.
     */
    private static int served(int type, String field) {
        return Integer.parseInt(Store.str(Store.find("versions", "type", type).get(field)));
    }

    /**
     * Skips started intents that have no component, such as the system's permission screens, and
     * returns the next screen of the app, or null once none are left.
     */
    private Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * Builds the initValues bundle the intro and main screen receive; the keys match those checked
     * after WelcomeActivity hands on the served version.
     */
    private static Bundle versionBundle(int versioncode, String content) {
        Bundle b = new Bundle();
        b.putInt("versioncode", versioncode);
        b.putString("app_version", "9.9");
        b.putString("app_content", content);
        return b;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and first requests
     * exist before the test touches them.
     */
    private static MainActivity startMain(Bundle initValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("initValues", initValues);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Down time and event time are both now; the point 10, 10 lies inside the view.
     */
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /**
     * Reads the city names straight from the app's database, read-only, and sorts them so the
     * comparison with Store does not depend on row order.
     */
    private static List<String> cityNames() {
        List<String> names = new ArrayList<>();
        String path = RuntimeEnvironment.getApplication().getDatabasePath("dadagrowth.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select name from dd_citys", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        Collections.sort(names);
        return names;
    }

    /** First launch: location then storage asked, the newer served cities stored, the intro opened with the app version. */
    @Test
    public void firstLaunchStoresCitiesAndOpensIntro() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Answers every pending permission request; the two checks below show that location and
        // storage were among them.
        App.grantAsked(welcome);
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // The download service starts only after the app's requests come back, so the test waits
        // for it.
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        Bundle asked = service.getBundleExtra("initValues");
        // The service is asked for cities at the version served under type 2, which is newer than
        // the version stored on a first launch.
        assertTrue(asked.getBoolean("city"));
        assertEquals(served(2, "versioncode"), asked.getInt("cityVersion"));
        // Robolectric does not run started services by itself; the test creates this one and gives
        // it one start command (flags 0, start id 1).
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // The city version is stored once the download is written, so it marks the point where the
        // table can be read.
        Await.until(() -> biz.getCityVersion() == served(2, "versioncode"));
        List<String> names = new ArrayList<>();
        for (Map<String, Object> c : Store.table("citys")) names.add(Store.str(c.get("name")));
        Collections.sort(names);
        // Both lists are sorted, so they match only when the stored names equal the served names,
        // duplicates included.
        assertEquals(names, cityNames());

        // Waits for the app-version reply to land in the activity's private field, then lets a
        // second pass before looking for the next screen.
        Await.until(() -> (int) ReflectionHelpers.getField(welcome, "versioncode") == served(3, "versioncode")); // the app version has come
        App.pass(1000);
        Intent next = nextScreen();
        assertEquals(FirstInViewImg.class.getName(), next.getComponent().getClassName());
        Bundle version = next.getBundleExtra("initValues");
        assertEquals(served(3, "versioncode"), version.getInt("versioncode"));
        assertEquals(Store.find("versions", "type", 3).get("content"), version.getString("app_content"));
        // The welcome screen finishes itself after opening the intro.
        assertTrue(welcome.isFinishing());
    }

    /** A later launch with the city data current: nothing is downloaded and MainActivity opens. */
    @Test
    public void laterLaunchOpensMain() throws Exception {
        // A cleared first-in flag, the served city version and permissions granted up front make
        // this a later launch with nothing to ask or download.
        biz.setFirstInApp(false);
        biz.setCityVersion(served(2, "versioncode"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        // The service is still started, but its bundle has no "city" key, so no city download is
        // asked for.
        assertFalse(shadowOf(app).getNextStartedService().getBundleExtra("initValues").containsKey("city"));
        App.pass(1000);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** Four pages, the start button only on the last, which opens MainActivity with the version bundle. */
    @Test
    public void introStartsMainWithVersion() {
        // Passes version 7 in, so the test can check that the intro forwards it to MainActivity
        // unchanged.
        Intent intent = new Intent(app, FirstInViewImg.class).putExtra("initValues", versionBundle(7, "x"));
        FirstInViewImg intro = Robolectric.buildActivity(FirstInViewImg.class, intent).setup().get();
        ViewPager pager = intro.findViewById(R.id.vp_enter_first);
        View start = intro.findViewById(R.id.startBtn);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, start.getVisibility());
        // Page 3 is the last of the four, the only one on which the start button shows.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getBundleExtra("initValues").getInt("versioncode"));
        assertTrue(intro.isFinishing());
    }

    /** Logged in, the chat session starts; a newer served version prompts; the tabs switch; back asks before exit. */
    @Test
    public void mainShellPromptsSwitchesTabsAndAsksBeforeExit() {
        // Logs in user 101 and returns that user's row, whose chat user name the session must
        // match.
        Map<String, Object> me = App.loginAs(101);
        // The version content holds two parts separated by a semicolon; the dialog shows one
        // numbered line per part, the second beginning "2.".
        MainActivity main = startMain(versionBundle(2, "修复已知问题;优化录音体验"));
        Await.until(() -> EMClient.getInstance().isLoggedInBefore());
        assertEquals(me.get("easemob_username"), EMClient.getInstance().getCurrentUser());
        // Opening the main screen clears the first-in flag.
        assertFalse(biz.getFirstInApp());

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        LinearLayout lines = update.findViewById(R.id.ll_update_content);
        assertEquals(2, lines.getChildCount());
        assertEquals("2.优化录音体验", ((TextView) lines.getChildAt(1).findViewById(R.id.tv_update_content)).getText().toString());
        // The update dialog is dismissed first, so the tab clicks below reach the main screen.
        update.findViewById(R.id.iv_dismiss).performClick();

        main.findViewById(R.id.controller_four).performClick();
        // Tabs are switched by hiding and showing fragments: the first one stays in the manager,
        // only hidden. The commit runs later, so the test waits for it.
        Await.until(() -> main.getSupportFragmentManager().findFragmentByTag(MainFragment4.canonicalName) != null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainFragment1.canonicalName).isHidden());
        main.findViewById(R.id.controller_one).performClick();
        Await.until(() -> main.getSupportFragmentManager().findFragmentByTag(MainFragment4.canonicalName).isHidden());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag(MainFragment1.canonicalName).isHidden());

        // Back opens a confirmation dialog instead of finishing; the activity finishes only when
        // confirm is tapped.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗？", ((TextView) exit.findViewById(R.id.tv_exit_message)).getText().toString());
        assertFalse(main.isFinishing());
        exit.findViewById(R.id.btn_exit_confirm).performClick();
        assertTrue(main.isFinishing());
    }

    /** Logged in, a hold of more than 3 s uploads the recording and saves it as a voice log. */
    @Test
    public void longHoldUploadsVoiceLog() throws Exception {
        Map<String, Object> me = App.loginAs(101);
        // With audio and storage granted, pressing the button starts recording at once.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Counted before the hold, so the check after it is relative to whatever rows the table
        // already has.
        int logCount = Store.table("dongtai").size();
        MainActivity main = startMain(new Bundle());
        View say = main.findViewById(R.id.btn_main_say);
        touch(say, MotionEvent.ACTION_DOWN);
        File[] recording = new File(app.getCacheDir(), ".dadagrowth/traindd").listFiles();
        // Pressing creates the recording file in the app's cache folder; exactly one file there
        // means it is this hold's recording.
        assertEquals(1, recording.length);
        byte[] sound = "what the microphone heard".getBytes(StandardCharsets.UTF_8);
        Files.write(recording[0].toPath(), sound); // the recorder's part: it fills the file with what it hears
        // Nearly four seconds of real time, so more than three of the app's one-second ticks fall
        // inside the hold.
        Thread.sleep(3900);
        Await.until(() -> (int) ReflectionHelpers.getField(main, "timeFlag") > 3); // the app's one-second ticks counted the hold
        touch(say, MotionEvent.ACTION_UP);
        // The upload and save run off the main thread; the toast marks their end.
        Await.until(() -> "已上传到声音日志".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> logs = Store.table("dongtai");
        assertEquals(logCount + 1, logs.size());
        // The new voice log is the last row of the table.
        Map<String, Object> log = logs.get(logs.size() - 1);
        assertEquals(me.get("userid"), log.get("USERID"));
        String voice = Store.str(log.get("VOICE"));
        assertTrue(voice.startsWith("http://media.example/android_dadagrowth_"));
        // The upload key is the last path segment of the voice URL; the stored bytes must equal
        // those written into the recording file.
        Map<String, Object> upload = Store.find("uploads", "key", voice.substring(voice.lastIndexOf('/') + 1));
        assertArrayEquals(sound, (byte[]) upload.get("bytes"));
        assertEquals("", Store.str(log.get("CONTENT")));
    }

    /** A hold under 3 s uploads nothing. */
    @Test
    public void shortHoldUploadsNothing() throws Exception {
        App.loginAs(102);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The token count is checked too, so a short hold must not even ask for an upload token.
        int tokens = Store.table("tokens").size(), logs = Store.table("dongtai").size();
        MainActivity main = startMain(new Bundle());
        View say = main.findViewById(R.id.btn_main_say);
        touch(say, MotionEvent.ACTION_DOWN);
        // A 1.5 s hold stays under the 3 s limit.
        Thread.sleep(1500);
        touch(say, MotionEvent.ACTION_UP);
        App.pass(1000);
        assertEquals("录音太短无法上传", ShadowToast.getTextOfLatestToast());
        assertEquals(tokens, Store.table("tokens").size());
        assertEquals(logs, Store.table("dongtai").size());
    }

    /** Logged out, pressing the button opens LoginActivity. */
    @Test
    public void holdWhenLoggedOutOpensLogin() {
        // No user has logged in, so pressing cannot record.
        MainActivity main = startMain(new Bundle());
        touch(main.findViewById(R.id.btn_main_say), MotionEvent.ACTION_DOWN);
        // The login screen opens on the press itself, before any release.
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** Logged in, the Me tab shows the profile card from members2/findMemberInfo. */
    @Test
    public void meTabShowsProfileCard() {
        Map<String, Object> me = App.loginAs(102);
        MainActivity main = startMain(new Bundle());
        main.findViewById(R.id.controller_four).performClick();
        // The Me fragment's views exist only once its transaction commits, hence the null check;
        // the nickname then shows when the profile reply arrives.
        Await.until(() -> main.findViewById(R.id.tv_nickname) != null && me.get("nickname").equals(text(main, R.id.tv_nickname)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_yes_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_login).getVisibility());
        // Fans are the attentions rows whose attuserid is this user and follows those whose userid
        // is this user, each shown as the count plus its label.
        assertEquals(Store.where("attentions", "attuserid", 102L).size() + "粉丝", text(main, R.id.tv_fans));
        assertEquals(Store.where("attentions", "userid", 102L).size() + "关注", text(main, R.id.tv_attention));
        assertEquals(Store.str(me.get("goldnum")), text(main, R.id.tv_coins));
    }

    /** Logged out, the Me tab shows the login panel, whose button opens LoginActivity. */
    @Test
    public void meTabLoggedOutShowsLoginPanel() {
        MainActivity main = startMain(new Bundle());
        main.findViewById(R.id.controller_four).performClick();
        // Waits for the fragment's views before reading them.
        Await.until(() -> main.findViewById(R.id.ll_no_login) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_yes_login).getVisibility());
        main.findViewById(R.id.btn_login_register).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /**
     * Reads a TextView's current text as a String, for comparison with served values.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}

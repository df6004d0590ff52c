/*
 * Drives the voice-toys menu and the crazy-story hub under Robolectric, checking screen changes
 * through the intents the application records and saved data through Store lookups. Each test logs
 * in (or stays logged out) with App.loginAs, opens a screen through open, then advances app time
 * with App.pass or waits with Await.until before reading views. draw and record are the shared
 * steps, and record follows a draw in every test here: after the draw, the draw button opens the
 * recording sheet, and record writes the sound into the single file the recorder created.
 * nextScreen consumes the started-activity queue, so each explicit screen is seen by one call
 * only.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melnotec.app.entity.StoryEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import standin.Backend;
import standin.Store;

/** The voice-toys menu and the crazy-story hub; a random story drawn, narrated, saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class CrazyStoryPlayTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.get();
    }

    /**
     * Pops started intents until one names a component, so implicit intents in the queue are
     * skipped. It returns null once the queue is empty, which tooShortNarrationIsNotUploaded uses
     * to show that no screen opened.
     */
    private Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static <T extends Activity> T open(Class<T> screen, Bundle initValues) {
        // Arguments travel under the initValues extra, the same key the tests later read back from
        // intents the screens start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("initValues", initValues);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Used for a screen started by another one, so the test replays the exact intent that screen
     * recorded.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Draws a story on the hub's first tab and waits until its four cards have turned face up. */
    private static void draw(CrazyStoryActivity hub) throws InterruptedException {
        hub.findViewById(R.id.btn_fan_lu).performClick();
        // Only the fourth card is watched; text appearing there is taken as the end of the draw.
        Await.until(() -> !text(hub, R.id.tv_text4).isEmpty());
        App.pass(1600); // the cards turn over
    }

    /** Opens the recording sheet, records secs seconds of sound into the recorder's file and answers the sheet. */
    private Dialog record(CrazyStoryActivity hub, byte[] sound, long ms) throws Exception {
        App.pass(900);
        hub.findViewById(R.id.btn_fan_lu).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        App.pass(900);
        // Starts recording, so the recorder's directory should now hold exactly one file for the
        // next lines to find and fill.
        sheet.findViewById(R.id.tv_lu).performClick();
        File[] recording = new File(app.getCacheDir(), ".dadagrowth/traindd").listFiles();
        assertEquals(1, recording.length);
        Files.write(recording[0].toPath(), sound); // the recorder's part: it fills the file with what it hears
        // Real time rather than App.pass, so the sheet's timer actually runs: 4300 ms, followed by
        // the await on its counter, reaches five seconds, while the 2000 ms in the too-short test
        // stays under it.
        Thread.sleep(ms);
        App.pass(100);
        return sheet;
    }

    /** The menu's crazy-story tile opens the hub, whose book button needs a login and then opens the book. */
    @Test
    public void voiceToysMenuOpensCrazyStoryHub() throws Exception {
        Bundle title = new Bundle();
        title.putString("title", "声音玩具");
        MainVoiceToyListActivity menu = open(MainVoiceToyListActivity.class, title);
        assertEquals("声音玩具", text(menu, R.id.tv_title));
        menu.findViewById(R.id.iv_vp_crazy).performClick();
        Intent hubIntent = nextScreen();
        assertEquals(CrazyStoryActivity.class.getName(), hubIntent.getComponent().getClassName());

        CrazyStoryActivity hub = open(CrazyStoryActivity.class, hubIntent);
        hub.findViewById(R.id.btn_right).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        App.loginAs(101);
        App.pass(900);
        hub.findViewById(R.id.btn_right).performClick();
        assertEquals(CrazyStoryBookActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /**
     * A random story's four cards turn up, and again after 再来一次; a narration of it is recorded, uploaded and
     * saved as this story's work, the recording page opens with it and shares it to QQ through the share stand-in.
     */
    @Test
    public void randomStoryIsNarratedSavedAndShared() throws Exception {
        Map<String, Object> me = App.loginAs(104);
        // Granted up front so recording proceeds without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CrazyStoryActivity hub = open(CrazyStoryActivity.class, new Bundle());
        draw(hub);
        App.pass(900);
        hub.findViewById(R.id.btn_fanagin).performClick(); // 再来一次: the cards turn back, a story is drawn again
        // Checked right after the tap: the fourth card is cleared first, so the await below sees
        // it filled again by the new draw.
        assertEquals("", text(hub, R.id.tv_text4));
        Await.until(() -> !text(hub, R.id.tv_text4).isEmpty());
        App.pass(1600);
        List<String> shown = new ArrayList<>(), ids = new ArrayList<>();
        for (int id : new int[]{R.id.tv_text1, R.id.tv_text2, R.id.tv_text3, R.id.tv_text4}) shown.add(text(hub, id));
        for (int i = 0; i < 4; i++) {
            // Each shown title is looked up in crazyelements; the first card must be of TYPE 1,
            // the second of TYPE 2, the third and fourth of TYPE 3. The IDs are kept in card order
            // for the story lookup below.
            Map<String, Object> e = Store.find("crazyelements", "TITLE", shown.get(i));
            assertEquals(i == 0 ? "1" : i == 1 ? "2" : "3", Store.str(e.get("TYPE")));
            ids.add(Store.str(e.get("ID")));
        }
        // After the turn the front image of the first card shows and its back is gone.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_front1).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.iv_back1).getVisibility());

        byte[] sound = "a crazy story told aloud".getBytes(StandardCharsets.UTF_8);
        Dialog sheet = record(hub, sound, 4300);
        // The pattern accepts 5 to 9, or any number of two or more digits, before s: 5s and 12s
        // match, 4s does not.
        Await.until(() -> text(sheet.getWindow().getDecorView(), R.id.tv_time).matches("([5-9]|\\d{2,})s")); // the sheet counted 5 s
        sheet.findViewById(R.id.tv_luok).performClick();
        Await.until(() -> "录演成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved story's ELEMENTS is the four element IDs joined with commas in card order, and
        // its TITLE is the four titles joined the same way; titles A, B, C and D give "A,B,C,D".
        Map<String, Object> story = Store.find("crazystories", "ELEMENTS", String.join(",", ids));
        assertEquals(String.join(",", shown), story.get("TITLE"));
        List<Map<String, Object>> works = Store.table("storydub");
        // The newest storydub row is taken as this narration; its OBJID must be the story's ID,
        // its OBJTYPE 3 and its USERID the logged-in member's.
        Map<String, Object> work = works.get(works.size() - 1);
        assertEquals(Store.str(story.get("ID")), Store.str(work.get("OBJID")));
        assertEquals("3", Store.str(work.get("OBJTYPE")));
        assertEquals(me.get("userid"), work.get("USERID"));
        String voice = Store.str(work.get("VOICE"));
        // The upload key is the part of VOICE after its last slash, and the stored bytes must
        // equal exactly what was written into the recorder's file.
        assertArrayEquals(sound, (byte[]) Store.find("uploads", "key", voice.substring(voice.lastIndexOf('/') + 1)).get("bytes"));

        Intent recorded = nextScreen();
        assertEquals(CrazyStoryRecodingActivity.class.getName(), recorded.getComponent().getClassName());
        // The recording page gets the new work's ID as dub_id, frompage 1, and a StoryEntity whose
        // first role title is the third card's text.
        Bundle passed = recorded.getBundleExtra("initValues");
        assertEquals(Store.str(work.get("ID")), passed.getString("dub_id"));
        assertEquals("1", passed.getString("frompage"));
        assertEquals(shown.get(2), ((StoryEntity) passed.getSerializable("entity")).getRolelist().get(0).getTITLE());

        CrazyStoryRecodingActivity page = open(CrazyStoryRecodingActivity.class, recorded);
        assertEquals(shown.get(0), text(page, R.id.tv_text1));
        assertEquals(shown.get(3), text(page, R.id.tv_text4));
        // Installed before the share tap, so the share result is delivered to the replacement
        // handler.
        List<Message> heard = hearHandler(page);
        page.findViewById(R.id.btn_shareqq).performClick();
        App.pass(100);
        assertEquals(1, heard.size());
        assertEquals(QQ.NAME, ((Platform) heard.get(0).obj).getName());
        assertEquals(1, heard.get(0).arg1); // the share completed
        App.pass(900);
        page.findViewById(R.id.btn_tosee).performClick();
        Intent see = nextScreen();
        assertEquals(CrazyStoryWorkActivity.class.getName(), see.getComponent().getClassName());
        // The work page is opened with the work's ID under id, the same argument
        // CrazyStoryWorkTest's open passes.
        assertEquals(Store.str(work.get("ID")), see.getBundleExtra("initValues").getString("id"));
    }

    /** The share result (message 103 of OneKeyShareCallback) as the page's handler gets it: recorded here. */
    private static List<Message> hearHandler(Activity page) throws Exception {
        List<Message> heard = new ArrayList<>();
        Field f = page.getClass().getDeclaredField("handler");
        f.setAccessible(true);
        // The callback returns the result of add, which is true, so the page's own handling of the
        // message is skipped. Message.obtain copies each message because the looper recycles the
        // original after dispatch.
        f.set(page, new android.os.Handler(android.os.Looper.getMainLooper(), msg -> heard.add(Message.obtain(msg))));
        return heard;
    }

    /** Logged out, the draw button asks for a login and draws nothing. */
    @Test
    public void drawingNeedsLogin() {
        CrazyStoryActivity hub = open(CrazyStoryActivity.class, new Bundle());
        hub.findViewById(R.id.btn_fan_lu).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The first card staying empty shows that nothing was drawn.
        assertEquals("", text(hub, R.id.tv_text1));
    }

    /** The sheet refuses to finish before a recording starts, and a recording under five seconds. */
    @Test
    public void tooShortNarrationIsNotUploaded() throws Exception {
        App.loginAs(103);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CrazyStoryActivity hub = open(CrazyStoryActivity.class, new Bundle());
        draw(hub);
        // Row counts taken before any recording attempt; both must be unchanged at the end.
        int tokens = Store.table("tokens").size(), works = Store.table("storydub").size();
        App.pass(900);
        hub.findViewById(R.id.btn_fan_lu).performClick();
        // Finishing before tv_lu was tapped is refused with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_luok).performClick();
        assertEquals("录制还未开始", ShadowToast.getTextOfLatestToast());
        // Dismissed so that record opens a fresh sheet, which it fetches as the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        Dialog sheet = record(hub, new byte[]{1, 2, 3}, 2000);
        sheet.findViewById(R.id.tv_luok).performClick();
        assertEquals("录音时间太短，请继续录音", ShadowToast.getTextOfLatestToast());
        // Extra app time lets any late request land before the counts are compared.
        App.pass(1000);
        assertEquals(tokens, Store.table("tokens").size());
        assertEquals(works, Store.table("storydub").size());
        // null means no explicit screen was started, so the recording page never opened.
        assertNull(nextScreen());
    }
}

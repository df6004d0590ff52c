/*
 * Checks a crazy-story work's page under Robolectric against backend rows read through Store and
 * SocialRoutes. Each test logs in or clears the login, then opens a work by ID with open, which
 * waits until the details are shown. Taps go through tap, and Await.until waits for each reply to
 * reach the screen before the stored rows are checked. Social counts are read before the page
 * opens, so later assertions compare against them plus or minus one. The tests rely on seeded
 * works 311 to 313 and members 101, 104 and 105, with 101 narrating 311 and 104 already following
 * 312's narrator.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import cn.melnotec.app.utils.VoicePlayService;
import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/** A crazy-story work's page: listen, follow, like, comment and narrate the same story oneself. */
@RunWith(RobolectricTestRunner.class)
public class CrazyStoryWorkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.get();
    }

    /**
     * Skips intents that name no component and returns the next explicit one, or null when none is
     * left.
     */
    private Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Opens the page of work id as the rank lists do, and waits for its details. */
    private static CrazyStoryWorkActivity open(String id) {
        Bundle b = new Bundle();
        b.putString("id", id);
        // The nickname is left empty, yet tv_bname must still show the narrator's nickname as the
        // member lookup gives it.
        b.putString("nickname", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrazyStoryWorkActivity.class).putExtra("initValues", b);
        CrazyStoryWorkActivity page = Robolectric.buildActivity(CrazyStoryWorkActivity.class, intent).setup().get();
        // The last scenario word filling in is taken as the work's details having arrived.
        Await.until(() -> !text(page, R.id.tv_add4).isEmpty());
        return page;
    }

    private static void tap(Activity page, int id) throws InterruptedException {
        // Every tap first lets 900 ms of app time pass, so consecutive taps are spaced apart.
        App.pass(900);
        page.findViewById(id).performClick();
    }

    /**
     * A visitor plays the work (a view is counted), follows its narrator, likes it, comments on it, and records
     * his own narration of its story, which is saved and opens the recording page.
     */
    @Test
    public void visitorListensFollowsLikesCommentsAndNarrates() throws Exception {
        Map<String, Object> me = App.loginAs(105);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Map<String, Object> work = Store.find("storydub", "ID", 313);
        Object narrator = work.get("USERID");
        // Like, comment and view counts for object type 5 and ID 313, read before the page opens
        // so each action can be checked as a change of one.
        int likes = SocialRoutes.collections(5, 313), comments = SocialRoutes.comments(5, 313), views = SocialRoutes.browses(5, 313);
        CrazyStoryWorkActivity page = open("313");
        assertEquals(SocialRoutes.member(narrator).get("nickname"), text(page, R.id.tv_bname));
        assertEquals("海边", text(page, R.id.tv_add1));
        assertEquals("恐龙", text(page, R.id.tv_add4));
        assertEquals(String.valueOf(likes), text(page, R.id.tv_heart));
        Await.until(() -> ReflectionHelpers.getField(page, "list_result") != null && ReflectionHelpers.getField(page, "isAttentioned") != null
                && ("精彩评论(" + comments + ")").equals(text(page, R.id.tv_comment_num))
                && "关注".equals(text(page, R.id.tv_attention))); // the layout shows both texts before the two replies do
        // Member 105 does not narrate 313, so both the follow button and the narrate button are
        // offered.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_attention).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_scenario).getVisibility());

        tap(page, R.id.img_bf);
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(VoicePlayService.class.getName(), play.getComponent().getClassName());
        // The play service receives the work's VOICE unchanged as its path extra.
        assertEquals(work.get("VOICE"), play.getStringExtra("path"));
        // Playing adds exactly one view: if views was 7, the await ends at 8.
        Await.until(() -> SocialRoutes.browses(5, 313) == views + 1);

        tap(page, R.id.ll_attention);
        Await.until(() -> "已关注".equals(text(page, R.id.tv_attention)));
        assertTrue(SocialRoutes.follows(me.get("userid"), narrator));

        tap(page, R.id.tv_heart);
        Await.until(() -> String.valueOf(likes + 1).equals(text(page, R.id.tv_heart)));
        // The like is stored under the same object type 5 and ID 313 the counts use.
        assertTrue(SocialRoutes.collected(me.get("userid"), 5, 313));

        tap(page, R.id.tv_scenario_comm);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.EditText)).setText("海边迷路的恐龙真好笑");
        sheet.findViewById(R.id.tv_send).performClick();
        Await.until(() -> ("精彩评论(" + (comments + 1) + ")").equals(text(page, R.id.tv_comment_num)));
        List<Map<String, Object>> reviews = Store.table("reviews");
        Map<String, Object> review = reviews.get(reviews.size() - 1);
        assertEquals("海边迷路的恐龙真好笑", review.get("content"));
        assertEquals(me.get("userid"), review.get("userid"));
        // objtype 5 matches the object type used for the work's likes, comments and views.
        assertEquals("5", Store.str(review.get("objtype")));

        tap(page, R.id.iv_scenario);
        Dialog recorder = ShadowDialog.getLatestDialog();
        App.pass(900);
        recorder.findViewById(R.id.tv_lu).performClick();
        byte[] sound = "my own take on the lost dinosaur".getBytes(StandardCharsets.UTF_8);
        // After tv_lu the recorder's directory holds the file to fill; this test writes into the
        // first entry without checking the count.
        File[] recording = new File(app.getCacheDir(), ".dadagrowth/traindd").listFiles();
        Files.write(recording[0].toPath(), sound); // the recorder's part: it fills the file with what it hears
        Thread.sleep(4300);
        App.pass(100);
        // Same counter check as in the play tests: 5s and above passes, 4s does not.
        Await.until(() -> text(recorder.getWindow().getDecorView(), R.id.tv_time).matches("([5-9]|\\d{2,})s")); // the sheet counted 5 s
        recorder.findViewById(R.id.tv_luok).performClick();
        Await.until(() -> "录演成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> works = Store.table("storydub");
        Map<String, Object> mine = works.get(works.size() - 1);
        assertEquals(me.get("userid"), mine.get("USERID"));
        // The same OBJID as the work listened to means the new narration is of the same story.
        assertEquals(work.get("OBJID"), mine.get("OBJID"));
        String voice = Store.str(mine.get("VOICE"));
        assertArrayEquals(sound, (byte[]) Store.find("uploads", "key", voice.substring(voice.lastIndexOf('/') + 1)).get("bytes"));
        Intent recorded = nextScreen();
        assertEquals(CrazyStoryRecodingActivity.class.getName(), recorded.getComponent().getClassName());
        // frompage is 2 from the work page, where the hub passes 1.
        assertEquals("2", recorded.getBundleExtra("initValues").getString("frompage"));
        assertEquals(Store.str(mine.get("ID")), recorded.getBundleExtra("initValues").getString("dub_id"));
    }

    /** A member's plain text comment posted after his voice comment is stored without that voice. */
    @Test
    public void textCommentAfterVoiceCommentHasNoVoice() throws Exception {
        App.loginAs(105);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int comments = SocialRoutes.comments(5, 313);
        CrazyStoryWorkActivity page = open("313");
        tap(page, R.id.tv_scenario_comm);
        Dialog spoken = ShadowDialog.getLatestDialog();
        ((EditText) spoken.findViewById(R.id.EditText)).setText("听听我的看法");
        // Switches the sheet to voice, starts and stops a recording; the stop alone posts the
        // comment, with no tv_send tap.
        spoken.findViewById(R.id.img_luyin).performClick();
        spoken.findViewById(R.id.img_record).performClick();
        spoken.findViewById(R.id.btn_stoprecord).performClick();
        Await.until(() -> SocialRoutes.comments(5, 313) == comments + 1);
        List<Map<String, Object>> reviews = Store.table("reviews");
        // The voice comment's voice field holds the URL of an upload.
        assertTrue(Store.str(reviews.get(reviews.size() - 1).get("voice")).startsWith("http://media.example/"));

        tap(page, R.id.tv_scenario_comm);
        Dialog written = ShadowDialog.getLatestDialog();
        ((EditText) written.findViewById(R.id.EditText)).setText("再写一句");
        written.findViewById(R.id.tv_send).performClick();
        Await.until(() -> SocialRoutes.comments(5, 313) == comments + 2);
        Map<String, Object> last = reviews.get(reviews.size() - 1); // the live table
        assertEquals("再写一句", last.get("content"));
        // The empty voice shows that the earlier recording was not carried over to the written
        // comment.
        assertEquals("", Store.str(last.get("voice")));
    }

    /** A second tap takes a follow back (after a confirmation) and a like back. */
    @Test
    public void secondTapsTakeFollowAndLikeBack() throws Exception {
        Map<String, Object> me = App.loginAs(104);
        Object narrator = Store.find("storydub", "ID", 312).get("USERID");
        assertTrue(SocialRoutes.follows(me.get("userid"), narrator)); // seed
        int likes = SocialRoutes.collections(5, 312);
        CrazyStoryWorkActivity page = open("312");
        // The page must first show the existing follow before it can be taken back.
        Await.until(() -> "已关注".equals(text(page, R.id.tv_attention)));

        tap(page, R.id.ll_attention);
        // Unfollowing asks for confirmation, and the follow is removed only after btn_sure on the
        // alert is tapped.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure).performClick();
        Await.until(() -> "关注".equals(text(page, R.id.tv_attention)));
        assertTrue(!SocialRoutes.follows(me.get("userid"), narrator));

        tap(page, R.id.tv_heart);
        Await.until(() -> String.valueOf(likes + 1).equals(text(page, R.id.tv_heart)));
        // The second tap on the heart takes the like back, returning both the shown and the stored
        // counts to where they started.
        tap(page, R.id.tv_heart);
        Await.until(() -> String.valueOf(likes).equals(text(page, R.id.tv_heart)));
        assertEquals("已取消喜欢", ShadowToast.getTextOfLatestToast());
        assertEquals(likes, SocialRoutes.collections(5, 312));

        tap(page, R.id.ll_attention); // following again leaves the seed as it was
        Await.until(() -> "已关注".equals(text(page, R.id.tv_attention)));
    }

    /** A guest is sent to log in to like, comment or narrate; the narrator is offered no follow and no narration. */
    @Test
    public void guestsLogInAndNarratorIsNotOfferedHisOwn() throws Exception {
        // Logs out, whatever an earlier test left behind.
        new StatusRecordBiz(app).clearLogin();
        CrazyStoryWorkActivity page = open("311");
        // A guest is offered no follow.
        assertEquals(View.GONE, page.findViewById(R.id.ll_attention).getVisibility());
        for (int id : new int[]{R.id.tv_heart, R.id.tv_scenario_comm, R.id.iv_scenario}) {
            // Each of the three taps must start LoginActivity; nextScreen consumes that intent, so
            // the next pass of the loop sees its own.
            tap(page, id);
            assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        }

        App.loginAs(101); // the narrator of 311
        CrazyStoryWorkActivity own = open("311");
        // Opened by its own narrator, the page hides both the follow button and the narrate
        // button.
        assertEquals(View.GONE, own.findViewById(R.id.ll_attention).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.iv_scenario).getVisibility());
    }
}

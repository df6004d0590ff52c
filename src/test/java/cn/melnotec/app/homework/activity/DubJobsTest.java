/*
 * Robolectric tests cover dub recording on the scenario screen, the dub rankings, the dub work
 * page with follow, like, comment and reply, and the earlier scenario role screens. start() opens
 * a screen with its id in the "initValues" bundle, and touch() sends a synthetic press or release
 * at (10, 10), which is how recording is held and let go. dubsOf() reads a story's OBJTYPE 1
 * storydub rows through SocialRoutes. setUp() logs out and grants microphone and storage
 * permissions before each test, so a hold either goes to login or records at once. Each step is
 * checked on screen and against the Store or SocialRoutes rows it should change.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import org.robolectric.util.ReflectionHelpers;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/** Dubbing: record and publish a dub, the dub ranking and a dub work, the earlier role screens. */
@RunWith(RobolectricTestRunner.class)
public class DubJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.get();
        // Starting logged out is what makes the first hold in recordingNeedsLoginAndThreeSeconds
        // open the login screen.
        new StatusRecordBiz(app).clearLogin();
        // Granted up front so that holding the button records instead of asking for permissions.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static <T extends Activity> T start(Class<T> screen, String id) {
        Bundle b = new Bundle();
        b.putString("id", id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("initValues", b);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void touch(View v, int action) {
        // Down time and event time are both now, and meta state is 0; the same helper serves press
        // and release.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    private static List<Map<String, Object>> dubsOf(Object story) {
        // Arguments after the table name are column and value pairs that must all match.
        return SocialRoutes.select("storydub", "OBJTYPE", 1, "STORY_ID", story);
    }

    /** Held more than 3 s, the dub is uploaded, stored and first in the scenario's ranking. */
    @Test
    public void heldRecordingIsPublishedAndRanked() throws Exception {
        App.loginAs(103);
        ChangJingDetailActivity2 screen = start(ChangJingDetailActivity2.class, "202");
        Await.until(() -> "在超市购物".equals(text(screen.getWindow().getDecorView(), R.id.tv_title)));
        View hold = screen.findViewById(R.id.iv_scenario);
        touch(hold, MotionEvent.ACTION_DOWN);
        // A real 4.5 s sleep, because the screen counts the hold in its own one-second ticks, and
        // over 3 s is needed to upload.
        Thread.sleep(4500);
        Await.until(() -> (int) ReflectionHelpers.getField(screen, "timeFlag") > 3); // the app's one-second ticks counted the hold
        touch(hold, MotionEvent.ACTION_UP);
        // Story 202 starts with one dub, so the new dub is the second row.
        Await.until(() -> dubsOf(202).size() == 2);
        Map<String, Object> dub = dubsOf(202).get(1);
        assertEquals(103L, dub.get("USERID"));
        // The stored voice URL is the media prefix plus the upload key, and that key must match
        // exactly one upload row.
        String key = Store.str(dub.get("VOICE")).replace("http://media.example/", "");
        assertTrue(key.startsWith("android_dadagrowth_"));
        assertEquals(1, Store.where("uploads", "key", key).size());
        Await.until(() -> "已上传到泡泡区".equals(ShadowToast.getTextOfLatestToast())
                && screen.findViewById(R.id.rl_pao1).getVisibility() == View.VISIBLE);

        ChangJingPaoRankListActivity rank = start(ChangJingPaoRankListActivity.class, "202");
        ListView list = rank.findViewById(R.id.list_View);
        // Both dubs of story 202 are laid out as rows, the new dub included.
        Await.until(() -> list.getChildCount() == 2);
        assertEquals("小刚", text(list.getChildAt(0), R.id.tv_name));
    }

    /** Logged out, holding opens the login screen; too short a hold uploads and stores nothing. */
    @Test
    public void recordingNeedsLoginAndThreeSeconds() throws Exception {
        ChangJingDetailActivity2 screen = start(ChangJingDetailActivity2.class, "205");
        View hold = screen.findViewById(R.id.iv_scenario);
        touch(hold, MotionEvent.ACTION_DOWN);
        // While logged out, a press starts LoginActivity instead of recording.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The release ends the gesture, so the next press after login starts fresh.
        touch(hold, MotionEvent.ACTION_UP);

        App.loginAs(101);
        int tokens = Store.table("tokens").size();
        // Press and release back to back make a hold well under 3 s.
        touch(hold, MotionEvent.ACTION_DOWN);
        touch(hold, MotionEvent.ACTION_UP);
        assertEquals("录音太短无法上传", ShadowToast.getTextOfLatestToast());
        App.pass(1000);
        // No upload token was taken, and no dub row was stored.
        assertEquals(tokens, Store.table("tokens").size());
        assertEquals(0, dubsOf(205).size());
    }

    /** The ranking opens a dub; on it the member follows and unfollows its author, likes it, comments and replies. */
    @Test
    public void dubWorkFollowLikeCommentReply() throws Exception {
        App.loginAs(105);
        ChangJingPaoRankListActivity rank = start(ChangJingPaoRankListActivity.class, "201");
        ListView list = rank.findViewById(R.id.list_View);
        // Story 201 has four dubs; the wait also needs rows laid out so getChildAt(0) exists.
        Await.until(() -> list.getAdapter().getCount() == 4 && list.getChildCount() > 0);
        assertEquals("小明", text(list.getChildAt(0), R.id.tv_name));
        list.getChildAt(0).findViewById(R.id.ll_item).performClick();
        Intent open = shadowOf(rank).getNextStartedActivity();
        assertEquals("301", open.getBundleExtra("initValues").getString("id"));

        ChangJingPaoDetailActivity work = Robolectric.buildActivity(ChangJingPaoDetailActivity.class, open).setup().get();
        View screen = work.getWindow().getDecorView();
        ListView comments = work.findViewById(R.id.lv_comments);
        Await.until(() -> "关注".equals(text(screen, R.id.tv_attention)) && comments.getChildCount() == 1);
        assertEquals("小明", text(screen, R.id.tv_bname));
        assertEquals("精彩评论(1)", text(screen, R.id.tv_comment_num));
        // Browse count of type 3 for dub 301 before playing; one play must raise it by exactly
        // one.
        int heard = SocialRoutes.browses(3, 301);
        work.findViewById(R.id.img_bf).performClick();
        // Playback starts a service that is given the dub's media URL as "path".
        assertEquals("http://media.example/dub301.mp3", shadowOf(app).getNextStartedService().getStringExtra("path"));
        Await.until(() -> SocialRoutes.browses(3, 301) == heard + 1);

        App.pass(1000);
        work.findViewById(R.id.ll_attention).performClick();
        Await.until(() -> "已关注".equals(text(screen, R.id.tv_attention)));
        assertTrue(SocialRoutes.follows(105, 101));
        App.pass(1000);
        // A second tap on follow asks for confirmation, and btn_sure in that dialog confirms the
        // unfollow.
        work.findViewById(R.id.ll_attention).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Await.until(() -> "关注".equals(text(screen, R.id.tv_attention)));
        assertTrue(!SocialRoutes.follows(105, 101));

        App.pass(1000);
        String likes = text(screen, R.id.tv_heart);
        work.findViewById(R.id.tv_heart).performClick();
        Await.until(() -> "喜欢成功".equals(ShadowToast.getTextOfLatestToast()));
        // The heart count rises by one next to the stored collection row of type 3.
        assertEquals(Integer.parseInt(likes) + 1, Integer.parseInt(text(screen, R.id.tv_heart)));
        assertTrue(SocialRoutes.collected(105, 3, 301));

        App.pass(1000);
        work.findViewById(R.id.tv_scenario_comm).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        EditText input = box.findViewById(R.id.EditText);
        input.setText("好听\uD83D\uDE00");
        // The emoji text is refused with a toast, and the dialog stays open for the plain retry.
        box.findViewById(R.id.tv_send).performClick();
        assertEquals("不能含有表情", ShadowToast.getTextOfLatestToast());
        input.setText("配得真好听");
        box.findViewById(R.id.tv_send).performClick();
        // The new comment is listed first, and the header count goes from 1 to 2.
        Await.until(() -> comments.getChildCount() == 2 && "精彩评论(2)".equals(text(screen, R.id.tv_comment_num)));
        assertEquals("配得真好听", text(comments.getChildAt(0), R.id.tv_text));
        Map<String, Object> review = SocialRoutes.select("reviews", "objtype", 3, "objid", 301, "userid", 105).get(0);
        // The stored review names the dub's author, user 101, as challuserid.
        assertEquals("101", Store.str(review.get("challuserid")));

        App.pass(1000);
        comments.getChildAt(0).findViewById(R.id.ll_item).performClick();
        // The comment row opens the thread screen, built from the intent the work page started.
        hegemony_comment_detail thread = Robolectric.buildActivity(hegemony_comment_detail.class,
                shadowOf(work).getNextStartedActivity()).setup().get();
        thread.findViewById(R.id.tv_comment).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.EditText)).setText("谢谢你");
        reply.findViewById(R.id.tv_send).performClick();
        ListView replies = thread.findViewById(R.id.NoScrollListView);
        Await.until(() -> replies.getChildCount() == 1);
        assertEquals("谢谢你", text(replies.getChildAt(0), R.id.tv_text));
        assertEquals("王老师", text(replies.getChildAt(0), R.id.tv_name));
        // Exactly one reply row is stored under the review's id.
        assertEquals(1, Store.where("reviewreplies", "reviewid", review.get("id")).size());
    }

    /** A voice comment is recorded, uploaded and stored with its voice, and shows with a voice icon. */
    @Test
    public void voiceCommentIsUploadedAndListed() {
        App.loginAs(104);
        ChangJingPaoDetailActivity work = start(ChangJingPaoDetailActivity.class, "305");
        ListView comments = work.findViewById(R.id.lv_comments);
        Await.until(() -> "小明".equals(text(work.getWindow().getDecorView(), R.id.tv_bname)));
        // This button on the work page opens the voice comment dialog; tapping record and then
        // stop produces the voice comment.
        work.findViewById(R.id.iv_scenario).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        box.findViewById(R.id.img_record).performClick();
        box.findViewById(R.id.btn_stoprecord).performClick();
        Await.until(() -> comments.getChildCount() == 1);
        Map<String, Object> review = SocialRoutes.select("reviews", "objtype", 3, "objid", 305).get(0);
        // The voice comment uses the same media prefix and upload key prefix as a published dub.
        assertTrue(Store.str(review.get("voice")).startsWith("http://media.example/android_dadagrowth_"));
        assertEquals(View.VISIBLE, comments.getChildAt(0).findViewById(R.id.img_voice).getVisibility());
    }

    /** The earlier scenario page picks a role from the scenario's roles and opens its lines; its ranking opens a dub. */
    @Test
    public void earlierRoleScreensListRolesAndLines() throws Exception {
        App.loginAs(102);
        ScenarioDetailActivity scenario = start(ScenarioDetailActivity.class, "201");
        Await.until(() -> "过马路".equals(text(scenario.getWindow().getDecorView(), R.id.tv_cname))
                && !((List<?>) ReflectionHelpers.getField(scenario, "juseList")).isEmpty()); // the roles came by their own request
        App.pass(1000);
        scenario.findViewById(R.id.iv_scenario).performClick();
        Dialog roles = ShadowDialog.getLatestDialog();
        LinearLayout avatars = roles.findViewById(R.id.ll_jue_se);
        // Scenario 201 has two roles, each shown as an avatar in the dialog.
        assertEquals(2, avatars.getChildCount());
        assertEquals("交警叔叔", text(avatars.getChildAt(1), R.id.tv_jname));
        // This button opens the lines screen for the scenario's roles, which lists three lines.
        roles.findViewById(R.id.iv_all_juese).performClick();
        ScenarioTheVoiceActivity voice = Robolectric.buildActivity(ScenarioTheVoiceActivity.class,
                shadowOf(scenario).getNextStartedActivity()).setup().get();
        ListView lines = voice.findViewById(R.id.lv_voice);
        Await.until(() -> lines.getChildCount() == 3);
        assertEquals("红灯亮了，要等一等。", text(lines.getChildAt(1), R.id.tv_content));

        ScenarioRankListActivity rank = start(ScenarioRankListActivity.class, "201");
        ListView dubs = rank.findViewById(R.id.list_View);
        // The earlier ranking lists the same four dubs of story 201 as the newer ranking.
        Await.until(() -> dubs.getAdapter().getCount() == 4 && dubs.getChildCount() > 0);
        dubs.getChildAt(0).findViewById(R.id.ll_item).performClick();
        ScenarioWorkDetailActivity work = Robolectric.buildActivity(ScenarioWorkDetailActivity.class,
                shadowOf(rank).getNextStartedActivity()).setup().get();
        Await.until(() -> "小明".equals(text(work.getWindow().getDecorView(), R.id.tv_bname)));
    }

    /** On the earlier dub work page a work one already likes is shown liked, and tapping the heart unlikes it. */
    @Test
    public void earlierWorkPageUnlikesALikedWork() {
        App.loginAs(102);
        // User 102 already likes dub 301, so the first heart tap removes the like.
        ScenarioWorkDetailActivity work = start(ScenarioWorkDetailActivity.class, "301");
        Await.until(() -> "小明".equals(text(work.getWindow().getDecorView(), R.id.tv_bname)));
        work.findViewById(R.id.tv_heart).performClick();
        // The collection row disappears first, and then the unlike toast is shown.
        Await.until(() -> SocialRoutes.select("collections", "userid", 102, "objtype", 3, "objid", 301).isEmpty());
        Await.until(() -> "已取消喜欢".equals(ShadowToast.getTextOfLatestToast()));
    }
}

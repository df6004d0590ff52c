/*
 * Robolectric tests drive the scenario screens end to end. Each test starts an activity with an
 * "initValues" bundle holding a scenario id, uses Await.until to wait for the lists and views that
 * fill in later, then checks the shown text, the records read through SocialRoutes, the toasts and
 * the intents the screens start. The first test stays on ChangJingDetailActivity2. The second
 * follows a chain from the guide list into a reading and then a question, building each next
 * screen from the intent the previous one started. Tests whose screens need a member log in first
 * through App.loginAs.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import cn.melnotec.app.utils.VoicePlayService;
import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/** Scenario screens: a scenario's page, its guide readings and questions, the earlier detail screens. */
@RunWith(RobolectricTestRunner.class)
public class ScenarioDetailJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each screen a test opens comes after Backend.get() has
        // returned.
        Backend.get();
    }

    /**
     * The screens read the id from a Bundle stored under the "initValues" extra, not from a plain
     * extra. setup() takes the activity through create, start and resume before it is returned.
     */
    private static <T extends Activity> T start(Class<T> screen, String id) {
        Bundle b = new Bundle();
        b.putString("id", id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("initValues", b);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Works on any view, so it also reads a row of a ListView; the id must name a TextView under
     * v.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view, so ids anywhere in the window are found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Videos, readings, questions, dub ranking and "guess you like" show; like toggles; a dub opens. */
    @Test
    public void scenarioPageShowsAllAndLikeToggles() throws Exception {
        App.loginAs(101);
        ChangJingDetailActivity2 screen = start(ChangJingDetailActivity2.class, "201");
        ViewPager videos = screen.findViewById(R.id.gallery_viewpager);
        ListView readings = screen.findViewById(R.id.list_dao), questions = screen.findViewById(R.id.lv_questions);
        // One wait covers five parts that load separately. The lists are checked by laid-out child
        // count rather than adapter count, because getChildAt is used on their rows below.
        Await.until(() -> videos.getAdapter() != null && readings.getChildCount() == 2 && questions.getChildCount() == 2
                && screen.findViewById(R.id.rl_pao3).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.layout_love1).getVisibility() == View.VISIBLE);
        assertEquals("过马路", text(screen, R.id.tv_title));
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals("红绿灯的故事", text(readings.getChildAt(0), R.id.tv_name));
        assertEquals("为什么要这样做？", text(questions.getChildAt(1), R.id.tv_content));
        assertEquals("在超市购物", text(screen, R.id.tv_love1));
        // Only one guess-you-like entry is filled, so the second slot is expected to be INVISIBLE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_love2).getVisibility());
        // Opening the page is expected to add an "mqmessages" record for object 201 with bhv_type
        // "3". The record arrives after the screen is up, so the test waits for it.
        Await.until(() -> !SocialRoutes.select("mqmessages", "objid", "201", "bhv_type", "3").isEmpty());

        // Member 101 starts out having liked scenario 201. The first click therefore removes the
        // like with the toast "已取消喜欢", and the second click restores it with "喜欢成功".
        screen.findViewById(R.id.tv_scenario_love).performClick();
        Await.until(() -> !SocialRoutes.collected(101, 2, 201));
        Await.until(() -> "已取消喜欢".equals(ShadowToast.getTextOfLatestToast()));
        App.pass(1000);
        screen.findViewById(R.id.tv_scenario_love).performClick();
        Await.until(() -> "喜欢成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SocialRoutes.collected(101, 2, 201));

        App.pass(1000);
        // rl_pao1 is the first dub entry. Its intent names ChangJingPaoDetailActivity and carries
        // dub id "301" inside initValues.
        screen.findViewById(R.id.rl_pao1).performClick();
        // getNextStartedActivity only hands back the recorded intent and launches nothing, so only
        // the class and the bundle are checked.
        Intent dub = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChangJingPaoDetailActivity.class.getName(), dub.getComponent().getClassName());
        assertEquals("301", dub.getBundleExtra("initValues").getString("id"));
    }

    /** A reading from the guide list shows its text, plays its voice and lists the scenario's questions; a question opens. */
    @Test
    public void readingPlaysAndQuestionsShow() {
        App.loginAs(102);
        DaoDuActivity list = start(DaoDuActivity.class, "201");
        ListView readings = list.findViewById(R.id.listview);
        Await.until(() -> readings.getChildCount() == 2);
        // The click only records an intent. The reading screen is then built from that same
        // intent, so it receives exactly the extras the list put in.
        readings.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        Introduction_detail reading = Robolectric.buildActivity(Introduction_detail.class, open).setup().get();
        ListView questions = reading.findViewById(R.id.lv_questions);
        Await.until(() -> questions.getChildCount() == 2 && reading.findViewById(R.id.img_list).getVisibility() == View.VISIBLE
                && "红绿灯的故事：读一读，想一想。".equals(text(reading, R.id.tv_text)));
        // The browse count for reading 221 is read from SocialRoutes and must reach 2 once the
        // reading has opened.
        Await.until(() -> SocialRoutes.browses(7, 221) == 2);

        String voice = "http://media.example/read221.mp3";
        // Registers the voice URL with ShadowMediaPlayer with a duration of 180000 ms and no
        // preparation delay. Robolectric's shadow player rejects data sources it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(180000, 0));
        Intent play;
        // Takes started services one by one until it reaches the one whose "path" extra is the
        // voice URL. If none matches, getNextStartedService returns null and play.getStringExtra
        // throws a NullPointerException.
        do {
            play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!voice.equals(play.getStringExtra("path")));
        // Robolectric does not run started services by itself, so the service is created and
        // started by hand from the captured intent, with flags 0 and start id 1.
        Robolectric.buildService(VoicePlayService.class, play).create().startCommand(0, 1);
        View button = reading.findViewById(R.id.img_bf);
        // The wait ends once the play button's background was created from the drawable daodu_bf2.
        Await.until(() -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.daodu_bf2);

        // Row 1 is the second question, so the detail screen, which numbers questions from 1,
        // shows the title "问题2".
        questions.getChildAt(1).performClick();
        Intent question = shadowOf(reading).getNextStartedActivity();
        ChangJingQuestionDetailActivity detail = Robolectric.buildActivity(ChangJingQuestionDetailActivity.class, question).setup().get();
        assertEquals("问题2", text(detail, R.id.tv_title));
        assertEquals("为什么要这样做？", text(detail, R.id.tv_message));
    }

    /** The earlier detail screens open on a stored scenario: its text, readings, dubs and top dubber. */
    @Test
    public void earlierDetailScreensOpen() {
        // No member is logged in here, so these screens must load the stored scenario without one.
        ChangJingDetailActivity tabs = start(ChangJingDetailActivity.class, "201");
        // rl_pao3 is checked for null before use, and the wait keeps polling until it exists and
        // is visible, both readings are in the list, and the name is filled.
        Await.until(() -> tabs.findViewById(R.id.rl_pao3) != null && tabs.findViewById(R.id.rl_pao3).getVisibility() == View.VISIBLE
                && ((ListView) tabs.findViewById(R.id.list_dao)).getAdapter().getCount() == 2
                && "过马路".equals(text(tabs, R.id.tv_name)));
        assertEquals("视频机构：嗒嗒成长", text(tabs, R.id.tv_lable));

        ScenarioDetailActivity older = start(ScenarioDetailActivity.class, "201");
        ListView rank = older.findViewById(R.id.lv_rank);
        // The rank list is expected to hold 4 entries, and ll_star is expected to be visible.
        // tv_bname then shows the top dubber "小明".
        Await.until(() -> rank.getAdapter().getCount() == 4 && older.findViewById(R.id.ll_star).getVisibility() == View.VISIBLE
                && "过马路".equals(text(older, R.id.tv_cname)));
        assertEquals("小明", text(older, R.id.tv_bname));
    }
}

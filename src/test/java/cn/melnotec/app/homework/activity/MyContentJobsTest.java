/*
 * Checks the member's own works, liked items and coin balance as the screens list them under
 * Robolectric. Each test makes a fresh member with newMember and seeds it with work or like, so
 * the lists hold only that test's rows. Screens start through App.start; next reads started
 * activities from the shared application's shadow. page polls CenterMyLoveListActivity's fragments
 * for a given page's list. One test runs VoicePlayService by hand to check that a reused dub row
 * is reset.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
import static cn.melnotec.app.testing.App.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.MyLoveListFragment1;
import cn.melnotec.app.homework.fragment.MyLoveListFragment2;
import cn.melnotec.app.homework.fragment.MyLoveListFragment3;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import cn.melnotec.app.utils.VoicePlayService;
import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/** My works, my likes (scenarios, crazy-story works, dub works), my growth coins. */
@RunWith(RobolectricTestRunner.class)
public class MyContentJobsTest {
    /**
     * Its shadow records the activities and services the screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.get();
    }

    /** A member of his own for this test, with goldnum coins. */
    private static Map<String, Object> newMember(long goldnum) {
        // A fresh id from Store.nextId, with ucode "U" plus that id, so each test's member and its
        // lookups are its own; only goldnum varies.
        long id = Store.nextId();
        return Store.insert("members", Store.row("userid", id, "ucode", "U" + id, "mobile", "", "nickname", "小新",
                "icon", "", "sex", 1L, "school", "实验小学", "gradenames", "三年级", "goldnum", goldnum, "status", "0"));
    }

    private static void like(Object userid, int objtype, long objid) {
        // objtype is widened to long before storing; createtime comes from SocialRoutes.now().
        Store.insert("collections", Store.row("userid", userid, "objtype", (long) objtype, "objid", objid, "createtime", SocialRoutes.now()));
    }

    private Intent next() {
        // Skips started intents that name no component and returns null once none remain; each
        // call consumes intents.
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** The list of the page of type once it holds rows rows. */
    private static ListView page(CenterMyLoveListActivity screen, Class<? extends Fragment> type, int rows) {
        // A one-element array lets the lambda hand back the list it finds. Fragments are searched
        // again on every poll, as a page's fragment or its view may not exist yet; if several
        // match, the last one wins.
        ListView[] list = new ListView[1];
        Await.until(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) list[0] = f.getView().findViewById(R.id.list_View);
            }
            return list[0] != null && list[0].getAdapter().getCount() == rows;
        });
        return list[0];
    }

    /** A work of the member userid as saveActWorks stores it: objtype 1 a dub of story objid, 2 an entry of contest objid. */
    private static Map<String, Object> work(Object userid, long objtype, long objid) {
        // Columns are upper-case as the storydub rows use them. STORY_ID is filled only for
        // objtype 1; for example work(u, 1, 202) gets STORY_ID 202 and TITLE "作品202", while an
        // objtype 2 entry gets an empty STORY_ID.
        return Store.insert("storydub", Store.row("ID", Store.nextId(), "OBJTYPE", objtype, "OBJID", objid,
                "STORY_ID", objtype == 1 ? objid : "", "TITLE", "作品" + objid, "CONTENT", "", "DESCRIPT", "", "ICON", "seed,w.png",
                "SICON", "seed,w.png", "VIDEO", "", "VOICE", "http://media.example/w.mp3", "ROLE_ID", 231L, "ROLE_NAME", "小兔",
                "USERID", userid, "TYPE", 1L, "ISTOP", 0L, "ISSHOW", 1L, "FROMAPP", "1", "CREATETIME", SocialRoutes.now()));
    }

    /** My scenario dubs (not my contest entries), each opening the scenario it dubs. */
    @Test
    public void myWorksOpenTheirScenario() {
        Map<String, Object> me = App.loginAs((Long) newMember(0).get("userid"));
        Map<String, Object> dub = work(me.get("userid"), 1, 202);
        // A contest entry the list must leave out; the wait below for exactly one row checks that.
        work(me.get("userid"), 2, 601);
        Bundle bundle = new Bundle();
        // The screen takes the member whose works it lists from "hisucode".
        bundle.putString("hisucode", Store.str(me.get("ucode")));
        CenterMyWorksActivity screen = start(CenterMyWorksActivity.class, bundle);
        ListView list = screen.findViewById(R.id.gv_hot);
        Await.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(dub.get("TITLE"), text(row, R.id.tv_title));
        assertEquals(dub.get("ROLE_NAME"), text(row, R.id.tv_name));
        row.findViewById(R.id.ll_item).performClick();
        Intent scenario = next();
        assertEquals(ChangJingDetailActivity2.class.getName(), scenario.getComponent().getClassName());
        // The scenario id is the dub's OBJID, 202, as a string.
        assertEquals("202", scenario.getBundleExtra("initValues").getString("id"));
    }

    /** The liked scenarios, crazy-story works and dub works, latest liked first; each opens its page, a dub plays. */
    @Test
    public void myLikesListEachKindAndOpenIt() throws Exception {
        Map<String, Object> me = App.loginAs((Long) newMember(0).get("userid"));
        Object myId = me.get("userid");
        // Two scenarios (objtype 2), then a crazy-story work (5) and a dub work (3); 201 is liked
        // after 202.
        like(myId, 2, 202L);
        like(myId, 2, 201L);
        like(myId, 5, 313L);
        like(myId, 3, 303L);
        CenterMyLoveListActivity screen = start(CenterMyLoveListActivity.class, new Bundle());

        ListView scenes = page(screen, MyLoveListFragment1.class, 2);
        View scene = scenes.getAdapter().getView(0, null, scenes);
        assertEquals(Store.find("stories", "ID", 201L).get("TITLE"), text(scene, R.id.tv_title));
        // The like count comes from SocialRoutes.collections for scenario 201, so it includes this
        // test's like.
        assertEquals(String.valueOf(SocialRoutes.collections(2, 201L)), text(scene, R.id.tv_love));
        scene.findViewById(R.id.ll_item).performClick();
        assertEquals("201", next().getBundleExtra("initValues").getString("id"));

        ListView crazy = page(screen, MyLoveListFragment3.class, 1);
        View story = crazy.getAdapter().getView(0, null, crazy);
        // The crazy story's TITLE holds comma-separated elements; the first and fourth appear in
        // tv_jicon1 and tv_jicon4.
        String[] elements = Store.str(Store.find("crazystories", "ID", 422L).get("TITLE")).split(",");
        assertEquals(elements[0], text(story, R.id.tv_jicon1));
        assertEquals(elements[3], text(story, R.id.tv_jicon4));
        assertEquals(Store.find("members", "userid", 103L).get("nickname"), text(story, R.id.tv_name));
        story.findViewById(R.id.ll_item).performClick();
        Intent work = next();
        assertEquals(CrazyStoryWorkActivity.class.getName(), work.getComponent().getClassName());
        assertEquals("313", work.getBundleExtra("initValues").getString("id"));

        ListView dubs = page(screen, MyLoveListFragment2.class, 1);
        View dub = dubs.getAdapter().getView(0, null, dubs);
        assertEquals(Store.find("members", "userid", 103L).get("nickname"), text(dub, R.id.tv_name));
        assertEquals(String.valueOf(SocialRoutes.collections(3, 303L)), text(dub, R.id.tv_heart));
        // The play button starts VoicePlayService with the dub's VOICE under "path" instead of
        // opening a screen.
        dub.findViewById(R.id.img_bf).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(VoicePlayService.class.getName(), play.getComponent().getClassName());
        assertEquals(Store.find("storydub", "ID", 303L).get("VOICE"), play.getStringExtra("path"));
        // Lets a second pass before the row tap, so it is not too close to the play tap.
        App.pass(1000);
        dub.findViewById(R.id.ll_item).performClick();
        Intent detail = next();
        assertEquals(ChangJingPaoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("303", detail.getBundleExtra("initValues").getString("id"));
    }

    /** A liked dub played and paused, then scrolled away: its row reused for another dub shows that one unplayed. */
    @Test
    public void reusedDubRowShowsItsOwnDubUnplayed() throws Exception {
        Map<String, Object> me = App.loginAs((Long) newMember(0).get("userid"));
        like(me.get("userid"), 3, 302L);
        like(me.get("userid"), 3, 303L);
        CenterMyLoveListActivity screen = start(CenterMyLoveListActivity.class, new Bundle());
        ListView dubs = page(screen, MyLoveListFragment2.class, 2);
        View row = dubs.getAdapter().getView(0, null, dubs);
        String voice = ((VideoEntity) dubs.getAdapter().getItem(0)).getVoice();
        // Registers the voice with ShadowMediaPlayer as 180000 ms long with no preparation delay,
        // so playback can report progress.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(180000, 0));
        row.findViewById(R.id.img_bf).performClick();
        // Robolectric does not run started services, so the captured intent is delivered to a
        // built service with start id 1.
        VoicePlayService player = Robolectric.buildService(VoicePlayService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        SeekBar bar = row.findViewById(R.id.SeekBar);
        App.pass(2000);
        // Progress updates only after time passes, so the bar leaving 0 proves playback ran.
        Await.until(() -> bar.getProgress() > 0);
        row.findViewById(R.id.img_bf).performClick(); // pause
        // The pause tap starts the service again; that second intent is fed to the same player
        // with start id 2.
        player.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // The button's drawable turning to green_zt shows the paused state.
        Await.until(() -> shadowOf(row.findViewById(R.id.img_bf).getBackground()).getCreatedFromResId() == R.drawable.green_zt);
        // Passing row as convertView for position 1 mimics scrolling. bar is the same SeekBar, so
        // the adapter must reset its progress to 0 and both time labels to "00:00" for the other
        // dub.
        View reused = dubs.getAdapter().getView(1, row, dubs);
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", text(reused, R.id.tv_Nowtime));
        assertEquals("00:00", text(reused, R.id.tv_Alltime));
    }

    /** The Me tab's coins open the growth coins page with the same balance. */
    @Test
    public void growthCoinsShowTheBalance() {
        App.loginAs((Long) newMember(35).get("userid"));
        MainActivity main = start(MainActivity.class, new Bundle());
        // The Me tab is opened first; the wait covers tv_coins not existing until that tab's view
        // is made.
        main.findViewById(R.id.controller_four).performClick();
        Await.until(() -> main.findViewById(R.id.tv_coins) != null && "35".equals(((TextView) main.findViewById(R.id.tv_coins)).getText().toString()));
        main.findViewById(R.id.ll_growth_coins).performClick();
        Intent intent = next();
        assertEquals(MyGrowthCoinsActivity.class.getName(), intent.getComponent().getClassName());
        // The coins screen is built from the captured intent and must show the same 35.
        MyGrowthCoinsActivity coins = Robolectric.buildActivity(MyGrowthCoinsActivity.class, intent).setup().get();
        assertEquals("35", ((TextView) coins.findViewById(R.id.tv_coins)).getText().toString());
    }
}

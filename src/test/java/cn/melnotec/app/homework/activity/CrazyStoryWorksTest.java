/*
 * Robolectric tests drive the crazy-story screens and check what their lists show against rows
 * read straight from the Store. narrations() builds the expected newest-first order from storydub
 * rows with OBJTYPE 3, and likes() counts a work's objtype-5 collections, which gives the heat
 * order. ids() and rankIds() reduce expected rows and adapter items to ID strings, so a whole
 * order is checked with one assertEquals. A test opens a screen, clicks a row, takes the recorded
 * intent through nextScreen() and opens that intent itself, because Robolectric only records
 * started activities and does not launch them.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Adapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melnotec.app.entity.StoryEntity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;

/** The works tab, a story's card page with its ranking by heat and by time, the full ranking and my story book. */
@RunWith(RobolectricTestRunner.class)
public class CrazyStoryWorksTest {
    /**
     * The application's shadow keeps the queue of started activities that nextScreen() reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called before every test for its effect; the returned value is not used.
        Backend.get();
    }

    /**
     * Skips queued intents that have no component and returns the first explicit one, or null once
     * the queue is empty.
     */
    private Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the full create, start and resume sequence, so views and their first loads
        // are live on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen, String id) {
        // Screens read their arguments from an "initValues" bundle under "id", the same shape the
        // tests assert on intents the screens send.
        Bundle b = new Bundle();
        b.putString("id", id);
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("initValues", b));
    }

    /** The crazy-story narrations (storydub OBJTYPE 3) in the store, of story crazyid or all, newest first. */
    private static List<Map<String, Object>> narrations(Object crazyid) {
        List<Map<String, Object>> all = new ArrayList<>();
        // A null crazyid keeps every narration; ids are compared as strings, so 421, 421L and
        // "421" all match.
        for (Map<String, Object> d : Store.where("storydub", "OBJTYPE", 3)) {
            // Inserting at index 0 reverses store order, and the stable sort below keeps that
            // reversal among equal CREATETIME values, so a later-inserted row comes first on a
            // tie.
            if (crazyid == null || Store.str(crazyid).equals(Store.str(d.get("OBJID")))) all.add(0, d);
        }
        // CREATETIME strings compare as text, which follows time order for fixed-width values such
        // as "2024-06-10 10:00:00".
        all.sort(Comparator.comparing(d -> Store.str(d.get("CREATETIME")), Comparator.reverseOrder()));
        return all;
    }

    private static int likes(Map<String, Object> work) {
        int n = 0;
        // Only collections whose objtype reads "5" count. Two such rows plus one of objtype 3 give
        // 2.
        for (Map<String, Object> c : Store.where("collections", "objid", work.get("ID"))) n += "5".equals(Store.str(c.get("objtype"))) ? 1 : 0;
        return n;
    }

    private static List<String> ids(List<Map<String, Object>> works) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> w : works) ids.add(Store.str(w.get("ID")));
        return ids;
    }

    private static List<String> rankIds(Adapter ranks) {
        List<String> ids = new ArrayList<>();
        // Every ranking item must be a VideoEntity; any other item type throws ClassCastException.
        for (int i = 0; i < ranks.getCount(); i++) ids.add(((VideoEntity) ranks.getItem(i)).getId());
        return ids;
    }

    /**
     * The works tab lists every narration newest first, each row with its time; a row opens its story's card
     * page, whose four cards show and whose ranking lists the story's narrations by heat (likes), then by time; a
     * ranked work opens.
     */
    @Test
    public void worksOpenStoryCardRankedByHeatAndTime() throws Exception {
        App.loginAs(103);
        CrazyStoryActivity hub = open(CrazyStoryActivity.class, new Intent(app, CrazyStoryActivity.class));
        // Switches the hub to its works tab, which then loads the list.
        hub.findViewById(R.id.tv_top2).performClick();
        ListView works = hub.findViewById(R.id.list_View);
        Await.until(() -> works.getAdapter().getCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < works.getAdapter().getCount(); i++) shown.add(((StoryEntity) works.getAdapter().getItem(i)).getDubid());
        List<String> newest = ids(narrations(null));
        // The tab's first page holds at most ten rows. With 7 narrations all 7 are compared; with
        // 14 only the newest 10 are.
        assertEquals(newest.subList(0, Math.min(10, newest.size())), shown);

        // Narration 311 must be on the first page, or indexOf returns -1 and getView fails.
        int row = shown.indexOf("311");
        String time = Store.str(Store.find("storydub", "ID", 311).get("CREATETIME"));
        assertEquals(time, text(works.getAdapter().getView(row, null, works), R.id.tv_time));
        // getView builds a fresh row; clicking its ll_item runs the adapter's own click handler.
        works.getAdapter().getView(row, null, works).findViewById(R.id.ll_item).performClick();
        Intent card = nextScreen();
        assertEquals(MyStoryCardActivity.class.getName(), card.getComponent().getClassName());
        // Narration 311 belongs to story 421, so the card page gets that story's id and not the
        // narration's.
        assertEquals("421", card.getBundleExtra("initValues").getString("id"));

        MyStoryCardActivity page = open(MyStoryCardActivity.class, card);
        ListView ranks = page.findViewById(R.id.lv_rank);
        // The card names and the ranking arrive separately, so the wait covers both.
        Await.until(() -> "小狗".equals(text(page, R.id.tv_add4)) && ranks.getAdapter().getCount() > 0);
        assertEquals("公园", text(page, R.id.tv_add1));
        assertEquals("下雨了", text(page, R.id.tv_add2));
        List<Map<String, Object>> byHeat = narrations(421);
        // Sorting by negated likes keeps newest-first order among equal counts, because List.sort
        // is stable. A, B, C with 2, 0, 2 likes become A, C, B.
        byHeat.sort(Comparator.comparingInt(w -> -likes(w)));
        // The card page's ranking shows at most five works.
        assertEquals(ids(byHeat).subList(0, Math.min(5, byHeat.size())), rankIds(ranks.getAdapter()));

        page.findViewById(R.id.tv_ranks).performClick();
        // The label changes at once, but the list reloads later, hence the wait that follows.
        assertEquals("按时间", text(page, R.id.tv_ranks));
        List<String> byTime = ids(narrations(421));
        Await.until(() -> byTime.subList(0, Math.min(5, byTime.size())).equals(rankIds(ranks.getAdapter())));

        App.pass(900);
        ranks.getAdapter().getView(0, null, ranks).findViewById(R.id.ll_item).performClick();
        Intent work = nextScreen();
        assertEquals(CrazyStoryWorkActivity.class.getName(), work.getComponent().getClassName());
        // After the switch to time order, the first row is the story's newest narration.
        assertEquals(byTime.get(0), work.getBundleExtra("initValues").getString("id"));
        App.pass(900);
        page.findViewById(R.id.tv_rank_more).performClick();
        Intent more = nextScreen();
        assertEquals(CrazyStoryCardRankListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("421", more.getBundleExtra("initValues").getString("id"));
    }

    /** The full ranking of a story starts by heat and its button turns it to time. */
    @Test
    public void fullRankingTogglesHeatAndTime() throws Exception {
        CrazyStoryCardRankListActivity page = open(CrazyStoryCardRankListActivity.class, "421");
        ListView ranks = page.findViewById(R.id.list_View);
        List<Map<String, Object>> byHeat = narrations(421);
        byHeat.sort(Comparator.comparingInt(w -> -likes(w)));
        // The full ranking has no five-row limit: every narration of the story must appear, in
        // heat order.
        Await.until(() -> ids(byHeat).equals(rankIds(ranks.getAdapter())));
        assertEquals("排行榜", text(page, R.id.tv_title));

        page.findViewById(R.id.btn_right).performClick();
        assertEquals("按时间", text(page, R.id.btn_right));
        Await.until(() -> ids(narrations(421)).equals(rankIds(ranks.getAdapter())));
    }

    /** My story book lists my own narrations only, with their times, and a row opens its story's card page. */
    @Test
    public void storyBookListsMyNarrationsOnly() {
        Map<String, Object> me = App.loginAs(101);
        CrazyStoryBookActivity book = open(CrazyStoryBookActivity.class, new Intent(app, CrazyStoryBookActivity.class));
        ListView list = book.findViewById(R.id.list_View);
        List<String> mine = new ArrayList<>();
        // Filtering the newest-first list keeps that order for the user's own narrations; USERID
        // is compared as a string.
        for (Map<String, Object> w : narrations(null)) if (Store.str(me.get("userid")).equals(Store.str(w.get("USERID")))) mine.add(Store.str(w.get("ID")));
        // Guards the later lookups: user 101 must own narration 311 in the Store.
        assertTrue(mine.contains("311"));
        // An equal count shows that no other user's narration is listed.
        Await.until(() -> list.getAdapter().getCount() == mine.size());
        for (int i = 0; i < mine.size(); i++) assertEquals(mine.get(i), ((StoryEntity) list.getAdapter().getItem(i)).getDubid());

        String time = Store.str(Store.find("storydub", "ID", 311).get("CREATETIME"));
        assertEquals(time, text(list.getAdapter().getView(mine.indexOf("311"), null, list), R.id.tv_time));
        list.getAdapter().getView(mine.indexOf("311"), null, list).findViewById(R.id.ll_item).performClick();
        Intent card = nextScreen();
        assertEquals(MyStoryCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("421", card.getBundleExtra("initValues").getString("id"));
    }
}

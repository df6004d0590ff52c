/*
 * Robolectric tests follow the category screens the way a user reaches them: from MainActivity's
 * module grid and carousel into ChangJingListActivity, across its sub-category tabs and pager
 * lists to a scenario, and likewise through the growth page and the hot lists. The helpers reach
 * into the category pager's fragments for each page's ListView. They read rows either from
 * laid-out children or by having the adapter build a row view, and they skip unrelated started
 * activities to find the one a test expects. The hot-list test adds twenty rows to the "stories"
 * table and removes them in a finally block, so later tests see the table as it was.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.melnotec.app.entity.Introduction_entity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import standin.Backend;
import standin.Store;

/** The category lists, the growth readings and the hot lists, as a user pages and opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScenarioListJobsTest {

    @Before
    public void setUp() {
        // Called before each test, ahead of any screen the test opens.
        Backend.get();
    }

    /**
     * Takes the arguments in pairs of key and value; bundle("pcode", "100", "id", "201,203")
     * stores two strings. With an odd count, keysAndValues[i + 1] throws
     * ArrayIndexOutOfBoundsException for the last key.
     */
    private static Bundle bundle(String... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) b.putString(keysAndValues[i], keysAndValues[i + 1]);
        return b;
    }

    /** The list of the category pager's page, once the page is shown. */
    private static ListView list(Activity screen, int page) {
        // The pager's adapter must be a FragmentPagerAdapter, or the cast fails.
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.vp_paper)).getAdapter();
        // A list is returned only when the page index is below the adapter's count and the
        // fragment's view exists. Otherwise the result is null, and the callers' Await.until
        // conditions simply evaluate again.
        View shown = pages.getCount() > page ? pages.getItem(page).getView() : null;
        return shown == null ? null : (ListView) shown.findViewById(R.id.list_View);
    }

    private static String titleAt(ListView lv, int pos) {
        // Has the adapter build a row with no recycled view, so a title can be read for a row that
        // is not laid out on screen.
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.tv_title)).getText().toString();
    }

    /** The next screen the activity opened, of this class. */
    private static Intent opened(Activity from, Class<?> screen) {
        Intent next;
        // Consumes started activities in order and drops any of another class. It returns null
        // once none are left, and because entries are used up, a later call only sees later
        // starts.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * The home tab's module and its scenario-list carousel entry open a category's page, which shows its
     * sub-category tabs, lists its scenarios per tab and opens one.
     */
    @Test
    public void categoryPageListsAndOpensScenario() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView modules = main.findViewById(R.id.gv_mo_kuai);
        ViewPager carousel = main.findViewById(R.id.vp_viewpager);
        // Both the module grid and the carousel must have two laid-out children before they are
        // clicked.
        Await.until(() -> modules.getChildCount() == 2 && carousel.getChildCount() == 2);
        // The second carousel page opens the category list with pcode "100"; App.pass(1000) then
        // runs before the module click.
        carousel.getChildAt(1).performClick();
        assertEquals("100", opened(main, ChangJingListActivity.class).getBundleExtra("initValues").getString("pcode"));
        App.pass(1000);
        modules.getChildAt(0).findViewById(R.id.ll_main_mo_kuai_item).performClick();
        // The module click's ChangJingListActivity intent carries the module's title, which the
        // screen built from it then shows.
        Intent module = opened(main, ChangJingListActivity.class);
        assertEquals("生活情景", module.getBundleExtra("initValues").getString("title"));

        ChangJingListActivity screen = Robolectric.buildActivity(ChangJingListActivity.class, module).setup().get();
        LinearLayout tabs = screen.findViewById(R.id.mRadioGroup_content);
        // Three tabs are expected for three sub-categories, and page 0's adapter must hold three
        // scenarios, "第一次上学" first.
        Await.until(() -> tabs.getChildCount() == 3 && list(screen, 0) != null && list(screen, 0).getAdapter().getCount() == 3);
        assertEquals("生活情景", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("校园生活", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals("第一次上学", titleAt(list(screen, 0), 0));

        tabs.getChildAt(2).performClick();
        // The pager moves to index 2 as soon as the tab is clicked, so this is checked without
        // waiting. The rows of that page load afterwards and are awaited.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.vp_paper)).getCurrentItem());
        Await.until(() -> list(screen, 2) != null && list(screen, 2).getChildCount() == 1);
        list(screen, 2).getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChangJingDetailActivity2.class.getName(), next.getComponent().getClassName());
        // A scenario row opens ChangJingDetailActivity2 with the scenario id inside initValues,
        // here "203".
        assertEquals("203", next.getBundleExtra("initValues").getString("id"));
    }

    /** The growth page shows its scenarios in the banner and the readings of its tabs; a reading opens. */
    @Test
    public void growthPageListsReadingsAndOpensOne() {
        ChangJingListActivityXgcz screen = start(ChangJingListActivityXgcz.class, bundle("pcode", "200"));
        ViewPager banner = screen.findViewById(R.id.vp_viewpager);
        LinearLayout tabs = screen.findViewById(R.id.mRadioGroup_content);
        // Page 2's list must have one row laid out, because its child is clicked below. Page 0 is
        // checked only by adapter count.
        Await.until(() -> banner.getAdapter() != null && tabs.getChildCount() == 3 && list(screen, 0) != null && list(screen, 2) != null
                && list(screen, 0).getAdapter().getCount() == 3 && list(screen, 2).getChildCount() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ic_main_recommend).getVisibility());
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals("好习惯", ((TextView) tabs.getChildAt(2)).getText().toString());
        ListView readings = list(screen, 2);
        assertEquals("闹钟响了", ((TextView) readings.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // Page 2's list was already read before this click, since the pager had built that page's
        // fragment. The click only shows that the pager moves there.
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.vp_paper)).getCurrentItem());
        // The click goes to ll_item inside the row. The intent carries the reading as a
        // Serializable Introduction_entity under "entity", here with id 226.
        readings.getChildAt(0).findViewById(R.id.ll_item).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Introduction_detail.class.getName(), next.getComponent().getClassName());
        assertEquals(226, ((Introduction_entity) next.getBundleExtra("initValues").getSerializable("entity")).getId());
    }

    /** The hot list pages on as the user pulls up; a category's hot list keeps to its story ids. */
    @Test
    public void hotListsPageOn() {
        List<Map<String, Object>> more = new ArrayList<>();
        // Twenty shown, undeleted stories are added in pcode 900, ccode 901. The rows Store.insert
        // returns are kept in more so they can be removed afterwards.
        for (int i = 0; i < 20; i++) {
            more.add(Store.insert("stories", Store.row("ID", Store.nextId(), "TITLE", "热门" + i, "DESCRIPT", "", "ICON", "",
                    "CATEGORYPCODE", "900", "CATEGORYCCODE", "901", "ISSHOW", 1L, "ISDEL", 0L, "CREATETIME", "2023-01-01 10:00:00")));
        }
        try {
            MainHotListActivity hot = start(MainHotListActivity.class, new Bundle());
            GridView grid = hot.findViewById(R.id.gv_hot);
            // The first page stops at 20 items, even though the table now holds its earlier
            // stories plus these twenty.
            Await.until(() -> grid.getAdapter().getCount() == 20);
            assertEquals("早睡早起", ((VideoEntity) grid.getAdapter().getItem(0)).getTitle());
            ((SmartRefreshLayout) hot.findViewById(R.id.smartRefreshLayout)).autoLoadMore();
            // After the load-more, the wait ends only when the grid holds every row in "stories".
            Await.until(() -> grid.getAdapter().getCount() == Store.table("stories").size());
        } finally {
            // The rows are removed in finally, so a failed wait still leaves "stories" as it was
            // before the test.
            Store.table("stories").removeAll(more);
        }

        // id holds the comma-separated list "201,203". The list is expected to hold just those
        // two, with 201's "过马路" at row 1.
        MainHotChangJingListActivity some = start(MainHotChangJingListActivity.class, bundle("pcode", "100", "id", "201,203", "title", "推荐"));
        ListView lv = some.findViewById(R.id.list_View);
        Await.until(() -> lv.getAdapter().getCount() == 2);
        assertEquals("过马路", titleAt(lv, 1));
    }
}

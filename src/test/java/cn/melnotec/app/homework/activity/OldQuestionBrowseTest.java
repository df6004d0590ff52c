/*
 * Drives the older question screens under Robolectric and checks what they list against the Store
 * tables. The first test posts a question through the ask helper and logs out. It then compares
 * the guest list, the stage, grade and subject filter, and the search results with titles worked
 * out from the store. The second test hosts WorkroomFragment in a bare activity and checks the
 * advert banner and the list under it. titles() reads rows back through each adapter, and shown()
 * filters and orders the questions table into the expected titles. Each check waits with
 * Await.until for an adapter to reach the expected count before comparing.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.WorkroomFragment;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;

/** The older question lists, as a guest browses, filters by grade and subject, and searches them. */
@RunWith(RobolectricTestRunner.class)
public class OldQuestionBrowseTest {

    @Before
    public void setUp() {
        // Runs before every test, so Backend.get() is called before any screen of the test is
        // built.
        Backend.get();
    }

    /** The question titles a list shows, top to bottom. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Walks the adapter rather than the visible children, so rows scrolled off screen are read
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Header and footer rows, which HeaderViewListAdapter reports with a negative view
            // type, carry no title and are skipped.
            if (list.getAdapter().getItemViewType(i) < 0) continue;
            // Passing a null convertView makes the adapter inflate and bind a fresh row for every
            // position.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_question_listview_item_content);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    static ListView questionList(FragmentActivity screen) {
        // The adapter lives on the inner ListView that PullToRefreshListView wraps, not on the
        // wrapper itself.
        return ((PullToRefreshListView) screen.findViewById(R.id.lv_question_list)).getRefreshableView();
    }

    private static Intent next(android.app.Activity from) {
        // Each call takes the next intent off the shadow's queue, so a second call returns a later
        // start, or null.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void guestBrowsesFiltersAndSearches() throws Exception {
        // 小明 (小学 三年级) asks under 小学 -> 数学, then leaves it to the guest
        AskQuestionActivity ask = OldAskQuestionTest.ask(101, "两位数乘法怎么列竖式？", 1);
        ask.findViewById(R.id.btn_submit).performClick();
        Await.until(ask::isFinishing);
        // Clears the login so every screen after this point runs as a guest.
        new StatusRecordBiz(ask).clearLogin();

        // the guest's list: every question, newest first
        List<String> newestFirst = shown();
        LookQuestionActivity look = Robolectric.buildActivity(LookQuestionActivity.class).setup().get();
        ListView all = questionList(look);
        Await.until(() -> all.getAdapter().getCount() == newestFirst.size());
        assertEquals(newestFirst, titles(all));

        // 小学 -> 三年级 -> 数学: the subjects of the older filter hang under the stage
        SelectSortActivity sort = Robolectric.buildActivity(SelectSortActivity.class).setup().get();
        ListView stages = sort.findViewById(R.id.lv_one), grades = sort.findViewById(R.id.lv_two), subjects = sort.findViewById(R.id.lv_three);
        // Picks stage row 1; the grade list must then hold 7 rows, and grade row 3 must offer 4
        // subjects.
        stages.performItemClick(null, 1, 1);
        Await.until(() -> grades.getAdapter().getCount() == 7);
        grades.performItemClick(null, 3, 3);
        Await.until(() -> subjects.getAdapter().getCount() == 4);
        subjects.performItemClick(null, 2, 2);
        Intent filtered = next(sort);
        // The filter's choice travels in the "initValues" bundle, with grade code "13" and the
        // joined stage and subject name.
        Bundle picked = filtered.getBundleExtra("initValues");
        assertEquals("13", picked.getString("gradecid"));
        assertEquals("小学数学", picked.getString("subjectname"));
        // Robolectric only records the start, so the list screen is built by hand from the intent
        // the filter sent.
        QuestionListActivity byGrade = Robolectric.buildActivity(QuestionListActivity.class, filtered).setup().get();
        assertEquals("小学数学", ((TextView) byGrade.findViewById(R.id.tv_question_list_title)).getText().toString());
        ListView found = questionList(byGrade);
        Await.until(() -> found.getAdapter().getCount() == 1);
        assertEquals(List.of("两位数乘法怎么列竖式？"), titles(found));

        // a search by a word of the title
        SearchQuestionActivity search = Robolectric.buildActivity(SearchQuestionActivity.class).setup().get();
        ListView results = questionList(search);
        // Waits for the unfiltered load first, so the count of 1 that follows can only come from
        // the search.
        Await.until(() -> results.getAdapter().getCount() == shown().size());
        ((TextView) search.findViewById(R.id.et_search_content)).setText("apple");
        search.findViewById(R.id.btn_search).performClick();
        Await.until(() -> results.getAdapter().getCount() == 1);
        assertEquals(List.of("apple 怎么读？"), titles(results));

        // a tapped row opens that question
        results.performItemClick(null, 0, 0);
        Intent detail = next(search);
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** The older home tab: the advert banner above the list; a tap on a row below the banner opens its question. */
    @Test
    public void homeTabShowsAdvertsAboveQuestions() {
        // A plain FragmentActivity hosts the tab; commitNow adds the fragment at once, so its
        // views can be found on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WorkroomFragment home = new WorkroomFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.lv_workroom_list)).getRefreshableView();
        android.support.v4.view.ViewPager banner = host.findViewById(R.id.vp_workroom_recommend);
        List<String> newestFirst = shown();
        // The list holds one row more than there are questions: position 0 is the banner's header
        // row, which titles() skips.
        Await.until(() -> banner.getAdapter() != null && list.getAdapter().getCount() == newestFirst.size() + 1);
        assertEquals(Store.table("pubadverts").size(), banner.getAdapter().getCount());
        assertEquals(newestFirst, titles(list));
        // Position 1 is the first row below the header, so the detail must carry the newest
        // question.
        list.performItemClick(null, 1, 1);
        Intent detail = next(host);
        assertEquals(newestFirst.get(0), ((cn.melnotec.app.homework.entity.Question) detail.getBundleExtra("initValues")
                .getSerializable("question")).getContent());
    }

    /** The titles of the questions shown to all (not deleted or hidden), newest first. */
    static List<String> shown() {
        List<java.util.Map<String, Object>> rows = new ArrayList<>();
        for (java.util.Map<String, Object> q : Store.table("questions")) {
            // A row drops out only when isdel is "1" or isshow is "0"; any other value keeps it.
            if (!"1".equals(Store.str(q.get("isdel"))) && !"0".equals(Store.str(q.get("isshow")))) rows.add(q);
        }
        // Sorts by createtime compared as strings, latest first, so the order holds only while
        // every createtime shares one format.
        rows.sort((a, b) -> Store.str(b.get("createtime")).compareTo(Store.str(a.get("createtime"))));
        List<String> titles = new ArrayList<>();
        for (java.util.Map<String, Object> q : rows) titles.add(Store.str(q.get("title")));
        return titles;
    }
}

/*
 * A Robolectric test compares the two pages of ListFragment with rankings computed from the Store:
 * one by adopted answers, counted through answerbuys rows, and one by goldnum. ranked sorts
 * members by a number, best first, and shown reads a page as its three podium names followed by
 * its list rows. The wait polls both pages together, and then the first podium entry on the gold
 * page must open HisHomePageActivity for the top member.
 */
package cn.melnotec.app.homework.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.HisHomePageActivity;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;

/** The older member rankings: most adopted answers (采纳榜) and most gold (土豪榜). */
@RunWith(RobolectricTestRunner.class)
public class OldRankingsTest {

    @Before
    public void setUp() {
        Backend.get();
        App.loginAs(101);
    }

    /** How many of the member's answers were bought. */
    private static long adopted(Object userid) {
        // Counts each answerbuys row whose answer belongs to userid, so one answer bought twice
        // counts 2; a buy whose answer row is not found is skipped.
        long n = 0;
        for (Map<String, Object> b : Store.table("answerbuys")) {
            Map<String, Object> a = Store.find("answers", "id", b.get("aid"));
            if (a != null && Store.str(a.get("userid")).equals(Store.str(userid))) n++;
        }
        return n;
    }

    /** Nicknames, best first, by the member's number (the members with none left out when all is false). */
    private static List<String> ranked(java.util.function.ToLongFunction<Map<String, Object>> number, boolean all) {
        List<Map<String, Object>> members = new ArrayList<>();
        // With all false, members whose number is 0 are left out.
        for (Map<String, Object> m : Store.table("members")) if (all || number.applyAsLong(m) > 0) members.add(m);
        // Highest first; List.sort is stable, so ties keep Store order.
        members.sort(Comparator.comparingLong(number).reversed());
        List<String> names = new ArrayList<>();
        for (Map<String, Object> m : members) names.add(Store.str(m.get("nickname")));
        return names;
    }

    /** The page's podium names, then its list's names. */
    private static List<String> shown(View page) {
        // The ListView inside the pull-to-refresh widget.
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_list_accept)).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int id : new int[] {R.id.tv_username1, R.id.tv_username2, R.id.tv_username3}) {
            names.add(((TextView) page.findViewById(id)).getText().toString());
        }
        // Position 0 is left out, so the list names start at position 1.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_list_username)).getText().toString());
        }
        return names;
    }

    @Test
    public void ranksByAdoptedAnswersAndByGold() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListFragment lists = new ListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lists).commitNow();
        List<String> byAdoptions = ranked(m -> adopted(m.get("userid")), false);
        List<String> byGold = ranked(m -> Long.parseLong(Store.str(m.get("goldnum"))), true);
        // The gold page shows at least three names, because the podium always holds three, e.g.
        // max(3, 2) = 3 for two members; the adoption page is compared only on its first
        // byAdoptions.size() names.
        Await.until(() -> lists.listAcceptFragment.getView() != null && lists.listReplyFragment.getView() != null
                && shown(lists.listReplyFragment.getView()).size() == Math.max(3, byGold.size())
                && byAdoptions.equals(shown(lists.listAcceptFragment.getView()).stream().limit(byAdoptions.size()).toList())); // pages load apart
        assertEquals(byGold, shown(lists.listReplyFragment.getView()));

        ((ViewPager) host.findViewById(R.id.vp_list_viewpager)).setCurrentItem(1);
        // The first podium slot on the gold page opens HisHomePageActivity; its memberid leads
        // back to the richest member's nickname.
        lists.listReplyFragment.getView().findViewById(R.id.rl_user1).performClick();
        Intent his = shadowOf(host).getNextStartedActivity();
        assertEquals(HisHomePageActivity.class.getName(), his.getComponent().getClassName());
        assertEquals(byGold.get(0), Store.str(Store.find("members", "userid", his.getBundleExtra("initValues").getString("memberid")).get("nickname")));
    }
}

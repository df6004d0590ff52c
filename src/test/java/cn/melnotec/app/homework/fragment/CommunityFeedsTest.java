/*
 * Robolectric tests host the community feed fragments in a bare FragmentActivity and compare what
 * they list with the dongtai rows of the Store. Member 101 is logged in before each test, and each
 * fragment is added with commitNow so its view exists at once. Await.until then polls until the
 * fragments' list_data matches, because the feeds load over background requests. Each feed's rule
 * is an author predicate built from SocialRoutes.follows and passed to posts, which gives the
 * expected ids newest first. tearDown takes the host through pause, stop and destroy.
 */
package cn.melnotec.app.homework.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.melnotec.app.entity.dongtai_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.Hot_topic;
import cn.melnotec.app.homework.activity.Topic_detail;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/** The community tab MainFragment2 and its three feeds (all, close friends, following). */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedsTest {
    /**
     * Kept so tearDown can close the activity; null when no host was built.
     */
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() {
        Backend.get();
        App.loginAs(101);
    }

    @After
    public void tearDown() {
        if (host != null) host.pause().stop().destroy();
    }

    /**
     * Every fragment goes into the same android.R.id.content container and is committed at once,
     * so their fields and views can be read as soon as this returns.
     */
    private FragmentActivity host(Fragment... fragments) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        for (Fragment f : fragments) {
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        }
        return host.get();
    }

    private static List<Integer> ids(List<dongtai_entity> posts) {
        List<Integer> ids = new ArrayList<>();
        for (dongtai_entity p : posts) ids.add(p.getID());
        return ids;
    }

    /** The row of post index i of a feed list (after its header when one is shown). */
    private static View row(ListView list, int i) {
        // The header count shifts positions: with one header shown, post 0 is adapter item 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** The ids of the stored posts member 101 is shown by a feed of this rule, newest first. */
    private static List<Integer> posts(Predicate<Object> byAuthor) {
        // A copy, so sorting never reorders the list Store.table returned.
        List<Map<String, Object>> rows = new ArrayList<>(Store.table("dongtai"));
        // Newest first by CREATETIME compared as strings; List.sort is stable, so equal times keep
        // table order.
        rows.sort(Comparator.comparing((Map<String, Object> p) -> Store.str(p.get("CREATETIME"))).reversed());
        List<Integer> ids = new ArrayList<>();
        for (Map<String, Object> p : rows) {
            if (byAuthor.test(p.get("USERID"))) ids.add(Integer.parseInt(Store.str(p.get("ID"))));
        }
        return ids;
    }

    /**
     * The author is compared by its Store.str form to "101".
     */
    private static boolean mine(Object author) {
        return Store.str(author).equals("101");
    }

    /** All posts newest first under two hot topics, close friends' and followed members' posts; follow from the feed. */
    @Test
    public void feedsListStoredPostsAndFollowFromFeed() {
        dongtai_fragment all = new dongtai_fragment();
        My_dongtai_fragment friends = new My_dongtai_fragment();
        Mygaunzhu_fragment following = new Mygaunzhu_fragment();
        host(all, friends, following);
        // In close, && binds tighter than ||: 101's own posts, plus posts by members who follow
        // 101 and whom 101 follows.
        List<Integer> everyone = posts(a -> true), followed = posts(a -> SocialRoutes.follows(101, a));
        List<Integer> close = posts(a -> mine(a) || SocialRoutes.follows(101, a) && SocialRoutes.follows(a, 101));
        // All three feeds and the hot-topic header load apart, so the wait covers all four at
        // once.
        Await.until(() -> ids(all.list_data).equals(everyone) && ids(friends.list_data).equals(close)
                && ids(following.list_data).equals(followed) && all.showHeadView);
        // The oldest ends of the lists: followed ends with 506, 503, and close ends with 505, 503,
        // 501.
        assertEquals(List.of(506, 503), followed.subList(followed.size() - 2, followed.size()));
        assertEquals(List.of(505, 503, 501), close.subList(close.size() - 3, close.size()));
        assertEquals("#我的暑假#", all.hot_layout1_tv.getText().toString());
        assertEquals("#身边的好人好事#", all.hot_layout2_tv.getText().toString());

        // the follow button shows on the posts of members not followed yet, not on one's own
        List<Integer> followable = new ArrayList<>();
        // Collects, in list order, the ids of the posts whose follow button is visible.
        for (int i = 0; i < everyone.size(); i++) {
            if (row(all.listView, i).findViewById(R.id.tv_guanzhu).getVisibility() == View.VISIBLE) followable.add(everyone.get(i));
        }
        assertEquals(posts(a -> !mine(a) && !SocialRoutes.follows(101, a)), followable);

        // The follow on post 504 makes 101 follow 104, as the assertion below checks; the button
        // hides and a toast confirms.
        TextView follow = row(all.listView, everyone.indexOf(504)).findViewById(R.id.tv_guanzhu);
        follow.performClick();
        Await.until(() -> follow.getVisibility() == View.GONE);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SocialRoutes.follows(101, 104));
        // The following feed picks up 504 and must then match its rule computed afresh.
        Await.until(() -> ids(following.list_data).contains(504));
        assertEquals(posts(a -> SocialRoutes.follows(101, a)), ids(following.list_data));

        // More opens Hot_topic; the first hot topic opens Topic_detail with post 521 under
        // initValues/data.
        all.hot_more.performClick();
        assertEquals(Hot_topic.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        all.hot_layout1.performClick();
        Intent topic = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Topic_detail.class.getName(), topic.getComponent().getClassName());
        dongtai_entity chosen = (dongtai_entity) topic.getBundleExtra("initValues").getSerializable("data");
        assertNotNull(chosen);
        assertEquals(521, chosen.getID());
    }

    /** The community tab itself: its three feeds as tabs, and its add button opens the homework page. */
    @Test
    public void communityTabShowsTheThreeFeeds() {
        // MainFragment2 alone in the host must show three tabs, and tab 1 is 密友圈; btn_add opens
        // Task.
        FragmentActivity activity = host(new MainFragment2());
        android.support.design.widget.TabLayout tabs = activity.findViewById(R.id.TabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("密友圈", tabs.getTabAt(1).getText().toString());
        activity.findViewById(R.id.btn_add).performClick();
        assertEquals(cn.melnotec.app.homework.activity.Task.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

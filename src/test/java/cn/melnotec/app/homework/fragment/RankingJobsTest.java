/*
 * Robolectric tests create their own members in the Store, with dubs and likes or with answers and
 * adoptions, then read the today's stars board, a star's works page and the adoption board
 * caina_bang as a user does. Member ids come from Store.nextId, so each ranking rests on rows the
 * test itself made. nextScreen reads started activities from the application's shadow, skipping
 * intents without a component. Follow state is checked both on screen labels and through
 * SocialRoutes.follows, and every wait goes through Await.until because the screens fill from
 * background requests.
 */
package cn.melnotec.app.homework.fragment;

import static cn.melnotec.app.testing.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.HisCenterActivity;
import cn.melnotec.app.homework.activity.LoginActivity;
import cn.melnotec.app.homework.activity.MainTodayBoboListActivity;
import cn.melnotec.app.homework.activity.MainTodayBoboListItemActivity;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;
import standin.SocialRoutes;

/** Today's stars and the adoption ranking, as a user reads them and opens a member. */
@RunWith(RobolectricTestRunner.class)
public class RankingJobsTest {
    /**
     * The application whose shadow queues every started activity; nextScreen reads from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.get();
    }

    /** A new member of the stand-in, so that each test ranks its own members whatever others did before. */
    private static Map<String, Object> member(String nickname) {
        // A fresh id from Store.nextId gives ucode U plus that id, and the school is the nickname
        // followed by 小学.
        long id = Store.nextId();
        return Store.insert("members", Store.row("userid", id, "ucode", "U" + id, "nickname", nickname, "icon", "",
                "sex", "1", "school", nickname + "小学", "gradenames", "三年级", "goldnum", 0L, "status", "0"));
    }

    /** A member with one dub, liked likes times at time. */
    private static Map<String, Object> star(String nickname, int likes, String time) {
        Map<String, Object> m = member(nickname);
        long dub = Store.nextId();
        // One dub on story 201 owned by the new member and stamped with time.
        Store.insert("storydub", Store.row("ID", dub, "OBJTYPE", 1L, "OBJID", 201L, "STORY_ID", 201L, "TITLE", nickname + "的配音",
                "CONTENT", "", "DESCRIPT", "", "ICON", "", "SICON", "", "VIDEO", "", "VOICE", "", "ROLE_ID", 0L, "ROLE_NAME", "",
                "USERID", m.get("userid"), "TYPE", 1L, "ISTOP", 0L, "ISSHOW", 1L, "FROMAPP", "1", "CREATETIME", time));
        // Each like is a collections row of objtype "3" on the dub, from a new userid each time,
        // so likes 5 gives five likes from five users.
        for (int i = 0; i < likes; i++) {
            Store.insert("collections", Store.row("userid", Store.nextId(), "objtype", "3", "objid", dub, "createtime", time));
        }
        return m;
    }

    /** A member with one answer, adopted n times. */
    private static Map<String, Object> adopted(String nickname, int n) {
        Map<String, Object> m = member(nickname);
        long answer = Store.nextId();
        // One answer to question 701, then n buys of it by member 102 for 10 gold each, so n is
        // the member's adoption count.
        Store.insert("answers", Store.row("id", answer, "questionid", 701L, "userid", m.get("userid"), "content", "答案",
                "createtime", SocialRoutes.now()));
        for (int i = 0; i < n; i++) {
            Store.insert("answerbuys", Store.row("id", Store.nextId(), "userid", 102L, "aid", answer, "qid", 701L, "gold", 10L,
                    "createtime", SocialRoutes.now()));
        }
        return m;
    }

    /**
     * Pops started activities until one has a component; returns null once the queue is empty.
     */
    private Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Both boards rank the stars by likes (today's / all), a star's works open and the user follows the star. */
    @Test
    public void todaysStarsAndFollow() {
        // Today's star has 5 likes made now; the other has 9 likes made at a fixed earlier time,
        // so only the all-time board counts them.
        Map<String, Object> today = star("今日之星", 5, SocialRoutes.now());
        Map<String, Object> ever = star("常青之星", 9, "2024-05-01 10:00:00");
        App.loginAs(102);
        MainTodayBoboListActivity board = Robolectric.buildActivity(MainTodayBoboListActivity.class).setup().get();
        // Fragment 0 is read as today's board and fragment 1 as the all-time board.
        View anchors = board.getSupportFragmentManager().getFragments().get(0).getView();
        View popular = board.getSupportFragmentManager().getFragments().get(1).getView();
        // Both podiums load apart, so the wait needs a first name on each.
        Await.until(() -> text(anchors, R.id.tv_name1).length() > 0 && text(popular, R.id.tv_name1).length() > 0);
        assertEquals("今日之星", text(anchors, R.id.tv_name1));
        assertEquals("常青之星", text(popular, R.id.tv_name1));
        assertEquals("5", text(anchors, R.id.tv_Num1)); // the podium shows each star's likes
        assertEquals("9", text(popular, R.id.tv_Num1));
        // The 9-like star is on none of today's podium places, since his likes are not from today.
        assertFalse(text(anchors, R.id.tv_name2).equals("常青之星") || text(anchors, R.id.tv_name3).equals("常青之星"));

        // The first podium place opens the works page with a Rank whose like count is "5".
        anchors.findViewById(R.id.ll_layout1).performClick();
        Intent next = nextScreen();
        assertEquals(MainTodayBoboListItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", ((cn.melnotec.app.entity.Rank) next.getBundleExtra("initValues").getSerializable("rank")).getCollection_num());
        MainTodayBoboListItemActivity works = Robolectric.buildActivity(MainTodayBoboListItemActivity.class, next).setup().get();
        ListView list = works.findViewById(R.id.listView);
        TextView follow = works.findViewById(R.id.tv_attention);
        // The works page lists the star's one dub, and the label reads 关注 because 102 does not
        // follow him yet.
        Await.until(() -> list.getAdapter().getCount() == 1 && "关注".equals(follow.getText().toString()));
        assertEquals("今日之星的配音", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
        assertEquals("5", text(list.getAdapter().getView(0, null, list), R.id.tv_love));
        // The school header is looked up from the decor view and shows the school that member()
        // built from the nickname.
        assertEquals("今日之星小学", text(works.getWindow().getDecorView(), R.id.tv_school_top));

        // Following from the works page links 102 to today's star only.
        works.findViewById(R.id.ll_attention).performClick();
        Await.until(() -> "已关注".equals(follow.getText().toString()));
        assertTrue(SocialRoutes.follows(102L, today.get("userid")));
        assertFalse(SocialRoutes.follows(102L, ever.get("userid")));
    }

    /** Unfollowing asks first and then unfollows; logged out, following opens login. */
    @Test
    public void unfollowAsksFirstAndGuestLogsIn() {
        Map<String, Object> star = star("关注之星", 3, SocialRoutes.now());
        // 103 follows the star before the page opens, so it starts with 已关注.
        Store.insert("attentions", Store.row("userid", 103L, "attuserid", star.get("userid"), "createtime", SocialRoutes.now()));
        // The intent is built by hand with a Rank that holds only the star's id and ucode.
        cn.melnotec.app.entity.Rank rank = new cn.melnotec.app.entity.Rank();
        rank.setUserId(Store.str(star.get("userid")));
        rank.setUserUcode(Store.str(star.get("ucode")));
        Bundle b = new Bundle();
        b.putSerializable("rank", rank);
        Intent intent = new Intent(app, MainTodayBoboListItemActivity.class).putExtra("initValues", b);

        App.loginAs(103);
        MainTodayBoboListItemActivity works = Robolectric.buildActivity(MainTodayBoboListItemActivity.class, intent).setup().get();
        TextView follow = works.findViewById(R.id.tv_attention);
        Await.until(() -> "已关注".equals(follow.getText().toString()));
        works.findViewById(R.id.ll_attention).performClick();
        // Unfollowing goes through the dialog's btn_sure before the label returns to 关注.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Await.until(() -> "关注".equals(follow.getText().toString()));
        assertFalse(SocialRoutes.follows(103L, star.get("userid")));

        // Clearing the stored login makes the rebuilt screen a guest's, and its follow tap goes to
        // LoginActivity.
        new cn.melnotec.app.bll.StatusRecordBiz(app).clearLogin();
        MainTodayBoboListItemActivity guest = Robolectric.buildActivity(MainTodayBoboListItemActivity.class, intent).setup().get();
        guest.findViewById(R.id.ll_attention).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** The adoption ranking puts the three most adopted on the podium, lists the rest and opens a member's page. */
    @Test
    public void adoptionRankingOpensMember() {
        // Adoptions of 9, 8, 7 and 6 put the first three on the podium and the fourth in list row
        // 0.
        Map<String, Object> first = adopted("采纳一号", 9);
        adopted("采纳二号", 8);
        adopted("采纳三号", 7);
        Map<String, Object> fourth = adopted("采纳四号", 6);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment board = new caina_bang();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();
        View root = board.getView();
        ListView list = root.findViewById(R.id.listView);
        // The list fills from a background request, so its first row is awaited.
        Await.until(() -> list.getAdapter().getCount() > 0);
        assertEquals("采纳一号", text(root, R.id.tv_name1));
        assertEquals("9", text(root, R.id.tv_Num1));
        assertEquals("采纳三号", text(root, R.id.tv_name3));
        View row = list.getAdapter().getView(0, null, list);
        // List row 0 shows rank 4, the fourth member's nickname and his 6 adoptions.
        assertEquals("4", text(row, R.id.tv_Num));
        assertEquals("采纳四号", text(row, R.id.tv_name));
        assertEquals("6", text(row, R.id.tv_cainaNum));

        // The first podium place opens the top member's page through his hisuserid.
        root.findViewById(R.id.ll_layout1).performClick();
        Bundle opened = nextScreen().getBundleExtra("initValues");
        assertEquals(Store.str(first.get("userid")), opened.getString("hisuserid"));
        // Clicking list row 0 opens HisCenterActivity with the fourth member's ucode.
        list.performItemClick(row, 0, 0);
        Intent next = nextScreen();
        assertEquals(HisCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(fourth.get("ucode"), next.getBundleExtra("initValues").getString("hisucode"));
    }
}

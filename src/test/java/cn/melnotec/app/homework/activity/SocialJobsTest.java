/*
 * Robolectric tests drive the member home page HisCenterActivity and the FriendsListActivity tabs
 * against rows held in the Store, then check both the screens and the follow records that
 * SocialRoutes reads. Each test either logs in through App.loginAs or stays a guest, and starts
 * screens with an initValues bundle built by his. The screens fill from background requests, so
 * each check polls with Await.until. A tap that leaves a screen is read back through next. The
 * last test makes its own member with newMember, so the follows it seeds are the only ones he has.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
import static cn.melnotec.app.testing.App.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/** A user's home page (posts, follow, unfollow, chat) and the followings and fans lists. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * The application whose shadow queues every activity started during the test; next reads from
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test: Backend.get() first, then a chat logout so no chat session is left
     * from an earlier test, which makes the wait on isLoggedInBefore depend on the login that
     * MainActivity starts.
     */
    @Before
    public void setUp() {
        Backend.get();
        EMClient.getInstance().logout(true);
    }

    /** A member of his own for this test (no follows yet), so other tests' follows don't meet his. */
    private static Map<String, Object> newMember(String nickname) {
        // A fresh id from Store.nextId also names the ucode and chat account, e.g. id 900 gives
        // ucode U900, chat user u900 and password p900.
        long id = Store.nextId();
        return Store.insert("members", Store.row("userid", id, "ucode", "U" + id, "mobile", "", "nickname", nickname,
                "icon", "", "sex", 1L, "gradenames", "三年级", "goldnum", 0L, "status", "0",
                "easemob_username", "u" + id, "easemob_pwd", "p" + id));
    }

    /**
     * Stores one follow record meaning userid follows attuserid, so follow(102L, myId) makes
     * member 102 a fan of myId.
     */
    private static void follow(Object userid, Object attuserid) {
        Store.insert("attentions", Store.row("userid", userid, "attuserid", attuserid, "createtime", SocialRoutes.now()));
    }

    /**
     * Pops started activities until it finds one with an explicit component, dropping those
     * without one; returns null once the queue is empty.
     */
    private Intent next() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * The initValues bundle that the home and friends screens read, with both ids turned to
     * strings through Store.str.
     */
    private static Bundle his(Object userid, Object ucode) {
        Bundle b = new Bundle();
        b.putString("hisuserid", Store.str(userid));
        b.putString("hisucode", Store.str(ucode));
        return b;
    }

    /** Another member's page shows his posts; follow, unfollow (confirmed) and a private message. */
    @Test
    public void homePageFollowsUnfollowsAndChats() throws Exception {
        Map<String, Object> me = App.loginAs(106L); // follows no one
        start(MainActivity.class, new Bundle()); // the app's chat session starts there
        // The chat screen later sends a message through this client, so the login MainActivity
        // began has to finish first.
        Await.until(() -> EMClient.getInstance().isLoggedInBefore());
        Map<String, Object> him = Store.find("members", "userid", 101L);
        // Both counts are taken before the page opens, so later steps can check fans going up by
        // one and back.
        int posts = Store.where("dongtai", "USERID", 101L).size(), fans = SocialRoutes.fans(101L);

        HisCenterActivity page = start(HisCenterActivity.class, his(101L, "U101"));
        // The header counts posts, e.g. 动态（3） for three posts; each part of the page comes from a
        // separate reply, so all of them are awaited together.
        Await.until(() -> ("动态（" + posts + "）").equals(text(page, R.id.tv_show_type)) && "+关注".equals(text(page, R.id.btn_attention))
                && ReflectionHelpers.getField(page, "isAttentioned") != null // the follow check's reply: the layout shows "+关注" before it
                && him.get("nickname").equals(text(page, R.id.tv_user_name))); // the profile comes by its own request
        // E.g. 12 fans read 12粉丝.
        assertEquals(fans + "粉丝", text(page, R.id.tv_fans_num));
        ListView list = page.findViewById(R.id.list_dong);
        assertEquals(posts, list.getAdapter().getCount());
        // The newest of 101's posts, ordered by CREATETIME compared as the strings Store.str
        // gives.
        Map<String, Object> newest = Collections.max(Store.where("dongtai", "USERID", 101L), Comparator.comparing(p -> Store.str(p.get("CREATETIME"))));
        String shown = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_text)).getText().toString();
        // Row 0 must end with the newest post's content, so the list is newest first; endsWith
        // allows text shown before the content.
        assertTrue(shown, shown.endsWith(Store.str(newest.get("CONTENT"))));
        // On another member's page the edit button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.btn_edit).getVisibility());

        // Following: the label turns to 已关注, the Store gains the record and the fan count goes
        // from fans to fans + 1.
        page.findViewById(R.id.btn_attention).performClick();
        Await.until(() -> "已关注".equals(text(page, R.id.btn_attention)));
        assertTrue(SocialRoutes.follows(me.get("userid"), 101L));
        assertEquals((fans + 1) + "粉丝", text(page, R.id.tv_fans_num));

        // Runs the main looper for a second of app time in 100 ms steps before the same button is
        // tapped again.
        App.pass(1000);
        page.findViewById(R.id.btn_attention).performClick();
        // Unfollowing opens a dialog first, and only its btn_sure sends the request.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure).performClick();
        Await.until(() -> "+关注".equals(text(page, R.id.btn_attention)));
        assertFalse(SocialRoutes.follows(me.get("userid"), 101L));
        // After the unfollow the count is back to the value read before the page opened.
        assertEquals(fans + "粉丝", text(page, R.id.tv_fans_num));

        App.pass(1000);
        // The talk button starts the chat screen for 101's chat account, passed as the userId
        // extra.
        page.findViewById(R.id.btn_talk).performClick();
        Intent chatIntent = next();
        assertEquals(him.get("easemob_username"), chatIntent.getStringExtra("userId"));
        // The chat screen is built from the very intent the tap produced, so it sees the same
        // extras.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        assertEquals(him.get("nickname"), text(chat, R.id.tv_title));
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("你好");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // The first chat row is the sent message, written as nickname：text.
        assertEquals("小强：你好", ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getItem(0));
    }

    /** Home page branches: a guest who taps follow is sent to log in; one's own page offers editing instead of follow and chat. */
    @Test
    public void guestIsSentToLoginAndOwnPageOffersEdit() {
        // No loginAs has run in this test yet, so the page opens for a guest.
        HisCenterActivity guest = start(HisCenterActivity.class, his(101L, "U101"));
        // A non-empty header means the posts reply has arrived.
        Await.until(() -> !text(guest, R.id.tv_show_type).isEmpty());
        guest.findViewById(R.id.btn_attention).performClick();
        // A guest's follow tap goes to LoginActivity instead of sending a follow.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        Map<String, Object> me = App.loginAs(101L);
        // Opening 101's page while logged in as 101, with his own ucode, is the own-page case.
        HisCenterActivity own = start(HisCenterActivity.class, his(101L, me.get("ucode")));
        Await.until(() -> me.get("nickname").equals(text(own, R.id.tv_user_name)));
        // ll_his_show is hidden on one's own page, and the edit button opens CenterEditActivity.
        assertEquals(View.GONE, own.findViewById(R.id.ll_his_show).getVisibility());
        own.findViewById(R.id.btn_edit).performClick();
        assertEquals(CenterEditActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The list of the FriendsListActivity tab of type once it holds rows rows. */
    private static ListView tab(FriendsListActivity screen, Class<? extends Fragment> type, int rows) {
        // A one-element array, because the lambda cannot assign a local; every poll scans the
        // fragments again, since a tab's view can appear after the screen starts.
        ListView[] list = new ListView[1];
        Await.until(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // Takes the list of a fragment of this type that already has a view; if several
                // match, the last one wins.
                if (type.isInstance(f) && f.getView() != null) list[0] = f.getView().findViewById(R.id.list_View);
            }
            // The wait ends only when the adapter holds exactly rows items, e.g. 2 fans.
            return list[0] != null && list[0].getAdapter().getCount() == rows;
        });
        return list[0];
    }

    /** The row of the member with this nickname, as the list makes it. */
    private static View row(ListView list, Object nickname) {
        // Each row is built fresh with getView(i, null, list), so it shows what the adapter makes
        // rather than an on-screen child; a missing nickname fails with AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (nickname.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + nickname);
    }

    /**
     * The follow label of that member's row, e.g. 加关注, 互相关注 or 已关注.
     */
    private static String label(ListView list, Object nickname) {
        return ((TextView) row(list, nickname).findViewById(R.id.tv_attention)).getText().toString();
    }

    /** Following a fan back from the fans tab lists him under followings; unfollowing there makes him a plain fan. */
    @Test
    public void followsBackFromFansAndUnfollowsFromFollowings() throws Exception {
        // A member made for this test, so his fans and followings are exactly the four follows
        // below.
        Map<String, Object> me = App.loginAs((Long) newMember("小新").get("userid"));
        Object myId = me.get("userid");
        Map<String, Object> hong = Store.find("members", "userid", 102L), gang = Store.find("members", "userid", 103L);
        // Fans are 102 and 103 and followings are 103 and 104: 103 is mutual (互相关注), 102 is a fan
        // only (加关注) and 104 is followed only (已关注).
        follow(102L, myId);
        follow(103L, myId);
        follow(myId, 103L);
        follow(myId, 104L);
        Bundle bundle = his(myId, me.get("ucode"));
        bundle.putString("frompage", "1");
        FriendsListActivity screen = start(FriendsListActivity.class, bundle);
        // Each tab holds two rows: two fans and two followings.
        ListView fans = tab(screen, FriendsFansListFragment.class, 2), followings = tab(screen, FriendsAttentionListFragment.class, 2);
        assertEquals("加关注", label(fans, hong.get("nickname")));
        assertEquals("互相关注", label(fans, gang.get("nickname")));
        assertEquals("已关注", label(followings, Store.find("members", "userid", 104L).get("nickname")));

        // Following 102 back from the fans tab turns his label to 互相关注 and grows the followings
        // tab to 3.
        row(fans, hong.get("nickname")).findViewById(R.id.ll_attention).performClick();
        Await.until(() -> "互相关注".equals(label(fans, hong.get("nickname"))) && followings.getAdapter().getCount() == 3);
        assertTrue(SocialRoutes.follows(myId, 102L));

        // Unfollowing 103 from the followings tab takes effect with no dialog step here:
        // followings drop to 2, and 103 shows as a plain fan with 加关注.
        row(followings, gang.get("nickname")).findViewById(R.id.ll_attention).performClick();
        Await.until(() -> followings.getAdapter().getCount() == 2 && "加关注".equals(label(fans, gang.get("nickname"))));
        assertFalse(SocialRoutes.follows(myId, 103L));

        App.pass(1000);
        row(fans, gang.get("nickname")).findViewById(R.id.ll_item).performClick();
        // The row opens the home page for a result, so the intent is read from the for-result
        // queue of the screen.
        Intent page = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(HisCenterActivity.class.getName(), page.getComponent().getClassName());
        // The page gets 103's id and ucode as strings.
        assertEquals("103", page.getBundleExtra("initValues").getString("hisuserid"));
        assertEquals("U103", page.getBundleExtra("initValues").getString("hisucode"));
    }
}

/*
 * Runs the group screens as member 103 logged in, and compares each list and button with the Store
 * tables behind it. The first test goes through one path in order: the fragment's lists and
 * search, the detail screen of a group he can join, the chat room reached through his group list,
 * the member grid, the invite picker, and finally leaving. Any screen a tap starts is not run by
 * the test runtime, so open() and the other steps take the intent that was recorded and build that
 * screen from it. The second test creates a group and checks that a picture is required and that
 * the founder is stored as its first member.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.ChatRoomFragment;
import cn.melnotec.app.homework.entity.Group;
import cn.melnotec.app.homework.entity.Session;
import cn.melnotec.app.homework.entity.User;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/** The older discussion groups: all and my groups, searching, joining, chatting, inviting, leaving, creating. */
@RunWith(RobolectricTestRunner.class)
public class OldGroupsTest {

    @Before
    public void setUp() {
        // Logs member 103 in before each test, so every screen acts as that member.
        Backend.get();
        App.loginAs(103);
    }

    private static ListView list(Activity screen, int id) {
        // The pull-to-refresh widget wraps a plain ListView, and the rows and item clicks belong
        // to that inner view.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Assumes that every adapter item is a Group. The list returned keeps the adapter's order,
        // so an index in it is also a row position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Group) list.getAdapter().getItem(i)).getGroupName());
        return names;
    }

    /** Taps the row of the group called name; the screen it opens, run from its intent. */
    private static <T extends Activity> T open(Activity from, ListView list, String name, Class<T> type) {
        // The group must already be in the list. indexOf gives -1 when it is missing, and the
        // click would then go to no row.
        int at = names(list).indexOf(name);
        list.performItemClick(null, at, at);
        // Takes the recorded intent and removes it from the queue, so the next call sees only
        // screens started later.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the target screen from the very intent the tap produced, so the screen receives
        // the same extras as in real use.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void searchesJoinsChatsInvitesAndLeaves() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, and its lists are filled later by requests, so
        // the next lines wait for them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatRoomFragment()).commitNow();
        Await.until(() -> host.findViewById(R.id.lv_chat_all) != null && host.findViewById(R.id.lv_chat_my) != null);
        ListView all = list(host, R.id.lv_chat_all), mine = list(host, R.id.lv_chat_my);
        // The full list should show every row of the groups table, and the my-groups list every
        // membership row of member 103.
        Await.until(() -> all.getAdapter().getCount() == Store.table("groups").size());
        Await.until(() -> mine.getAdapter().getCount() == SocialRoutes.select("groupmembers", "userid", 103).size());
        ((TextView) host.findViewById(R.id.actv_chat_all_search)).setText("英语");
        host.findViewById(R.id.iv_chatroom_search).performClick();
        // The search term leaves only the one matching group in the full list.
        Await.until(() -> names(all).equals(List.of("英语角")));

        // not a member of a members-only group: its detail, and joining it
        GroupDetailActivity detail = open(host, all, "英语角", GroupDetailActivity.class);
        assertEquals("小红", text(detail.findViewById(R.id.tv_chatroom_team_leader)));
        // 103 is not yet a member, so the detail button offers to join. Tapping it closes the
        // screen and adds the membership row.
        assertEquals(detail.getString(R.string.chatroom_join), text(detail.findViewById(R.id.btn_setting)));
        detail.findViewById(R.id.btn_setting).performClick();
        Await.until(detail::isFinishing);
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SocialRoutes.select("groupmembers", "groupsid", 952, "userid", 103).size());

        // its room: the messages, and one more said
        Bundle me = new Bundle();
        me.putString("memberid", "103");
        // The room list is opened with the member id as a string extra, and the group just joined
        // must show up in it.
        UserChatRoomListActivity rooms = OldQa.start(UserChatRoomListActivity.class, me);
        ListView my = list(rooms, R.id.lv_chat_my);
        Await.until(() -> names(my).contains("英语角"));
        GroupChattingActivity room = open(rooms, my, "英语角", GroupChattingActivity.class);
        ListView said = list(room, R.id.lv_session);
        // The room shows every stored message of group 952.
        Await.until(() -> said.getAdapter().getCount() == Store.where("groupchats", "groupsid", 952).size());
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_leave_message).getVisibility());
        ((TextView) room.findViewById(R.id.et_session_content)).setText("我也来学英语");
        room.findViewById(R.id.btn_expression).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.rl_bottom_expression).getVisibility());
        ViewPager faces = room.findViewById(R.id.vp_viewpager);
        Await.until(() -> faces.getChildCount() > 0);
        ((GridView) faces.getChildAt(0).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        room.findViewById(R.id.btn_send).performClick();
        // Waits until the row count matches the store again and the last row holds the new
        // content, so the message was both saved and shown.
        Await.until(() -> said.getAdapter().getCount() == Store.where("groupchats", "groupsid", 952).size()
                && "我也来学英语[微笑]".equals(((Session) said.getAdapter().getItem(said.getAdapter().getCount() - 1)).getContent()));
        assertEquals(1, SocialRoutes.select("groupchats", "groupsid", 952, "userid", 103, "content", "我也来学英语[微笑]").size());
        CharSequence shown = ((TextView) said.getAdapter().getView(said.getAdapter().getCount() - 1, null, said)
                .findViewById(R.id.tv_session_item_content)).getText();
        // When the row is displayed, the face tag is drawn as exactly one ImageSpan.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);

        // the group's detail from the room: invite 王老师, then leave
        room.findViewById(R.id.btn_setting).performClick();
        // The room opens the detail screen for a result, so the intent is taken from the
        // for-result queue.
        ShadowActivity.IntentForResult asked = shadowOf(room).getNextStartedActivityForResult();
        GroupDetailActivity member = Robolectric.buildActivity(GroupDetailActivity.class, asked.intent).setup().get();
        GridView members = member.findViewById(R.id.gv_chatroom_allper);
        int count = Store.where("groupmembers", "groupsid", 952).size();
        // The grid shows one cell per member plus one more. The extra cell comes after the
        // members, at index count, and that is the cell tapped to invite.
        Await.until(() -> members.getAdapter().getCount() == count + 1);
        members.performItemClick(null, count, count);
        ShadowActivity.IntentForResult invite = shadowOf(member).getNextStartedActivityForResult();
        InviteMemberActivity pick = Robolectric.buildActivity(InviteMemberActivity.class, invite.intent).setup().get();
        ListView people = list(pick, R.id.lv_select_multi_sports);
        Await.until(() -> people.getAdapter().getCount() > 0);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            // Only the row of user 105 is selected. Any other rows stay unselected.
            if ("105".equals(((User) people.getAdapter().getItem(i)).getUserid())) people.performItemClick(null, i, i);
        }
        pick.findViewById(R.id.btn_confirm).performClick();
        Await.until(pick::isFinishing);
        // Inviting writes an invite record from 103 and a message for 105, both pointing at group
        // 952.
        assertEquals(1, SocialRoutes.select("inviterecords", "userid", 103, "inviteduserid", 105, "objid", 952, "objtype", 1).size());
        assertEquals(1, SocialRoutes.select("messages", "userid", 105, "optobjid", 952, "opttype", 7).size());

        // Now that 103 is a member, the same button reads exit, and tapping it removes his
        // membership row.
        assertEquals(member.getString(R.string.chatroom_exit), text(member.findViewById(R.id.btn_setting)));
        member.findViewById(R.id.btn_setting).performClick();
        Await.until(member::isFinishing);
        assertTrue(SocialRoutes.select("groupmembers", "groupsid", 952, "userid", 103).isEmpty());
    }

    /** A new group needs its picture, name and introduction; its founder is its first member. */
    @Test
    public void createsGroupWithPicture() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatRoomFragment()).commitNow();
        host.findViewById(R.id.tv_creategroup).performClick();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((TextView) create.findViewById(R.id.et_groupname)).setText("科学小组");
        ((TextView) create.findViewById(R.id.et_groupintroduction)).setText("一起做实验");
        create.findViewById(R.id.btn_ok).performClick();
        // Saving without a picture is refused, even with a name and an introduction filled in.
        assertEquals(create.getString(R.string.chatroom_not_usericon), ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.iv_usericon).performClick();
        // Once a picture is chosen, saving uploads it and the stored icon value starts with the
        // group_ key prefix asserted below.
        OldQa.pickPhoto(create);

        create.findViewById(R.id.btn_ok).performClick();
        Await.until(create::isFinishing);
        assertEquals(create.getString(R.string.chatroom_createok), ShadowToast.getTextOfLatestToast());
        Map<String, Object> made = Store.find("groups", "name", "科学小组");
        assertEquals("103", Store.str(made.get("userid")));
        assertEquals("一起做实验", made.get("descript"));
        assertTrue(Store.str(made.get("icon")).startsWith("http://media.example/group_"));
        // The founder appears as a member of the group he just created.
        assertFalse(SocialRoutes.select("groupmembers", "groupsid", made.get("id"), "userid", 103).isEmpty());
    }
}

/*
 * Opens each of member 101's own list screens and checks their rows against the Store tables. Each
 * list is first awaited until it reaches the expected number of rows, and then single rows are
 * built through the adapter or tapped. The taps check where each list leads: a collected question
 * opens its detail, a followed member goes through his home page screen to his center, and a
 * message is marked read and opens its question. The last three tests insert a row of their own
 * and check a case the usual data does not cover: a deleted collected question, removing a message
 * with a long press, and a followed account that has been stopped.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Question;
import cn.melnotec.app.homework.entity.User;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/** The "mine" lists of the older screens: my questions, my answers, my collections, my followings, my messages. */
@RunWith(RobolectricTestRunner.class)
public class OldMineListsTest {

    @Before
    public void setUp() {
        Backend.get();
        // Logs member 101 in before each test, and the screens below are opened for that same
        // member.
        App.loginAs(101);
    }

    private static Bundle member(String memberid) {
        // The list screens read the member id from the bundle as a string.
        Bundle b = new Bundle();
        b.putString("memberid", memberid);
        return b;
    }

    private static ListView list(Activity screen, int id, int rows) {
        ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
        // Waits until the list holds exactly the expected number of rows, so the rows the callers
        // read by index already exist.
        Await.until(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static String text(ListView list, int row, int id) {
        // Builds a fresh row view with no convertView, so the text comes from the adapter's
        // current data.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsMyQuestionsAnswersCollectionsFollowingsAndMessages() {
        // my questions, newest first
        List<Map<String, Object>> asked = Store.where("questions", "userid", 101);
        // Sorts by createtime, newest first. Times in the form "yyyy-MM-dd HH:mm:ss" sort as text
        // in the same order as in time, so comparing the strings is enough.
        asked.sort((a, b) -> Store.str(b.get("createtime")).compareTo(Store.str(a.get("createtime"))));
        UserAskQuestionListActivity mine = OldQa.start(UserAskQuestionListActivity.class, member("101"));
        ListView questions = list(mine, R.id.lv_ask_question_list, asked.size());
        for (int i = 0; i < asked.size(); i++) {
            assertEquals(asked.get(i).get("title"), text(questions, i, R.id.tv_user_question_listview_item_content));
        }

        // my answers, each under its question
        UserAnswerQuestionListActivity answered = OldQa.start(UserAnswerQuestionListActivity.class, member("101"));
        // The screen should list one row for each stored answer by 101.
        ListView answers = list(answered, R.id.lv_question_list, Store.where("answers", "userid", 101).size());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < answers.getAdapter().getCount(); i++) {
            shown.add(text(answers, i, R.id.tv_user_answer_question_listview_item_content) + "/"
                    + text(answers, i, R.id.tv_user_answer_question_listview_item_answer_content));
        }
        // Each row shows the question title and the answer text, joined here with "/" so that a
        // pair can be checked in one step.
        assertTrue(shown.contains("这道应用题怎么做？/先算总数再平均分。"));
        assertTrue(shown.contains("分数怎么比大小？/先通分。"));

        // my collections: a tap opens the question
        UserCollectQuestionListActivity collected = OldQa.start(UserCollectQuestionListActivity.class, member("101"));
        // The count includes only collections with objtype 1, the kind this screen lists.
        ListView collections = list(collected, R.id.lv_collect_question_list, SocialRoutes.select("collections", "userid", 101, "objtype", 1).size());
        int at = -1;
        for (int i = 0; i < collections.getAdapter().getCount(); i++) {
            // at stays -1 when question 701 is not collected, and the row lookups below would then
            // fail.
            if (((Question) collections.getAdapter().getItem(i)).getId().equals("701")) at = i;
        }
        // A question that is still there does not show the marker row.
        assertEquals(View.GONE, collections.getAdapter().getView(at, null, collections)
                .findViewById(R.id.ll_user_question_listview_item_isshow).getVisibility());
        collections.performItemClick(null, at, at);
        Intent opened = shadowOf(collected).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), opened.getComponent().getClassName());

        // my followings: a tap opens the member's page (他的主页 looks up his ucode for it)
        Bundle following = member("101");
        // type 1 chooses the followings view, as the my_attention title asserted below shows.
        following.putInt("type", 1);
        UserAttentionActivity attention = OldQa.start(UserAttentionActivity.class, following);
        ListView followed = list(attention, R.id.lv_attention_list, SocialRoutes.attentions(101));
        assertEquals(attention.getString(R.string.my_attention), ((TextView) attention.findViewById(R.id.tv_attention_title)).getText().toString());
        int teacher = -1;
        for (int i = 0; i < followed.getAdapter().getCount(); i++) {
            if ("105".equals(((User) followed.getAdapter().getItem(i)).getUserid())) teacher = i;
        }
        followed.performItemClick(null, teacher, teacher);
        // The home page screen looks up the followed member's ucode, starts the center screen with
        // both ids in initValues, and then closes itself.
        HisHomePageActivity his = Robolectric.buildActivity(HisHomePageActivity.class, shadowOf(attention).getNextStartedActivity()).setup().get();
        Await.until(his::isFinishing);
        Intent page = shadowOf(his).getNextStartedActivity();
        assertEquals(HisCenterActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("105", page.getBundleExtra("initValues").getString("hisuserid"));
        assertEquals("U105", page.getBundleExtra("initValues").getString("hisucode"));

        // my messages: a tap marks it read and opens what it is about
        UserMessageListActivity messages = OldQa.start(UserMessageListActivity.class, member("101"));
        ListView inbox = list(messages, R.id.lv_message_list, Store.where("messages", "userid", 101).size());
        int about = -1;
        for (int i = 0; i < inbox.getAdapter().getCount(); i++) {
            if ("901".equals(((cn.melnotec.app.homework.entity.Message) inbox.getAdapter().getItem(i)).getId())) about = i;
        }
        // Before the tap, the message shows the unread marker.
        assertEquals(View.VISIBLE, inbox.getAdapter().getView(about, null, inbox).findViewById(R.id.tv_message_unread).getVisibility());
        inbox.performItemClick(null, about, about);
        Await.until(() -> shadowOf(messages).peekNextStartedActivity() != null);
        // The started screen gets the question the message is about, passed as a serializable in
        // initValues.
        Question question = (Question) shadowOf(messages).getNextStartedActivity().getBundleExtra("initValues").getSerializable("question");
        assertEquals("apple 怎么读？", question.getContent());
        // The read status is written in the background, so the test waits for the stored status to
        // become "1".
        Await.until(() -> "1".equals(Store.str(Store.find("messages", "id", 901).get("status"))));
    }

    /** A collected question since deleted is marked so, and a tap takes it off the collections. */
    @Test
    public void deletedCollectedQuestionIsUncollectedOnTap() {
        long id = Store.nextId();
        // isdel is set to "1", so this question counts as deleted while it is still collected.
        Store.insert("questions", Store.row("id", id, "userid", 104L, "title", "已删除的问题", "qicon", "", "qsicon", "", "reward", 0L,
                "subjectpcode", "41", "subjectccode", "411", "subjectnames", "语文", "gradenames", "五年级", "deadline", "",
                "fromapp", "1", "isshow", "1", "isdel", "1", "createtime", "2024-06-07 10:00:00"));
        Store.insert("collections", Store.row("userid", 101L, "objtype", 1L, "objid", id, "createtime", "2024-06-08 10:00:00"));
        UserCollectQuestionListActivity collected = OldQa.start(UserCollectQuestionListActivity.class, member("101"));
        ListView collections = list(collected, R.id.lv_collect_question_list, SocialRoutes.select("collections", "userid", 101, "objtype", 1).size());
        // The newly inserted collection is expected as the first row.
        assertEquals(String.valueOf(id), ((Question) collections.getAdapter().getItem(0)).getId());
        // The deleted question shows the marker row that a live question hides.
        assertEquals(View.VISIBLE, collections.getAdapter().getView(0, null, collections)
                .findViewById(R.id.ll_user_question_listview_item_isshow).getVisibility());
        int before = collections.getAdapter().getCount();
        collections.performItemClick(null, 0, 0);
        // The tap removes the row at once and opens no screen, and removing it from the store
        // happens later, so the test waits for that.
        assertEquals(before - 1, collections.getAdapter().getCount());
        assertNull(shadowOf(collected).getNextStartedActivity());
        Await.until(() -> !SocialRoutes.collected(101, 1, id));
    }

    /** A long press deletes a message, on the screen and in the store. */
    @Test
    public void longPressDeletesMessage() throws Exception {
        long id = Store.nextId();
        Store.insert("messages", Store.row("id", id, "userid", 101L, "fromapp", 1L, "createid", 0L, "status", "1",
                "content", "欢迎回来", "optobjid", "", "opttype", 6L, "createtime", "2099-01-01 10:00:00"));
        UserMessageListActivity messages = OldQa.start(UserMessageListActivity.class, member("101"));
        ListView inbox = list(messages, R.id.lv_message_list, Store.where("messages", "userid", 101).size());
        int before = inbox.getAdapter().getCount();
        // The inserted message is expected as the first row.
        assertEquals("欢迎回来", text(inbox, 0, R.id.tv_message_content));
        // The long-click listener is called directly with a null view, which is enough for the
        // screen to show its confirm dialog.
        inbox.getOnItemLongClickListener().onItemLongClick(inbox, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.pass(200);
        // Confirming removes the row on the screen.
        assertEquals(before - 1, inbox.getAdapter().getCount());
        Await.until(() -> Store.find("messages", "id", id) == null);
        // The message is removed from the store, and the member still has other messages, so only
        // the one row was deleted.
        assertFalse(Store.where("messages", "userid", 101).isEmpty());
    }

    /** A followed member whose account is stopped is marked so, and a tap offers to stop following him. */
    @Test
    public void stoppedFollowedMemberIsUnfollowedOnTap() throws Exception {
        Store.insert("attentions", Store.row("userid", 101L, "attuserid", 106L, "createtime", "2099-01-01 10:00:00"));
        Bundle following = member("101");
        following.putInt("type", 1);
        UserAttentionActivity attention = OldQa.start(UserAttentionActivity.class, following);
        ListView followed = list(attention, R.id.lv_attention_list, SocialRoutes.attentions(101));
        // The stopped member 106 is expected as the first row.
        assertEquals("106", ((User) followed.getAdapter().getItem(0)).getUserid());
        assertEquals(View.VISIBLE, followed.getAdapter().getView(0, null, followed).findViewById(R.id.iv_user_list_isstop).getVisibility());
        // A running account hides the marker with INVISIBLE, not GONE, so the row keeps its
        // layout.
        assertEquals(View.INVISIBLE, followed.getAdapter().getView(1, null, followed).findViewById(R.id.iv_user_list_isstop).getVisibility());
        followed.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.pass(200);
        Await.until(() -> !SocialRoutes.follows(101, 106));
        // Once the dialog is confirmed, the follow is removed and no home page screen opens.
        assertNull(shadowOf(attention).getNextStartedActivity());
    }
}

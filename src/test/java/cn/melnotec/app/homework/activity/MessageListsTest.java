/*
 * Drives the four message-list screens under Robolectric and checks them against rows held in
 * Store, with new data posted over HTTP through send. The helpers notices, answersTo and allRead
 * compute the expected rows straight from the Store tables, so each test compares a screen's
 * adapter with what the store holds rather than with fixed counts. A test logs in, opens a list
 * with openList and waits until the listed rows are marked read. It then taps a row and reads the
 * resulting intent with nextScreen. The system-messages test also deletes a row with a long press
 * confirmed in the latest alert dialog.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.melnotec.app.entity.MessageEntity;
import cn.melnotec.app.entity.Question;
import cn.melnotec.app.entity.works_ranking_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;

/** The community, works, homework and system message lists show what the store made, mark it read and open it. */
@RunWith(RobolectricTestRunner.class)
public class MessageListsTest {

    @Before
    public void setUp() {
        // The returned Backend is dropped, so only the effect of getting it before each test
        // matters.
        Backend.get();
    }

    /**
     * Returns the next started activity that names a component, skipping intents without one, or
     * null once the queue is empty. Each call consumes intents from the shadow's queue, so an
     * extra call skips a screen.
     */
    private static Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** What another member's app sends: a form POST to the stand-in. */
    private static void send(String path, String... namesAndValues) throws Exception {
        // Joins alternating names and values into a form body, for example ("a", "1", "b", "x y")
        // gives a=1&b=x+y. Only values are URL-encoded; names go in as given, and an odd argument
        // count throws on the last name.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
        // With output enabled, HttpURLConnection sends the request as a POST carrying the body
        // written below.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request, so a status other than 200 fails the
        // test at the send itself.
        assertEquals(200, c.getResponseCode());
    }

    /** The comments and like notices others left for userid on objects of these objtypes. */
    private static List<Map<String, Object>> notices(long userid, String... objtypes) {
        // Keeps reviews addressed to userid through challuserid whose objtype is one of those
        // given, and drops the ones the member wrote himself. Both sides are compared as strings,
        // so a stored Long or String matches alike. For example notices(101, "0", "1") keeps a
        // type-1 comment from 104 but not one from 101. Each call reads the table afresh, so a row
        // sent meanwhile is counted.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : Store.where("reviews", "challuserid", userid)) {
            if (List.of(objtypes).contains(Store.str(r.get("objtype"))) && !Store.str(r.get("userid")).equals(String.valueOf(userid))) rows.add(r);
        }
        return rows;
    }

    /** The answers others gave to userid's questions. */
    private static List<Map<String, Object>> answersTo(long userid) {
        // Joins each answer to its question by questionid and keeps it when the question's owner
        // is userid and the answerer is someone else.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : Store.table("answers")) {
            Map<String, Object> q = Store.find("questions", "id", a.get("questionid"));
            if (Store.str(q.get("userid")).equals(String.valueOf(userid)) && !Store.str(a.get("userid")).equals(String.valueOf(userid))) rows.add(a);
        }
        return rows;
    }

    /**
     * Only the string "1" counts as read. An empty list counts as all read.
     */
    private static boolean allRead(List<Map<String, Object>> rows) {
        for (Map<String, Object> r : rows) if (!"1".equals(r.get("isread"))) return false;
        return true;
    }

    /**
     * Blocks until the adapter holds exactly rows items, so the screen's load has finished before
     * any row is read.
     */
    private static <T extends Activity> ListView openList(Class<T> screen, int rows) {
        ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.list_View);
        Await.until(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    private static View row(ListView list, int position) {
        // No convertView is passed, so a fresh row is built from the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** The notices on my posts, read when listed; a comment made meanwhile comes first on refresh; a tap opens the post. */
    @Test
    public void communityNoticesShownMarkedReadAndOpened() throws Exception {
        App.loginAs(101);
        // The expected count comes from the store; objtypes 0 and 1 are the kinds this community
        // list shows.
        ListView list = openList(CommunityMessageListActivity.class, notices(101, "0", "1").size());
        // The screen marks the notices read after listing them, so this wait reads the flags fresh
        // on every poll.
        Await.until(() -> allRead(notices(101, "0", "1")));

        // Member 104 comments on object 501 for 101 after the first load, so only a refresh can
        // bring this notice to the list.
        send("/questions2/addRaidersReview.do", "userid", "104", "objid", "501", "objtype", "1", "opttype", "0", "challuserid", "101", "content", "风筝飞得好高");
        // autoRefresh on the list's SmartRefreshLayout parent starts a reload and returns true
        // only if the refresh begins.
        assertTrue(((SmartRefreshLayout) ((View) list.getParent())).autoRefresh());
        // The store count has grown by one, so matching it proves the refresh fetched the new
        // comment.
        Await.until(() -> list.getAdapter().getCount() == notices(101, "0", "1").size());
        // The comment just sent is at position 0, so the list is ordered newest first; tv_describe
        // shows the post it was left on.
        View first = row(list, 0);
        assertEquals("小美", text(first, R.id.tv_nickname));
        assertEquals("风筝飞得好高", text(first, R.id.tv_content));
        assertEquals("今天去公园放风筝啦！", text(first, R.id.tv_describe));

        // The tap goes to ll_item inside the row, which carries the click handler.
        first.findViewById(R.id.ll_item).performClick();
        Intent post = nextScreen();
        assertEquals(dongtai_detail.class.getName(), post.getComponent().getClassName());
        // The post id travels as an int "id" inside the "initValues" bundle.
        assertEquals(501, post.getBundleExtra("initValues").getInt("id"));
    }

    /** A member with no notices sees the empty view. */
    @Test
    public void noNoticesShowEmptyView() {
        App.loginAs(105);
        Activity screen = Robolectric.buildActivity(CommunityMessageListActivity.class).setup().get();
        // The empty layout turns visible only once the load has returned no rows.
        Await.until(() -> screen.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals("当前还没有数据哦!", ((TextView) screen.findViewById(R.id.empty_text)).getText().toString());
        assertEquals(0, ((ListView) screen.findViewById(R.id.list_View)).getAdapter().getCount());
    }

    /** The notices on my contest entry, dub and crazy story, read when listed; each opens its work's screen. */
    @Test
    public void worksNoticesShownMarkedReadAndOpened() throws Exception {
        App.loginAs(101);
        // Works notices are objtypes 2, 3 and 5; the list is read once here for its size and
        // position lookup.
        List<Map<String, Object>> notices = notices(101, "2", "3", "5");
        ListView list = openList(WorksMessageListActivity.class, notices.size());
        Await.until(() -> allRead(notices(101, "2", "3", "5")));
        // Maps each objtype to the screen its notice opens.
        Map<String, Class<?>> opens = Map.of("2", works_detail.class, "3", ChangJingPaoDetailActivity.class, "5", CrazyStoryWorkActivity.class);
        for (int i = 0; i < notices.size(); i++) {
            View row = row(list, i);
            // Each row is matched to its store notice through the entity id, so the check holds
            // whatever order the screen uses.
            MessageEntity shown = (MessageEntity) list.getAdapter().getItem(i);
            Map<String, Object> notice = Store.find("reviews", "id", Long.parseLong(shown.getId()));
            assertEquals(notice.get("content"), text(row, R.id.tv_content));
            // Lets 1100 ms pass before each tap, so the taps in this loop are spaced more than a
            // second apart.
            App.pass(1100);
            row.findViewById(R.id.ll_item).performClick();
            Intent work = nextScreen();
            String type = Store.str(notice.get("objtype"));
            assertEquals(opens.get(type).getName(), work.getComponent().getClassName());
            Bundle values = work.getBundleExtra("initValues");
            // Type 2 passes a whole works_ranking_entity as "data" and its id is read from it; the
            // other types pass a string "id".
            String id = type.equals("2") ? String.valueOf(((works_ranking_entity) values.getSerializable("data")).getId()) : values.getString("id");
            assertEquals(Store.str(notice.get("objid")), id);
        }
    }

    /** The answers to my questions, read when listed; one given meanwhile comes first; a tap opens its question. */
    @Test
    public void homeworkNoticesShownMarkedReadAndOpened() throws Exception {
        App.loginAs(101);
        // The answer is posted before the list opens, so the first load already holds it and must
        // put it first.
        send("/questions2/answerQuestionNew.do", "cuserid", "104", "quserid", "101", "questionid", "703", "fromapp", "1", "content", "apple 读作 a-pple");
        ListView list = openList(HomeworkMessageListActivity.class, answersTo(101).size());
        Await.until(() -> allRead(answersTo(101)));
        View first = row(list, 0);
        assertEquals("小美", text(first, R.id.tv_nickname));
        assertEquals("apple 读作 a-pple", text(first, R.id.tv_content));
        // tv_describe shows the title of the question that was answered.
        assertEquals("apple 怎么读？", text(first, R.id.tv_describe));

        first.findViewById(R.id.ll_item).performClick();
        Intent detail = nextScreen();
        assertEquals(Task_detail.class.getName(), detail.getComponent().getClassName());
        // The question arrives serialized under "data"; its id, owner and reward are checked
        // below.
        Question question = (Question) detail.getBundleExtra("initValues").getSerializable("data");
        assertEquals("703", question.getId());
        assertEquals("101", question.getUserid());
        assertEquals("5", question.getReward());
    }

    /** My system messages newest first; a tap marks an unread one read and opens it; a long press deletes one. */
    @Test
    public void systemMessagesReadOpenedAndDeleted() {
        Map<String, Object> me = App.loginAs(101);
        // Adds an unread message (status "0") dated far ahead, so a newest-first list shows it at
        // position 0.
        Map<String, Object> stored = Store.insert("messages", Store.row("id", Store.nextId(), "userid", me.get("userid"), "fromapp", "1",
                "createid", 0L, "status", "0", "content", "你的作品上了推荐榜", "optobjid", "", "opttype", 6L, "createtime", "2099-01-01 00:00:00"));
        // Read after the insert, so mine includes the new message.
        List<Map<String, Object>> mine = Store.where("messages", "userid", me.get("userid"));
        ListView list = openList(SystemMessageListActivity.class, mine.size());
        assertEquals(stored.get("id"), Long.parseLong(((MessageEntity) list.getAdapter().getItem(0)).getId()));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_unread).getVisibility());
        row(list, 0).performClick();
        // The tap marks the message read by setting its status to "1".
        Await.until(() -> "1".equals(stored.get("status")));
        // The row is rebuilt after the change, so tv_unread reflects the new status.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_unread).getVisibility());
        Intent open = nextScreen();
        assertEquals(SystemMessageDetailActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the detail screen is
        // built from the captured intent.
        Activity detail = Robolectric.buildActivity(SystemMessageDetailActivity.class, open).setup().get();
        assertEquals(stored.get("content"), ((TextView) detail.findViewById(R.id.tv_message)).getText().toString());

        // The id is taken before deleting, as the adapter's positions shift once a row is removed.
        String deleted = ((MessageEntity) list.getAdapter().getItem(1)).getId();
        // A long press needs real child views, so this waits until the ListView has laid out every
        // row.
        Await.until(() -> list.getChildCount() == mine.size());
        list.getChildAt(1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row disappears from the store first, then the adapter is expected to have one row
        // fewer.
        Await.until(() -> Store.find("messages", "id", Long.parseLong(deleted)) == null);
        assertEquals(mine.size() - 1, list.getAdapter().getCount());
    }
}

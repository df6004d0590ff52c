/*
 * Drives the contest screens with Store's tables as data, reaching them from the home carousel or
 * starting them with App.start and an initValues bundle. A hop to the next screen reads the next
 * started intent, passes over intents without a component, and builds the named activity from that
 * intent. Lists inside tab pages are found through the fragment manager. Replies that arrive later
 * are polled with Await.until, and the Store rows are compared with what the screens show.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
import static cn.melnotec.app.testing.App.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;

/** Contests from the home carousel, a contest's detail, entering it, its ranking and an entry's like and comment. */
@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest {
    /**
     * Its shadow records started intents and grants the recording permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called before each test only for its side effect.
        Backend.get();
    }

    private static Bundle bundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /** The next activity started, skipping services. */
    private Intent nextScreen() {
        Intent next;
        do {
            // Returns null once no started intents are left, which ends the loop; intents without
            // a component are skipped.
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Opens the screen the last activity started (with its extras), as the system does. */
    private <T extends Activity> T follow(Class<T> screen) {
        Intent next = nextScreen();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The text of view id in each row of list. */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // App.text reads the text of the view with that id inside each freshly built row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.add(text(list.getAdapter().getView(i, null, list), id));
        return texts;
    }

    private static ListView page(FragmentActivity screen, int page) {
        // A page is a position in the manager's fragment list. The result is null while that
        // fragment is missing or has no view, so a poll can go on instead of throwing.
        List<Fragment> pages = screen.getSupportFragmentManager().getFragments();
        return pages.size() > page && pages.get(page).getView() != null ? pages.get(page).getView().findViewById(R.id.listView) : null;
    }

    private static int rows(ListView list) {
        // -1 stands for a list that is not there yet, which never equals an expected count.
        return list == null ? -1 : list.getAdapter().getCount();
    }

    /** The home carousel puts this entry first. */
    private static void carouselFirst(int opttype, String objid) {
        // Inserted at index 0 so the carousel shows it first. opttype and objid pick the screen
        // the tap opens: 3 with an empty objid opens the contest list, and 4 with "603" opens that
        // contest's detail.
        Store.table("shuffling").add(0, Store.row("id", Store.nextId(), "opttype", (long) opttype, "objid", objid,
                "icon", "http://media.example/banner_contest.png"));
    }

    /** Taps the home carousel's first picture. */
    private void tapCarousel() {
        MainActivity main = start(MainActivity.class, new Bundle());
        ViewPager pager = main.findViewById(R.id.vp_viewpager);
        // The pager gets children only after the carousel's data has loaded, so it is polled
        // before the tap.
        Await.until(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
    }

    /** The carousel's contest entry lists the current contests and the past ones; a past one opens with its rules and awards. */
    @Test
    public void carouselListsContestsAndOpensOne() {
        carouselFirst(3, "");
        tapCarousel();
        Champion_hegemony_list list = follow(Champion_hegemony_list.class);
        // Page 0 holds the two current contests and page 1 the one past contest.
        Await.until(() -> rows(page(list, 0)) == 2 && rows(page(list, 1)) == 1);
        assertEquals(List.of("唱响童年", "朗读小能手"), column(page(list, 0), R.id.tv_title));
        assertEquals("3人参赛", column(page(list, 0), R.id.tv_Num).get(1));
        TabLayout tabs = list.findViewById(R.id.TabLayout);
        assertEquals("往期回顾", tabs.getTabAt(1).getText().toString());
        // Selecting the second tab shows the past contests, whose list is then tapped.
        tabs.getTabAt(1).select();
        ListView past = page(list, 1);
        assertEquals(List.of("故事大王"), column(past, R.id.tv_title));
        past.performItemClick(past.getAdapter().getView(0, null, past), 0, 0);

        Champion_hegemony_detail detail = follow(Champion_hegemony_detail.class);
        LinearLayout awards = detail.findViewById(R.id.layout_reward);
        ListView entries = detail.findViewById(R.id.NoScrollListView);
        // The awards and the entries arrive separately, so both are awaited.
        Await.until(() -> awards.getChildCount() == 1 && entries.getAdapter().getCount() == 1);
        assertEquals("故事大王：录下你的声音，参加比赛！", text(detail.getWindow().getDecorView(), R.id.tv_text));
        assertEquals("一等奖", text(awards.getChildAt(0), R.id.reword_name));
        assertEquals("小美", text(entries.getAdapter().getView(0, null, entries), R.id.tv_name));
        assertEquals("1 / 2", text(detail.getWindow().getDecorView(), R.id.tv_pager));
        detail.findViewById(R.id.tv_guize).performClick();
        // Runs the transaction the rules tap queued, so the dialog fragment tagged "df" can be
        // found.
        detail.getFragmentManager().executePendingTransactions();
        Await.until(() -> detail.getFragmentManager().findFragmentByTag("df") != null);
        View rules = detail.getFragmentManager().findFragmentByTag("df").getView();
        // The rules dialog shows contest 602's RULE column as it is.
        assertEquals(Store.find("activities", "ID", 602).get("RULE"), text(rules, R.id.tv_text));
    }

    /** A carousel contest-detail entry opens that contest; a contest-list entry with an id lists that contest only. */
    @Test
    public void carouselDetailEntryOpensItsContest() {
        carouselFirst(4, "603");
        tapCarousel();
        Intent next = nextScreen();
        assertEquals(Champion_hegemony_detail.class.getName(), next.getComponent().getClassName());
        // The contest id reaches the detail screen as the string extra "zbid" inside initValues.
        assertEquals("603", next.getBundleExtra("initValues").getString("zbid"));

        // An "activeid" argument narrows the list to that one contest, 601.
        Champion_hegemony_list list = start(Champion_hegemony_list.class, bundle("activeid", "601"));
        Await.until(() -> rows(page(list, 0)) == 1);
        assertEquals(List.of("朗读小能手"), column(page(list, 0), R.id.tv_title));
    }

    /** A logged-in member records an entry for an open contest; it is uploaded, saved, counted and ranked. */
    @Test
    public void enterOpenContestWithRecording() throws Exception {
        // loginAs returns the member row; its userid must end up on the new entry.
        Map<String, Object> me = App.loginAs(104);
        // Recording needs both permissions; without them the record button would not start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Baselines: the contest's ACTIVE_NUM and its entries must each rise by one.
        long joined = (Long) Store.find("activities", "ID", 603).get("ACTIVE_NUM");
        int entered = Store.where("storydub", "OBJID", 603L).size();
        Champion_hegemony_detail detail = start(Champion_hegemony_detail.class, bundle("zbid", "603"));
        ListView entries = detail.findViewById(R.id.NoScrollListView);
        Await.until(() -> ReflectionHelpers.getField(detail, "list_result") != null // the entries' reply came (no entries show before it too)
                && entries.getAdapter().getCount() == entered && ((TextView) detail.findViewById(R.id.tv_text)).length() > 0);

        detail.findViewById(R.id.tv_cansai).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EditText)).setText("我的《春晓》");
        dialog.findViewById(R.id.img_luyin).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_luyin).getVisibility());
        dialog.findViewById(R.id.img_record).performClick();
        // Recordings go into this cache folder; the test writes its bytes into the last file
        // listed there.
        File[] recording = new File(app.getCacheDir(), ".dadagrowth/traindd").listFiles();
        byte[] sound = "contest voice".getBytes(StandardCharsets.UTF_8);
        Files.write(recording[recording.length - 1].toPath(), sound); // the recorder's part: it fills the file
        // Stopping the recording triggers the upload and the entry, with no separate submit.
        dialog.findViewById(R.id.btn_stoprecord).performClick();
        Await.until(() -> "参赛成功".equals(ShadowToast.getTextOfLatestToast()));
        Await.until(() -> entries.getAdapter().getCount() == entered + 1
                && (Long) Store.find("activities", "ID", 603).get("ACTIVE_NUM") == joined + 1);

        List<Map<String, Object>> works = Store.table("storydub");
        Map<String, Object> entry = works.get(works.size() - 1);
        // The entry is stored with OBJTYPE "2" and the contest's id as OBJID.
        assertEquals("2", Store.str(entry.get("OBJTYPE")));
        assertEquals("603", Store.str(entry.get("OBJID")));
        assertEquals(me.get("userid"), entry.get("USERID"));
        assertEquals("我的《春晓》", entry.get("CONTENT"));
        String voice = Store.str(entry.get("VOICE"));
        // VOICE ends with the upload key after its last slash, and the stored upload must hold
        // exactly the bytes written at 775.
        assertArrayEquals(sound, (byte[]) Store.find("uploads", "key", voice.substring(voice.lastIndexOf('/') + 1)).get("bytes"));

        detail.findViewById(R.id.tv_cansaiMore).performClick();
        // The "more" link opens the ranking, which then lists the new entry too.
        works_ranking ranking = follow(works_ranking.class);
        ListView ranked = ranking.findViewById(R.id.listView);
        Await.until(() -> ranked.getAdapter().getCount() == entered + 1);
        assertTrue(column(ranked, R.id.tv_name).contains("小美"));
    }

    /** An ended contest refuses entry on its detail and its ranking; an open one sends a logged-out user to login. */
    @Test
    public void endedContestRefusesEntry() {
        Champion_hegemony_detail ended = start(Champion_hegemony_detail.class, bundle("zbid", "602"));
        Await.until(() -> ((ListView) ended.findViewById(R.id.NoScrollListView)).getAdapter().getCount() == 1);
        ended.findViewById(R.id.tv_cansai).performClick();
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
        // The ended contest refuses with a toast alone; no entry dialog opens.
        assertNull(ShadowDialog.getLatestDialog());

        // The ranking screen takes the contest id and a type string; "1" is used for the ended
        // contest here.
        Bundle b = bundle("id", "602");
        b.putString("type", "1");
        start(works_ranking.class, b).findViewById(R.id.tv_cansai).performClick();
        // A second toast, from the ranking screen, is the only sign of its refusal, so the test
        // counts toasts.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());

        Champion_hegemony_detail open = start(Champion_hegemony_detail.class, bundle("zbid", "601"));
        Await.until(() -> ((ListView) open.findViewById(R.id.NoScrollListView)).getAdapter().getCount() == 3);
        open.findViewById(R.id.tv_cansai).performClick();
        // With nobody logged in, the entry tap on open contest 601 goes to the login screen
        // instead of the dialog.
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The ranking lists entries by likes; an entry's detail counts the view, takes a like and a comment. */
    @Test
    public void rankingEntryLikedAndCommented() {
        App.httpsOnly();
        Map<String, Object> me = App.loginAs(101);
        Bundle b = bundle("id", "601");
        b.putString("type", "0");
        works_ranking ranking = start(works_ranking.class, b);
        ListView ranked = ranking.findViewById(R.id.listView);
        Await.until(() -> ranked.getAdapter().getCount() == 3);
        // Ranked by likes, 3, 1 and 0, with names and counts read row by row.
        assertEquals(List.of("小明", "小红", "小刚"), column(ranked, R.id.tv_name));
        assertEquals(List.of("3", "1", "0"), column(ranked, R.id.tv_loveNum));
        // Baseline of views of entry 309, the last row; opening it must add exactly one.
        int views = Store.where("browses", "objid", 309L).size();
        ranked.performItemClick(ranked.getAdapter().getView(2, null, ranked), 2, 0);

        works_detail detail = follow(works_detail.class);
        TextView likes = detail.findViewById(R.id.tv_loveNum);
        // The view is recorded while the detail loads, so the name and the new browses row are
        // awaited together.
        Await.until(() -> "小刚".equals(text(detail.getWindow().getDecorView(), R.id.tv_name))
                && Store.where("browses", "objid", 309L).size() == views + 1);
        assertEquals("《咏鹅》", text(detail.getWindow().getDecorView(), R.id.tv_text));
        assertEquals("0", likes.getText().toString());

        detail.findViewById(R.id.layout_love).performClick();
        Await.until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", likes.getText().toString());
        // The like is stored with the member in CREATEID, objtype "4" and the entry's id.
        assertTrue(Store.table("zans").stream().anyMatch(z -> Store.str(z.get("CREATEID")).equals("101")
                && Store.str(z.get("objtype")).equals("4") && Store.str(z.get("objid")).equals("309")));
        // The ranking still open behind the detail shows the new count when its rows are rebuilt.
        Await.until(() -> column(ranked, R.id.tv_loveNum).equals(List.of("3", "1", "1")));

        detail.findViewById(R.id.tv_replay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EditText)).setText("读得真好");
        dialog.findViewById(R.id.tv_send).performClick();
        TextView comments = detail.findViewById(R.id.tv_comment);
        // The comment header counts the comments, so it is awaited before the row is checked.
        Await.until(() -> "精彩评论(1)".equals(comments.getText().toString()));
        Map<String, Object> review = Store.find("reviews", "content", "读得真好");
        // A comment on an entry is stored with objtype "2" and the entry's id.
        assertEquals("2", Store.str(review.get("objtype")));
        assertEquals("309", Store.str(review.get("objid")));
        assertEquals(me.get("userid"), review.get("userid"));
        ListView list = detail.findViewById(R.id.NoScrollListView);
        assertEquals("读得真好", text(list.getAdapter().getView(0, null, list), R.id.tv_text));
    }

    /** An entry already liked says so and sends nothing; an empty comment is refused. */
    @Test
    public void likedEntryAndEmptyCommentRefused() throws Exception {
        App.loginAs(102);
        Bundle b = new Bundle();
        // An entity carrying only id 307 is enough for the detail to load the rest.
        cn.melnotec.app.entity.works_ranking_entity entry = new cn.melnotec.app.entity.works_ranking_entity();
        entry.setId(307);
        b.putSerializable("data", entry);
        works_detail detail = start(works_detail.class, b);
        TextView likes = detail.findViewById(R.id.tv_loveNum);
        // Entry 307 already has 3 likes, and member 102 is among them.
        Await.until(() -> "3".equals(likes.getText().toString()));
        int zans = Store.table("zans").size();
        detail.findViewById(R.id.layout_love).performClick();
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.tv_replay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Lets time pass so that a like sent anyway would have added a row before the count is
        // compared.
        App.pass(500);
        assertEquals(zans, Store.table("zans").size());
    }
}

package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import cn.melnotec.app.entity.StoryEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;

/** A story card made of four pictures and four names, listed in the book's card list; incomplete cards refused. */
@RunWith(RobolectricTestRunner.class)
public class CreateStoryCardTest {
    /**
     * PICTURES and NAMES run in parallel: index i is the same slot, from 0 to 3, in both.
     */
    private static final int[] PICTURES = {R.id.iv_add1, R.id.iv_add2, R.id.iv_add3, R.id.iv_add4};
    private static final int[] NAMES = {R.id.et_add1, R.id.et_add2, R.id.et_add3, R.id.et_add4};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.get();
    }

    /** Picks a picture for slot i in the gallery the screen opens: a file with these bytes. */
    private byte[] pick(CreateStoryCardActivity create, int i) throws Exception {
        // A tap on a picture slot must start an activity for result; the shadow keeps the request
        // so it can be answered.
        create.findViewById(PICTURES[i]).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        // Each slot gets distinct bytes ("picture 0" to "picture 3"), so an upload placed in the
        // wrong slot fails assertArrayEquals.
        byte[] bytes = ("picture " + i).getBytes(StandardCharsets.UTF_8);
        File file = new File(app.getCacheDir(), "gallery" + i + ".png");
        Files.write(file.toPath(), bytes);
        // receiveResult routes the Uri to the form's onActivityResult with the request code of the
        // recorded pick intent.
        shadowOf(create).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + file.getPath())));
        return bytes;
    }

    private static void name(CreateStoryCardActivity create, int i, String name) {
        ((EditText) create.findViewById(NAMES[i])).setText(name);
    }

    private static byte[] uploaded(String icons) throws Exception {
        // An icon field is a JSON array whose first entry holds the upload key after its first
        // comma: "h,k1" yields "k1". With no comma, indexOf gives -1 and the whole entry is used.
        String hashKey = new JSONArray(icons).getString(0);
        return (byte[]) Store.find("uploads", "key", hashKey.substring(hashKey.indexOf(',') + 1)).get("bytes");
    }

    /**
     * From my card list, the create button opens the card form; four pictures are uploaded and the card saved
     * with their names; back in the list the new card shows first, with its names and maker, and opens its card page.
     */
    @Test
    public void cardOfFourPicturesAndNamesIsSavedAndListed() throws Exception {
        Map<String, Object> me = App.loginAs(102);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CrazyStoryBookFragment2 cards = new CrazyStoryBookFragment2();
        // commitNow attaches the fragment synchronously, so its list view can be found right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, cards).commitNow();
        ListView list = host.findViewById(R.id.list_View);
        // Waiting for all the user's existing cards works only while there are no more than ten,
        // the size of the list's first page.
        int before = Store.where("crazycards", "CREATEID", me.get("userid")).size();
        Await.until(() -> list.getAdapter().getCount() == before);

        host.findViewById(R.id.btn_creat).performClick();
        ShadowActivity.IntentForResult form = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CreateStoryCardActivity.class.getName(), form.intent.getComponent().getClassName());
        // The form is built from the exact intent the fragment started, so it gets the same
        // extras.
        CreateStoryCardActivity create = Robolectric.buildActivity(CreateStoryCardActivity.class, form.intent).setup().get();
        String[] names = {"城堡", "公主", "骑士", "巨龙"};
        byte[][] pictures = new byte[4][];
        for (int i = 0; i < 4; i++) {
            pictures[i] = pick(create, i);
            name(create, i, names[i]);
        }
        create.findViewById(R.id.btn_sure).performClick();
        // After a successful save the form finishes, with the success toast and result code 4098.
        Await.until(create::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(4098, shadowOf(create).getResultCode());

        List<Map<String, Object>> all = Store.table("crazycards");
        // The new card is the last row appended to the crazycards table.
        Map<String, Object> card = all.get(all.size() - 1);
        assertEquals(me.get("userid"), card.get("CREATEID"));
        JSONObject element = new JSONObject(Store.str(card.get("ELEMENT")));
        assertEquals("城堡", element.getString("areaname"));
        // Slot 3's name is stored as figurename3 and slot 0's as areaname, matching the
        // slot-to-key layout.
        assertEquals("巨龙", element.getString("figurename3"));
        assertArrayEquals(pictures[0], uploaded(element.getString("areaicon")));
        assertArrayEquals(pictures[1], uploaded(element.getString("figureicon1")));
        assertArrayEquals(pictures[3], uploaded(element.getString("figureicon3")));

        // Hands 4098 back to the host on the form's request, with no data, and so triggers the
        // list reload.
        shadowOf(host).receiveResult(form.intent, 4098, null);
        Await.until(() -> list.getAdapter().getCount() == before + 1);
        // The new card heads the list.
        assertEquals(Store.str(card.get("ID")), ((StoryEntity) list.getAdapter().getItem(0)).getID());
        View row = list.getAdapter().getView(0, null, list); // the row shows the card's four names and its maker
        assertEquals("城堡", text(row, R.id.tv_jicon1));
        assertEquals("巨龙", text(row, R.id.tv_jicon4));
        assertEquals(me.get("nickname"), text(row, R.id.tv_name));
        while (shadowOf(app).getNextStartedActivity() != null) { } // the form and the gallery picks
        App.pass(900);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_item).performClick();
        // Read from the application's queue, since the row starts the card page through the app
        // shadow here.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyStoryCardActivity.class.getName(), opened.getComponent().getClassName());
        MyStoryCardActivity page = Robolectric.buildActivity(MyStoryCardActivity.class, opened).setup().get();
        Await.until(() -> "巨龙".equals(text(page, R.id.tv_add4)));
        assertEquals("城堡", text(page, R.id.tv_add1));
    }

    /** My card list shows ten cards a page; pulling up at its end adds the next page, each card once. */
    @Test
    public void cardListPagesOnAsTheUserPullsUp() {
        Map<String, Object> me = App.loginAs(102);
        Object element = Store.find("crazycards", "CREATEID", me.get("userid")).get("ELEMENT");
        // Adds eleven cards that copy an existing card's ELEMENT, so the user has more than one
        // page of ten.
        for (int i = 10; i < 21; i++) {
            Store.insert("crazycards", Store.row("ID", Store.nextId(), "CREATEID", me.get("userid"), "CREATETIME", "2024-06-" + i + " 10:00:00", "ISDEL", 0L, "ELEMENT", element));
        }
        int all = Store.where("crazycards", "CREATEID", me.get("userid")).size();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CrazyStoryBookFragment2()).commitNow();
        ListView list = host.findViewById(R.id.list_View);
        Await.until(() -> list.getAdapter().getCount() > 0);
        // The first load stops at exactly ten cards.
        assertEquals(10, list.getAdapter().getCount());
        ((SmartRefreshLayout) host.findViewById(R.id.smartRefreshLayout)).autoLoadMore();
        // Waits with >= so an over-full list ends the wait too; the exact checks below then catch
        // extra rows.
        Await.until(() -> list.getAdapter().getCount() >= all);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((StoryEntity) list.getAdapter().getItem(i)).getID());
        assertEquals(all, list.getAdapter().getCount());
        // A set as large as the list shows that no card was added twice by the second page.
        assertEquals(all, ids.size());
    }

    /** Pictures picked in another order than their slots are saved each in its own slot. */
    @Test
    public void picturesPickedOutOfOrderKeepTheirSlots() throws Exception {
        App.loginAs(102);
        int cards = Store.table("crazycards").size();
        CreateStoryCardActivity create = Robolectric.buildActivity(CreateStoryCardActivity.class).setup().get();
        byte[][] pictures = new byte[4][];
        // Slot 1 is filled before slot 0, so a form that used pick order instead of slot index
        // would swap their uploads.
        for (int i : new int[]{1, 0, 2, 3}) { // the second picture first
            pictures[i] = pick(create, i);
            name(create, i, "名字" + i);
        }
        create.findViewById(R.id.btn_sure).performClick();
        // Waits on table growth, because this test does not follow the form's finishing.
        Await.until(() -> Store.table("crazycards").size() == cards + 1);
        // Index cards is the first row added after the count taken above, which is the new card.
        JSONObject element = new JSONObject(Store.str(Store.table("crazycards").get(cards).get("ELEMENT")));
        assertArrayEquals(pictures[0], uploaded(element.getString("areaicon")));
        assertArrayEquals(pictures[1], uploaded(element.getString("figureicon1")));
        assertArrayEquals(pictures[2], uploaded(element.getString("figureicon2")));
        assertArrayEquals(pictures[3], uploaded(element.getString("figureicon3")));
    }

    /** A card lacking a picture or a name, or with an emoji in a name, is refused before anything is uploaded. */
    @Test
    public void incompleteCardIsRefused() throws Exception {
        App.loginAs(103);
        // Token rows appear when an upload starts, so unchanged token and card counts show that
        // nothing was sent or saved.
        int tokens = Store.table("tokens").size(), cards = Store.table("crazycards").size();
        CreateStoryCardActivity create = Robolectric.buildActivity(CreateStoryCardActivity.class).setup().get();
        // Only slots 0 to 2 get pictures, although all four names are filled in below.
        for (int i = 0; i < 3; i++) pick(create, i);
        for (int i = 0; i < 4; i++) name(create, i, "名字" + i);
        create.findViewById(R.id.btn_sure).performClick();
        assertEquals("请添加第四张图片", ShadowToast.getTextOfLatestToast());

        pick(create, 3);
        // With every picture present, the first check to fail is now the empty name of slot 0.
        name(create, 0, "");
        App.pass(900);
        create.findViewById(R.id.btn_sure).performClick();
        assertEquals("请添加第一张图片的名字", ShadowToast.getTextOfLatestToast());

        // The surrogate pair is a character outside the Basic Multilingual Plane, which the form
        // rejects as an emoji.
        name(create, 0, "笑脸\uD83D\uDE00");
        App.pass(900);
        create.findViewById(R.id.btn_sure).performClick();
        assertEquals("文字内容请不要带有表情", ShadowToast.getTextOfLatestToast());
        App.pass(1000);
        // A refused form stays open instead of finishing.
        assertFalse(create.isFinishing());
        assertEquals(tokens, Store.table("tokens").size());
        assertEquals(cards, Store.table("crazycards").size());
    }
}

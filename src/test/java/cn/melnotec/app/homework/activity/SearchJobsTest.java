/*
 * Robolectric tests run the search screen. A word typed in the box and sent with the IME search
 * action opens SearchVideoListActivity with the word under "keyword" and writes it to the
 * search_key table of the app's SQLite database. With a member logged in, the search is also
 * logged in "mqmessages". A later SearchActivity reads its history list back from that table, and
 * the delete control empties both the table and the list. storedKeys opens the database file
 * read-only to check what the screen actually wrote.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;

/** Search by a word from the hot words or the box, the kept history and its clearing. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * The Robolectric application, used to find the app's database file.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.get();
    }

    private List<String> storedKeys() {
        List<String> keys = new ArrayList<>();
        // Opens dadagrowth.db under the app's database directory read-only, so the file must
        // already exist. Each test starts a SearchActivity before calling this.
        String path = app.getDatabasePath("dadagrowth.db").getPath();
        // Each row becomes "key:type" in _id order, for example "超市:0" for a typed word. The
        // try-with-resources closes both the cursor and the database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select key, type from search_key order by _id", null)) {
            while (c.moveToNext()) keys.add(c.getString(0) + ":" + c.getString(1));
        }
        return keys;
    }

    private static String text(ListView lv, int pos) {
        return ((TextView) lv.getChildAt(pos).findViewById(R.id.search_item_TextView)).getText().toString();
    }

    /** A word searched is kept, logged for the member and shows the matching scenarios; clearing empties the history. */
    @Test
    public void searchShowsMatchesAndKeepsHistory() {
        App.loginAs(101);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView hot = search.findViewById(R.id.gv_hot);
        // The hot-word list must lay out three rows, the first being "过马路".
        Await.until(() -> hot.getChildCount() == 3);
        assertEquals("过马路", text(hot, 0));

        EditText box = search.findViewById(R.id.et_search_content);
        box.setText("超市");
        // The search is sent through onEditorAction. The word must already be in the table when
        // the call returns, because storedKeys is checked right after without a wait.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals("超市", results.getBundleExtra("initValues").getString("keyword"));
        assertEquals(List.of("超市:0"), storedKeys());
        // The log record arrives later, so the test waits for it. It carries bhv_type "6" and
        // ucode "U101" for member 101.
        Await.until(() -> !Store.where("mqmessages", "content", "超市").isEmpty());
        Map<String, Object> logged = Store.where("mqmessages", "content", "超市").get(0);
        assertEquals("6", logged.get("bhv_type"));
        assertEquals("U101", logged.get("ucode"));

        SearchVideoListActivity list = Robolectric.buildActivity(SearchVideoListActivity.class, results).setup().get();
        GridView grid = list.findViewById(R.id.gv_hot);
        Await.until(() -> grid.getChildCount() == 1);
        // Only scenario 202 matches "超市", and its cell opens ChangJingDetailActivity2.
        assertEquals("202", ((VideoEntity) grid.getAdapter().getItem(0)).getId());
        grid.getChildAt(0).performClick();
        assertEquals(ChangJingDetailActivity2.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // A new SearchActivity reads the kept history from the database, so the word shows at row
        // 0.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = again.findViewById(R.id.lv_history);
        assertEquals("超市", text(history, 0));
        again.findViewById(R.id.textView_delete).performClick();
        // Clearing must empty the table and also the adapter of the list already on screen.
        assertEquals(List.of(), storedKeys());
        assertEquals(0, history.getAdapter().getCount());
    }

    /** A word searched and then cleared on the same screen is gone from the kept history. */
    @Test
    public void clearingRightAfterASearchForgetsIt() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.et_search_content);
        box.setText("超市");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The delete click comes right after the search on the same screen, and the word written
        // moments before must be gone too.
        search.findViewById(R.id.textView_delete).performClick();
        assertEquals(List.of(), storedKeys());
    }

    /** An empty box is refused with a notice: nothing opens and nothing is kept. */
    @Test
    public void emptySearchIsRefused() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(List.of(), storedKeys());
    }
}

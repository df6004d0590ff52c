/*
 * Drives AskQuestionActivity under Robolectric to submit a question and checks what Store holds
 * afterwards. The shared ask helper logs in and waits for the member's gold to load. It fills the
 * title, picks a subject in SelectGenreActivity through OldQa.run, and picks a reward from the
 * price popup by row. One test attaches a photo and checks the stored question and upload; the
 * other checks that a reward above the member's gold is refused.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;

/** Asking a question with a photo, a subject and a reward in gold. */
@RunWith(RobolectricTestRunner.class)
public class OldAskQuestionTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    /** Starts the ask screen for the member, fills the title and picks the subject 小学数学 and the reward at row. */
    static AskQuestionActivity ask(long userid, String title, int rewardRow) throws Exception {
        App.loginAs(userid);
        AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class).setup().get();
        // goldnum is a private field read by reflection; the submit check needs it loaded.
        Await.until(() -> (int) ReflectionHelpers.getField(ask, "goldnum") > 0); // the member's gold comes by its own request
        ((TextView) ask.findViewById(R.id.et_question_title)).setText(title);
        ask.findViewById(R.id.rl_question_genre).performClick();
        OldQa.run(ask, SelectGenreActivity.class, genre -> {
            ListView list = genre.findViewById(R.id.lv_select_grade);
            Await.until(() -> list.getAdapter().getCount() > 0);
            // Picks the first top-level entry, then, once the list shows three items, the second
            // of those.
            list.performItemClick(null, 0, 0);
            Await.until(() -> list.getAdapter().getCount() == 3);
            list.performItemClick(null, 1, 1);
        });
        ask.findViewById(R.id.rl_question_price).performClick();
        // The reward choices live in the application's latest PopupWindow.
        ListView prices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popupwindow);
        // rewardRow is a row index; row 1 shows a reward of 10, and row 3 is 50 per the test
        // below.
        prices.performItemClick(null, rewardRow, rewardRow);
        return ask;
    }

    @Test
    public void asksWithPhotoAndReward() throws Exception {
        AskQuestionActivity ask = ask(101, "小数点怎么对齐？", 1);
        assertEquals("数学", ((TextView) ask.findViewById(R.id.tv_question_genre)).getText().toString());
        assertEquals("10", ((TextView) ask.findViewById(R.id.tv_question_price)).getText().toString());
        ask.findViewById(R.id.iv_ask_camera).performClick();
        OldQa.pickPhoto(ask);

        ask.findViewById(R.id.btn_submit).performClick();
        // The screen finishes only after a successful submit.
        Await.until(ask::isFinishing);
        assertEquals("添加成功", OldQa.toast());
        Map<String, Object> asked = Store.find("questions", "title", "小数点怎么对齐？");
        assertEquals("101", Store.str(asked.get("userid")));
        assertEquals("10", Store.str(asked.get("reward")));
        // The subject picked in the helper is stored as pcode "1", ccode "102" and name "数学".
        assertEquals(List.of("1", "102", "数学"), List.of(Store.str(asked.get("subjectpcode")),
                Store.str(asked.get("subjectccode")), Store.str(asked.get("subjectnames"))));
        // Stripping the media host from qicon leaves the key under which the photo's upload is
        // stored.
        String key = Store.str(asked.get("qicon")).replace("http://media.example/", "");
        assertNotNull(Store.find("uploads", "key", key));
    }

    /** The reward must be within one's gold: 103 has 30, so 50 is refused and nothing is asked. */
    @Test
    public void rewardAboveGoldIsRefused() throws Exception {
        AskQuestionActivity ask = ask(103, "太多学分的问题", 3);
        ask.findViewById(R.id.btn_submit).performClick();
        // Lets 500 ms pass so the refusal toast has been shown.
        App.pass(500);
        assertEquals(ask.getString(R.string.question_not_enough_price_hint), OldQa.toast());
        assertFalse(ask.isFinishing());
        // Nothing with this title reaches the store.
        assertTrue(Store.where("questions", "title", "太多学分的问题").isEmpty());
    }
}

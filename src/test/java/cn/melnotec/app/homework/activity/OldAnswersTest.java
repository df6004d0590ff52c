/*
 * Exercises a question's answer grid under Robolectric against members and answers held in Store.
 * answers logs a viewer in and opens AnswerListActivity for a question from OldQa. tap clicks an
 * answer in the grid by its id, and gold reads a member's balance. Each tap's outcome depends on
 * Store rows: the first look at an answer is free and records a browses row. Later taps show a buy
 * popup until the answer is bought; after that, taps open the answer page. The balance checks
 * compare goldnum before and after the purchase.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Answer;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/** A question's answers: one free look at each, then buying it with gold; reporting; commenting a bought one. */
@RunWith(RobolectricTestRunner.class)
public class OldAnswersTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    private static AnswerListActivity answers(long qid, long viewer) throws Exception {
        // Logs in first, since the question from OldQa is built for this viewer.
        App.loginAs(viewer);
        Bundle initValues = new Bundle();
        initValues.putSerializable("question", OldQa.question(qid, viewer));
        return OldQa.start(AnswerListActivity.class, initValues);
    }

    /** Taps the answer aid in the grid. */
    private static void tap(AnswerListActivity list, String aid) {
        // Waits for at least one answer, then clicks each position whose Answer id equals aid; an
        // id not in the grid clicks nothing.
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.gv_answer_list)).getRefreshableView();
        Await.until(() -> grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Answer) grid.getAdapter().getItem(i)).getId().equals(aid)) grid.performItemClick(null, i, i);
        }
    }

    private static long gold(long userid) {
        // Read through Store.str, so a goldnum stored as Long or String both parse.
        return Long.parseLong(Store.str(Store.find("members", "userid", userid).get("goldnum")));
    }

    /** 小红 looks once at 王老师's answer for free, reports it, buys it (5 学分 move to 王老师) and comments on it. */
    @Test
    public void peeksOnceReportsBuysAndComments() throws Exception {
        // Balances of buyer 102 and author 105 before the purchase, for the checks after it.
        long mine = gold(102), his = gold(105);
        AnswerListActivity list = answers(703, 102);
        // goldNum is a private field read by reflection; the buy compares against it, so the test
        // waits until it has loaded.
        Await.until(() -> (int) ReflectionHelpers.getField(list, "goldNum") > 0); // buying reads the gold its own request brings
        tap(list, "715");
        // The first tap opens SeeAnswerDetailActivity for the free look; the block checks the
        // content and waits for that screen to finish.
        OldQa.run(list, SeeAnswerDetailActivity.class, peek -> {
            assertEquals("跟着录音读一读。", ((TextView) peek.findViewById(R.id.tv_answer_detail_content)).getText().toString());
            Await.until(peek::isFinishing);
        });
        // Exactly one browses row with opttype 2 records the free look, which is what makes the
        // next tap offer a purchase.
        Await.until(() -> SocialRoutes.select("browses", "userid", 102, "objid", 715, "opttype", 2).size() == 1);

        tap(list, "715");
        // With the free look used, this tap shows the buy popup stating the price of 5.
        View offer = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("购买需要花费5学分，是否购买？", ((TextView) offer.findViewById(R.id.tv_answer_popupwindow_content)).getText().toString());
        // Opens the report choices, then picks a reason.
        OldQa.tapInPopup(R.id.btn_report);
        OldQa.tapInPopup(R.id.btn_report1);
        Await.until(() -> "感谢您的举报，我们会尽快处理！".equals(OldQa.toast()));
        // One report row for answer 715 (objtype 2) by member 102.
        assertEquals(1, SocialRoutes.select("reports", "suserid", 102, "objtype", 2, "objid", 715).size());
        tap(list, "715");
        OldQa.tapInPopup(R.id.btn_report);
        OldQa.tapInPopup(R.id.btn_report2);
        // A second report is refused, shown by a different toast.
        Await.until(() -> "您已经举报过该答案了！".equals(OldQa.toast()));

        tap(list, "715");
        OldQa.tapInPopup(R.id.btn_answer_popupwindow_confirm);
        Await.until(() -> "您已经购买成功，可以使用该答案了！".equals(OldQa.toast()));
        // The 5 moves from buyer 102 to author 105.
        assertEquals(mine - 5, gold(102));
        assertEquals(his + 5, gold(105));
        assertEquals(1, SocialRoutes.select("answerbuys", "userid", 102, "aid", 715).size());
        // The author's earning is recorded under his ucode, U105.
        Await.until(() -> SocialRoutes.select("answergolds", "ucode", "U105", "aid", 715, "gold", 5).size() == 1);

        tap(list, "715");
        // Once bought, the tap opens AnswerDetailActivity directly instead of the popup.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(AnswerDetailActivity.class.getName(), opened.getComponent().getClassName());
        AnswerDetailActivity detail = Robolectric.buildActivity(AnswerDetailActivity.class, opened).setup().get();
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.iv_answer_detail_listView)).getRefreshableView();
        // An adapter on the comments list shows the first load has finished.
        Await.until(() -> comments.getAdapter() != null); // the page has listed its comments (none yet)
        ((TextView) detail.findViewById(R.id.edittext)).setText("谢谢老师");
        detail.findViewById(R.id.button_Reply).performClick();
        Await.until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("谢谢老师", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());
        assertEquals("小红", ((TextView) row.findViewById(R.id.tv_comment_name)).getText().toString());
        // objtype 34 marks a comment on an answer.
        assertEquals(1, SocialRoutes.select("reviews", "objtype", 34, "objid", 715, "userid", 102).size());

        comments.performItemClick(null, 0, 0);
        // Tapping a comment starts comment_detail; assigning it to Replay_detail means
        // comment_detail is that type or extends it.
        Replay_detail replies = Robolectric.buildActivity(comment_detail.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("谢谢老师", ((TextView) replies.findViewById(R.id.tv_comment)).getText().toString());
    }

    /** A visitor asked to log in on an answer's page comments there once logged in. */
    @Test
    public void commentsOnceLoggedInFromTheAnswer() throws Exception {
        // An answer given only its id and author, opened while nobody is logged in.
        Answer answer = new Answer();
        answer.setId("715");
        answer.setUserid("105");
        Bundle initValues = new Bundle();
        initValues.putSerializable("answer", answer);
        AnswerDetailActivity detail = OldQa.start(AnswerDetailActivity.class, initValues);
        ((TextView) detail.findViewById(R.id.edittext)).setText("谢谢老师");
        detail.findViewById(R.id.button_Reply).performClick();
        // Replying without a login opens LoginActivity instead of posting.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        App.loginAs(102);
        // The same screen replies again after login, and this time the comment is stored.
        detail.findViewById(R.id.button_Reply).performClick();
        Await.until(() -> SocialRoutes.select("reviews", "objtype", 34, "objid", 715, "userid", 102).size() == 1);
    }

    /** Buying needs more gold than the reward: at equal gold the screen offers a recharge instead, and nothing is bought. */
    @Test
    public void goldNotAboveRewardOffersRecharge() throws Exception {
        // Map.put returns the old goldnum, which the finally block restores, so member 103's
        // change does not leak into other tests.
        Object before = Store.find("members", "userid", 103).put("goldnum", 20L);
        try {
            // A browses row for answer 716 marks the free look as used, so the tap goes straight
            // to the buy popup.
            Store.insert("browses", Store.row("userid", "103", "objid", 716L, "opttype", 2L, "createtime", "2024-06-06 10:00:00"));
            AnswerListActivity list = answers(704, 103);
            // 20 gold, equal to the reward, is not enough to buy.
            Await.until(() -> (int) ReflectionHelpers.getField(list, "goldNum") == 20); // the gold as its own request brings it
            tap(list, "716");
            OldQa.tapInPopup(R.id.btn_answer_popupwindow_confirm);
            AlertDialog recharge = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(recharge.isShowing());
            // The dialog's positive button leads to PayActivity once 200 ms have passed.
            recharge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            App.pass(200);
            assertEquals(PayActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
            // No purchase is recorded and the balance stays at 20.
            assertFalse(SocialRoutes.select("answerbuys", "userid", 103, "aid", 716).size() > 0);
            assertEquals(20, gold(103));
        } finally {
            Store.find("members", "userid", 103).put("goldnum", before);
        }
    }
}

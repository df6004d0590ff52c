/*
 * Opens QuestionDetailActivity on stored questions as different logged-in members and drives its
 * actions. open() logs the viewer in, builds the Question with OldQa.question the way the older
 * lists pass it, starts the screen and waits for the member's gold. The first test has a non-asker
 * collect, answer with a cropped photo and invite two members. The second has the asker raise the
 * reward until his gold refuses it. The third has a buyer send flowers once. Each action is
 * checked on screen and then in the Store tables or through SocialRoutes.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.User;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/** A question's detail: collect, answer with a photo, invite, raise the reward, send flowers. */
@RunWith(RobolectricTestRunner.class)
public class OldQuestionDetailTest {

    @Before
    public void setUp() {
        // Runs before every test, so Backend.get() is called before the detail screen is opened.
        Backend.get();
    }

    private static QuestionDetailActivity open(long qid, long viewer) throws Exception {
        App.loginAs(viewer);
        Bundle initValues = new Bundle();
        // OldQa.question sets isbuy from the answerbuys rows of this viewer, so the same question
        // opens differently for a buyer.
        initValues.putSerializable("question", OldQa.question(qid, viewer));
        QuestionDetailActivity detail = OldQa.start(QuestionDetailActivity.class, initValues);
        // goldnum is private and read by reflection; the wait ends only when it is above zero, so
        // open() suits only viewers who hold some gold.
        Await.until(() -> (int) ReflectionHelpers.getField(detail, "goldnum") > 0); // the member's gold comes by its own request
        return detail;
    }

    /** 101 on 小美's question: collects it, answers it with a photo, and invites two members to answer. */
    @Test
    public void collectsAnswersWithPhotoAndInvites() throws Exception {
        QuestionDetailActivity detail = open(704, 101);
        View screen = detail.getWindow().getDecorView();
        // Member 101 did not ask question 704, so the answer bar shows and the raise-reward row
        // stays hidden; the asker sees the reverse in the next test.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_question_detail_answer_question).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_question_detail_add_gold).getVisibility());

        // Waits until the collect state has loaded and shows as not collected, so the tap collects
        // instead of undoing a collect.
        Await.until(() -> shadowOf(detail.findViewById(R.id.btn_collect).getBackground()).getCreatedFromResId() == R.drawable.btn_no_collect);
        detail.findViewById(R.id.btn_collect).performClick();
        Await.until(() -> "收藏成功".equals(OldQa.toast()));
        assertTrue(SocialRoutes.collected(101, 1, 704));

        // Counted before sending, so the label to wait for is "回答" plus one more; with 2 answers
        // stored it becomes "回答3".
        int answers = Store.where("answers", "questionid", 704).size();
        detail.findViewById(R.id.iv_answer_camera).performClick();
        // pickPhoto taps the gallery button of the camera popup, returns a copied PNG as the
        // picked file and runs the crop screen to its result.
        OldQa.pickPhoto(detail);
        ((TextView) detail.findViewById(R.id.et_question_detail_content)).setText("画线段图就明白了");
        detail.findViewById(R.id.btn_send).performClick();
        Await.until(() -> ("回答" + (answers + 1)).equals(text(screen, R.id.tv_question_detail_answer_num)));
        assertEquals(detail.getString(R.string.answer_question_success), OldQa.toast());
        Map<String, Object> mine = Store.find("answers", "content", "画线段图就明白了");
        assertEquals("704", Store.str(mine.get("questionid")));
        assertEquals("101", Store.str(mine.get("userid")));
        // The stored answer image is a media URL; with the media prefix removed it is the upload
        // key, which must exist in uploads.
        assertNotNull(Store.find("uploads", "key", Store.str(mine.get("aicon")).replace("http://media.example/", "")));

        detail.findViewById(R.id.rl_question_detail_invite_answer).performClick();
        // The invite screen is started plainly, not for a result, so it is built here from that
        // intent.
        Intent invite = shadowOf(detail).getNextStartedActivity();
        InviteAnswerActivity pick = Robolectric.buildActivity(InviteAnswerActivity.class, invite).setup().get();
        ListView members = ((PullToRefreshListView) pick.findViewById(R.id.lv_select_multi_sports)).getRefreshableView();
        Await.until(() -> members.getAdapter().getCount() > 0);
        // Members are picked by user id rather than by row, so the list order does not matter;
        // each of 103 and 105 is tapped once.
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            String id = ((User) members.getAdapter().getItem(i)).getUserid();
            if (id.equals("103") || id.equals("105")) members.performItemClick(null, i, i);
        }
        pick.findViewById(R.id.btn_confirm).performClick();
        Await.until(pick::isFinishing);
        // Each invite must leave both an invite record from 101 and a message to the invited
        // member about question 704.
        for (long invited : new long[] {103, 105}) {
            assertFalse(SocialRoutes.select("inviterecords", "userid", 101, "inviteduserid", invited, "objid", 704, "objtype", 0).isEmpty());
            assertFalse(SocialRoutes.select("messages", "userid", invited, "optobjid", 704, "opttype", 8).isEmpty());
        }
    }

    /** The asker raises his reward; the new total must stay within his gold (小刚 has 30). */
    @Test
    public void askerRaisesRewardWithinGold() throws Exception {
        // Here the viewer is the asker, so only the raise-reward row shows.
        QuestionDetailActivity detail = open(702, 103);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_question_detail_add_gold).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_question_detail_answer_question).getVisibility());

        detail.findViewById(R.id.rl_question_detail_add_gold).performClick();
        ListView prices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popupwindow);
        // Row 2 of the price popup brings the reward to 20, which the screen and the stored
        // question must both show.
        prices.performItemClick(null, 2, 2);
        Await.until(() -> "20".equals(text(detail.getWindow().getDecorView(), R.id.tv_question_detail_reward)));
        assertEquals("20", Store.str(Store.find("questions", "id", 702).get("reward")));

        detail.findViewById(R.id.rl_question_detail_add_gold).performClick();
        // The same row again would take the total past the asker's 30 gold, so it is refused and
        // the reward stays 20.
        prices.performItemClick(null, 2, 2);
        // A refusal changes nothing to wait for, so time is let pass before the toast and the
        // unchanged row are checked.
        App.pass(500);
        assertEquals(detail.getString(R.string.question_not_enough_price_hint), OldQa.toast());
        assertEquals("20", Store.str(Store.find("questions", "id", 702).get("reward")));
    }

    /** Who bought an answer sees the answers and sends flowers, once each. */
    @Test
    public void buyerSendsFlowersOnce() throws Exception {
        // Member 102 bought an answer on question 701, so the answer list opens for him.
        QuestionDetailActivity detail = open(701, 102);
        ListView answers = detail.findViewById(R.id.lv_question_detail_answer_list);
        Await.until(() -> answers.getAdapter() != null && answers.getAdapter().getCount() > 0);
        // Finds the row of answer 711 by id, whatever its place in the list.
        int at = -1;
        for (int i = 0; i < answers.getAdapter().getCount(); i++) {
            if (((cn.melnotec.app.homework.entity.Answer) answers.getAdapter().getItem(i)).getId().equals("711")) at = i;
        }
        View row = answers.getAdapter().getView(at, null, answers);
        ((RatingBar) row.findViewById(R.id.rb_bar)).setRating(3);
        row.findViewById(R.id.tv_submit).performClick();
        int sent = at;
        // Row views are rebuilt from the adapter for each check, since the row tapped above may no
        // longer be what the list shows.
        Await.until(() -> "已有3".equals(text(answers.getAdapter().getView(sent, null, answers), R.id.tv_flawer_num)));
        // Exactly one flower row for this member and answer: the gift is sent once.
        assertEquals(1, SocialRoutes.select("flowers", "userid", 102, "answerid", 711).size());
        // After sending, the rating bar is only an indicator, so the same answer cannot be rated
        // again.
        assertTrue(((RatingBar) answers.getAdapter().getView(sent, null, answers).findViewById(R.id.rb_bar)).isIndicator());
    }
}

/*
 * Drives the homework screens under Robolectric against Backend and Store: each test opens Task,
 * waits until its list matches the rows Store holds, and follows taps into Task_detail,
 * task_upload or Graphic_explanation. Helpers rebuild the expected data straight from Store tables
 * (listed questions, answers newest first, member gold), so assertions compare what a screen shows
 * with the stored rows. Screens are never launched directly: each is taken from the application's
 * queue of started intents and built by hand, so intents must be consumed in the order the app
 * started them. One test edits a member row in place and restores it in a finally block.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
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
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melnotec.app.entity.Question;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;

/** The homework questions, asking one, answering by voice or picture, adopting an answer. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called before each test only for its effect; the returned value is dropped.
        Backend.get();
    }

    /**
     * Drains the started-activity queue until it finds an intent with a component, skipping those
     * without one; answers null once the queue is empty, which ownQuestionCannotBeAnswered relies
     * on.
     */
    private Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** The questions the list shows: not deleted or hidden, newest first. */
    private static List<Map<String, Object>> listedQuestions() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> q : Store.table("questions")) {
            // A row is dropped when isdel is "1" or isshow is "0"; any other value, including one
            // that is neither, keeps it listed.
            if (!"1".equals(Store.str(q.get("isdel"))) && !"0".equals(Store.str(q.get("isshow")))) all.add(q);
        }
        // Sorts by comparing createtime as text, descending, so the order is newest first only
        // while every timestamp uses the same fixed-width layout.
        all.sort(Comparator.comparing((Map<String, Object> q) -> Store.str(q.get("createtime"))).reversed());
        return all;
    }

    /** The answers to question id as listed: newest first. */
    private static List<Map<String, Object>> answersOf(long id) {
        List<Map<String, Object>> all = Store.where("answers", "questionid", id);
        // Reverses the order Store.where returns, so index 0 is the answer the detail list shows
        // first.
        Collections.reverse(all);
        return all;
    }

    private static String nickname(Object userid) {
        return Store.str(Store.find("members", "userid", userid).get("nickname"));
    }

    private static View row(AdapterView<?> list, int position) {
        // Passing null as the recycled view makes the adapter build a fresh row each time, which
        // is not attached to the list; taps go through the list's performItemClick instead.
        return list.getAdapter().getView(position, null, list);
    }

    /** Task, as the community tab's add button opens it, with its question list loaded. */
    private static Task openTask() {
        Task task = Robolectric.buildActivity(Task.class).setup().get();
        ListView list = task.findViewById(R.id.listView);
        // The list is ready only once its adapter count equals the questions listedQuestions
        // finds, so tests that read rows right away see the loaded data.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == listedQuestions().size());
        return task;
    }

    /** Opens the question id from the list as a user taps it: Task_detail with the question the list passes. */
    private Task_detail openQuestion(long id) {
        ListView list = openTask().findViewById(R.id.listView);
        // The tap position is the question's index in the expected order; this finds the row only
        // when the Store.find result equals the map held in listedQuestions.
        int position = listedQuestions().indexOf(Store.find("questions", "id", id));
        // The position doubles as the item id, as with the other item taps here.
        list.performItemClick(row(list, position), position, position);
        Intent detail = nextScreen();
        assertEquals(Task_detail.class.getName(), detail.getComponent().getClassName());
        Task_detail screen = Robolectric.buildActivity(Task_detail.class, detail).setup().get();
        ListView answers = screen.findViewById(R.id.NoScrollListView);
        // Waits for the answer list, since the detail screen fills it only after it is built.
        Await.until(() -> answers.getAdapter().getCount() == answersOf(id).size());
        return screen;
    }

    /** Picks a picture with the given bytes from the gallery the screen opened. */
    private File pickPicture(Activity screen, String bytes) throws Exception {
        // The screen must already have asked for a picture; the assertion fails if its next result
        // request is not ACTION_PICK.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The nanoTime suffix keeps pictures picked twice in one run from overwriting each other.
        File picture = new File(app.getCacheDir(), "picked_" + System.nanoTime() + ".png");
        Files.write(picture.toPath(), bytes.getBytes(StandardCharsets.UTF_8));
        // Sends RESULT_OK with a file Uri to the screen, as a gallery would after a pick.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return picture;
    }

    private static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = Store.table(table);
        // Takes the last stored row as the newest; on an empty table get(-1) throws.
        return rows.get(rows.size() - 1);
    }

    private static void assertUploaded(String url, String bytes) {
        assertTrue(url, url.startsWith("http://media.example/android_dadagrowth_"));
        Map<String, Object> upload = Store.find("uploads", "key", url.substring(url.lastIndexOf('/') + 1));
        // The stored upload must hold exactly the UTF-8 bytes the test wrote, which shows the
        // file's content, not only its name, was sent.
        assertArrayEquals(bytes.getBytes(StandardCharsets.UTF_8), (byte[]) upload.get("bytes"));
    }

    /** The questions are listed newest first with their asker and counts; a tap opens the question and its answers. */
    @Test
    public void questionsListedAndOpened() {
        ListView list = openTask().findViewById(R.id.listView);
        Map<String, Object> newest = listedQuestions().get(0);
        View first = row(list, 0);
        assertEquals(newest.get("title"), text(first, R.id.tv_text));
        assertEquals(nickname(newest.get("userid")), text(first, R.id.tv_name));
        // The reply count shown is the number of all answer rows for the question, with no filter
        // applied.
        assertEquals(String.valueOf(Store.where("answers", "questionid", newest.get("id")).size()), text(first, R.id.tv_replayNum));

        Task_detail detail = openQuestion(703);
        // Question 703 and its title come from the data Store holds; the detail screen shows the
        // question the list row passed.
        assertEquals("apple 怎么读？", ((TextView) detail.findViewById(R.id.tv_text)).getText().toString());
        ListView answers = detail.findViewById(R.id.NoScrollListView);
        assertEquals(nickname(answersOf(703).get(0).get("userid")), text(row(answers, 0), R.id.tv_name));
    }

    /** The ask screen as Task_site's ask button opens it, with the grades loaded. */
    private static task_upload openAsk(Task task) {
        task.findViewById(R.id.img_upload).performClick();
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(task_upload.class.getName(), ask.getComponent().getClassName());
        task_upload screen = Robolectric.buildActivity(task_upload.class, ask).setup().get();
        AdapterView<?> grades = screen.findViewById(R.id.nianji_gridview);
        // Grades are ready when the grid shows one cell per subjects row of type 1.
        Await.until(() -> grades.getAdapter().getCount() == Store.where("subjects", "type", 1L).size());
        return screen;
    }

    /** Picks the grade and then, in the sheet that opens, the subject at these positions. */
    private static void pickGradeAndSubject(task_upload screen, int grade, int subject) {
        AdapterView<?> grades = screen.findViewById(R.id.nianji_gridview);
        grades.performItemClick(row(grades, grade), grade, grade);
        // The subject sheet is a dialog the grade tap opens; picking from it before it shows would
        // find no list.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView subjects = sheet.findViewById(R.id.listview);
        subjects.performItemClick(row(subjects, subject), subject, subject);
    }

    /** A question with a grade, a subject and a picture is stored with the uploaded picture and listed first. */
    @Test
    public void askWithPictureGradeAndSubject() throws Exception {
        App.loginAs(101);
        Task task = openTask();
        task_upload ask = openAsk(task);
        // Grade position 0 and subject position 1 lead to the label and the codes 41 and 412
        // asserted below.
        pickGradeAndSubject(ask, 0, 1);
        assertEquals("三年级数学", ((TextView) ask.findViewById(R.id.tv_nianji)).getText().toString());
        ask.findViewById(R.id.layout_addPic).performClick();
        pickPicture(ask, "a photo of the exercise");
        ((EditText) ask.findViewById(R.id.editText)).setText("鸡兔同笼怎么算？");
        ask.findViewById(R.id.tv_upload).performClick();
        // Waits for the success toast, since the upload and save finish after the click.
        Await.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ask.isFinishing());

        Map<String, Object> asked = last("questions");
        assertEquals(101L, asked.get("userid"));
        assertEquals("鸡兔同笼怎么算？", asked.get("title"));
        assertEquals("41", asked.get("subjectpcode"));
        assertEquals("412", asked.get("subjectccode"));
        assertEquals("数学", asked.get("subjectnames"));
        assertEquals("0", asked.get("reward"));
        assertUploaded(Store.str(asked.get("qsicon")), "a photo of the exercise");
        ListView list = task.findViewById(R.id.listView);
        // Task's list refreshes after the ask screen finishes; once its count matches again, row 0
        // is the new question.
        Await.until(() -> list.getAdapter().getCount() == listedQuestions().size());
        assertEquals("鸡兔同笼怎么算？", text(row(list, 0), R.id.tv_text));
    }

    /** An empty title, then a missing grade and subject, are refused with the screen's messages and nothing is sent. */
    @Test
    public void askRefusesEmptyTitleAndMissingChoices() throws Exception {
        App.loginAs(101);
        task_upload ask = openAsk(openTask());
        int questions = Store.table("questions").size();
        View send = ask.findViewById(R.id.tv_upload);
        // Checks run in order: title first, then grade, then subject, so each fill-in moves on to
        // the next message.
        send.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.editText)).setText("这题怎么做？");
        send.performClick();
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        AdapterView<?> grades = ask.findViewById(R.id.nianji_gridview);
        // Only a grade is picked; the subject sheet it opens is left without a choice.
        grades.performItemClick(row(grades, 0), 0, 0);
        send.performClick();
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
        // Lets any late work settle before checking that no question row was added.
        App.pass(500);
        assertEquals(questions, Store.table("questions").size());
    }

    private static long gold(long userid) {
        // goldnum is read as text and parsed as a double, then truncated, so "25.0" and "25.9"
        // both give 25.
        return (long) Double.parseDouble(Store.str(Store.find("members", "userid", userid).get("goldnum")));
    }

    /** An answerer records a voice answer (uploaded, stored, listed) and sends a picture with text from 图文讲解. */
    @Test
    public void answerByVoiceAndByPictureWithText() throws Exception {
        App.loginAs(102);
        // Both permissions are granted up front so recording starts without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Task_detail detail = openQuestion(704);
        ListView answers = detail.findViewById(R.id.NoScrollListView);
        // The adopt button stays hidden for someone who did not ask the question.
        assertEquals(View.GONE, row(answers, 0).findViewById(R.id.tv_caina).getVisibility());
        detail.findViewById(R.id.layout_voice).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_record).getVisibility());
        detail.findViewById(R.id.layout_startRecord).performClick();
        // Starting a recording must have made exactly one file under the cache folder; the test
        // then writes known bytes into it in place of captured audio.
        File[] recorded = new File(app.getCacheDir(), ".dadagrowth/traindd").listFiles();
        assertEquals(1, recorded.length);
        Files.write(recorded[0].toPath(), "the answer spoken".getBytes(StandardCharsets.UTF_8)); // what the recorder heard
        detail.findViewById(R.id.layout_stopRecord).performClick();
        Await.until(() -> "讲解成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> spoken = last("answers");
        assertEquals(704L, spoken.get("questionid"));
        assertEquals(102L, spoken.get("userid"));
        assertUploaded(Store.str(spoken.get("voice")), "the answer spoken");
        // The list shows the new answer once its count matches all stored answers for 704.
        Await.until(() -> answers.getAdapter().getCount() == Store.where("answers", "questionid", 704L).size());
        assertEquals(View.VISIBLE, row(answers, 0).findViewById(R.id.img_voice).getVisibility());

        detail.findViewById(R.id.layout_pic).performClick();
        Intent explain = nextScreen();
        assertEquals(Graphic_explanation.class.getName(), explain.getComponent().getClassName());
        // The answer screen gets the question inside the initValues bundle under data, with its id
        // as the text "704".
        assertEquals("704", ((Question) explain.getBundleExtra("initValues").getSerializable("data")).getId());
        Graphic_explanation screen = Robolectric.buildActivity(Graphic_explanation.class, explain).setup().get();
        screen.findViewById(R.id.layout_addPic).performClick();
        pickPicture(screen, "a worked solution");
        ((EditText) screen.findViewById(R.id.editText)).setText("先把分母化成一样的。");
        screen.findViewById(R.id.tv_upload).performClick();
        Await.until(() -> "回答成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        Map<String, Object> written = last("answers");
        assertEquals("先把分母化成一样的。", written.get("content"));
        assertEquals(102L, written.get("userid"));
        assertUploaded(Store.str(written.get("asicon")), "a worked solution");
        Await.until(() -> answers.getAdapter().getCount() == Store.where("answers", "questionid", 704L).size());
        // The written answer is the newest, so it heads the list.
        assertEquals("先把分母化成一样的。", text(row(answers, 0), R.id.tv_text));
    }

    /** The asker can answer his own question neither by voice nor by picture. */
    @Test
    public void ownQuestionCannotBeAnswered() {
        App.loginAs(101);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Task_detail detail = openQuestion(703);
        detail.findViewById(R.id.layout_voice).performClick();
        assertEquals("自己的问题不能回答", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_record).getVisibility());
        // Clearing toasts makes the next assertion depend on the picture tap alone, not on the
        // toast the voice tap left.
        ShadowToast.reset();
        detail.findViewById(R.id.layout_pic).performClick();
        assertEquals("自己的问题不能回答", ShadowToast.getTextOfLatestToast());
        // openQuestion already took the Task_detail intent, so null here means the picture tap
        // started no screen.
        assertNull(nextScreen());
    }

    /** The asker adopts an answer and its reward (5) moves from him to the answerer; a second adoption is refused. */
    @Test
    public void askerAdoptsAnswerAndRewardMoves() {
        Map<String, Object> adopted = answersOf(703).get(0), other = answersOf(703).get(1);
        // Gold is read before login so the change can be checked as a difference: with the reward
        // of 5, a start of 30 must end at 25 for the asker.
        long answerer = (Long) adopted.get("userid"), askerGold = gold(101), answererGold = gold(answerer);
        App.loginAs(101);
        Task_detail detail = openQuestion(703);
        ListView answers = detail.findViewById(R.id.NoScrollListView);
        View adopt = row(answers, 0).findViewById(R.id.tv_caina);
        assertEquals(View.VISIBLE, adopt.getVisibility());
        adopt.performClick();
        Await.until(() -> "采纳成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(askerGold - 5, gold(101));
        assertEquals(answererGold + 5, gold(answerer));
        assertEquals(1, Store.where("answerbuys", "aid", adopted.get("id")).size());

        // Once one answer is adopted, adopting another is refused: gold stays where the first
        // adoption left it and no purchase row appears.
        row(answers, 1).findViewById(R.id.tv_caina).performClick();
        Await.until(() -> "已经采纳".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(askerGold - 5, gold(101));
        assertEquals(0, Store.where("answerbuys", "aid", other.get("id")).size());
    }

    /** With less gold than the reward (20), or none, the adoption is refused with the screen's messages. */
    @Test
    public void adoptionRefusedWithoutEnoughGold() {
        // Keeps the member row loginAs returns so goldnum can be changed on it directly; the
        // finally block puts the old value back for the tests that follow.
        Map<String, Object> asker = App.loginAs(104);
        Object gold = asker.get("goldnum");
        try {
            Task_detail detail = openQuestion(704);
            View adopt = row(detail.findViewById(R.id.NoScrollListView), 0).findViewById(R.id.tv_caina);
            // 19 is one below the reward of 20, so this hits the "not enough" branch; 0 below
            // takes the separate empty branch.
            asker.put("goldnum", 19L);
            adopt.performClick();
            Await.until(() -> "学币数不够".equals(ShadowToast.getTextOfLatestToast()));
            asker.put("goldnum", 0L);
            adopt.performClick();
            Await.until(() -> "学币数为空".equals(ShadowToast.getTextOfLatestToast()));
            // Neither refused tap may leave a purchase row for question 704.
            assertEquals(0, Store.where("answerbuys", "qid", 704L).size());
        } finally {
            asker.put("goldnum", gold);
        }
    }
}

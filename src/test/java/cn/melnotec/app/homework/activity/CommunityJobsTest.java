/*
 * Drives the community screens with member 101 logged in before each test. It checks what the
 * screens show and the rows their actions leave, read directly from Store or through SocialRoutes.
 * Replies that arrive later are polled with Await.until. A hop from one screen to the next takes
 * the started intent from a shadow and builds the target activity from it. Publishing pictures
 * goes through the Media content provider, registered under the MediaStore authority, and answer
 * carries a for-result screen's outcome back to its caller.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.dongtai_fragment;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import com.google.gson.Gson;

import standin.Backend;
import standin.SocialRoutes;
import standin.Store;

/**
 * The community screens: a post (dongtai_detail) with its likes, comments, replies, share, report and
 * delete; publishing one (upload_dongtai with check_topic and Morepicture_check); the topics (Hot_topic,
 * Topic_detail).
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
    /**
     * Used for the files directory where the test pictures are written and for granting
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Called before each test only for its side effect.
        Backend.get();
        // Member 101 owns post 501 and has already liked post 502, whose author is member 102.
        App.loginAs(101);
    }

    /**
     * Builds the post screen from an id and a screen width in initValues, then waits until entity
     * is set, so the views it fills can be read right away.
     */
    private static dongtai_detail open(int id) {
        Bundle b = new Bundle();
        b.putInt("id", id);
        b.putInt("screenWidth", 480);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), dongtai_detail.class).putExtra("initValues", b);
        dongtai_detail detail = Robolectric.buildActivity(dongtai_detail.class, intent).setup().get();
        Await.until(() -> detail.entity != null);
        return detail;
    }

    /** The text of view id in each row of list. */
    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // getView(i, null, list) inflates a new row for each call, so every read reflects the
        // adapter's current data. Each row must hold a TextView with that id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The list of a tab fragment of a screen. */
    private static ListView list(Fragment tab) {
        // Works only after the tab fragment has created its view; before that getView() is null.
        return tab.getView().findViewById(R.id.NoScrollListView);
    }

    private static Dialog sheet() {
        // Called again before each use because a click can open a newer dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** On one's own post: like it and see oneself among the likers, comment, reply to the comment, share, delete. */
    @Test
    public void likeCommentReplyShareAndDeleteOwnPost() {
        dongtai_detail detail = open(501);
        assertEquals("小明", detail.tv_name.getText().toString());
        assertEquals(2, detail.pic_gridview.getAdapter().getCount());
        // The post starts with two likers; after the like the list becomes three names with the
        // member himself first.
        Await.until(() -> texts(list(detail.zanFragment), R.id.tv_name).size() == 2);

        detail.layout_zan.performClick();
        Await.until(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SocialRoutes.zanned(101, 1, 501));
        Await.until(() -> texts(list(detail.zanFragment), R.id.tv_name).equals(List.of("小明", "小刚", "小红")));
        // A like also leaves a row in reviews with objtype 0 and type 1, which the test waits for.
        Await.until(() -> !SocialRoutes.select("reviews", "objtype", 0, "objid", 501, "type", 1, "userid", 101).isEmpty());

        detail.layout_replay.performClick();
        ((EditText) sheet().findViewById(R.id.editText)).setText("风筝飞得好高");
        sheet().findViewById(R.id.btn_upload).performClick();
        Await.until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The comment is stored with objtype 1. Because the post is the member's own, userid and
        // challuserid are both 101.
        Map<String, Object> comment = SocialRoutes.select("reviews", "objtype", 1, "objid", 501, "content", "风筝飞得好高").get(0);
        assertEquals("101", Store.str(comment.get("userid")));
        assertEquals("101", Store.str(comment.get("challuserid")));
        // The new comment shows first among three.
        Await.until(() -> texts(list(detail.replayFragment), R.id.tv_comment).size() == 3);
        assertEquals("风筝飞得好高", texts(list(detail.replayFragment), R.id.tv_comment).get(0));

        ListView comments = list(detail.replayFragment);
        // A row view is built for position 0 so that the item click has a view to pass to the
        // listener.
        comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertEquals(Replay_detail.class.getName(), reply.getComponent().getClassName());
        Replay_detail thread = Robolectric.buildActivity(Replay_detail.class, reply).setup().get();
        assertEquals("风筝飞得好高", thread.tv_comment.getText().toString());
        thread.editText.setText("谢谢夸奖");
        thread.btn_send.performClick();
        // Both the toast and the thread's own list are polled, since the reply is added after the
        // send returns.
        Await.until(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()) && thread.list_data.size() == 1);
        assertEquals("谢谢夸奖", thread.list_data.get(0).getContent());
        assertEquals(1, SocialRoutes.select("reviewreplies", "reviewid", comment.get("id"), "content", "谢谢夸奖").size());
        // Back on the post, the first comment now shows the reply as name, colon, text.
        Await.until(() -> texts(list(detail.replayFragment), R.id.tv_comment2).get(0).equals("小明:谢谢夸奖"));

        // The count of shares taken before sharing; the new row is expected at that index in the
        // select result.
        int shares = SocialRoutes.shares(1, 501);
        detail.layout_share.performClick();
        // Picks the first entry of the share dialog, which is stored with shtype "4" at 393.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Await.until(() -> SocialRoutes.shares(1, 501) == shares + 1);
        assertEquals("4", Store.str(SocialRoutes.select("shares", "objtype", 1, "objid", 501).get(shares).get("shtype")));

        // The menu on one's own post offers delete; here the screen closes and the row is gone.
        detail.img_point.performClick();
        sheet().findViewById(R.id.tv_delete).performClick();
        Await.until(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(Store.find("dongtai", "ID", 501));
    }

    /** On another's post the menu reports it (once), a like given already and an empty comment send nothing. */
    @Test
    public void othersPostIsReportedOnceAndRepeatsAreRefused() throws Exception {
        dongtai_detail detail = open(502);
        // Baselines for the refusals: neither the repeated like nor the empty comment may add a
        // row.
        int zans = SocialRoutes.zans(1, 502), reviews = Store.table("reviews").size();

        detail.layout_zan.performClick();
        // The refusal toast is there without waiting, so it is decided on the screen before any
        // request is sent.
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
        detail.layout_replay.performClick();
        sheet().findViewById(R.id.btn_upload).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Lets time pass so that a request sent anyway would have landed before the counts are
        // compared.
        App.pass(300);
        assertEquals(zans, SocialRoutes.zans(1, 502));
        assertEquals(reviews, Store.table("reviews").size());

        detail.img_point.performClick();
        // A post by someone else gets a menu without delete.
        assertNull(sheet().findViewById(R.id.tv_delete));
        // Chooses the third reason, which is stored as the report's content.
        sheet().findViewById(R.id.tv_text3).performClick();
        sheet().findViewById(R.id.tv_upload).performClick();
        Await.until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // The report row carries objtype 3, the reporter in suserid and the post's author 102 in
        // ruserid.
        Map<String, Object> report = SocialRoutes.select("reports", "objtype", 3, "objid", 502, "suserid", 101).get(0);
        assertEquals("广告骚扰", report.get("content"));
        assertEquals("102", Store.str(report.get("ruserid")));

        // A second report from the same member is refused by the server, so only one report row
        // exists.
        detail.img_point.performClick();
        sheet().findViewById(R.id.tv_upload).performClick();
        Await.until(() -> "已经举报过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, SocialRoutes.select("reports", "objtype", 3, "objid", 502).size());
        assertNotNull(Store.find("dongtai", "ID", 502));
        assertFalse(detail.isFinishing());
    }

    /** The device's media store as the picture picker reads it: one path per row. */
    public static final class Media extends ContentProvider {
        /**
         * One column of file paths; the test adds the rows, and each row becomes one picture in
         * the picker.
         */
        final MatrixCursor pictures = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and order and returns the same cursor for
            // every query.
            return pictures;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a blank RGB PNG of the given size; the sizes come back in the post's WIDTH and
     * LENGTH.
     */
    private File picture(String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Opens the screen caller started for a result, lets the user act there and hands its result back to caller. */
    private static void answer(FragmentActivity caller, Class<? extends FragmentActivity> screen, Consumer<FragmentActivity> user) {
        // Pops the next intent started for a result; it must name the expected screen.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        FragmentActivity opened = Robolectric.buildActivity(screen, asked.intent).setup().get();
        user.accept(opened);
        // The user's actions must finish the opened screen, or it has no result to hand back.
        assertTrue(opened.isFinishing());
        // Delivers the opened screen's result code and data to the caller's onActivityResult, as
        // the system would.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Text, a topic and two of the device's pictures are published, stored with the pictures' keys and sizes, and listed first. */
    @Test
    public void publishTextTopicAndTwoPictures() throws Exception {
        // a is 64×48 and b is 30×40; c, 10×10, is listed between them and never chosen.
        File a = picture("a.png", 64, 48), b = picture("b.png", 30, 40);
        Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The rows go in the order a, c, b, so the grid's positions 0 and 2 tapped at 509 and 510
        // are a and b.
        for (File f : new File[]{a, picture("c.png", 10, 10), b}) media.pictures.addRow(new Object[]{f.getPath()});
        // The picker reads the media store only with this permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        upload_dongtai publish = Robolectric.buildActivity(upload_dongtai.class).setup().get();
        // Chooses the post type; without a type the upload is refused, as emptyPostIsRefused
        // shows. This type is stored as TYPE "0".
        publish.findViewById(R.id.btn_dongtai).performClick();
        ((TextView) publish.findViewById(R.id.EditText)).setText("海边捡到好多贝壳");

        publish.findViewById(R.id.btn_topic).performClick();
        answer(publish, check_topic.class, picker -> {
            ListView topics = picker.findViewById(R.id.ListView);
            Await.until(() -> topics.getAdapter().getCount() == 3);
            // The first topic has id 521 and the title "#我的暑假#", both checked after publishing.
            topics.performItemClick(null, 0, 0);
        });
        assertEquals("#我的暑假#", ((TextView) publish.findViewById(R.id.tv_topica)).getText().toString());

        publish.findViewById(R.id.btn_pic).performClick();
        answer(publish, Morepicture_check.class, picker -> {
            GridView grid = picker.findViewById(R.id.GridView);
            assertEquals(3, grid.getAdapter().getCount());
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
            grid.getAdapter().getView(2, null, grid).findViewById(R.id.image).performClick();
            picker.findViewById(R.id.btn_ok).performClick();
        });
        GridView chosen = publish.findViewById(R.id.NoScrollGridView);
        assertEquals(2, chosen.getAdapter().getCount());

        // Row count before publishing; exactly one post must be added.
        int before = Store.table("dongtai").size();
        publish.findViewById(R.id.btn_upload).performClick();
        Await.until(publish::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Pins the result code the screen sets after a successful upload.
        assertEquals(10, shadowOf(publish).getResultCode());

        List<Map<String, Object>> posts = Store.table("dongtai");
        assertEquals(before + 1, posts.size());
        Map<String, Object> post = posts.get(posts.size() - 1);
        assertEquals("101", Store.str(post.get("USERID")));
        assertEquals("海边捡到好多贝壳", post.get("CONTENT"));
        assertEquals("521", Store.str(post.get("TOPICID")));
        assertEquals("0", Store.str(post.get("TYPE")));
        // ICON holds a JSON array of strings, and the upload key of each is the part after its
        // first comma.
        List<?> icons = new Gson().fromJson(Store.str(post.get("ICON")), List.class);
        assertEquals(2, icons.size());
        // the two uploads complete in either order, and the post lists the pictures as they complete
        Set<String> sent = Set.of(Arrays.toString(Files.readAllBytes(a.toPath())), Arrays.toString(Files.readAllBytes(b.toPath())));
        Set<String> stored = new HashSet<>();
        for (Object icon : icons) {
            stored.add(Arrays.toString((byte[]) Store.find("uploads", "key", Store.str(icon).split(",")[1]).get("bytes")));
        }
        assertEquals(sent, stored);
        // WIDTH and LENGTH follow the order in which the pictures were chosen, a then b: widths 64
        // and 30, heights 48 and 40.
        assertEquals("[\"64\",\"30\"]", post.get("WIDTH"));
        assertEquals("[\"48\",\"40\"]", post.get("LENGTH"));

        // The feed fragment is hosted in a plain FragmentActivity, and commitNow creates its view
        // before the list is read.
        FragmentActivity feed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dongtai_fragment all = new dongtai_fragment();
        feed.getSupportFragmentManager().beginTransaction().add(android.R.id.content, all).commitNow();
        ListView list = all.getView().findViewById(R.id.listView);
        // The feed has one row more than there are posts, and the new post shows at position 1
        // with its topic title put before its text.
        Await.until(() -> list.getAdapter().getCount() == before + 2);
        TextView first = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_text);
        assertEquals("#我的暑假#海边捡到好多贝壳", first.getText().toString());
    }

    /** An empty post is refused: first a type must be chosen, then the text may not be empty; nothing is sent. */
    @Test
    public void emptyPostIsRefused() throws Exception {
        upload_dongtai publish = Robolectric.buildActivity(upload_dongtai.class).setup().get();
        int before = Store.table("dongtai").size();
        // With no type chosen the screen refuses before the text is looked at.
        publish.findViewById(R.id.btn_upload).performClick();
        assertEquals("请选择发布类型", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.btn_diary).performClick();
        ((TextView) publish.findViewById(R.id.EditText)).setText("   ");
        publish.findViewById(R.id.btn_upload).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Lets time pass so that an upload sent anyway would show in the count.
        App.pass(300);
        assertEquals(before, Store.table("dongtai").size());
        assertFalse(publish.isFinishing());
    }

    /** Topics hot first, searched by title; the topic found shows its posts by likes and by time; a tap opens one. */
    @Test
    public void topicsAreListedSearchedAndShowTheirPosts() {
        App.httpsOnly();
        Hot_topic topics = Robolectric.buildActivity(Hot_topic.class).setup().get();
        ListView list = topics.findViewById(R.id.ListView);
        Await.until(() -> list.getAdapter().getCount() == 3);
        // The topics come hot first, each title wrapped in # signs.
        assertEquals(List.of("#我的暑假#", "#身边的好人好事#", "#读书分享#"), texts(list, R.id.tv_title));

        EditText search = topics.findViewById(R.id.editText);
        // A search with an empty box is refused with a toast and the list is left as it was.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        search.setText("暑假");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search narrows the list to the one topic whose title matches.
        Await.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("说说你的暑假计划"), texts(list, R.id.tv_content));

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(topics).getNextStartedActivity();
        assertEquals(Topic_detail.class.getName(), opened.getComponent().getClassName());
        Topic_detail topic = Robolectric.buildActivity(Topic_detail.class, opened).setup().get();
        assertEquals("#我的暑假#", topic.tv_title.getText().toString());
        // Fragment 0 lists the topic's posts by likes and fragment 1 by time; the same two posts
        // appear in opposite orders.
        ListView hot = list(topic.fragments.get(0)), news = list(topic.fragments.get(1));
        Await.until(() -> hot.getAdapter().getCount() == 2 && news.getAdapter().getCount() == 2);
        assertEquals(List.of("#我的暑假#今天去公园放风筝啦！", "#我的暑假#暑假想去海边"), texts(hot, R.id.tv_text));
        assertEquals(List.of("#我的暑假#暑假想去海边", "#我的暑假#今天去公园放风筝啦！"), texts(news, R.id.tv_text));
        news.performItemClick(null, 0, 0); // the first tap on the newest post opens it
        Intent post = shadowOf(topic).getNextStartedActivity();
        assertEquals(dongtai_detail.class.getName(), post.getComponent().getClassName());
        // The newest post, 504, is the one opened, and its id travels in initValues.
        assertEquals(504, post.getBundleExtra("initValues").getInt("id"));
    }
}

/*
 * Robolectric tests cover the settings, feedback and about screens. The push switch is checked
 * against the flag read through StatusRecordBiz and against JPushInterface's stop state. The cache
 * button is checked against a file placed in the app's cache folder, and the version check against
 * the "versions" row that Store serves. Feedback is checked against rows added to "suggests". The
 * version test edits the served row in place and restores it in a finally block. The about test
 * checks only the intents that are started.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.constant.RequestConstant;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;

/** Settings (push, cache, version), feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.get();
    }

    /**
     * Starts the screen with no intent extras, through create, start and resume.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The push switch stops and resumes push; the cache is emptied; the version check says latest, then offers a newer one. */
    @Test
    public void settingsSwitchPushClearCacheAndCheckVersion() throws Exception {
        App.loginAs(101L);
        // Reads the push flag apart from the view, so the switch's effect is checked where it is
        // kept.
        StatusRecordBiz biz = new StatusRecordBiz(app);
        SystemSettingActivity settings = start(SystemSettingActivity.class);
        Switch push = settings.findViewById(R.id.swc_jpush);
        // Push starts enabled, so the first click turns it off and the second turns it back on.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(biz.getIsJpush());
        assertTrue(JPushInterface.isPushStopped(app));
        push.performClick();
        assertTrue(biz.getIsJpush());
        assertFalse(JPushInterface.isPushStopped(app));

        // A file is placed in .dadagrowth/traindd under the cache directory so the clear button
        // can be seen removing it.
        File cache = new File(app.getCacheDir(), ".dadagrowth/traindd");
        cache.mkdirs();
        File old = new File(cache, "old.mp3");
        assertTrue(old.createNewFile());
        settings.findViewById(R.id.ll_clear_the_cache).performClick();
        // Clearing deletes the files inside but leaves the folder itself in place.
        assertFalse(old.exists());
        assertTrue(cache.isDirectory());
        assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());

        App.pass(1000);
        settings.findViewById(R.id.ll_check_version).performClick();
        Await.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // The test edits this map in place, so it relies on Store.find handing back the served row
        // itself. before keeps a copy of its entries to put back.
        Map<String, Object> served = Store.find("versions", "type", 3L);
        Map<String, Object> before = Store.row();
        before.putAll(served);
        try {
            // Raises versioncode to 2 and sets content to two notes separated by ';'.
            served.putAll(Store.row("versioncode", 2L, "app_version", "2.0", "content", "新增成长币;修复已知问题"));
            Thread.sleep(1100); // the last reply leaves the app's GET cache
            App.pass(1000);
            settings.findViewById(R.id.ll_check_version).performClick();
            Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Restored in finally, so a failed wait still leaves the served version row as it was.
            served.putAll(before);
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.0", ((TextView) update.findViewById(R.id.tv_nenggo_version)).getText().toString());
        LinearLayout lines = update.findViewById(R.id.ll_update_content);
        // The content is split at ';' into lines numbered from 1, so child 1 reads "2.修复已知问题".
        assertEquals("2.修复已知问题", ((TextView) lines.getChildAt(1).findViewById(R.id.tv_update_content)).getText().toString());
        update.findViewById(R.id.btn_update_now).performClick();
        // Update now starts a market details URI for this app's package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Empty feedback is refused unsent; a filled one is stored with its category and contact, and the page closes. */
    @Test
    public void feedbackIsStored() {
        Map<String, Object> me = App.loginAs(102L);
        List<Map<String, Object>> suggests = Store.table("suggests");
        // The row count is taken first, so the refused submit can be shown to add no row.
        int count = suggests.size();
        FeedBackActivity feedback = start(FeedBackActivity.class);
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(count, suggests.size());

        // Choosing tv_lable_two is what stores label "1" below.
        feedback.findViewById(R.id.tv_lable_two).performClick();
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望多一些故事");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000002");
        feedback.findViewById(R.id.btn_submit).performClick();
        // The screen closes only after the submit is done, so the test waits for finishing before
        // reading the table.
        Await.until(feedback::isFinishing);
        assertEquals("已反馈给嗒嗒成长平台", ShadowToast.getTextOfLatestToast());
        // The new feedback is taken as the last row of "suggests".
        Map<String, Object> stored = suggests.get(suggests.size() - 1);
        assertEquals(count + 1, suggests.size());
        // userid is stored as the string form of the member's userid.
        assertEquals(Store.str(me.get("userid")), stored.get("userid"));
        assertEquals("1", stored.get("label"));
        assertEquals("希望多一些故事", stored.get("content"));
        assertEquals("13800000002", stored.get("contactway"));
        assertEquals("1", stored.get("versioncode"));
    }

    /** The version shown; the intro opens the present page in the browser; the rating opens a market chooser. */
    @Test
    public void aboutShowsVersionAndOpensIntroAndRating() throws Exception {
        AboutUsActivity about = start(AboutUsActivity.class);
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
        about.findViewById(R.id.ll_introduce).performClick();
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intro.getAction());
        // The intro is an ACTION_VIEW on presentUrl with "&fromapp=1" appended, and it still
        // carries a title in initValues.
        assertEquals(RequestConstant.presentUrl + "&fromapp=1", intro.getDataString());
        assertEquals("功能介绍", intro.getBundleExtra("initValues").getString("browsertitle"));
        App.pass(1000);
        about.findViewById(R.id.ll_evaluation).performClick();
        // Rating starts a chooser that wraps the market intent under EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }
}

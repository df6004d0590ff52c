/*
 * Edits a member's profile through CenterEditActivity and checks the pickers, the input checks,
 * the avatar upload and the saved row. newMember() inserts a fresh member for each test, and the
 * assertions read that inserted map after saving, so they rely on the Store updating that row in
 * place. Screens are started by hand from intents the app asked to start, taken off the
 * application's queue by next() or off an activity's result queue. Replies of pickers started for
 * a result are handed back with receiveResult. The location test fills the stored cities by
 * running DownloadService itself, and sets a system property only inside try/finally.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.testing.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entity.City;
import cn.melnotec.app.entity.CommonSelect;
import cn.melnotec.app.entity.Grade;
import cn.melnotec.app.homework.DownloadService;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import cn.melnotec.app.utils.corppicture.CropImageActivity;
import standin.Backend;
import standin.Store;

/** Editing one's profile (nickname, sex, city and county, school, grade, avatar) from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobsTest {
    /**
     * The Robolectric application; intents, popups and services started by any screen are read
     * back from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so Backend.get() is called before any member is inserted or
        // screen built.
        Backend.get();
    }

    /**
     * Skips started intents without a component, so only intents aimed at a named screen come
     * back; returns null once the queue is empty.
     */
    private Intent next() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and first
        // requests are in place on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the first list row whose item matches, as the list reports a tap on it. */
    private static void tap(ListView list, Predicate<Object> row) {
        // Taps by position of the first matching item; with no match the test fails with "no such
        // row" instead of tapping nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.test(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /** A member of his own for this test, so other tests' changes don't meet it: 北京市 东城区, a boy, 三年级. */
    private static Map<String, Object> newMember() {
        // A new id per call keeps the ucode, chat login and row apart from every other test's
        // member.
        long id = Store.nextId();
        return Store.insert("members", Store.row("userid", id, "ucode", "U" + id, "mobile", "", "password", "",
                "nickname", "小新", "icon", "", "sex", 1L, "school", "实验小学", "gradepcode", "1", "gradeccode", "13",
                "gradenames", "三年级", "cityname", "北京市", "citycode", "110100", "areas", "东城区", "areascode", "110101",
                "goldnum", 0L, "status", "0", "easemob_username", "u" + id, "easemob_pwd", "p" + id));
    }

    /** Every field changed through its picker, the avatar cropped and uploaded; saved; the Me tab shows it. */
    @Test
    public void editsEveryFieldAndMeTabShowsIt() throws Exception {
        Map<String, Object> me = newMember();
        App.loginAs((Long) me.get("userid"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("initValues", new Bundle())).setup().get();
        // controller_four opens the Me tab, whose account row appears only once the tab has been
        // shown.
        main.findViewById(R.id.controller_four).performClick();
        Await.until(() -> main.findViewById(R.id.ll_center_account) != null);
        main.findViewById(R.id.ll_center_account).performClick();
        CenterEditActivity edit = start(CenterEditActivity.class, next());
        // The nickname arrives with the profile request, so the later fields are checked only
        // after it shows.
        Await.until(() -> "小新".equals(text(edit, R.id.et_nickname)));
        assertEquals("北京市 东城区", text(edit, R.id.tv_place));
        assertEquals("男", text(edit, R.id.tv_sex));

        ((EditText) edit.findViewById(R.id.et_nickname)).setText("明明");
        ((EditText) edit.findViewById(R.id.et_school)).setText("第三小学");
        edit.findViewById(R.id.ll_sex_set).performClick();
        PopupWindow sexes = shadowOf(app).getLatestPopupWindow();
        // Choosing female must show 女 at once; after saving, the row's sex reads "2".
        sexes.getContentView().findViewById(R.id.btn_female).performClick();
        assertEquals("女", text(edit, R.id.tv_sex));

        // city: the list fills from the served cities, then a county of the chosen city
        edit.findViewById(R.id.ll_sex_place).performClick();
        SelectCityListActivity cities = start(SelectCityListActivity.class, next());
        // Robolectric records started services without running them, so the download the city list
        // asked for is run here to fill the list.
        Intent download = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        ListView cityList = cities.findViewById(R.id.lv_select_city);
        Await.until(() -> cityList.getAdapter().getCount() > 1);
        ((EditText) cities.findViewById(R.id.et_filter_edit)).setText("hangzhou");
        // Filtering by the pinyin "hangzhou" leaves 2 rows: the list's header item and the one
        // matching city.
        assertEquals(2, cityList.getAdapter().getCount()); // the header and 杭州市
        // The header item is not a City, so the instanceof test skips it and the tap lands on the
        // city row.
        tap(cityList, c -> c instanceof City city && "杭州市".equals(city.getName()));
        SelectCountyActivity counties = start(SelectCountyActivity.class, next());
        tap(counties.findViewById(R.id.lv_select_county), a -> "西湖区".equals(((CommonSelect) a).getValue()));
        // Choosing a county finishes the pickers and the edit screen shows city and county joined
        // by a space.
        Await.until(() -> "杭州市 西湖区".equals(text(edit, R.id.tv_place)));

        // grade: a stage, then a grade of it
        edit.findViewById(R.id.ll_grade_set).performClick();
        // The grade picker is started for a result, so its reply must be handed back by hand
        // below.
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        SelectGradeActivity grades = start(SelectGradeActivity.class, asked.intent);
        ListView gradeList = grades.findViewById(R.id.lv_select_grade);
        // The picker first lists 2 stages; tapping 小学 refills it with its 6 grades.
        Await.until(() -> gradeList.getAdapter().getCount() == 2);
        tap(gradeList, g -> "小学".equals(((Grade) g).getName()));
        Await.until(() -> gradeList.getAdapter().getCount() == 6);
        tap(gradeList, g -> "五年级".equals(((Grade) g).getName()));
        // Passes the picker's own result code and data back, as the system would on its finish.
        shadowOf(edit).receiveResult(asked.intent, shadowOf(grades).getResultCode(), shadowOf(grades).getResultIntent());
        assertEquals("五年级", text(edit, R.id.tv_grade));

        // avatar: the sheet's album choice, the system picker's file, the crop, the upload
        edit.findViewById(R.id.iv_user_icon).performClick();
        // Runs pending main-thread work so the action sheet's show transaction has run and the
        // fragment can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("actionSheet");
        // The sheet's buttons are found by label in its dialog's view tree; a missing label gives
        // null here and the tap throws.
        button((ViewGroup) sheet.getDialog().getWindow().getDecorView(), "相册").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 800 by 600 PNG is written to the cache directory so the crop screen has an image
        // to decode.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file's URI makes the edit screen start the crop screen for a result, which
        // is taken off the queue next.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        CropImageActivity cropper = start(CropImageActivity.class, crop.intent);
        cropper.findViewById(R.id.btn_crop_ok).performClick();
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Await.until(() -> "头像修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        String icon = Store.str(me.get("icon"));
        // The avatar URL must start with the media prefix, then "icon_", the member's id and an
        // underscore; the part after the last slash is the upload key.
        assertTrue(icon, icon.startsWith("http://media.example/icon_" + me.get("userid") + "_"));
        assertNotNull(Store.find("uploads", "key", icon.substring(icon.lastIndexOf('/') + 1)));

        // The right-hand title button saves the profile; the screen finishes once the save is
        // done.
        edit.findViewById(R.id.btn_right).performClick();
        Await.until(edit::isFinishing);
        assertEquals("明明", me.get("nickname"));
        assertEquals("2", Store.str(me.get("sex")));
        assertEquals("第三小学", me.get("school"));
        assertEquals("杭州市", me.get("cityname"));
        // The codes of the picked city and county are saved with their names, 330100 and 330106.
        assertEquals("330100", me.get("citycode"));
        assertEquals("西湖区", me.get("areas"));
        assertEquals("330106", me.get("areascode"));
        assertEquals("1", me.get("gradepcode"));
        // The stage code stays "1" while the grade code moves from "13" to "15" with the name 五年级.
        assertEquals("15", me.get("gradeccode"));
        assertEquals("五年级", me.get("gradenames"));
        // The Me tab must pick up the new nickname without being restarted.
        Await.until(() -> "明明".equals(text(main, R.id.tv_nickname)));
    }

    /** Profile checks: a school with an emoji is refused unsent; an empty nickname is not sent, so the old one stays. */
    @Test
    public void emojiSchoolIsRefusedAndEmptyNicknameKeepsTheOld() throws Exception {
        Map<String, Object> me = newMember();
        App.loginAs((Long) me.get("userid"));
        CenterEditActivity edit = start(CenterEditActivity.class, new Intent(app, CenterEditActivity.class)
                .putExtra("initValues", new Bundle()));
        Await.until(() -> "小新".equals(text(edit, R.id.et_nickname)));
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("");
        ((EditText) edit.findViewById(R.id.et_school)).setText("第三小学\uD83D\uDE00");
        edit.findViewById(R.id.btn_right).performClick();
        assertEquals("学校不能含有表情符号", ShadowToast.getTextOfLatestToast());
        // Nothing is sent, so there is nothing to wait for; time is let pass before the stored
        // school is checked as unchanged.
        App.pass(500);
        assertEquals("实验小学", me.get("school"));

        ((EditText) edit.findViewById(R.id.et_school)).setText("第三小学");
        edit.findViewById(R.id.btn_right).performClick();
        Await.until(edit::isFinishing);
        assertEquals("第三小学", me.get("school"));
        // The empty nickname was left out of the save, so the stored one is still the original.
        assertEquals("小新", me.get("nickname"));
    }

    /** A nickname pasted past 20 characters at its end is cut back to 20, the cursor staying at the end. */
    @Test
    public void nicknamePastedPastTheLimitKeepsTheCursorAtTheEnd() {
        Map<String, Object> me = newMember();
        App.loginAs((Long) me.get("userid"));
        CenterEditActivity edit = start(CenterEditActivity.class, new Intent(app, CenterEditActivity.class)
                .putExtra("initValues", new Bundle()));
        Await.until(() -> "小新".equals(text(edit, R.id.et_nickname)));
        EditText nickname = edit.findViewById(R.id.et_nickname);
        // The cursor sits after the 2 characters of the old nickname, so the paste lands at the
        // end.
        nickname.setSelection(2);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "一二三四五六七八九十一二三四五六七八九十一二三"));
        // Pasting 23 characters after 2 would make 25; the field keeps the first 18 pasted, giving
        // 20, with the cursor at 20.
        nickname.onTextContextMenuItem(android.R.id.paste);
        assertEquals("小新一二三四五六七八九十一二三四五六七八", nickname.getText().toString());
        assertEquals(20, nickname.getSelectionEnd());
    }

    /** Profile location: the located city, once matched in the stored cities, opens its counties; one not listed is not open. */
    @Test
    public void locatedCityOpensItsCountiesUnlessNotListed() {
        Bundle download = new Bundle();
        download.putBoolean("city", true);
        // The city flag in "initValues" makes this download run fill the stored cities the list
        // matches against.
        Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class).putExtra("initValues", download))
                .create().startCommand(0, 1);
        Await.until(() -> !new CommonBiz(app).getCitys2().isEmpty());
        StatusRecordBiz biz = new StatusRecordBiz(app);
        // Coarse location is granted so the city screen can locate itself without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        SelectCityListActivity cities = start(SelectCityListActivity.class, new Intent(app, SelectCityListActivity.class));
        TextView located = cities.findViewById(R.id.tv_gps_city);
        Await.until(() -> "北京市".equals(located.getText().toString()));
        // Locating also stores the latitude, which reads "39.915" here.
        assertEquals("39.915", biz.getLat());
        located.performClick();
        // Tapping the located city opens its counties with code 110100 and finishes the city list.
        Intent county = next();
        assertEquals(SelectCountyActivity.class.getName(), county.getComponent().getClassName());
        assertEquals("110100", ((City) county.getBundleExtra("initValues").getSerializable("city")).getCode());
        assertTrue(cities.isFinishing());

        // With this property set, the located city must read 深圳市; the finally clears it so later
        // tests see the default city.
        System.setProperty("baidu.location.city", "深圳市");
        try {
            SelectCityListActivity elsewhere = start(SelectCityListActivity.class, new Intent(app, SelectCityListActivity.class));
            TextView here = elsewhere.findViewById(R.id.tv_gps_city);
            Await.until(() -> "深圳市".equals(here.getText().toString()));
            here.performClick();
            assertEquals("暂未开放当前城市，如有合作意向请与工作人员联系！！", ShadowToast.getTextOfLatestToast());
            // A city not in the stored list only shows the toast, so the city screen stays open.
            assertFalse(elsewhere.isFinishing());
        } finally {
            System.clearProperty("baidu.location.city");
        }
    }

    /**
     * Searches depth-first through nested groups and returns the first Button whose text equals
     * the label, or null if none does.
     */
    private static Button button(ViewGroup root, String label) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof Button b && label.equals(b.getText().toString())) return b;
            if (v instanceof ViewGroup g) {
                Button found = button(g, label);
                if (found != null) return found;
            }
        }
        return null;
    }
}

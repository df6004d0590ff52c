/*
 * Goes through the profile screen, logging out, and the completion of a first third-party login.
 * Each step is checked through the stored member row and through StatusRecordBiz, which holds the
 * logged-in user id and ucode. pickGrade is used twice: the profile screen and the completion
 * screen both open the grade picker, which is walked through two levels. profile() logs a member
 * in and gives the screen a copy of that member's record as its info.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import standin.Backend;
import standin.Store;

/** The older profile (icon, nickname, sex, grade; log-out) and the completion of a first third-party login. */
@RunWith(RobolectricTestRunner.class)
public class OldProfileTest {
    /**
     * Reads and clears the stored login through the application context, the same context the
     * screens use.
     */
    private final StatusRecordBiz biz = new StatusRecordBiz(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Backend.get();
    }

    /** Picks 小学, then 五年级, in the grade picker the screen opened. */
    private static void pickGrade(android.app.Activity screen) {
        // The picker first lists two entries. After the first is tapped it lists six, and tapping
        // index 4 picks the fifth of them.
        OldQa.run(screen, SelectGradeActivity.class, grades -> {
            ListView list = grades.findViewById(R.id.lv_select_grade);
            Await.until(() -> list.getAdapter().getCount() == 2);
            list.performItemClick(null, 0, 0);
            Await.until(() -> list.getAdapter().getCount() == 6);
            list.performItemClick(null, 4, 4);
        });
    }

    private static PersonalInfoActivity profile(long userid) {
        Bundle initValues = new Bundle();
        // The login map is copied into a HashMap so that it can be put in the bundle as a
        // Serializable.
        initValues.putSerializable("info", new HashMap<>(App.loginAs(userid)));
        return OldQa.start(PersonalInfoActivity.class, initValues);
    }

    @Test
    public void editsIconNicknameSexAndGrade() throws Exception {
        // This is the live member row, so later reads of it see what the screen saved.
        Map<String, Object> me = Store.find("members", "userid", 104);
        PersonalInfoActivity info = profile(104);
        assertEquals("小美", ((TextView) info.findViewById(R.id.et_personal_info_nickname_text)).getText().toString());

        info.findViewById(R.id.rl_personal_info_icon).performClick();
        OldQa.pickPhoto(info);
        // Picking a photo uploads it. The icon value then starts with a key for member 104, and
        // the uploads table holds that key without the host prefix.
        Await.until(() -> Store.str(me.get("icon")).startsWith("http://media.example/icon_104_"));
        assertTrue(Store.find("uploads", "key", Store.str(me.get("icon")).substring("http://media.example/".length())) != null);

        ((TextView) info.findViewById(R.id.et_personal_info_nickname_text)).setText("美美");
        info.findViewById(R.id.rl_personal_info_sex).performClick();
        OldQa.tapInPopup(R.id.btn_male);
        info.findViewById(R.id.rl_personal_info_grade).performClick();
        pickGrade(info);
        assertEquals("五年级", ((TextView) info.findViewById(R.id.tv_personal_info_grade_text)).getText().toString());
        info.findViewById(R.id.btn_save).performClick();
        Await.until(info::isFinishing);
        assertEquals(info.getString(R.string.update_success), OldQa.toast());
        assertEquals("美美", me.get("nickname"));
        assertEquals("1", Store.str(me.get("sex")));
        // Saving stores the text of the picked grade together with its code.
        assertEquals("15", Store.str(me.get("gradeccode")));
        assertEquals("五年级", me.get("gradenames"));
    }

    @Test
    public void logsOutToLogin() throws Exception {
        PersonalInfoActivity info = profile(103);
        info.findViewById(R.id.btn_loginout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.pass(200);
        // Logging out empties both the stored user id and the stored ucode, sends the member to
        // the login screen, and closes the profile.
        assertEquals("", biz.getUserid());
        assertEquals("", biz.getUcode());
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    /** A first QQ login completes with a grade: the member is registered, logged in, and the main screen opens. */
    @Test
    public void completesFirstThirdPartyLoginWithGrade() throws Exception {
        // Starts with no stored user id, so the later assertions show that completing the login
        // set it.
        biz.setUserid("");
        Bundle initValues = new Bundle();
        initValues.putString("userkey", "qq_first_user");
        initValues.putString("nickname", "QQ新同学");
        initValues.putString("iconurl", "http://avatar.example/qq_first_user.png");
        initValues.putInt("loginfrom", 1);
        initValues.putBoolean("flag", true);
        CompleteInfoActivity complete = OldQa.start(CompleteInfoActivity.class, initValues);

        complete.findViewById(R.id.btn_submit).performClick();
        assertEquals(complete.getString(R.string.select_grade), OldQa.toast());
        // Without a grade, submitting is refused and no member row is written for the key.
        assertTrue(Store.where("members", "userkey", "qq_first_user").isEmpty());

        complete.findViewById(R.id.btn_register_select_grade).performClick();
        pickGrade(complete);
        complete.findViewById(R.id.btn_submit).performClick();
        Await.until(complete::isFinishing);
        Map<String, Object> joined = Store.find("members", "userkey", "qq_first_user");
        assertEquals("QQ新同学", joined.get("nickname"));
        assertEquals("五年级", joined.get("gradenames"));
        // The new member is logged in: the stored user id and ucode match the new row.
        assertEquals(Store.str(joined.get("userid")), biz.getUserid());
        assertEquals(joined.get("ucode"), biz.getUcode());
        Intent main = shadowOf(complete).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}

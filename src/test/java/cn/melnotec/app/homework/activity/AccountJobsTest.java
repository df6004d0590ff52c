/*
 * Drives the account screens under Robolectric and checks both their toasts and the member rows in
 * Store. Each screen is built through show or start, which records its controller so closeScreens
 * can tear it down after the test. Tests that change credentials first insert a member of their
 * own with newMember, and look up members 101 and 102 only for mobiles that are already
 * registered. The verification-code helpers are the static ones imported from LoginJobsTest:
 * askCode's result is typed as the code, and sms and age act on the message stored for a mobile
 * and code kind.
 */
package cn.melnotec.app.homework.activity;

import static cn.melnotec.app.homework.activity.LoginJobsTest.age;
import static cn.melnotec.app.homework.activity.LoginJobsTest.askCode;
import static cn.melnotec.app.homework.activity.LoginJobsTest.freshMobile;
import static cn.melnotec.app.homework.activity.LoginJobsTest.sms;
import static cn.melnotec.app.homework.activity.LoginJobsTest.tapUntilToast;
import static cn.melnotec.app.homework.activity.LoginJobsTest.text;
import static cn.melnotec.app.homework.activity.LoginJobsTest.type;
import static cn.melnotec.app.homework.activity.LoginJobsTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import com.hyphenate.chat.EMClient;
import standin.Backend;
import standin.Store;

/** Register, reset a forgotten password, change the bound mobile, set or change the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The Robolectric application: intents are built against it, and its shadow records the
     * activities that get started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the stored login state; after a login the test compares its ucode, userid and chat
     * name with the member row.
     */
    private final StatusRecordBiz biz = new StatusRecordBiz(app);
    /**
     * Every controller made by show, kept so closeScreens can take each through the rest of its
     * lifecycle.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void setUp() {
        // Called before each test only for its side effect; the returned value is not used.
        Backend.get();
        // Logs the chat client out so that a chat login from an earlier test does not satisfy the
        // final wait in registerAddsAndLogsInMember.
        EMClient.getInstance().logout(true);
    }

    /** Creates and shows the screen (intent null: started plainly); it is closed after the test. */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume before it is returned, so
        // its views and listeners are ready to tap.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        shown.add(screen);
        return screen.get();
    }

    /** Closes the screens as the system does, which also stops their countdowns. */
    @After
    public void closeScreens() {
        // An @After method also runs when a test fails, so the screens are closed either way.
        for (ActivityController<?> screen : shown) screen.pause().stop().destroy();
    }

    /** A member of its own for a test that changes credentials, so the seeded ones stay as they are. */
    private static Map<String, Object> newMember(String password) {
        // Every derived field comes from one fresh id so rows do not clash; for an id of 900 the
        // row gets ucode "U900", nickname "用户900" and chat name "u900". An empty password gives
        // the member without a password that passwordIsSetByCode needs.
        long id = Store.nextId();
        return Store.insert("members", Store.row("userid", id, "ucode", "U" + id, "mobile", freshMobile(), "password", password,
                "nickname", "用户" + id, "icon", "", "sex", "1", "status", "0", "easemob_username", "u" + id, "easemob_pwd", "p" + id,
                "userkey", "", "loginfrom", "", "createtime", "2024-03-01 10:00:00"));
    }

    private <T extends Activity> T start(Class<T> type, Bundle initValues) {
        // The account screens read their arguments from the Bundle extra "initValues".
        return show(type, new Intent(app, type).putExtra("initValues", initValues));
    }

    /**
     * Copies the member's mobile and password into the initValues that ChangePhoneActivity and
     * SettingPasswordActivity receive; Store.str turns the stored values into strings.
     */
    private static Bundle credentials(Map<String, Object> m) {
        Bundle b = new Bundle();
        b.putString("mobile", Store.str(m.get("mobile")));
        b.putString("password", Store.str(m.get("password")));
        return b;
    }

    /** From the login screen, "免费注册" with a code, the member is added and logged in; both screens close. */
    @Test
    public void registerAddsAndLogsInMember() {
        App.httpsOnly();
        LoginActivity login = show(LoginActivity.class, null);
        login.findViewById(R.id.btn_register).performClick();
        // Pops the intent that the register button started, and builds the register screen from it
        // so that the screen gets exactly the extras the login screen sent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        RegisterActivity register = show(RegisterActivity.class, next);
        String mobile = freshMobile();
        // The last argument is the code kind: "1" on this screen, "2" for a forgotten password,
        // "3" for setting a password and "4" for changing the mobile. sms and age are called with
        // the same kind.
        type(register, R.id.et_verification_code, askCode(register, mobile, "1"));
        type(register, R.id.et_pass_password, "abcd1234");
        type(register, R.id.et_pass_password_again, "abcd1234");
        register.findViewById(R.id.btn_submit).performClick();
        // Registering also closes the login screen, so waiting for it covers the asynchronous
        // reply; the register screen is checked only after that.
        Await.until(login::isFinishing);
        assertTrue(register.isFinishing());
        Map<String, Object> me = Store.find("members", "mobile", mobile);
        assertEquals("abcd1234", me.get("password"));
        assertEquals(me.get("ucode"), biz.getUcode());
        assertEquals(Store.str(me.get("userid")), biz.getUserid());
        assertEquals(me.get("easemob_username"), biz.getHuanXinName());
        // The chat login finishes later than the stored login state, so it is polled rather than
        // asserted.
        Await.until(() -> me.get("easemob_username").equals(EMClient.getInstance().getCurrentUser()));
    }

    /**
     * A registered mobile gets no code; short or unequal passwords, a wrong and an expired code are refused;
     * without the agreement the button is off.
     */
    @Test
    public void registerRefusals() {
        RegisterActivity register = start(RegisterActivity.class, new Bundle());
        // The row count taken here is compared at the end to prove that none of the refused
        // submits added a member.
        int members = Store.table("members").size();
        String taken = Store.str(Store.find("members", "userid", 101L).get("mobile"));
        type(register, R.id.et_mobile, taken);
        tapUntilToast(register, R.id.btn_get_verification_code, "该手机号已注册");
        assertNull(sms(taken, "1"));
        // A fresh mobile passes the already-registered check, and the code it gets is reused for
        // every refusal that follows.
        String mobile = freshMobile(), code = askCode(register, mobile, "1");
        type(register, R.id.et_verification_code, code);
        // "abc123" has 6 characters and is refused for its length. At 132 only the first field
        // becomes "abcd1234", so the two fields differ and the mismatch toast follows, which shows
        // the length check runs before the equality check.
        type(register, R.id.et_pass_password, "abc123");
        type(register, R.id.et_pass_password_again, "abc123");
        tapUntilToast(register, R.id.btn_submit, "密码须为8到16位");
        type(register, R.id.et_pass_password, "abcd1234");
        tapUntilToast(register, R.id.btn_submit, "两次密码输入不一致");
        type(register, R.id.et_pass_password_again, "abcd1234");
        // With valid, equal passwords the code is what gets checked: first a wrong one, then the
        // right one after age has made its message expire.
        type(register, R.id.et_verification_code, wrong(code));
        tapUntilToast(register, R.id.btn_submit, "验证码错误");
        age(sms(mobile, "1"));
        type(register, R.id.et_verification_code, code);
        tapUntilToast(register, R.id.btn_submit, "验证码已过期");
        assertEquals(members, Store.table("members").size());
        // Submit was enabled without touching the agreement at 104, so one tap here turns the
        // agreement off.
        register.findViewById(R.id.btn_register_agreement).performClick();
        assertFalse(register.findViewById(R.id.btn_submit).isEnabled());
    }

    /** An unknown mobile gets no code, a wrong or expired code is refused; a new code resets the password, which logs in. */
    @Test
    public void forgottenPasswordIsReset() {
        Map<String, Object> me = newMember("oldpass1");
        String mobile = Store.str(me.get("mobile"));
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, new Bundle());
        // A mobile that belongs to no member is refused before any code is sent.
        type(forget, R.id.et_mobile, freshMobile());
        tapUntilToast(forget, R.id.btn_get_verification_code, "账号不存在或已被禁用");
        String code = askCode(forget, mobile, "2");
        type(forget, R.id.et_pass_password, "newpass2");
        type(forget, R.id.et_pass_password_again, "newpass2");
        type(forget, R.id.et_verification_code, wrong(code));
        // The toasts on this screen end with a full-width exclamation mark, unlike those on
        // RegisterActivity, so each screen's exact text is matched.
        tapUntilToast(forget, R.id.btn_submit, "验证码错误！");
        age(sms(mobile, "2"));
        type(forget, R.id.et_verification_code, code);
        tapUntilToast(forget, R.id.btn_submit, "验证码已过期！");
        // me is the map Store.insert returned; this assertion and the one at 171 read the password
        // from that same map after the screen has acted.
        assertEquals("oldpass1", me.get("password"));
        forget.findViewById(R.id.btn_back).performClick();
        assertTrue(forget.isFinishing());

        // A second screen starts with empty fields, and the code it asks for replaces the one that
        // was aged.
        ForgetPasswordActivity again = start(ForgetPasswordActivity.class, new Bundle());
        type(again, R.id.et_verification_code, askCode(again, mobile, "2"));
        type(again, R.id.et_pass_password, "newpass2");
        type(again, R.id.et_pass_password_again, "newpass2");
        tapUntilToast(again, R.id.btn_submit, "密码修改成功！");
        assertTrue(again.isFinishing());
        assertEquals("newpass2", me.get("password"));

        // Logging in with the new password proves the reset took effect on the server side, beyond
        // the stored row.
        LoginActivity login = show(LoginActivity.class, null);
        type(login, R.id.et_login_username, mobile);
        type(login, R.id.et_login_password, "newpass2");
        login.findViewById(R.id.btn_login_sure).performClick();
        Await.until(login::isFinishing);
        assertEquals(me.get("ucode"), biz.getUcode());
    }

    /** A code to a new mobile rebinds it and hands it back to the edit screen; a registered mobile gets none. */
    @Test
    public void boundMobileIsChanged() {
        App.httpsOnly();
        Map<String, Object> me = newMember("oldpass1");
        App.loginAs(Long.parseLong(Store.str(me.get("userid"))));
        ChangePhoneActivity change = start(ChangePhoneActivity.class, credentials(me));
        // Member 102's mobile is already registered, so no code is sent to it.
        String taken = Store.str(Store.find("members", "userid", 102L).get("mobile"));
        type(change, R.id.et_mobile, taken);
        tapUntilToast(change, R.id.btn_get_verification_code, "该手机号已注册");
        String mobile = freshMobile(), code = askCode(change, mobile, "4");
        type(change, R.id.et_verification_code, wrong(code));
        // This screen answers a wrong code with a general failure toast, not the code-specific
        // text the other screens use.
        tapUntilToast(change, R.id.btn_submit, "操作失败");
        type(change, R.id.et_verification_code, code);
        tapUntilToast(change, R.id.btn_submit, "修改成功");
        assertEquals(mobile, me.get("mobile"));
        ShadowActivity shadow = shadowOf(change);
        // Pins the result code this screen sets when the change succeeds.
        assertEquals(4097, shadow.getResultCode());
        // The new mobile goes back inside a Bundle extra that is also keyed "mobile".
        assertEquals(mobile, shadow.getResultIntent().getBundleExtra("mobile").getString("mobile"));
        assertTrue(change.isFinishing());
    }

    /** With a password the old one is checked and replaced (a wrong old one is refused). */
    @Test
    public void passwordIsChanged() throws Exception {
        App.httpsOnly();
        Map<String, Object> me = newMember("oldpass1");
        App.loginAs(Long.parseLong(Store.str(me.get("userid"))));
        SettingPasswordActivity setting = start(SettingPasswordActivity.class, credentials(me));
        assertEquals("修改密码", text(setting, R.id.tv_title));
        // A member who has a password gets the old-password form, and the code section stays
        // hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.ll_no_password).getVisibility());
        type(setting, R.id.et_old_password, "oldpass9");
        type(setting, R.id.et_new_password, "newpass2");
        type(setting, R.id.et_pass_password_again, "newpass2");
        tapUntilToast(setting, R.id.btn_submit, "旧密码输入错误，修改失败");
        App.pass(1000); // the screen takes one tap a second
        type(setting, R.id.et_old_password, "oldpass1");
        tapUntilToast(setting, R.id.btn_submit, "修改成功");
        assertEquals("newpass2", me.get("password"));
        // Pins the result code this screen sets when the password is changed.
        assertEquals(4098, shadowOf(setting).getResultCode());
        assertTrue(setting.isFinishing());
    }

    /** Without a password (a third-party member with a mobile) one is set with a code to his mobile. */
    @Test
    public void passwordIsSetByCode() throws Exception {
        App.httpsOnly();
        // The empty password makes the same screen show the set-by-code form, which is told apart
        // by its title at 231.
        Map<String, Object> me = newMember("");
        App.loginAs(Long.parseLong(Store.str(me.get("userid"))));
        SettingPasswordActivity setting = start(SettingPasswordActivity.class, credentials(me));
        assertEquals("设置密码", text(setting, R.id.tv_title));
        assertEquals(me.get("mobile"), text(setting, R.id.tv_phone_show));
        // No mobile is typed on this screen; the code goes to the bound mobile shown at 232.
        String code = askCode(setting, null, "3");
        type(setting, R.id.et_pass_password, "newpass2");
        type(setting, R.id.et_pass_password_again, "newpass2");
        type(setting, R.id.et_verification_code, wrong(code));
        tapUntilToast(setting, R.id.btn_submit, "验证码错误！");
        // Waits out the one-tap-a-second limit again before the second submit.
        App.pass(1000);
        type(setting, R.id.et_verification_code, code);
        tapUntilToast(setting, R.id.btn_submit, "修改成功");
        assertEquals("newpass2", me.get("password"));
        assertTrue(setting.isFinishing());
    }
}

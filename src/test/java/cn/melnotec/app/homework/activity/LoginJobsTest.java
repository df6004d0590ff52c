package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import com.hyphenate.chat.EMClient;
import standin.Backend;
import standin.Store;

/** Log in with password, with an SMS code, through QQ / Sina Weibo / WeChat, and log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StatusRecordBiz biz = new StatusRecordBiz(app);
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void setUp() {
        Backend.get();
        EMClient.getInstance().logout(true);
    }

    /** A field of the stored user that the app writes but no screen reads back. */
    private String stored(String key) {
        return app.getSharedPreferences("status_record", 0).getString(key, "");
    }

    /** The screen the app started last (the intent its caller built), created and shown. */
    private <T extends Activity> T open(Class<T> type) {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return show(type, next);
    }

    /** Creates and shows the screen (intent null: started plainly); it is closed after the test. */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        shown.add(screen);
        return screen.get();
    }

    /** Closes the screens as the system does, which also stops their countdowns. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : shown) screen.pause().stop().destroy();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the button and waits for the toast it leads to. */
    static void tapUntilToast(Activity screen, int id, String toast) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        Await.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The newest SMS code the stand-in made for the mobile under opttype, as the user reads it on the phone. */
    static Map<String, Object> sms(String mobile, String opttype) {
        Map<String, Object> last = null;
        for (Map<String, Object> c : Store.where("validatecodes", "mobile", mobile)) {
            if (opttype.equals(c.get("opttype"))) last = c;
        }
        return last;
    }

    /**
     * Types the mobile (if any), taps "get code" once it is enabled and waits until the stand-in has made a new code
     * for the mobile under opttype and the screen has its reply; answers the code, as the user reads it in the SMS.
     */
    static String askCode(Activity screen, String mobile, String opttype) {
        if (mobile != null) type(screen, R.id.et_mobile, mobile);
        String m = mobile == null ? text(screen, R.id.tv_phone_show) : mobile;
        Map<String, Object> before = sms(m, opttype);
        View button = screen.findViewById(R.id.btn_get_verification_code);
        Await.until(button::isEnabled);
        button.performClick();
        Await.until(() -> sms(m, opttype) != before && !ShadowDialog.getLatestDialog().isShowing());
        return Store.str(sms(m, opttype).get("validatecode"));
    }

    static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    static void age(Map<String, Object> code) {
        code.put("createtime", LocalDateTime.now().minusMinutes(6).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    }

    static String freshMobile() {
        return String.format("139%08d", Store.nextId());
    }

    private MainActivity meTab() {
        MainActivity main = show(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("initValues", new Bundle()));
        main.findViewById(R.id.controller_four).performClick();
        Await.until(() -> main.findViewById(R.id.ll_no_login) != null);
        return main;
    }

    /** From the Me tab's login panel, mobile and password log in; the user is stored and the tab shows him. */
    @Test
    public void passwordLoginStoresUserAndMeTabShowsHim() {
        App.httpsOnly();
        Map<String, Object> me = Store.find("members", "userid", 103L);
        MainActivity main = meTab();
        main.findViewById(R.id.btn_login_register).performClick();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_login_username, Store.str(me.get("mobile")));
        type(login, R.id.et_login_password, Store.str(me.get("password")));
        login.findViewById(R.id.btn_login_sure).performClick();
        Await.until(() -> me.get("nickname").equals(text(main, R.id.tv_nickname)));
        assertTrue(login.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_yes_login).getVisibility());
        assertEquals(Store.str(me.get("userid")), biz.getUserid());
        assertEquals(me.get("ucode"), biz.getUcode());
        assertEquals(me.get("mobile"), biz.getMobil());
        assertEquals("", stored("password"));
        assertEquals(me.get("icon"), stored("userIcon"));
        assertEquals(me.get("easemob_username"), biz.getHuanXinName());
        Await.until(() -> me.get("easemob_username").equals(EMClient.getInstance().getCurrentUser()));
    }

    /** Empty or malformed mobile, empty password, unknown mobile, wrong password, disabled account. */
    @Test
    public void passwordLoginRefusals() {
        LoginActivity login = show(LoginActivity.class, null);
        Map<String, Object> me = Store.find("members", "userid", 101L);
        String[][] cases = {
                {"", "x", "请输入手机号码"},
                {"1380000000", "x", "请输入正确的手机号码"},
                {Store.str(me.get("mobile")), "", "请输入密码"},
                {freshMobile(), "12345678", "用户不存在"},
                {Store.str(me.get("mobile")), me.get("password") + "0", "密码错误"},
                {Store.str(Store.find("members", "userid", 106L).get("mobile")), "444444", "该账号已被停用"}};
        for (String[] c : cases) {
            type(login, R.id.et_login_username, c[0]);
            type(login, R.id.et_login_password, c[1]);
            tapUntilToast(login, R.id.btn_login_sure, c[2]);
        }
        assertFalse(login.isFinishing());
        assertEquals("", biz.getUserid());
    }

    /** A new mobile asks for a code, logs in with it and is registered on the way; the login screen closes too. */
    @Test
    public void smsLoginRegistersNewMobile() {
        App.httpsOnly();
        LoginActivity login = show(LoginActivity.class, null);
        login.findViewById(R.id.btn_phone_fast_login).performClick();
        LoginPhoneActivity phone = open(LoginPhoneActivity.class);
        String mobile = freshMobile();
        type(phone, R.id.et_verification_code, askCode(phone, mobile, "5"));
        Await.until(() -> !phone.findViewById(R.id.btn_get_verification_code).isEnabled());
        phone.findViewById(R.id.btn_login_sure).performClick();
        Await.until(() -> login.isFinishing());
        assertTrue(phone.isFinishing());
        Map<String, Object> me = Store.find("members", "mobile", mobile);
        assertEquals(me.get("ucode"), biz.getUcode());
        assertEquals(Store.str(me.get("userid")), biz.getUserid());
        assertEquals("用户" + mobile.substring(7), biz.getNickname());
        Await.until(() -> me.get("easemob_username").equals(EMClient.getInstance().getCurrentUser()));
    }

    /** The same broadcast sent by another app leaves the login screen open. */
    @Test
    public void otherAppsLoginBroadcastIsIgnored() throws Exception {
        LoginActivity login = show(LoginActivity.class, null);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("cn.melnotec.traindd.login_fast"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
    }

    /** A malformed mobile gets no code; a wrong and then an expired code are refused for a known mobile. */
    @Test
    public void smsLoginRefusals() {
        LoginPhoneActivity phone = show(LoginPhoneActivity.class, null);
        type(phone, R.id.et_mobile, "2380000000");
        tapUntilToast(phone, R.id.btn_get_verification_code, "手机号码须为11位");
        assertNull(sms("2380000000", "5"));
        String mobile = Store.str(Store.find("members", "userid", 102L).get("mobile"));
        String code = askCode(phone, mobile, "5");
        type(phone, R.id.et_verification_code, wrong(code));
        tapUntilToast(phone, R.id.btn_login_sure, "验证码输入错误");
        age(sms(mobile, "5"));
        type(phone, R.id.et_verification_code, code);
        tapUntilToast(phone, R.id.btn_login_sure, "手机验证码已过期");
        assertEquals("", biz.getUserid());
    }

    private LoginActivity thirdPartyLogin(int button) {
        LoginActivity login = show(LoginActivity.class, null);
        login.findViewById(button).performClick();
        return login;
    }

    /**
     * The first QQ sign-in registers the local QQ identity, the next logs the same member in; Sina Weibo
     * registers its own; a disabled third-party account is refused.
     */
    @Test
    public void qqAndWeiboLogIn() {
        Store.delete("members", "userkey", "qq_local_user");
        Store.delete("members", "userkey", "sinaweibo_local_user");
        int members = Store.table("members").size();
        LoginActivity login = thirdPartyLogin(R.id.btn_login_qq);
        Await.until(login::isFinishing);
        Map<String, Object> qq = Store.find("members", "userkey", "qq_local_user");
        assertEquals("1", qq.get("loginfrom"));
        assertEquals("QQ用户", qq.get("nickname"));
        assertEquals(qq.get("ucode"), biz.getUcode());
        assertEquals("http://avatar.example/qq_local_user.png", stored("userIcon"));
        Await.until(() -> qq.get("easemob_username").equals(EMClient.getInstance().getCurrentUser()));

        biz.clearLogin();
        Await.until(thirdPartyLogin(R.id.btn_login_qq)::isFinishing);
        assertEquals(qq.get("ucode"), biz.getUcode());
        assertEquals(members + 1, Store.table("members").size());

        Await.until(thirdPartyLogin(R.id.btn_login_sina)::isFinishing);
        Map<String, Object> weibo = Store.find("members", "userkey", "sinaweibo_local_user");
        assertEquals("2", weibo.get("loginfrom"));
        assertEquals("SinaWeib", weibo.get("nickname"));
        assertEquals(weibo.get("ucode"), biz.getUcode());

        biz.clearLogin();
        qq.put("status", "1");
        ShadowToast.reset();
        login = thirdPartyLogin(R.id.btn_login_qq);
        Await.until(() -> "该账号已被停用".equals(ShadowToast.getTextOfLatestToast()));
        qq.put("status", "0");
        assertFalse(login.isFinishing());
        assertEquals("", biz.getUcode());
    }

    /** WeChat without its app installed shows the app's own "not installed" dialog and sends nothing. */
    @Test
    public void weChatWithoutAppSaysNotInstalled() throws Exception {
        LoginActivity login = thirdPartyLogin(R.id.btn_login_weixin);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(dialog.isShowing());
        App.pass(300);
        assertFalse(login.isFinishing());
        assertEquals("", biz.getUserid());
    }

    /** Logging out from the settings clears the stored user, ends the chat session, and the Me tab asks to log in. */
    @Test
    public void logoutClearsUserAndMeTabShowsLoginPanel() {
        Map<String, Object> me = App.loginAs(104);
        MainActivity main = meTab();
        Await.until(() -> me.get("nickname").equals(text(main, R.id.tv_nickname)) && EMClient.getInstance().isLoggedInBefore());
        SystemSettingActivity settings = show(SystemSettingActivity.class, null);
        settings.findViewById(R.id.btn_logout).performClick();
        Await.until(settings::isFinishing);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_yes_login).getVisibility());
        assertEquals("", biz.getUserid());
        assertEquals("", biz.getUcode());
        assertEquals("", stored("password"));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }
}

/*
 * Checks the older settings screen and the pages it opens, as member 101. The test turns the push
 * switch off and on against JPushInterface, runs the update check and cache clear, and follows the
 * feedback, help and about entries. Help and about pages are read back through page(), which
 * builds HelpActivity from the started intent and returns the URL its WebView last loaded.
 */
package cn.melnotec.app.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.constant.Constant;
import cn.melnotec.app.testing.App;
import cn.melnotec.app.testing.Await;
import cn.melnotec.app.view.SlipButton;
import standin.Backend;

/** The older settings (push switch, update check, cache, feedback) and the help and about web pages. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsTest {

    @Before
    public void setUp() {
        // Runs before every test: Backend.get() first, then member 101 is logged in, whose ucode
        // U101 the help URL must carry.
        Backend.get();
        App.loginAs(101);
    }

    /** The web page the help screen opened from this intent shows. */
    private static String page(Intent intent) {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        return shadowOf((WebView) help.findViewById(R.id.wv_help_message_detail)).getLastLoadedUrl();
    }

    @Test
    public void settingsSwitchPushCheckUpdateAndOpenPages() {
        // Resumes push first, so the switch starts checked whatever an earlier test left.
        JPushInterface.resumePush(RuntimeEnvironment.getApplication());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SlipButton push = settings.findViewById(R.id.sb_settings_stpush);
        assertTrue(push.getChecked());
        // Each tap must flip both the switch and the push service, and a second tap must restore
        // both.
        push.performClick();
        assertTrue(JPushInterface.isPushStopped(settings.getApplicationContext()));
        assertFalse(push.getChecked());
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(settings.getApplicationContext()));
        assertTrue(push.getChecked());

        settings.findViewById(R.id.rl_settings_update).performClick();
        // The update check waits for its toast, while the cache clear is checked at once, right
        // after its tap.
        Await.until(() -> settings.getString(R.string.settings_no_update).equals(OldQa.toast()));
        settings.findViewById(R.id.rl_settings_clear).performClick();
        assertEquals(settings.getString(R.string.clear_cache_success), OldQa.toast());

        settings.findViewById(R.id.rl_settings_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rl_settings_help).performClick();
        // The help page gets fromapp=1 and the member's ucode appended; the about pages below get
        // only fromapp=1.
        assertEquals(Constant.helpUrl + "&fromapp=1&ucode=U101", page(shadowOf(settings).getNextStartedActivity()));

        settings.findViewById(R.id.rl_settings_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tv_about_version)).getText().toString().startsWith("嗒嗒作业版本"));
        about.findViewById(R.id.tv_about_present).performClick();
        assertEquals(Constant.presentUrl + "&fromapp=1", page(shadowOf(about).getNextStartedActivity()));
        about.findViewById(R.id.tv_about_register).performClick();
        assertEquals(Constant.agreementUrl + "&fromapp=1", page(shadowOf(about).getNextStartedActivity()));
    }
}

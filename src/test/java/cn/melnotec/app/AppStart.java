package cn.melnotec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melnotec.app.testing.App;
import standin.Backend;

/**
 * The start command, not a test (mvn -q -Pstart test): starts the backend stand-in and runs the app from its launcher
 * activity as a user starts it: grants the permissions it asks for, lets its requests be answered, swipes through
 * the intro and taps its start button, then opens each tab of the main screen; prints each screen's name and the
 * texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        System.out.println("START: backend stand-in on 127.0.0.1:" + Backend.get().port);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        for (int step = 0; next != null && step < 10; step++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
            App.grantAsked(screen);
            App.pass(1500);
            startServices();
            show(screen);
            next = nextScreen();
            if (next == null && !openTabs(screen)) {
                next = finishIntro(screen);
            }
        }
    }

    /** The next screen of the app that was started (the system's permission screens are answered by App.grantAsked). */
    private Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Runs the services the app started (the city data download). */
    private void startServices() throws Exception {
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, s).create().startCommand(0, 1);
            System.out.println("service: " + cls.getSimpleName());
            App.pass(1000);
        }
    }

    /** On a pager (the intro), swipes to its last page and taps the button that shows there. */
    private Intent finishIntro(Activity screen) throws InterruptedException {
        ViewPager pager = find(screen.getWindow().getDecorView(), ViewPager.class);
        if (pager == null || pager.getAdapter() == null) {
            return null;
        }
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Button button = find(screen.getWindow().getDecorView(), Button.class);
        if (button == null) {
            return null;
        }
        System.out.println("tap: " + button.getText());
        button.performClick();
        App.pass(500);
        return nextScreen();
    }

    /** Taps each tab of the main screen's tab bar in turn; false when the screen has none. */
    private boolean openTabs(Activity screen) throws InterruptedException {
        android.widget.RadioGroup tabs = find(screen.getWindow().getDecorView(), android.widget.RadioGroup.class);
        for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            System.out.println("tap tab: " + (tab instanceof TextView ? ((TextView) tab).getText() : tab.getId()));
            tab.performClick();
            App.pass(1500);
            show(screen);
        }
        return tabs != null;
    }

    private static void show(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen: " + screen.getClass().getSimpleName() + " " + texts);
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

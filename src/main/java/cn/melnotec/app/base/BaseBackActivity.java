/*
 * Base for the app's screens. Each screen adds itself to MyApplication's list of open screens when
 * created, leaves it when destroyed, and creates a StatusRecordBiz for the stored user state. A
 * subclass sets its layout and then calls init(), which fills its @ViewInject fields by reflection
 * through injectViews; BaseFragment reuses that helper. Navigation builds intents with pageIntent,
 * so any started screen finds its extras under "initValues". The subclass must call setData and
 * addListeners itself.
 */
package cn.melnotec.app.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.MyApplication;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.LoginActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;

import com.nostra13.universalimageloader.core.ImageLoader;

/*
 * 带返回的页面基类：注入@ViewInject控件，页面跳转，登录、键盘和状态栏的公共方法
 */
public abstract class BaseBackActivity extends FragmentActivity {

    /** 两次点击的最短间隔（毫秒），更快的点击被忽略 */
    private static final long FAST_CLICK_INTERVAL = 800;

    /**
     * Set to this in onCreate; null before that.
     */
    protected Context context;
    /**
     * Created in onCreate, so methods that use it, such as delateLocation, must not run earlier.
     */
    protected StatusRecordBiz biz;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Starts one interval in the past so the first check passes even while elapsedRealtime is
     * small: now 100 gives 100 - (-800) = 900, which is not below 800.
     */
    private long lastClickTime = -FAST_CLICK_INTERVAL;
    /**
     * True from an accepted click until the main looper runs the reset that isSoFastClick posts.
     */
    private boolean inTap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        biz = new StatusRecordBiz(context);
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this screen off MyApplication's list that onCreate added it to.
        MyApplication.getInstance().finishActivity(this);
    }

    protected abstract void setData();

    protected abstract void addListeners();

    /**
     * 子类在setContentView之后调用：给带@ViewInject的字段找到对应控件
     */
    public void init() {
        // Scans from the subclass up to, but not including, this class, so only fields declared in
        // subclasses are filled. setContentView must come first, or every lookup finds nothing and
        // the fields are set to null.
        injectViews(this, getWindow().getDecorView(), BaseBackActivity.class);
    }

    /**
     * 从root里按注解的id找控件并赋给target的字段，直到stop类为止（不含）
     */
    static void injectViews(Object target, View root, Class<?> stop) {
        for (Class<?> c = target.getClass(); c != null && c != stop; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // A parentId of 0 searches the whole root. Otherwise the view is looked up inside
                // that parent, and a missing parent leaves the field null.
                View parent = inject.parentId() == 0 ? root : root.findViewById(inject.parentId());
                try {
                    // setAccessible lets private fields be written. If set throws, for example on
                    // a type mismatch, the error goes to ExceptionUtil.handle and the remaining
                    // fields are still processed.
                    field.setAccessible(true);
                    field.set(target, parent == null ? null : parent.findViewById(inject.value()));
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        }
    }

    public void enterPage(Class<?> cls) {
        enterPage(cls, null);
    }

    public void enterPage(Class<?> cls, Bundle initValues) {
        startActivity(pageIntent(this, cls, initValues));
    }

    public void enterPageForResult(Class<?> cls, int requestCode) {
        enterPageForResult(cls, null, requestCode);
    }

    public void enterPageForResult(Class<?> cls, Bundle initValues, int requestCode) {
        startActivityForResult(pageIntent(this, cls, initValues), requestCode);
    }

    static Intent pageIntent(Context context, Class<?> cls, Bundle initValues) {
        Intent intent = new Intent(context, cls);
        // Extras travel as one Bundle under "initValues", which target screens read with
        // getBundleExtra("initValues"), as Champion_hegemony_list does. Without a bundle the key
        // is absent and that read gives null.
        if (initValues != null) {
            intent.putExtra("initValues", initValues);
        }
        return intent;
    }

    /**
     * 用浏览器打开网页
     */
    public void enterBrowserPage(String url) {
        enterBrowserPage(null, url);
    }

    public void enterBrowserPage(Bundle initValues, String url) {
        // If no app can open the link, startActivity throws and the error goes to
        // ExceptionUtil.handle instead of ending the screen.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (initValues != null) {
                intent.putExtra("initValues", initValues);
            }
            startActivity(intent);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 防止连续点击：距上次点击不到FAST_CLICK_INTERVAL时返回true；同一次点击里的再次检查返回false
     */
    public boolean isSoFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: clicks at 1000 and 1500 ms give 500 < 800, so the second is rejected. A click
        // at 1900 ms gives 900 and becomes the new lastClickTime; a rejected click never moves it.
        if (!inTap && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        inTap = true; // 同一次点击里的再次检查也放行，直到这次点击处理完
        // The reset runs after the current main-thread message, that is, after the click handler
        // returns, so the next click is measured again.
        new Handler(Looper.getMainLooper()).post(() -> inTap = false);
        return false;
    }

    /**
     * 跳转到登录，登录后回到本页面
     */
    public void toLogin() {
        // Any failure, including one while showing the message, goes to ExceptionUtil.handle.
        try {
            Tools.showInfo(context, R.string.not_login);
            Bundle initValues = new Bundle();
            initValues.putBoolean("flag", true);
            enterPage(LoginActivity.class, initValues);
        } catch (Exception ex) {
            ExceptionUtil.handle(ex);
        }
    }

    /**
     * 退出登录：清除本地保存的用户信息
     */
    public void delateLocation() {
        // Removes only the keys in StatusRecordBiz.LOGIN_KEYS; city position, push, city version
        // and first-launch values stay.
        biz.clearLogin();
    }

    // 隐藏系统键盘
    public void hiddenKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With nothing focused there is no window token to hide from, so the call is skipped.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏这些输入框弹出的软键盘
     */
    public static void hideSoftKeyboard(Context context, List<? extends View> views) {
        // A null list does nothing. Each view's window token is passed in turn, so views of one
        // window repeat the same request.
        if (views == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View v : views) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 是否含有表情符号（emoji等补充平面字符）
     */
    public boolean containsEmoji(String source) {
        // Example: "a" followed by one emoji has length 3 but 2 code points, which gives true. Any
        // supplementary-plane character counts, not only emoji; null gives false.
        return source != null && source.codePointCount(0, source.length()) != source.length();
    }

    /**
     * 沉浸式状态栏
     */
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        if (on) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 沉浸式状态栏，状态栏文字用深色
     */
    public void setTranslucentStatusAndDarkText(boolean on) {
        setTranslucentStatus(on);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older devices get only the
        // translucent bar. Other visibility flags are kept because only this one bit is OR-ed in
        // or masked out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(on ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}

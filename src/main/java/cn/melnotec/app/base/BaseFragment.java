/*
 * Base for the app's fragments, in the same shape as BaseBackActivity. onAttach stores the context
 * and creates the StatusRecordBiz. The subclass assigns its inflated layout to thisView and then
 * calls init() for @ViewInject fields. Navigation reuses the activity's pageIntent, so extras
 * travel under "initValues". The click guard keeps its own state, separate from the host
 * activity's.
 */
package cn.melnotec.app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.LoginActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;

import com.nostra13.universalimageloader.core.ImageLoader;

/*
 * Fragment基类：子类把布局赋给thisView后调用init()注入@ViewInject控件
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The same 800 ms window as BaseBackActivity, tracked separately for each fragment.
     */
    private static final long FAST_CLICK_INTERVAL = 800;

    protected Context context;
    protected StatusRecordBiz biz;
    protected View thisView;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    public DialogLoad progressDialog;
    private long lastClickTime = -FAST_CLICK_INTERVAL;
    private boolean inTap;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context and biz exist only from attach onward; toLogin and anything else that uses them
        // must not run earlier.
        this.context = context;
        biz = new StatusRecordBiz(context);
    }

    protected abstract void setData();

    protected abstract void addListeners();

    protected void init() {
        // Without thisView nothing is injected. Only fields declared below BaseFragment are
        // scanned, and they are searched inside thisView, not the activity's window.
        if (thisView != null) {
            BaseBackActivity.injectViews(this, thisView, BaseFragment.class);
        }
    }

    public void enterPage(Class<?> cls) {
        enterPage(cls, null);
    }

    public void enterPage(Class<?> cls, Bundle initValues) {
        // getActivity() is null while the fragment is detached, so navigate only while attached.
        startActivity(BaseBackActivity.pageIntent(getActivity(), cls, initValues));
    }

    public void enterPageForResult(Class<?> cls, int requestCode) {
        enterPageForResult(cls, null, requestCode);
    }

    public void enterPageForResult(Class<?> cls, Bundle initValues, int requestCode) {
        startActivityForResult(BaseBackActivity.pageIntent(getActivity(), cls, initValues), requestCode);
    }

    public boolean isSoFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (!inTap && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        inTap = true; // 同一次点击里的再次检查也放行，直到这次点击处理完
        // The reset runs after the current main-thread message, so repeated checks within one
        // click all pass.
        new Handler(Looper.getMainLooper()).post(() -> inTap = false);
        return false;
    }

    /**
     * 跳转到登录，登录后回到本页面
     */
    public void toLogin() {
        try {
            Tools.showInfo(context, R.string.not_login);
            Bundle initValues = new Bundle();
            initValues.putBoolean("flag", true);
            enterPage(LoginActivity.class, initValues);
        } catch (Exception ex) {
            ExceptionUtil.handle(ex);
        }
    }

    // 隐藏系统键盘
    public void hiddenKeyBoard() {
        Activity activity = getActivity();
        // A window token needs both a host activity and a focused view; if either is missing,
        // nothing happens.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}

/*
 * Same base behaviour as BaseActivity, on the support-library FragmentActivity so subclasses can
 * host fragments. onCreate sets context, then the loading dialog and StatusRecordBiz that depend
 * on it, and registers the activity with MyApplication, which onDestroy undoes. Subclasses call
 * init, setData and addListeners themselves.
 */
package cn.melnotec.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.MyApplication;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.LoginActivity;
import cn.melnotec.app.homework.activity.LookQuestionActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.DialogLoad;

import com.nostra13.universalimageloader.core.ImageLoader;

/*
 * 基类封装fragmentActivity状态
 */
abstract public class BaseFragmentActivity extends FragmentActivity {

	protected Context context;
	protected StatusRecordBiz biz;
	public DialogLoad progressDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		progressDialog = alertProgressDialog();
		// Built per activity instance from context, so it is null until super.onCreate has run.
		this.biz = new StatusRecordBiz(context);
		MyApplication.getInstance().addActivity(this);
		Log.e("activity_name", this.getClass().getSimpleName());
	}

	abstract protected void init();

	abstract protected void setData();

	abstract protected void addListeners();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().finishActivity(this);
	}

	public DialogLoad alertProgressDialog() {
		DialogLoad progressDialog = new DialogLoad(context);
		return progressDialog;
	}

	/**
	 * 跳转到登录
	 */
	public void toLogin() {
		try {
			Tools.showInfo(context, R.string.not_login);
			MyApplication.getInstance().finishActivity(LookQuestionActivity.class);
			Intent intent = new Intent(context, LoginActivity.class);
			Bundle initValues = new Bundle();
			initValues.putBoolean("flag", true);
			intent.putExtra("initValues", initValues);
			startActivity(intent);
			finish();
		} catch (Exception ex) {
			// Any failure while showing the notice or starting login goes to ExceptionUtil rather
			// than crashing.
			ExceptionUtil.handle(ex);
		}
	}

	// 打开软键盘
	public void openkeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 隐藏系统键盘
	public void hiddenKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Guards the next line, which would fail without a focused view to take a window token
		// from.
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}

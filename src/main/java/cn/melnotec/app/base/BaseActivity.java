/*
 * Base for plain activities. onCreate keeps the activity as context, builds a loading dialog and a
 * StatusRecordBiz from it, and registers the activity with MyApplication; onDestroy undoes that
 * registration. Subclasses run the three abstract steps themselves after super.onCreate. It also
 * offers a jump to login and keyboard helpers.
 */
package cn.melnotec.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * 基类封装activity状态
 */
abstract public class BaseActivity extends Activity {

	protected Context context;
	protected StatusRecordBiz biz;
	public DialogLoad progressDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must come after the context assignment, since alertProgressDialog builds the dialog from
		// the context field.
		progressDialog = alertProgressDialog();
		this.biz = new StatusRecordBiz(context);
		MyApplication.getInstance().addActivity(this);
		Log.e("activity_name", this.getClass().getSimpleName());
	}

	/**
	 * Not called by this class; AboutActivity, for one, calls init, setData, then addListeners
	 * from its own onCreate.
	 */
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
			// Closes any open LookQuestionActivity through the application before the login screen
			// starts.
			MyApplication.getInstance().finishActivity(LookQuestionActivity.class);
			Intent intent = new Intent(context, LoginActivity.class);
			Bundle initValues = new Bundle();
			initValues.putBoolean("flag", true);
			intent.putExtra("initValues", initValues);
			startActivity(intent);
			finish();
		} catch (Exception ex) {
			ExceptionUtil.handle(ex);
		}
	}

	// 打开软键盘
	public void openkeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles: if the keyboard is already showing, the call hides it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 隐藏系统键盘
	public void hiddenKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the focused view's window token, so with nothing focused the call does
		// nothing.
		if (getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}

/*
 * Shows a browse-only question list with a login button, and asks for confirmation before the back
 * key exits the app. setData adds the list as a QuestionListFragment with opttype 1, and only when
 * the container does not already hold one. Both buttons lead to toLogin. onKeyDown turns a first
 * back press into an exit dialog whose confirm button ends the whole application.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseFragmentActivity;
import cn.melnotec.app.homework.MyApplication;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.QuestionListFragment;
import cn.melnotec.app.utils.ExceptionUtil;

import com.baidu.mobstat.StatService;

/**
 * 随便看看界面
 * 
 */
public class LookQuestionActivity extends BaseFragmentActivity  {
	private static final String TAG = "LookQuestionActivity";
	// 问题列表Fragment
	private QuestionListFragment questionListFragment;
	// 返回
	private Button btnGoback;
	// 登录
	private Button btnLogin;

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"随便看看页面");
	}

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"随便看看页面");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// 填充Activity
			setContentView(R.layout.activity_look_question);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void init() {
		try {
			btnGoback = (Button) findViewById(R.id.btn_go_back);
			// The back button is hidden, because on this page the back key opens the exit dialog
			// instead.
			btnGoback.setVisibility(View.GONE);
			btnLogin = (Button) findViewById(R.id.btn_login);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// 获得一个Fragment管理器
			questionListFragment = (QuestionListFragment) getSupportFragmentManager().findFragmentById(R.id.question_fragment_container);
			// After recreation the fragment manager restores the fragment on its own, so a new one
			// is added only when none is found in the container; this avoids stacking two lists.
			if (questionListFragment == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// 准备问题列表Fragment
			questionListFragment = new QuestionListFragment();
			fragmentTransaction.add(R.id.question_fragment_container, questionListFragment);
			Bundle initValues = new Bundle();
			// opttype 1 is the only argument given to the fragment; the fragment itself decides
			// what that mode lists.
			initValues.putInt("opttype", 1);
			questionListFragment.setArguments(initValues);
			fragmentTransaction.commit();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	@Override
	protected void addListeners() {
		try {
			// The back button is hidden by init, but its handler still leads to login in the same
			// way btnLogin does.
			btnGoback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toLogin();
						overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					}
			});
			btnLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toLogin();
						overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 按下返回键时提示是否退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.dialog_exit_title);
				builder.setMessage(R.string.dialog_exit_message);
				builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog,int which) {
							dialog.dismiss();
							// 点击确定后退出应用程序
							MyApplication.getInstance().AppExit();
						}
					});
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							// 取消退出，关闭对话框
							dialog.dismiss();
						}
					});
				builder.create().show();
				// Returning true consumes the key, so the default back handling does not run for
				// this press.
				return true;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		// Other key events go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	 

	/**
	 * When back handling does reach here, the page slides out with the same animation as the other
	 * exits.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,	R.anim.slide_out_right);
	}
}

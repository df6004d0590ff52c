/*
 * About screen: shows the app version, opens the app's store page for rating, and opens
 * HelpActivity in one of two modes chosen by a "frompage" number. onCreate runs the base setup,
 * inflates the layout, then finds views, fills the version text and wires clicks, in that order.
 * Exceptions in these steps go to ExceptionUtil. Page start and end are reported to StatService on
 * resume and pause.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;

/**
 * 关于页面入口
 *
 */

public class AboutActivity extends BaseActivity {

	private static final String TAG = AboutActivity.class.getSimpleName();
	private Button btnGoBack;// 返回按钮
	private TextView tvVersion;// 当前版本
	private TextView tvGrade;// 去评分
	private TextView tvPresent;// 赠送朋友
	private TextView tvRegister;
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one in onPause so start and end pair up.
		StatService.onPageStart(this, "关于");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "关于");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Runs first so that context is set before setData reads it.
			super.onCreate(savedInstanceState);
			// Must precede init, or each findViewById returns null.
			setContentView(R.layout.activity_about);
			init();
			setData();
			addListeners();
		} catch (Exception ex) {
			ExceptionUtil.handle(ex);
		}
	}

	@Override
	protected void init() {
		try {
			btnGoBack = (Button) findViewById(R.id.btn_go_back);
			tvVersion = (TextView) findViewById(R.id.tv_about_version);
			tvGrade = (TextView) findViewById(R.id.tv_about_grade);
			tvPresent = (TextView) findViewById(R.id.tv_about_present);
			tvRegister=(TextView) findViewById(R.id.tv_about_register);
		} catch (Exception ex) {
			ExceptionUtil.handle(ex);
		}
	}

	@Override
	protected void setData() {
		try {
			tvVersion.setText("嗒嗒作业版本"+Tools.getVersionName(context));
		} catch (Exception ex) {
			ExceptionUtil.handle(ex);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnGoBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					// The left-slide pair reverses the right-slide used when HelpActivity opens;
					// onBackPressed uses the same pair.
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});
			tvGrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The market scheme with this package name asks a store app for this app's
					// page; the chooser lets the user pick which app opens it.
					Uri localUri = Uri.parse("market://details?id=" + getPackageName());
					Intent localIntent = Intent.createChooser(new Intent("android.intent.action.VIEW", localUri), "亲，给个好评吧！");
					// Starts the chosen app in its own task.
					localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(localIntent);
				}
			});
			tvPresent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AboutActivity.this.context, HelpActivity.class);
					Bundle initvalues = new Bundle();
					// Sent inside an "initValues" bundle; this link sends 4 and the register link
					// sends 2, and otherwise the handlers match.
					initvalues.putInt("frompage", 4);
					intent.putExtra("initValues", initvalues);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			tvRegister.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AboutActivity.this.context,HelpActivity.class);
					Bundle initvalues = new Bundle();
					initvalues.putInt("frompage", 2);
					intent.putExtra("initValues", initvalues);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
			});
		} catch (Exception ex) {
			// Only catches errors while setting listeners; exceptions thrown later inside onClick
			// are not caught here.
			ExceptionUtil.handle(ex);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}

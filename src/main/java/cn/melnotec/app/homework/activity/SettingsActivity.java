/*
 * Runs the settings screen: init looks up the views, setData prepares the push toggle and an app
 * list, and addListeners wires each row to its action. onCreate calls these three in that order
 * because setData and addListeners both use the views that init finds. The push toggle is not
 * stored here; setsbPush reads JPushInterface's stopped state each time and shows it. Other rows
 * start an update check, clear image caches, open the feedback, help or about screens, or open a
 * store page. onResume and onPause report the start and end of the page to the stats service under
 * one page name.
 */
package cn.melnotec.app.homework.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.AppListViewAdapter;
import cn.melnotec.app.homework.entity.App;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.SlipButton;

import com.baidu.mobstat.StatService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity{
	private static final String TAG = "SettingsActivity";
	private Button btnGoBack;
	private SlipButton sbPush;
	private RelativeLayout rlFeedback;
	private RelativeLayout rlHelp;
	private RelativeLayout rlUpdate;
	private RelativeLayout rlClear;
	private RelativeLayout rlAbout;
	LinearLayout layout_ngo;

	private ListView lvApp;
	private StatusRecordBiz biz;
	private String userid;
	private static final int FLAG_REQUEST_APP = 1;
	private List<App> apps;
	@SuppressWarnings("unused")
	private Map<String, Object> result;
	private AppListViewAdapter appAdapter;

	@Override
	protected void onResume() {
		super.onResume();
		// The name must match the one passed to onPageEnd in onPause, or the stats service cannot
		// pair the two calls.
		StatService.onPageStart(this, "设置页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "设置页面");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_settings);
			// Order matters: init must fill the view fields before setData and addListeners use
			// them.
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void init() {
		try {
			btnGoBack=(Button)findViewById(R.id.btn_go_back);
			sbPush = (SlipButton) findViewById(R.id.sb_settings_stpush);
			rlFeedback = (RelativeLayout) findViewById(R.id.rl_settings_feedback);
			rlHelp = (RelativeLayout) findViewById(R.id.rl_settings_help);
			rlUpdate = (RelativeLayout) findViewById(R.id.rl_settings_update);
			rlClear = (RelativeLayout) findViewById(R.id.rl_settings_clear);
			rlAbout = (RelativeLayout) findViewById(R.id.rl_settings_about);
			lvApp = (ListView) findViewById(R.id.lv_settings_likeapp);
			layout_ngo=(LinearLayout)findViewById(R.id.ngo);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// Click handlers build intents and toasts from context, so it must be set here before
			// any listener can fire.
			context = this;
			biz = new StatusRecordBiz(this);
			userid = biz.getUserid();
			setsbPush();
			apps = new ArrayList<App>();
			// The adapter and the item-click handler share this same list, so a clicked position
			// indexes straight into apps.
			appAdapter = new AppListViewAdapter(this, apps);
			lvApp.setAdapter(appAdapter);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	/**
	 * 设置推送按钮
	 */
	protected void setsbPush() {
		// The checked state comes from JPushInterface each time, so the toggle always shows the
		// push service's real state. invalidate makes the custom view redraw with the new state.
		if (JPushInterface.isPushStopped(getApplicationContext())) {
			sbPush.setChecked(false);
			sbPush.invalidate();
		} else {
			sbPush.setChecked(true);
			sbPush.invalidate();
		}

	}

	@Override
	protected void addListeners() {
		try {
			btnGoBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});

			sbPush.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state is read before it is changed: checked means push is on, so this
					// click stops it. setsbPush then reads the new state back from JPushInterface.
					boolean pushIsChecked = sbPush.getChecked();
					if (pushIsChecked == true) {
						JPushInterface.stopPush(getApplicationContext());// 停止接受推送
						setsbPush();
					} else {
						JPushInterface.resumePush(getApplicationContext());// 恢复被停止的推送
						setsbPush();
					}
				}
			});
			rlFeedback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FeedBackActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});

			rlHelp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HelpActivity.class);
					Bundle initValues = new Bundle();
					initValues.putInt("frompage", 1);
					// Arguments travel in a nested Bundle under "initValues", the same key that
					// other screens in this package read.
					intent.putExtra("initValues", initValues);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			rlUpdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/** 设置强制更新 */
					UmengUpdateAgent.forceUpdate(context);
					// With the automatic popup off, the listener below decides what to show, so an
					// available update shows a dialog only through case 0.
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

						@Override
						public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
							// Any status other than 0 to 3 matches no case, and nothing is shown.
							switch (updateStatus) {
								case 0: // has update
									UmengUpdateAgent.showUpdateDialog(context, updateInfo);
									break;
								case 1: // has no update
									Tools.showInfo(context, R.string.settings_no_update);
									break;
								case 2: // none wifi
									Tools.showInfo(context, R.string.settings_no_wifi);
									break;
								case 3: // time out
									Tools.showInfo(context, R.string.settings_net_timeout);
									break;
							}
						}
					});
				}
			});
			rlClear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both the disk cache and the memory cache of the inherited imageLoader are
					// cleared; the success message is shown without checking any result.
					imageLoader.clearDiscCache();
					imageLoader.clearMemoryCache();
					Tools.showInfo(SettingsActivity.this, R.string.clear_cache_success);
				}
			});

			rlAbout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AboutActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// The URL comes from the App at the clicked position.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri content_url = Uri.parse(apps.get(position).getAndroidUrl());
					intent.setData(content_url);
					startActivity(intent);
				}
			});
			layout_ngo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Uri uri = Uri.parse("market://details?id="+"cn.melnotec.app.traindd2");
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						// The market: URI needs an app store to handle it; if none is installed
						// the exception is only logged and the click has no visible effect.
						context.startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This uses the same reverse slide as the back button, so both ways of leaving animate
		// alike.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}

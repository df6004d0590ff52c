/*
 * Shows the answers to one question in a three-column pull-to-refresh grid, and lets the user
 * open, buy or report an answer. Server calls go through loadData, getucode and add_xf, which each
 * build signed parameters on a pool thread. loadData and getucode post the result map to the
 * handler, whose what code picks a ...Handle method that updates the list or gold balance, or
 * shows a toast, on the main thread. Shared fields carry state from a click to the thread that
 * builds the request: pos picks the answer, content the report text and pageNo the page. A
 * successful purchase starts a chain: the buy result supplies a key, name, aid and gold; getucode
 * looks up a ucode; and add_xf sends that ucode with the stored aid and gold.
 */
package cn.melnotec.app.homework.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.AnswerGridViewAdapter;
import cn.melnotec.app.homework.constant.Constant;
import cn.melnotec.app.homework.entity.Answer;
import cn.melnotec.app.homework.entity.Question;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 答案列表
 * 
 */
public class AnswerListActivity extends BaseActivity {

	/** 请求类型：请求答案列表 **/
	private static final int FLAG_REQUEST_ANSWER_LIST = 11;
	/** 请求类型：请求我的金币 **/
	private static final int FLAG_REQUEST_MY_GOLD = 12;
	/** 请求类型：查看答案详情 **/
	private static final int FLAG_REQUEST_ANSWER_IN_DETAIL = 13;
	/** 请求类型：购买答案 **/
	private static final int FLAG_REQUEST_BUY_ANSWER = 14;
	/** 请求类型：答案举报 **/
	private static final int FLAG_REQUEST_REPORT = 15;

	/**
	 * Log tag used by the LogUtil calls here, sometimes with a suffix appended.
	 */
	private static final String TAG = "AnswerListActivity";

	/**
	 * Question passed in through the initValues bundle; its id, owner, reward and isbuy value feed
	 * the title, the list request and the buy request.
	 */
	private Question question;
	/**
	 * Read from biz in setData and again on each resume; compared with an answer's userid to tell
	 * whether the user wrote that answer.
	 */
	private String userid;
	private Button btnGoBack;
	/** 答案列表标题文本控件 **/
	private TextView tvAnswerListTitle;

	private PullToRefreshGridView pullGridView;
	/**
	 * Inner GridView of pullGridView; column sizing, the adapter and item clicks are set on it
	 * rather than on the wrapper.
	 */
	private GridView gvAnswer;
	/** 详情-答案列表 GridView 的Adapter **/
	private AnswerGridViewAdapter answerAdapter;
	/** 标记列表中更多数据是否可加载 **/
	private boolean isMore = true;
	/**
	 * One-based page number sent as pageNo. It is reset to 1 on a fresh load or pull-down and
	 * incremented on pull-up; loadData and answerResultHandle check it to decide on the progress
	 * dialog and on clearing the list.
	 */
	private int pageNo;
	/** 详情-答案列表的 GridView 数据源 **/
	private List<Answer> answers;

	/**
	 * Purchase confirmation popup; its text is filled on each click, and it also holds the button
	 * that switches to the report popup.
	 */
	private PopupWindow popupWindow;
	private TextView tvContext;
	private Button btnConfirm;
	private Button btnCancel;
	private Button btnReport;

	/** 我的金币数量 **/
	private int goldNum;
	/** 问题奖赏分值 **/
	private int rewardNum;
	/** 请求方法返回的结果集 **/
	private Map<String, Object> answerResult;
	private Map<String, Object> goldResult;
	private Map<String, Object> buyAnswerResult;
	private Map<String, Object> reportResult;
	/** 举报内容 **/
	private String content;
	/** 当前所点击的答案位置 **/
	private int pos;

	/**
	 * Set as the grid's empty view when there are no answers or the request failed; ivEmpty shows
	 * which of the two images applies.
	 */
	private View emptyView;
	private ImageView ivEmpty;
	/**
	 * Set before a buy or report request and cleared in its result handler, so repeated taps do
	 * nothing while one request is pending.
	 */
	private boolean operateLimitFlag = false;

	/**
	 * Full-width report menu; each of its first three buttons sends a different report text.
	 */
	private PopupWindow reportPop;
	private Button btnReport1;
	private Button btnReport2;
	private Button btnReport3;
	private Button btnCancel2;

	/**
	 * Written both by the getucode thread and by handler case 200 before
	 * getucodeResultResultHandle reads it.
	 */
	private Map<String, Object> getucodeResult;

	/**
	 * Aid and gold from the latest purchase result row, kept in fields because add_xf reads them
	 * later on a pool thread.
	 */
	String my_aid;
	String my_gold;

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and views are only touched on that thread, even though the requests run elsewhere.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// The activity sends 101, 102 and 104 to itself for the progress dialog and the
				// refresh indicator. The FLAG_ codes and 200 carry a result map in msg.obj, which
				// is stored in a field before its handler reads it.
				switch (msg.what) {
				// 显示进度框
				case 101:
					progressDialog.show();
					break;
				// 关闭进度框
				case 102:
					progressDialog.dismiss();
					break;
				// 刷新完成
				case 104:
					pullGridView.onRefreshComplete();
					break;
				case FLAG_REQUEST_ANSWER_LIST:
					answerResult = (Map<String, Object>) msg.obj;
					// A null map is still passed on; each result handler checks for null and
					// reports a network problem.
					if (answerResult != null) {
						LogUtil.i(TAG, answerResult.toString());
					}
					answerResultHandle();
					break;
				case FLAG_REQUEST_MY_GOLD:
					goldResult = (Map<String, Object>) msg.obj;
					if (goldResult != null) {
						LogUtil.i(TAG, goldResult.toString());
					}
					goldResultHandle();
					break;
				case FLAG_REQUEST_BUY_ANSWER:
					buyAnswerResult = (Map<String, Object>) msg.obj;
					if (buyAnswerResult != null) {
						LogUtil.i(TAG + "购买答案", buyAnswerResult.toString());
					}
					buyAnswerResultHandle();
					break;
				case FLAG_REQUEST_REPORT:
					reportResult = (Map<String, Object>) msg.obj;
					if (reportResult != null) {
						LogUtil.i(TAG, reportResult.toString());
					}
					reportResultHandle();
					break;
				case 200:
					getucodeResult = (Map<String, Object>) msg.obj;
					if (getucodeResult != null) {
						LogUtil.i(TAG+"ucode", getucodeResult.toString());
					}else{
						LogUtil.i(TAG,"失败");
					}
					getucodeResultResultHandle();
					break;

				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so after logging in or returning from PayActivity the gold
		// balance that the buy button checks is fetched again.
		userid = biz.getUserid();
		if(!StringUtils.isEmpty(userid)){
			loadData(FLAG_REQUEST_MY_GOLD);
		}
		// Page-timing start for analytics, paired with the end call in onPause under the same page
		// name.
		StatService.onPageStart(this, "答案列表页面");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "答案列表页面");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_answer_list);
			// init must run before setData and addListeners, because both use the views and popups
			// it creates.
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
			btnGoBack = (Button) findViewById(R.id.btn_go_back);
			tvAnswerListTitle = (TextView) findViewById(R.id.tv_answer_list_title);
			pullGridView = (PullToRefreshGridView) findViewById(R.id.gv_answer_list);
			gvAnswer = pullGridView.getRefreshableView();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int divider = DensityUtil.dip2px(context, 10);
			// Three columns with four gaps (two edges, two between). For example, on a 1080 px
			// screen where divider comes out as 30 px, each column is (1080 - 120) / 3 = 320 px.
			gvAnswer.setColumnWidth((dm.widthPixels - (divider * 4)) / 3);
			gvAnswer.setHorizontalSpacing(divider);
			gvAnswer.setVerticalSpacing(divider);

			View view = LayoutInflater.from(this).inflate(R.layout.bugpopupwindow, null);
			// Focusable so it takes key input; outside touches are not set to close it, which
			// leaves that to its buttons.
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setOutsideTouchable(false);
			tvContext = (TextView) view.findViewById(R.id.tv_answer_popupwindow_content);
			btnConfirm = (Button) view.findViewById(R.id.btn_answer_popupwindow_confirm);
			btnCancel = (Button) view.findViewById(R.id.btn_answer_popupwindow_cancel);
			btnReport = (Button) view.findViewById(R.id.btn_report);

			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			View view3 = LayoutInflater.from(context).inflate(R.layout.popupwindow_report, null);
			// Unlike the purchase popup, the report popup spans the full screen width measured
			// just above.
			reportPop = new PopupWindow(view3, metric.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			reportPop.setFocusable(true);
			reportPop.setBackgroundDrawable(new BitmapDrawable());
			reportPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			btnReport1 = (Button) view3.findViewById(R.id.btn_report1);
			btnReport2 = (Button) view3.findViewById(R.id.btn_report2);
			btnReport3 = (Button) view3.findViewById(R.id.btn_report3);
			btnCancel2 = (Button) view3.findViewById(R.id.btn_cancel);
			
			// Inflated once and reused as the grid's empty view for both the no-data case and the
			// no-network case.
			emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
			ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty_view);
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			userid = biz.getUserid();
			// Without a user id the page goes to login and loads no answers.
			if (StringUtils.isEmpty(userid)) {
				toLogin();
			} else {
				Bundle initValues = getIntent().getBundleExtra("initValues");
				if (initValues.containsKey("question")) {
					question = (Question) initValues.getSerializable("question");
				}
				// The reward is the price of one answer: it is shown in the purchase prompt,
				// checked against goldNum and sent as gold in the buy request.
				rewardNum = StringUtils.toInt(question.getReward());
				tvAnswerListTitle.setText(question.getAnswerNum() + "个答案");
				// The same list object is kept and cleared rather than replaced, so the adapter
				// created below and every later updateData call work on one list.
				if(answers==null){
					answers = new ArrayList<Answer>();
				}else{
					answers.clear();
				}
				pageNo = 1;
				
				answerAdapter = new AnswerGridViewAdapter(context, answers);
				gvAnswer.setAdapter(answerAdapter);
				loadData(FLAG_REQUEST_ANSWER_LIST);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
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
			gvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Stored for the later buy, report or returned-result steps, which all index
					// answers with it; it must still point at the same answer when they run.
					pos = position;
					Answer answer = answerAdapter.getItem(position);
					// If the user wrote the answer or has bought it, the full detail opens
					// directly. Otherwise isView "0" opens the view-only detail for a result, and
					// any other value offers a purchase at rewardNum.
					if (userid.equals(answer.getUserid()) || "1".equals(answer.getIsBuy())) {
						Intent intent = new Intent(context, AnswerDetailActivity.class);
						Bundle initValues = new Bundle();
						initValues.putSerializable("answer", answer);
						intent.putExtra("initValues", initValues);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					} else {
						// 如果未付费浏览
						if ("0".equals(answer.getIsView())) {
							Intent intent = new Intent(context, SeeAnswerDetailActivity.class);
							Bundle initValues = new Bundle();
							initValues.putSerializable("answer", answer);
							intent.putExtra("initValues", initValues);
							// Started for a result so onActivityResult can put the answer returned
							// by that screen back at pos.
							startActivityForResult(intent, FLAG_REQUEST_ANSWER_IN_DETAIL);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						} else {
							tvContext.setText("购买需要花费" + rewardNum + "学分，是否购买？");
							showPopupWindow(popupWindow);
						}
					}
				}
			});

			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!operateLimitFlag) {
						operateLimitFlag = true;
						// The balance must be positive and strictly above the reward: with 10 gold
						// and a reward of 10, the recharge dialog appears instead of a purchase.
						if (goldNum > 0 && goldNum > rewardNum) {
							loadData(FLAG_REQUEST_BUY_ANSWER);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(R.string.consume_dialog_title);
							builder.setMessage(R.string.consume_dialog_message);
							builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setPositiveButton(R.string.consume_dialog_recharge, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent(context, PayActivity.class);
									startActivity(intent);
								}
							});
							builder.create().show();
							// No request is sent on this branch, so the flag is cleared here
							// rather than in a result handler.
							operateLimitFlag = false;
						}
						// The popup closes on both branches; on the purchase branch the flag stays
						// set until buyAnswerResultHandle clears it.
						closePopupWindow(popupWindow);
					}
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopupWindow(popupWindow);
				}
			});
			
			btnReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close before show. Dismissing runs the listener that restores full alpha,
					// and showing the report popup then dims the window again; in the other order
					// the listener would undo the dim while the report popup is open.
					closePopupWindow(popupWindow);
					showPopupWindow(reportPop);
				}
			});
			
			btnReport1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!operateLimitFlag){
						operateLimitFlag = true;
						// content is read by loadData on the pool thread, so it is set before the
						// request starts; the other two report buttons follow the same order.
						content = getResources().getString(R.string.report1);
						loadData(FLAG_REQUEST_REPORT);
						closePopupWindow(reportPop);
					}
				}
			});
			
			btnReport2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!operateLimitFlag){
						operateLimitFlag = true;
						content = getResources().getString(R.string.report2);
						loadData(FLAG_REQUEST_REPORT);
						closePopupWindow(reportPop);
					}
				}
			});
			
			btnReport3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!operateLimitFlag){
						operateLimitFlag = true;
						content = getResources().getString(R.string.report3);
						loadData(FLAG_REQUEST_REPORT);
						closePopupWindow(reportPop);
					}
				}
			});
			
			btnCancel2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopupWindow(reportPop);
				}
			});

			pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Pull-down restarts at page 1, so answerResultHandle replaces the list
						// instead of appending to it.
						pageNo = 1;
						loadData(FLAG_REQUEST_ANSWER_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						if (isMore) {
							// Only while isMore is true is the next page requested and appended.
							pageNo++;
							loadData(FLAG_REQUEST_ANSWER_LIST);
						} else {
							Tools.showInfo(context, R.string.no_more);
							// No request will end the refresh, so the indicator is stopped through
							// the handler, on a later pass of the message loop after this listener
							// returns.
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});

			// Both popups set the window alpha back to 1 when dismissed, undoing the 0.5 dim from
			// showPopupWindow however they are closed.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
				}
			});
			
			reportPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// Only results from SeeAnswerDetailActivity are handled: the returned answer replaces
			// the one at pos, and the grid is refreshed.
			if (requestCode == FLAG_REQUEST_ANSWER_IN_DETAIL) {
				if (data != null) {
					Bundle initValues = data.getBundleExtra("initValues");
					if (initValues.containsKey("answer")) {
						Answer answer = (Answer) initValues.getSerializable("answer");
						answers.set(pos, answer);
						answerAdapter.updateData(answers);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void loadData(final int flag) {
		// Every request carries appkey, a fresh timestamp and a sign built from that timestamp,
		// followed by fields for the flag. Each case sets msg.what to its own flag so the handler
		// routes the map back. A flag without a case leaves what at 0, which handleMessage
		// ignores.
		Thread loadDataThread = new Thread() {
			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
					String timestamp = StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));

					params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
					Message msg = new Message();

					switch (flag) {
					// 查询答案列表
					case FLAG_REQUEST_ANSWER_LIST:
						// Only the first page shows the progress dialog; answerResultHandle
						// dismisses it under the same pageNo check.
						if (pageNo == 1) {
							handler.sendEmptyMessage(101);
						}
						params.add(new BasicNameValuePair("userid", userid));
						params.add(new BasicNameValuePair("qid", question.getId()));
						params.add(new BasicNameValuePair("isbuy", question.getIsbuy()));
						params.add(new BasicNameValuePair("pageNo", pageNo + ""));
						// Pages hold 20 rows; isMore is worked out later from the running list
						// size against Total.
						params.add(new BasicNameValuePair("pageRows", "20"));
						Map<String, Object> result2 = HttpUtil.getResult("https://api.homework.example/questions2/findAnswerList.do", params,
								2);
						msg.what = FLAG_REQUEST_ANSWER_LIST;
						msg.obj = result2;
						break;

					// 查询我的金币
					case FLAG_REQUEST_MY_GOLD:
						params.add(new BasicNameValuePair("userid", userid));
						Map<String, Object> result = HttpUtil.getResult("https://api.homework.example/golds2/selectMyGold.do", params,
								2);
						msg.what = FLAG_REQUEST_MY_GOLD;
						msg.obj = result;
						break;

					// 购买答案
					case FLAG_REQUEST_BUY_ANSWER:
						params.add(new BasicNameValuePair("userid", userid));
						// Answer owner and id come from answers at pos, so the list must still
						// hold the clicked answer there.
						params.add(new BasicNameValuePair("auserid", answers.get(pos).getUserid()));
						params.add(new BasicNameValuePair("quserid", question.getUserid()));
						params.add(new BasicNameValuePair("aid", answers.get(pos).getId()));
						params.add(new BasicNameValuePair("qid", question.getId()));
						// The reward is sent as the amount of gold to spend.
						params.add(new BasicNameValuePair("gold", rewardNum + ""));
						params.add(new BasicNameValuePair("fromapp", "1"));
						Map<String, Object> result3 = HttpUtil.getResult("https://api.homework.example/questions2/buyAnswer.do", params, 2);
						msg.what = FLAG_REQUEST_BUY_ANSWER;
						msg.obj = result3;
						break;

					// 举报
					case FLAG_REQUEST_REPORT:
						params.add(new BasicNameValuePair("suserid", userid));
						params.add(new BasicNameValuePair("ruserid", answers.get(pos).getUserid()));
						params.add(new BasicNameValuePair("objid", answers.get(pos).getId()));
						params.add(new BasicNameValuePair("objtype", "2"));//2:答案
						params.add(new BasicNameValuePair("fromapp", "1"));
						params.add(new BasicNameValuePair("content", content));
						Map<String, Object> result4 = HttpUtil.getResult("https://api.homework.example/common2/addReport.do", params, 2);
						msg.what = FLAG_REQUEST_REPORT;
						msg.obj = result4;
						break;
					}
					// Sent for every case; the map may be null, and each handler checks for that.
					handler.sendMessage(msg);
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(loadDataThread);
	}

	/** 购买答案响应结果处理 **/
	private void buyAnswerResultHandle() {
		try {
			// Cleared first so another buy or report can start whatever the outcome.
			operateLimitFlag = false;
			if (buyAnswerResult != null && !"".equals(buyAnswerResult)) {
				if ("1".equals(buyAnswerResult.get("code"))) {
					Tools.showInfo(context, "您已经购买成功，可以使用该答案了！");
					// Marks the answer as bought locally, so the next click opens the full detail
					// without reloading the list; the balance is then fetched again.
					answers.get(pos).setIsBuy("1");
					answerAdapter.updateData(answers);
					loadData(FLAG_REQUEST_MY_GOLD);
					
					Map<String, Object> data = (Map<String, Object>) buyAnswerResult.get("data");
					// Each row supplies the key and name for one getucode lookup; my_aid and
					// my_gold are overwritten per row and read later by add_xf.
					List rows = (List) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> item = (Map<String, Object>) rows.get(i);
						String a_userkey = StringUtils.toString(item.get("a_userkey"));
						String a_username = StringUtils.toString(item.get("a_username"));
						my_aid = StringUtils.toString(item.get("aid"));
						my_gold = StringUtils.toString(item.get("gold"));
						getucode(a_userkey,a_username);
					}
				} else {
					Tools.showInfo(AnswerListActivity.this, R.string.operate_failed);
				}
			} else {
				Tools.showInfo(AnswerListActivity.this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/** 举报响应结果处理 **/
	private void reportResultHandle() {
		try {
			operateLimitFlag = false;
			if (reportResult != null && !"".equals(reportResult)) {
				if ("1".equals(reportResult.get("code"))) {
					Tools.showInfo(context, "感谢您的举报，我们会尽快处理！");
				} else {
					// On failure, data holds an error code: "201" gets the already-reported
					// message, and any other value gets the generic failure message.
					String error = (String) reportResult.get("data");
					if("201".equals(error)){
						Tools.showInfo(AnswerListActivity.this, "您已经举报过该答案了！");
					}
					else{
						Tools.showInfo(AnswerListActivity.this, R.string.operate_failed);
					}
				}
			} else {
				Tools.showInfo(AnswerListActivity.this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 答案列表响应结果处理 **/
	private void answerResultHandle() {
		try {
			// Pairs with the 101 that loadData sends for page 1.
			if (pageNo == 1) {
				handler.sendEmptyMessage(102);
			}
			// The pull indicator is stopped whatever the result, so a failed load does not leave
			// it spinning.
			pullGridView.onRefreshComplete();
			if (answerResult != null && !"".equals(answerResult)) {
				if ("1".equals(answerResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) answerResult.get("data");
					// Page 1 replaces the list; later pages append to it.
					if (pageNo == 1) {
						answers.clear();
					}
					int total = StringUtils.toInt(data.get("Total"));
					// A Total of zero sets the no-data image on the empty view; a null result,
					// further down, sets the no-network image on the same view.
					if(total == 0){
						ivEmpty.setImageResource(R.drawable.no_data);
						pullGridView.setEmptyView(emptyView);
					}
					List rows = (List) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> item = (Map<String, Object>) rows.get(i);
						// Server keys map onto Answer fields; isbuy and isbrowse become the isBuy
						// and isView values that the item click checks.
						Answer answer = new Answer();
						answer.setId(StringUtils.toString(item.get("id")));
						answer.setIcon(StringUtils.toString(item.get("aicon")));
						answer.setSicon(StringUtils.toString(item.get("asicon")));
						answer.setContent(StringUtils.toString(item.get("content")));
						answer.setBuyNum(StringUtils.toString(item.get("answerbuys")));
						answer.setViewNum(StringUtils.toString(item.get("browses")));
						answer.setIsBuy(StringUtils.toString(item.get("isbuy")));
						answer.setIsView(StringUtils.toString(item.get("isbrowse")));
						answer.setUserid(StringUtils.toString(item.get("userid")));
						answer.setUsericon(StringUtils.toString(item.get("micon")));
						answer.setNickname(StringUtils.toString(item.get("nickname")));
						answer.setUserSex(StringUtils.toString(item.get("sex")));
						answer.setGrade(StringUtils.toString(item.get("gradenames")));
						answer.setCreatetime(StringUtils.toString(item.get("createtime")));
						answers.add(answer);
					}
					LogUtil.i(TAG, "答案列表数量：" + answers.size());
					// Example: with Total 45 and 20 rows per page, pages 1 and 2 give 40 < 45, so
					// isMore stays true; page 3 brings the list to 45 and stops further pull-up
					// loads.
					if (answers.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					answerAdapter.updateData(answers);
				} else {
					Tools.showInfo(context, R.string.load_answer_list_failed);
				}
			} else {
				ivEmpty.setImageResource(R.drawable.no_network);
				pullGridView.setEmptyView(emptyView);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 我的金币响应结果处理 **/
	private void goldResultHandle() {
		try {
			if (goldResult != null && !"".equals(goldResult)) {
				if ("1".equals(goldResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) goldResult.get("data");
					List rows = (List) data.get("Rows");
					// If several rows carry gold, the last non-empty value wins. A non-numeric
					// value throws in parseInt, which leaves goldNum as it was.
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> item = (Map<String, Object>) rows.get(i);
						String gold = StringUtils.toString(item.get("gold"));
						if (!StringUtils.isEmpty(gold)) {
							goldNum = Integer.parseInt(gold);
						}
					}
				} else {
					Tools.showInfo(context, R.string.load_gold_failed);
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}

	}

	/** 显示PopupWindow **/
	private void showPopupWindow(PopupWindow popupWindow) {
		try {
			// Does nothing for a null popup or one that is already showing, so the dim is not
			// applied twice.
			if (popupWindow != null && !popupWindow.isShowing()) {
				popupWindow.setAnimationStyle(R.style.popupwindow_AnimationPreview);
				popupWindow.update();
				// btnGoBack only supplies the window to attach to; Gravity.BOTTOM places the popup
				// at the bottom of the screen.
				popupWindow.showAtLocation(btnGoBack, Gravity.BOTTOM, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the activity behind the popup; the dismiss listeners set alpha back to 1.
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	public void getucode(final String a_userkey,final String a_username) {
		Thread loadDataThread = new Thread() {
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					Message msg = new Message();
					params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
					String timestamp = StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
					// A non-empty name is sent as username, otherwise the key is sent as userkey;
					// only one of the two goes out.
					if(!a_username.equals("")){
						params.add(new BasicNameValuePair("username", a_username));
					}else{
						params.add(new BasicNameValuePair("userkey", a_userkey));
					}
					getucodeResult = HttpUtil.getResult("https://member.homework.example/members/findDaDaMemberInfo.do", params, 2);
					// What code 200 routes the map to getucodeResultResultHandle.
					msg.what = 200;
					msg.obj = getucodeResult;
					handler.sendMessage(msg);
				} catch (Exception e) {
					LogUtil.i(TAG, "失败");
					ExceptionUtil.handle(e);
				}
			};
		};
		ThreadPollUtil.getInstance().execute(loadDataThread);
	}
	
	public void getucodeResultResultHandle() {
		try {
			if(getucodeResult != null && !"".equals(getucodeResult)){
				// Each returned row's ucode starts its own add_xf request.
				if ("1".equals(getucodeResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) getucodeResult.get("data");
					List rows = (List) data.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> item = (Map<String, Object>) rows.get(i);
						String ucode = StringUtils.toString(item.get("ucode"));
						add_xf(ucode);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	public void add_xf(final String ucode) {
		Thread loadDataThread = new Thread() {
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					Message msg = new Message();
					params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
					String timestamp = StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					// Signed with createSign2, unlike the other requests in this class, which use
					// createSign.
					params.add(new BasicNameValuePair("sign", StringUtils.createSign2(timestamp)));
					params.add(new BasicNameValuePair("ucode", ucode));
					params.add(new BasicNameValuePair("fromapp", "1"));
					params.add(new BasicNameValuePair("gold", my_gold));
					params.add(new BasicNameValuePair("aid", my_aid));
					// The response is not posted to the handler, so nothing about this call
					// reaches the screen.
					HttpUtil.getResult(Constant.REQUEST_ADDNGO_URL, params, 2);
				} catch (Exception e) {
					LogUtil.i(TAG, "失败");
					ExceptionUtil.handle(e);
				}
			};
		};
		ThreadPollUtil.getInstance().execute(loadDataThread);
	}
	
	private void closePopupWindow(PopupWindow popupWindow) {
		try {
			// The popup is dismissed only if it is showing, so its dismiss listener runs only for
			// a popup that was actually open.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same slide-out animation as the back button uses.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}

/*
 * Shows a member's collected questions in a pull-to-refresh list, loading pages of 20 from a
 * server and letting a tap either open a question or drop it from the collection. onCreate runs
 * init, setData and addListeners in that order, since setData needs the list view that init found
 * and starts the first page load. Network work runs on a pool thread in loadData, which posts the
 * result map, keyed by the request flag, back to the main-thread handler; the handler then
 * rebuilds the list through questionResultHandle. pageNo, isMore, questions and question are
 * shared between the listeners, the worker and the result handler.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragmentActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.UserQuestionListViewAdapter;
import cn.melnotec.app.homework.entity.Question;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class UserCollectQuestionListActivity extends BaseFragmentActivity {
	private static final String TAG = "UserCollectQuestionListActivity";
	/**
	 * These request flags double as Message.what codes, so they must stay distinct from the 101,
	 * 102 and 104 codes the handler also reacts to.
	 */
	private static final int FLAG_REQUEST_COLLECT_QUESTION_LIST = 11;
	private static final int FLAG_REQUEST_COLLECT_OR_CANCEL = 12;
	private Button btnGoback;
	private PullToRefreshListView pullList;
	private Map<String, Object> questionResult;
	private Map<String, Object> collectResult;
	/**
	 * A 1-based page index sent to the server: refresh resets it to 1, pulling up increments it,
	 * and a failed load rolls it back.
	 */
	private int pageNo;
	/**
	 * Starts true so the first pull-up requests page 2 before any total is known.
	 */
	private boolean isMore = true;
	private String memberid;
	private List<Question> questions;
	/**
	 * The last tapped question; loadData copies it before starting the worker so the cancel
	 * request names the item that was tapped.
	 */
	private Question question;
	private ListView lvQuestion;
	private UserQuestionListViewAdapter questionAdapter;
	private View emptyView;
	private ImageView ivEmpty;
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart and onPageEnd are paired in onResume and onPause so the stats timing covers
		// only the time the page is visible.
		StatService.onPageStart(this, "用户收藏的问题列表页面");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "用户收藏的问题列表页面");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_user_collect_question_list);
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
			btnGoback = (Button)findViewById(R.id.btn_go_back);
			pullList = (PullToRefreshListView)findViewById(R.id.lv_collect_question_list);
			lvQuestion = pullList.getRefreshableView();
			
			// The empty view is built once and reused; questionResultHandle swaps its image
			// between no-network and no-data before attaching it.
			emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
			ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty_view);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			Intent intent = getIntent();
			// Values arrive inside a nested bundle under "initValues", the same shape this screen
			// uses when it opens the detail screen.
			Bundle extras = intent.getBundleExtra("initValues");
			assert extras != null;
			if (extras.containsKey("memberid")) {
				memberid = extras.getString("memberid");
			}
			
			// The adapter is given this same list object, which later code changes in place before
			// calling updateData.
			questions = new ArrayList<Question>();
			questionAdapter = new UserQuestionListViewAdapter(context, questions,true);
			lvQuestion.setAdapter(questionAdapter);
			
			// Shows the refresh indicator while the first page loads; questionResultHandle clears
			// it through onRefreshComplete.
			pullList.setRefreshing(false);
			pageNo = 1;
			loadData(FLAG_REQUEST_COLLECT_QUESTION_LIST);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnGoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View source) {
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			});
			
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						pageNo = 1;
						loadData(FLAG_REQUEST_COLLECT_QUESTION_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// When every row is already held, no request is made, so message 104 is
						// posted to end the pull indicator, which would otherwise keep spinning.
						if (isMore) {
							pageNo++;
							loadData(FLAG_REQUEST_COLLECT_QUESTION_LIST);
						} else {
							Tools.showInfo(context, R.string.no_more);
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
				
			});
			
			lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					question = questions.get(position);
					// Only items with both flags equal to "1" open the detail screen. Any other
					// value makes the tap send the cancel request and drop the item from the list
					// at once, without waiting for the server reply.
					if ("1".equals(question.getIsshow()) && "1".equals(question.getIsdel())) {
						Intent intent = new Intent(context, QuestionDetailActivity.class);
						Bundle extras = new Bundle();
						extras.putSerializable("question", question);
						intent.putExtra("initValues", extras);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					} else {
						loadData(FLAG_REQUEST_COLLECT_OR_CANCEL);
						questions.remove(question);
						questionAdapter.updateData(questions);
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * Created without a looper argument, so it binds to the thread that constructs the activity
	 * and runs result handling there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case FLAG_REQUEST_COLLECT_QUESTION_LIST:
						// The map is null when the request produced no result;
						// questionResultHandle treats that as the no-network case.
						questionResult = (Map<String, Object>)msg.obj;
						if (questionResult != null) {
							LogUtil.i(TAG, questionResult.toString());
						}
						questionResultHandle();
						break;
					case FLAG_REQUEST_COLLECT_OR_CANCEL:
						collectResult = (Map<String, Object>)msg.obj;
						if (collectResult != null) {
							LogUtil.i(TAG, collectResult.toString());
						}
						// The cancel result is only logged, because the item was already removed
						// when it was tapped.
						break;
					case 101:
						progressDialog.show();
						break;
					case 102:
						progressDialog.dismiss();
						break;
					case 104:
						pullList.onRefreshComplete();
						break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
	
	private void loadData(final int flag){
		// Captured now because a later tap may reassign question before the pool thread runs.
		final Question target = question;
		Thread requestThread = new Thread(){
			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					
					// 公共参数
					params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
					// Every request carries the app key, a fresh timestamp and a sign derived from
					// that timestamp.
					String timestamp = StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));

					Message msg = new Message();
					switch (flag){
						case FLAG_REQUEST_COLLECT_QUESTION_LIST:
							// 私有参数
							params.add(new BasicNameValuePair("userid", memberid));
							params.add(new BasicNameValuePair("pageNo", ""+pageNo));
							// With 20 rows per page, page 3 asks for rows 41 to 60.
							params.add(new BasicNameValuePair("pageRows", "20"));
							
							// 设置请求的url
							String questionUrl = "https://api.homework.example/questions2/findCollectionQuestionList.do";
							// 发送网络请求
							Map<String, Object> questionResult = HttpUtil.getResult(questionUrl, params, 2);
							
							msg.what = FLAG_REQUEST_COLLECT_QUESTION_LIST;
							msg.obj = questionResult;
							break;
						case FLAG_REQUEST_COLLECT_OR_CANCEL:
							// 私有参数
							params.add(new BasicNameValuePair("userid", memberid));
							params.add(new BasicNameValuePair("objid", target.getId()));
							params.add(new BasicNameValuePair("objtype", "1"));// 收藏对象类型:问题
							params.add(new BasicNameValuePair("opttype", "1"));// 操作类型:取消收藏
							
							// 设置请求的url
							String collectUrl = "https://api.homework.example/common2/addCollection.do";
							// 发送网络请求
							collectResult = HttpUtil.getResult(collectUrl, params, 2);
							
							msg.what = FLAG_REQUEST_COLLECT_OR_CANCEL;
							msg.obj = collectResult;
							break;
					}
					// Sent even when the result is null, so the main thread still finishes the
					// refresh and shows the empty state.
					handler.sendMessage(msg);
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(requestThread);
	}
	
	@SuppressWarnings("unchecked")
	private void questionResultHandle(){
		try {
			// Ends the pull indicator first, so it stops on every outcome, including the early
			// return below.
			pullList.onRefreshComplete();
			
			if (questionResult == null || "".equals(questionResult)) {
				ivEmpty.setImageResource(R.drawable.no_network);
				pullList.setEmptyView(emptyView);
				// Undoes the increment made in onPullUpToRefresh so the next pull-up retries the
				// same page; for example, a failed page 3 puts pageNo back to 2.
				if (pageNo > 1) {
					pageNo--;
				}
				return;
			}
			
			// A code of "1" marks success; data then holds Total, the count of all collected
			// questions, and Rows, the current page.
			if ("1".equals(questionResult.get("code"))) {
				Map<String, Object> data = (Map<String, Object>)questionResult.get("data");
				int total = StringUtils.toInt(data.get("Total"));
				if (total == 0) {
					ivEmpty.setImageResource(R.drawable.no_data);
					pullList.setEmptyView(emptyView);
				}
				
				// A first-page load replaces the list, while later pages append to it.
				if (pageNo == 1) {
					questions.clear();
				}
	
				List<Map<String, Object>> rows = (List<Map<String, Object>>)data.get("Rows");
				for (int i=0; i<rows.size(); i++) {
					Map<String, Object> map = rows.get(i);
					Question question = new Question();
					question.setUserid(StringUtils.toString(map.get("userid")));
					question.setUsericon(StringUtils.toString(map.get("uicon")));
					question.setUsersex(StringUtils.toString(map.get("sex")));
					question.setUsername(StringUtils.toString(map.get("nickname")));
					question.setId(StringUtils.toString(map.get("id")));
					question.setContent(StringUtils.toString(map.get("title")));
					question.setIcon(StringUtils.toString(map.get("qicon")));
					question.setSicon(StringUtils.toString(map.get("qsicon")));
					question.setGrade(StringUtils.toString(map.get("ugnames")));
					question.setSubject(StringUtils.toString(map.get("subjectnames")));
					question.setAnswerNum(StringUtils.toString(map.get("answers")));
					question.setReward(StringUtils.toString(map.get("reward")));
					question.setCreateTime(StringUtils.toString(map.get("createtime")));
					question.setBuyNum(StringUtils.toString(map.get("buyanswers")));
					question.setIsbuy(StringUtils.toString(map.get("isbuy")));
					question.setIsshow(StringUtils.toString(map.get("isshow")));
					question.setIsdel(StringUtils.toString(map.get("isdel")));
					questions.add(question);
				}
				LogUtil.i(TAG, "问题列表数量："+questions.size());
				
				// For example, with Total 45, two pages hold 40 rows, so isMore stays true; after
				// page 3 the list holds 45 rows and isMore becomes false.
				if (questions.size() < total) {
					isMore = true;
				} else {
					isMore = false;
				}
				
				questionAdapter.updateData(questions);
			} else {
				Tools.showInfo(context, R.string.load_question_list_failed);
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back uses the same slide-out animation as the go-back button.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}

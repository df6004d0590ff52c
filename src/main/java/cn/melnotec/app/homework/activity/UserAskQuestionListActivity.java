/*
 * Shows a paged, pull-to-refresh list of the questions one member has asked, and opens a
 * question's detail screen when it is tapped. onCreate finds the views, then setData reads the
 * member id and requests page 1, then the listeners are attached. loadData runs the request on a
 * pool thread and posts the result to handler, which runs questionResultHandle on the main thread
 * to rebuild or extend the list. pageNo, isMore and questions are shared by the refresh listeners,
 * the request and the result handling, so each page request depends on the previous result having
 * been handled.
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
import android.widget.TextView;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用户提问的问题列表
 * 
 */
public class UserAskQuestionListActivity extends BaseFragmentActivity {

	private static final String TAG = "UserAskQuestionListActivity";
	private static final int FLAG_REQUEST_ASK_QUESTION_LIST = 11;
	/** 返回 */
	private Button btnGoback;
	private List<Question> questions;
	private TextView tvTitle;
	private PullToRefreshListView pullList;
	private ListView lvQuestion;
	private View emptyView;
	private ImageView ivEmpty;
	private UserQuestionListViewAdapter questionAdapter;
	private String memberid;
	/**
	 * 1-based page sent to the server; raised before a page-up request and lowered again if that
	 * request fails.
	 */
	private int pageNo;
	private Map<String, Object> questionResult;
	/**
	 * True while fewer questions are held than the server's Total, so pull-up may ask for another
	 * page.
	 */
	private boolean isMore = true;

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "用户回答的问题列表页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "用户回答的问题列表页面");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: setData and addListeners use the views that init looks up.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_user_ask_question_list);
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
			tvTitle = (TextView) findViewById(R.id.tv_ask_question_list_title);
			pullList = (PullToRefreshListView) findViewById(R.id.lv_ask_question_list);
			lvQuestion = pullList.getRefreshableView();
			// 列表为空的时候添加空数据的视图
			emptyView = LayoutInflater.from(context).inflate(
					R.layout.empty_view, null);
			ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty_view);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// The caller passes the member id inside an "initValues" bundle; if it is absent,
			// memberid stays null, the equals check below is false and the other-user title is
			// shown.
			Bundle initValues = getIntent().getBundleExtra("initValues");
			assert initValues != null;
			if (initValues.containsKey("memberid")) {
				memberid = initValues.getString("memberid");
			}
			String userid = biz.getUserid();
			if (userid.equals(memberid)) {
				tvTitle.setText(R.string.my_ask_question);
			} else {
				tvTitle.setText(R.string.ta_ask_question);
			}
			questions = new ArrayList<Question>();
			questionAdapter = new UserQuestionListViewAdapter(context,
					questions, false);
			lvQuestion.setAdapter(questionAdapter);
			// Shows the refreshing indicator for the first load; questionResultHandle ends it with
			// onRefreshComplete.
			pullList.setRefreshing(false);
			pageNo = 1;
			loadData(FLAG_REQUEST_ASK_QUESTION_LIST);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			// 返回
			btnGoback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					// 关闭窗体动画显示
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			});

			// 刷新监听事件
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						pageNo = 1;
						loadData(FLAG_REQUEST_ASK_QUESTION_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// When the last result already covered Total, no request is sent; message
						// 104 only stops the pull indicator so the list does not stay in the
						// refreshing state.
						if (isMore) {
							pageNo++;
							loadData(FLAG_REQUEST_ASK_QUESTION_LIST);
						} else {
							Tools.showInfo(context, R.string.no_more);
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

			});

			// 问题列表的监听事件
			lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(context,
							QuestionDetailActivity.class);
					Bundle initValues = new Bundle();
					// Hands the tapped question to the detail screen under the same "initValues"
					// bundle key that this screen reads its own input from.
					initValues.putSerializable("question",
							(Serializable) questions.get(arg2));
					intent.putExtra("initValues", initValues);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void loadData(final int flag) {
		Thread loadDataThread = new Thread() {
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					// The timestamp and the sign are made from the same value, so the sign matches
					// the timestamp sent with it.
					params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
					String timestamp = StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("sign", StringUtils
							.createSign(timestamp)));
					Message msg = new Message();
					// Any other flag leaves msg.what at 0, which handler ignores.
					switch (flag) {

					case FLAG_REQUEST_ASK_QUESTION_LIST:
						params.add(new BasicNameValuePair("opttype", "4"));
						params.add(new BasicNameValuePair("userid", memberid));
						params.add(new BasicNameValuePair("pageNo", pageNo
								+ ""));
						// Pages hold 20 rows; with pageNo 3 the server is asked for rows 41 to 60.
						params.add(new BasicNameValuePair("pageRows", "20"));
						Map<String, Object> result2 = HttpUtil.getResult(
								"https://api.example/questions2/findQuestionList.do",
								params, 2);
						msg.what = FLAG_REQUEST_ASK_QUESTION_LIST;
						msg.obj = result2;
						break;

					default:
						break;
					}
					// Message is posted to handler so that the views are only touched on the main
					// thread.
					handler.sendMessage(msg);
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		// The Thread object is used only as a Runnable for the pool; it is not started on its own.
		ThreadPollUtil.getInstance().execute(loadDataThread);
	}

	// 问题列表数据处理
	private void questionResultHandle() {
		try {
			// Called first so the pull indicator stops whatever the outcome.
			pullList.onRefreshComplete();
			if (questionResult != null && !"".equals(questionResult)) {
				// Only code "1" is treated as success; anything else shows a failure message.
				if ("1".equals(questionResult.get("code"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> data = (Map<String, Object>) questionResult
							.get("data");
					int total = StringUtils.toInt(data.get("Total"));
					// With Total 0 the empty view shows the no-data image; the list itself is
					// still cleared below for page 1.
					if (total == 0) {
						// 没有数据
						ivEmpty.setImageResource(R.drawable.no_data);
						pullList.setEmptyView(emptyView);
					}
					// Page 1 replaces the list (first load and pull-down), later pages append to
					// it.
					if (pageNo == 1) {
						questions.clear();
					}
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> list = (List<Map<String, Object>>) data
							.get("Rows");
					for (int index = 0; index < list.size(); index++) {
						Map<String, Object> map = list.get(index);
						Question q = new Question();
						q.setUserid(StringUtils.toString(map.get("userid")));
						q.setUsericon(StringUtils.toString(map.get("uicon")));
						q.setUsersex(StringUtils.toString(map.get("sex")));
						q.setUsername(StringUtils.toString(map.get("nickname")));
						q.setId(StringUtils.toString(map.get("id")));
						q.setContent(StringUtils.toString(map.get("title")));
						q.setIcon(StringUtils.toString(map.get("qicon")));
						q.setSicon(StringUtils.toString(map.get("qsicon")));
						q.setGrade(StringUtils.toString(map.get("ugnames")));
						q.setSubject(StringUtils.toString(map.get("subjectnames")));
						q.setAnswerNum(StringUtils.toString(map.get("answers")));
						q.setReward(StringUtils.toString(map.get("reward")));
						q.setCreateTime(StringUtils.toString(map.get("createtime")));
						q.setBuyNum(StringUtils.toString(map.get("buyanswers")));
						q.setIsbuy(StringUtils.toString(map.get("isbuy")));
						questions.add(q);
					}
					LogUtil.i(TAG, "问题列表数量：" + questions.size());
					// Example: Total 45 gives 20 after page 1 and 40 after page 2, so isMore stays
					// true; page 3 adds 5, reaching 45, so isMore becomes false.
					if (questions.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					questionAdapter.updateData(questions);
				} else {
					Tools.showInfo(context, R.string.load_question_list_failed);
					// Undoes the increment made before the request, so the next pull-up asks for
					// the same page again; for example 2 becomes 3 and falls back to 2.
					if (pageNo > 1) {
						pageNo--;
					}
				}
			} else {
				// 网络异常
				if (pageNo > 1) {
					pageNo--;
				}
				ivEmpty.setImageResource(R.drawable.no_network);
				pullList.setEmptyView(emptyView);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Created while the activity is built, so it is bound to the main thread's looper and runs
	 * handleMessage there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_ASK_QUESTION_LIST:
					// Stored in a field because questionResultHandle reads the result from there
					// rather than taking it as an argument.
					questionResult = (Map<String, Object>) msg.obj;
					if (questionResult != null) {
						LogUtil.i(TAG, questionResult.toString());
					}
					questionResultHandle();
					break;
				case 104:
					pullList.onRefreshComplete();
					break;
				case 101:
					progressDialog.show();
					break;
				case 102:
					progressDialog.dismiss();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the same slide-out animation as the back button so both ways of leaving look
		// alike.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}

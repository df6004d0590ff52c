/*
 * Shows a paged, pull-to-refresh list of questions, filtered by grade and subject codes from the
 * fragment arguments or by a keyword passed to update. onCreateView calls init for the views,
 * setData for the arguments, user id, adapter and first load, and addListeners, in that order.
 * loadData signs and sends the query on a pool thread and posts the response map to the handler,
 * which stores it in questionResult and calls questionResultHandle to rebuild or extend questions.
 * Tapping a row opens the question detail. Taps on an avatar, nickname or picture come back from
 * the adapter through MyQuestionOnClickListener.
 */
package cn.melnotec.app.homework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.HisHomePageActivity;
import cn.melnotec.app.homework.activity.MainActivity;
import cn.melnotec.app.homework.activity.QuestionDetailActivity;
import cn.melnotec.app.homework.adapter.QuestionListViewAdapter;
import cn.melnotec.app.homework.entity.Question;
import cn.melnotec.app.photoview.PictureZoomActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 问题列表
 */
public class QuestionListFragment extends BaseFragment {

	// 日志标记
	private static final String TAG = "QuestionListFragment";

	// 请求码值区
	private static final int FLAG_REQUEST_QUESTION_LIST = 11;

	// 问题数据列表
	private List<Question> questions;

	// 总集列表数据适配器
	private QuestionListViewAdapter questionAdapter;

	// 下拉列表控件
	private PullToRefreshListView pullList;

	// 问题列表控件
	private ListView lvQuestion;

	// 是否还有更多
	private boolean isMore = true;

	/**
	 * Set only by update; while it is null or empty, loadData sends no title filter.
	 */
	private String keyword;

	// 当前页
	private int pageNo;

	// 用户Id
	private String userid;


	// 问题搜索结果集
	private Map<String, Object> questionResult;

	// 空View
	private View emptyView;
	/**
	 * The four grade and subject codes below default to "", which loadData treats as no filter.
	 */
	private ImageView ivEmpty;

	// 年级PId
	private String gradepid = "";
	// 年级CId
	private String gradecid = "";
	// 科目PId
	private String subjectpid = "";
	// 科目CId
	private String subjectcid = "";
	
	// 查询类型
	private int opttype = 1;

	/**
	 * thisView must be set before init, which finds the pull list in it; setData then needs the
	 * views init assigned.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_question_list, null);
		context = getActivity();
		init();
		setData();
		addListeners();
		return thisView;
	}

	/**
	 * 数据初始化
	 */
	protected void init() {
		try {

			// 初始化下拉列表框控件
			pullList = (PullToRefreshListView) thisView
					.findViewById(R.id.lv_question_list);
			// 初始化列表控件
			lvQuestion = pullList.getRefreshableView();

			emptyView = LayoutInflater.from(context).inflate(
					R.layout.empty_view, null);
			ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty_view);

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Switches to keyword search (opttype 3) starting from page 1. It uses pullList, so it must
	 * only be called after onCreateView has run. The served PullToRefresh (2.1.1) calls no refresh
	 * listener from setRefreshing, which only shows the indicator, so page 1 is loaded directly.
	 */
	public void update(String keyword) {
			// opttype stays 3 after this, so later pull-down and pull-up loads keep searching by
			// this keyword.
			opttype = 3;
			this.keyword = keyword;
			// Page 1 makes questionResultHandle clear the current questions before adding the
			// search results.
			pageNo = 1;
			pullList.setRefreshing(false);
			loadData(FLAG_REQUEST_QUESTION_LIST);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void setData() {
		try {
			
			// Arguments are read before the first load; missing keys keep opttype 1 and empty
			// codes.
			Bundle initValues = getArguments();
			if (initValues != null) {
				if (initValues.containsKey("opttype")) {
					opttype = initValues.getInt("opttype");
				}
				if (initValues.containsKey("gradepid")) {
					gradepid = initValues.getString("gradepid");
				}
				if (initValues.containsKey("gradecid")) {
					gradecid = initValues.getString("gradecid");
				}
				if (initValues.containsKey("subjectpid")) {
					subjectpid = initValues.getString("subjectpid");
				}
				if (initValues.containsKey("subjectcid")) {
					subjectcid = initValues.getString("subjectcid");
				}
			}

			// 操作本地数据类初始化
			biz = new StatusRecordBiz(context);
			// 获取登录用户ID
			userid = biz.getUserid();

			// 数据类型
			questions = new ArrayList<Question>();
			// 数据适配器
			questionAdapter = new QuestionListViewAdapter(context, questions, new MyQuestionOnClickListener());
			// 为数据列表绑定数据适配器
			lvQuestion.setAdapter(questionAdapter);
			// 数据绑定下拉列表
			pullList.setRefreshing(false);

			// First load on creation; later pages come only from pull-up.
			pageNo = 1;

			loadData(FLAG_REQUEST_QUESTION_LIST);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 添加监听器
	 */
	@Override
	protected void addListeners() {
		try {

			// 加载数据时
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				// 下拉刷新
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						pageNo = 1;
						loadData(FLAG_REQUEST_QUESTION_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				// 上拉加载
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// isMore comes from the last response, which compares the rows held
						// against the server's Total.
						if (isMore) {
							pageNo++;// 下一页
							loadData(FLAG_REQUEST_QUESTION_LIST);
						} else {
							// When no pages remain, the user is told so, and message 104 closes
							// the refresh indicator without a request.
							Tools.showInfo(context, R.string.no_more);
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
			
			//问题列表条目单击事件
			lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context,	QuestionDetailActivity.class);
					Bundle initValues = new Bundle();
					// The row's Question is looked up by position in questions, the list the
					// adapter shows, and passed as a Serializable under "question" in initValues.
					initValues.putSerializable("question", (Serializable) questions.get(position));
					intent.putExtra("initValues", initValues);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
			});
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param flag
	 *            数据类型
	 */
	private void loadData(final int flag) {
		Thread registerThread = new Thread() {
			public void run() {
				try {
					// If flag matched no case, result stays null and msg.what stays 0, which
					// handleMessage ignores.
					Map<String, Object> result = null;

					List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
					pairs.add(new BasicNameValuePair("appkey",
							"YOUR_APP_KEY"));
					String timestamp = cn.melnotec.app.utils.StringUtils
							.createTimestamp();
					pairs.add(new BasicNameValuePair("timestamp", timestamp));
					pairs.add(new BasicNameValuePair("sign", cn.melnotec.app.utils.StringUtils.createSign(timestamp)));

					Message msg = new Message();
					switch (flag) {
					// 问题
					case FLAG_REQUEST_QUESTION_LIST:

						// opttype is 1 by default, or whatever the arguments set, or 3 after
						// update; userid is sent as the fixed value 0.
						pairs.add(new BasicNameValuePair("opttype", "" + opttype));
						pairs.add(new BasicNameValuePair("userid", "0"));

						// Each code, and the keyword below, is added only when non-empty, so unset
						// filters are left out of the query.
						if (!StringUtils.isEmpty(gradepid))
							pairs.add(new BasicNameValuePair("gradepcode",
									gradepid));
						if (!StringUtils.isEmpty(gradecid))
							pairs.add(new BasicNameValuePair("gradeccode",
									gradecid));
						if (!StringUtils.isEmpty(subjectpid))
							pairs.add(new BasicNameValuePair("subjectpcode",
									subjectpid));
						if (!StringUtils.isEmpty(subjectcid))
							pairs.add(new BasicNameValuePair("subjectccode",
									subjectcid));
						if (!StringUtils.isEmpty(keyword))
							pairs.add(new BasicNameValuePair("title",
									keyword));

						// 当前页
						pairs.add(new BasicNameValuePair("pageNo", "" + pageNo));
						// 每页记录数
						pairs.add(new BasicNameValuePair("pageRows", "20"));

						result = HttpUtil.getResult("https://api.example/questions2/findQuestionList.do",pairs, 2);
						msg.what = FLAG_REQUEST_QUESTION_LIST;
						msg.obj = result;
						break;
					}
					// The message goes to the handler, whose looper runs handleMessage where the
					// views can be updated.
					handler.sendMessage(msg);
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(registerThread);
	}

	/**
	 * 问题列表数据类型转化
	 */
	@SuppressWarnings("unchecked")
	private void questionResultHandle() {
		try {
			// Stopping the indicator first closes it on every path, including failed and empty
			// responses.
			pullList.onRefreshComplete();
			if (questionResult != null && !"".equals(questionResult)) {
				if ("1".equals(questionResult.get("code"))) {

					Map<String, Object> data = (Map<String, Object>) questionResult.get("data");

					// A Total of 0 shows the no-data image; the same Total later decides isMore.
					int total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						ivEmpty.setImageResource(R.drawable.no_data);
						pullList.setEmptyView(emptyView);
					}

					// Page 1 always starts from an empty list; later pages append.
					if (pageNo == 1) {
						questions.clear();
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");

					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);

						cn.melnotec.app.homework.entity.Question question = new cn.melnotec.app.homework.entity.Question();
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

						questions.add(question);
					}

					LogUtil.i(TAG, "问题列表数量：" + questions.size());
					// For example, with Total 45, after page 2 there are 40 rows, so isMore stays
					// true; page 3 brings the count to 45 and turns it false.
					if (questions.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}

					questionAdapter.updateData(questions);

				} else {
					// 加载问题列表失败
					Tools.showInfo(context, R.string.load_question_list_failed);
				}
			} else {
				// A null response from HttpUtil is shown as a network failure via the no-network
				// image.
				ivEmpty.setImageResource(R.drawable.no_network);
				pullList.setEmptyView(emptyView);
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 请求结果处理类
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_QUESTION_LIST:
					// The result is kept in questionResult for questionResultHandle, which reads
					// it without parameters.
					questionResult = (Map<String, Object>) msg.obj;
					if (questionResult != null) {
						LogUtil.i(TAG, questionResult.toString());
					}
					// 处理数据
					questionResultHandle();
					break;
				// Sent only from onPullUpToRefresh when isMore is false.
				case 104:// 下拉加载所有数据
					pullList.onRefreshComplete();
					break;
				case 101:// 显示进度框
					progressDialog.show();
					break;
				case 102:// 取消进度框
					progressDialog.dismiss();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};

	// 用户头像、用户昵称的点击事件
	class MyQuestionOnClickListener implements QuestionListViewAdapter.QuestionOnClickListener {

		//用户头像
		@Override
		public void UserIconOnClick(Question question) {
			// Not logged in goes to toLogin; the user's own avatar opens MainActivity with flag 3;
			// any other author opens HisHomePageActivity with that author's id as memberid.
			if (StringUtils.isEmpty(userid)) {
				toLogin();
			} else if (userid.equals(question.getUserid())) {
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				Bundle initValues = new Bundle();
				initValues.putInt("flag", 3);
				intent.putExtra("initValues", initValues);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			} else {
				Intent intent = new Intent(context, HisHomePageActivity.class);
				Bundle initValues = new Bundle();
				initValues.putString("memberid", question.getUserid());
				intent.putExtra("initValues", initValues);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}

		//用户昵称
		@Override
		public void NickNameOnClick(Question question) {
			// Same routing as UserIconOnClick: login when userid is empty, own page on a match,
			// otherwise the author's page.
			if (StringUtils.isEmpty(userid)) {
				toLogin();
			} else if (userid.equals(question.getUserid())) {
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				Bundle initValues = new Bundle();
				initValues.putInt("flag", 3);
				intent.putExtra("initValues", initValues);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			} else {
				Intent intent = new Intent(context, HisHomePageActivity.class);
				Bundle initValues = new Bundle();
				initValues.putString("memberid", question.getUserid());
				intent.putExtra("initValues", initValues);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		}

		//图片
		@Override
		public void QuestionIconOnClick(Question question) {
			// Opens the zoom view with the question text as title and its icon; unlike the other
			// taps, it needs no login.
			Intent intent = new Intent(context, PictureZoomActivity.class);
			Bundle initValues = new Bundle();
			initValues.putString("title", question.getContent());
			initValues.putString("icon", question.getIcon());
			intent.putExtra("initValues", initValues);
			startActivity(intent);
		}
	}
}

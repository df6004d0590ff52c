/*
 * Shows a pull-to-refresh list of questions under a swipeable, auto-scrolling banner of
 * recommendations that sits in the list header. On creation it binds the views, starts two
 * background requests (the banner and the first page of questions) and then attaches listeners.
 * Each request runs on a pool thread, builds signed parameters and posts the parsed result map to
 * the handler, which hands it to the matching result method on the main thread. Paging state
 * (pageNo, isMore) is shared by the refresh listeners, loadData and questionResultHandle. A
 * self-reposting runnable drives the banner until onDestroyView.
 */
package cn.melnotec.app.homework.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.HelpActivity;
import cn.melnotec.app.homework.activity.HisHomePageActivity;
import cn.melnotec.app.homework.activity.MainActivity;
import cn.melnotec.app.homework.activity.QuestionDetailActivity;
import cn.melnotec.app.homework.activity.SelectSortActivity;
import cn.melnotec.app.homework.adapter.QuestionListViewAdapter;
import cn.melnotec.app.homework.adapter.ViewPagerRecommentAdapter;
import cn.melnotec.app.homework.entity.Question;
import cn.melnotec.app.homework.entity.Recommend;
import cn.melnotec.app.photoview.PictureZoomActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class WorkroomFragment extends BaseFragment {

	private static final String TAG = "WorkroomFragment";

	/**
	 * Used both as the loadData flag and as msg.what, so these values must stay distinct from the
	 * 101, 102 and 104 codes that handleMessage also handles.
	 */
	private static final int FLAG_REQUEST_QUESTION_LIST = 11;
	private static final int FLAG_REQUEST_RECOMMENT_LIST = 12;

	/**
	 * Set by questionResultHandle by comparing the number of loaded questions with the server's
	 * Total; it gates pull-up paging.
	 */
	private boolean isMore = true;
	/**
	 * 1-based page sent to the server: reset to 1 on pull-down, incremented before a pull-up load,
	 * and decremented again when that load fails.
	 */
	private int pageNo = 1;

	private String userid;

	private Button btnFilter;
	private Button btnIk;
	private PullToRefreshListView pullList;
	private ListView lvQuestion;

	private View recommendView;
	private ViewPager vpRecommend;
	private LinearLayout llRecommend;

	private QuestionListViewAdapter questionAdapter;

	/**
	 * Raw result maps from the latest requests, stored by handleMessage and then read by the
	 * matching result method.
	 */
	private Map<String, Object> recommentResult;
	private Map<String, Object> questionResult;

	private List<Recommend> recommends;
	private List<Question> questions;
	/**
	 * Parallel lists with one banner image and one indicator dot per recommendation, so index i
	 * refers to the same entry in both.
	 */
	private List<ImageView> views;
	private List<ImageView> dots;

	/**
	 * currentIndex is the page whose dot is disabled (the selected look); current is the next page
	 * the auto-scroll runnable will select.
	 */
	private int currentIndex = 0;
	private int current = 0;

	/**
	 * Becomes true once the empty banner header is removed, so list click positions no longer need
	 * the header offset of one.
	 */
	private boolean isRemoveHeaderview = false;
	
	/**
	 * Created with the fragment on the main thread, so handleMessage runs there even though
	 * loadData sends from a pool thread; 101/102 toggle the progress dialog and 104 ends the
	 * refresh animation.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 101:
					progressDialog.show();
					break;
				case 102:
					progressDialog.dismiss();
					break;
				case FLAG_REQUEST_RECOMMENT_LIST:
					// msg.obj is null when the request returned nothing; the result methods treat
					// null as a network failure.
					recommentResult = (Map<String, Object>) msg.obj;
					if (recommentResult != null) {
						LogUtil.i(TAG, recommentResult.toString());
					}
					recommentResultHandle();
					break;
				case FLAG_REQUEST_QUESTION_LIST:
					questionResult = (Map<String, Object>) msg.obj;
					if (questionResult != null) {
						LogUtil.i(TAG, questionResult.toString());
					}
					questionResultHandle();
					break;
				case 104:
					// Sent when there is no further page, because no request runs in that case to
					// clear the pull-up indicator.
					pullList.onRefreshComplete();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		};
	};

	/**
	 * 系统默认的布局加载方法
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order of the calls below matters: init needs thisView and context, setData uses the
		// views found by init, and addListeners relies on biz, which setData creates.
		thisView = inflater.inflate(R.layout.fragment_workroom, null); // 装载页面资源
		context = getActivity(); // 获取Activity关联

		init(); // 控件关联
		setData(); // 添加数据
		addListeners(); // 添加监听

		return thisView;
	}

	@Override
	public void onDestroyView() {
		// MyDelay reposts itself every two seconds, so removing it here is what stops the banner
		// loop from touching vpRecommend after the view is gone.
		handler.removeCallbacks(MyDelay);
		super.onDestroyView();
	}

	@Override
	protected void init() {
		try {
			btnFilter = (Button) thisView.findViewById(R.id.btn_filter);
			btnIk = (Button) thisView.findViewById(R.id.btn_ik);

			// The banner is inflated on its own and added as a list header; it is added here,
			// before setData sets the adapter, which older ListView versions require.
			recommendView = LayoutInflater.from(context).inflate(
					R.layout.fragment_workroom_recommend, null);
			vpRecommend = (ViewPager) recommendView
					.findViewById(R.id.vp_workroom_recommend);
			llRecommend = (LinearLayout) recommendView
					.findViewById(R.id.ll_workroom_recommend);

			pullList = (PullToRefreshListView) thisView
					.findViewById(R.id.lv_workroom_list);
			// Because of the header, adapter positions are shifted by one in the item click
			// listener until the header is removed.
			lvQuestion = pullList.getRefreshableView();
			lvQuestion.addHeaderView(recommendView);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			// Stays hidden until updateRecomment has at least one recommendation to show.
			recommendView.setVisibility(View.GONE);

			recommends = new ArrayList<Recommend>();
			// The banner request and the question request below run concurrently, and their
			// results may reach the handler in either order.
			loadData(FLAG_REQUEST_RECOMMENT_LIST);
			biz = new StatusRecordBiz(context);
			userid = biz.getUserid();
			Log.e("userid", userid);
			questions = new ArrayList<Question>();
			questionAdapter = new QuestionListViewAdapter(context, questions,new MyQuestionOnClickListener());
			lvQuestion.setAdapter(questionAdapter);
			// Puts the list into its refreshing state for the first load; questionResultHandle
			// clears it with onRefreshComplete.
			pullList.setRefreshing(false);
			pageNo = 1;
			loadData(FLAG_REQUEST_QUESTION_LIST);

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			btnIk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Uri uri = null;
						// Without a ucode the base address is opened; otherwise the ucode is
						// appended after a trailing '&'. Any exception, such as no app handling
						// ACTION_VIEW, shows the message asking the user to install a browser.
						if (StringUtils.isEmpty(biz.getUcode()) == true) {
							uri = Uri
									.parse("https://m.partner.example/index.php?c=rise_knowledge&m=indexs&dada=51ts");
						} else {
							uri = Uri
									.parse("https://m.partner.example/index.php?c=rise_knowledge&m=indexs&dada=51ts&"
											+ biz.getUcode());
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (Exception e) {
						Tools.showInfo(context, "请您安装浏览器后，再点击吧！");
					}
				}
			});

			vpRecommend
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int arg0) {
							// Setting current to the next page makes the auto-scroll continue from
							// where the user swiped; for example, a swipe to page 2 sets current
							// to 3.
							setCurrentDot(arg0);
							current = arg0 + 1;
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});

			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Restarting from page 1 makes questionResultHandle clear the list before
						// it adds rows.
						pageNo = 1;
						loadData(FLAG_REQUEST_QUESTION_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						if (isMore) {
							// The page is advanced before the request; a failed response rolls it
							// back, so the next pull-up asks for the same page again.
							pageNo++;
							loadData(FLAG_REQUEST_QUESTION_LIST);
						} else {
							Tools.showInfo(context, R.string.no_more);
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});

			btnFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							SelectSortActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});

			lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// With the header gone, positions map directly to questions; otherwise
					// position 0 is the banner and, for example, position 3 maps to
					// questions.get(2).
					if(isRemoveHeaderview){
						Intent intent = new Intent(context,
								QuestionDetailActivity.class);
						Bundle initValues = new Bundle();
						initValues.putSerializable("question",
								(Serializable) questions.get(position));
						intent.putExtra("initValues", initValues);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					}else{
						if (position > 0) {
							Intent intent = new Intent(context,
									QuestionDetailActivity.class);
							Bundle initValues = new Bundle();
							initValues.putSerializable("question",
									(Serializable) questions.get(position - 1));
							intent.putExtra("initValues", initValues);
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}
					
				}
			});

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void loadData(final int flag) {
		// The Thread is only used as a Runnable handed to the pool; pageNo is read when run
		// executes, not when loadData is called.
		Thread loadDataThread = new Thread() {
			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("appkey",
							"YOUR_APP_KEY"));
					// The same timestamp is sent and signed, so the sign parameter matches the
					// timestamp value in the request.
					String timestamp = StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("sign", StringUtils
							.createSign(timestamp)));
					Log.e("sign", StringUtils.createSign(timestamp));
					Log.e("timestamp", timestamp);

					Map<String, Object> result = null;
					// For an unrecognised flag msg.what stays 0, which handleMessage ignores
					// through its default case.
					Message msg = new Message();
					switch (flag) {
					case FLAG_REQUEST_RECOMMENT_LIST:
						result = HttpUtil.getResult(
								"https://api.example/common2/findPubadvertList.do", params,
								2);
						msg.what = FLAG_REQUEST_RECOMMENT_LIST;
						msg.obj = result;
						break;
					case FLAG_REQUEST_QUESTION_LIST:
						params.add(new BasicNameValuePair("opttype",
								"2"));
						// Fixed userid value; 20 rows per page.
						params.add(new BasicNameValuePair("userid", "0"));
						params.add(new BasicNameValuePair("pageNo", pageNo
								+ ""));
						params.add(new BasicNameValuePair("pageRows", "20"));
						result = HttpUtil.getResult(
								"https://api.example/questions2/findQuestionList.do", params,
								2);
						msg.what = FLAG_REQUEST_QUESTION_LIST;
						msg.obj = result;
						break;
					default:
						break;
					}
					handler.sendMessage(msg);

				} catch (Exception e) {
					// An exception here skips sendMessage, so neither result method runs for this
					// request.
					ExceptionUtil.handle(e);
				}

			}
		};
		ThreadPollUtil.getInstance().execute(loadDataThread);
	}

	/**
	 * 问题列表结果处理
	 */
	private void questionResultHandle() {
		try {
			// The refresh indicator is ended on every response, whether it succeeds or fails.
			pullList.onRefreshComplete();
			if (questionResult != null && !"".equals(questionResult)) {
				Object code = questionResult.get("code");
				// Success requires the code value to equal the string "1"; any other code takes
				// the failure branch.
				if ("1".equals(code)) {
					Map<String, Object> data = (Map<String, Object>) questionResult
							.get("data");
					// The first page replaces the list and later pages are appended to it.
					if (pageNo == 1) {
						questions.clear();
					}
					// Total is the server's count across all pages, not the size of this page.
					int total = StringUtils.toInt(data.get("Total"));
					if (total == 0) {
						Tools.showInfo(context, R.string.no_question_data);
					}
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> map = rows.get(i);
						Question quesion = new Question();
						quesion.setUserid(StringUtils.toString(map.get("userid")));
						quesion.setUsericon(StringUtils.toString(map.get("uicon")));
						quesion.setUsersex(StringUtils.toString(map.get("sex")));
						quesion.setUsername(StringUtils.toString(map.get("nickname")));
						quesion.setId(StringUtils.toString(map.get("id")));
						quesion.setContent(StringUtils.toString(map.get("title")));
						quesion.setIcon(StringUtils.toString(map.get("qicon")));
						quesion.setSicon(StringUtils.toString(map.get("qsicon")));
						quesion.setGrade(StringUtils.toString(map.get("ugnames")));
						quesion.setSubject(StringUtils.toString(map.get("subjectnames")));
						quesion.setAnswerNum(StringUtils.toString(map.get("answers")));
						quesion.setReward(StringUtils.toString(map.get("reward")));
						quesion.setCreateTime(StringUtils.toString(map.get("createtime")));
						quesion.setBuyNum(StringUtils.toString(map.get("buyanswers")));
						quesion.setIsbuy(StringUtils.toString(map.get("isbuy")));
						
						questions.add(quesion);
					}
					LogUtil.i(TAG, "问题列表数量：" + questions.size());

					// For example, with a Total of 45, isMore stays true after pages 1 and 2 (20
					// and 40 rows) and becomes false after page 3 brings the count to 45.
					if (questions.size() < total) {
						isMore = true;
					} else {
						isMore = false;
					}
					questionAdapter.updateData(questions);
				} else {
					// Undoes the pre-increment from pull-up so the failed page is requested again;
					// page 1 is never lowered.
					if (pageNo > 1) {
						pageNo--;
					}
					Tools.showInfo(context, R.string.load_question_list_failed);
				}
			} else {
				if (pageNo > 1) {
					pageNo--;
				}
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void recommentResultHandle() {
		try {
			if (recommentResult != null && !"".equals(recommentResult)) {
				Object code = recommentResult.get("code");
				if ("1".equals(code)) {
					Map<String, Object> data = (Map<String, Object>) recommentResult
							.get("data");
					List<Map<String, Object>> rows = (List<Map<String, Object>>) data
							.get("Rows");
					// An empty banner response hides and removes the header, and sets the flag so
					// item clicks stop subtracting one.
					if(rows.size() == 0){
						recommendView.setVisibility(View.GONE);
						lvQuestion.removeHeaderView(recommendView);
						isRemoveHeaderview = true;
					}
					for (int i = 0; i < rows.size(); i++) {
						Map<String, Object> map = rows.get(i);
						Recommend recommend = new Recommend();
						recommend.setId(StringUtils.toString(map.get("id")));
						recommend
								.setName(StringUtils.toString(map.get("name")));
						recommend.setIcon(StringUtils
								.toString(map.get("icon")));
						recommend.setDescribe(StringUtils.toString(map
								.get("descript")));
						recommend.setUrl(StringUtils.toString(map.get("url")));
						// Entries are appended without clearing the list; setData requests
						// recommendations only once.
						recommends.add(recommend);
					}
					LogUtil.i(TAG, "推荐广告数量：" + recommends.size());

					if (recommends.size() > 0) {
						updateRecomment();
					}
				}
			} else {
				Tools.showInfo(context, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Builds one full-size image page and one 15-pixel dot per recommendation, selects the first
	 * dot, attaches the pager adapter and starts the auto-scroll three seconds later.
	 */
	private void updateRecomment() {

		recommendView.setVisibility(View.VISIBLE);

		views = new ArrayList<ImageView>();
		dots = new ArrayList<ImageView>();

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.recommend_default)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.recommend_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.recommend_default)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();

		for (int i = 0; i < recommends.size(); i++) {

			ImageView ivRecommentPic = new ImageView(context);
			ivRecommentPic.setScaleType(ImageView.ScaleType.FIT_XY);
			ivRecommentPic.setLayoutParams(new LinearLayout.LayoutParams(
					ViewPager.LayoutParams.MATCH_PARENT,
					ViewPager.LayoutParams.MATCH_PARENT));
			// The icon URL is loaded asynchronously, with the default banner drawable shown while
			// loading, for an empty URI or on failure, and cached in memory and on disk.
			imageLoader.displayImage(recommends.get(i).getIcon(),
					ivRecommentPic, options);

			// 跳转到推荐广告详情
			final int j = i;
			ivRecommentPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(context, HelpActivity.class);
					Bundle initValues = new Bundle();
					// The recommendation at this index, captured by the final copy j, is passed to
					// HelpActivity along with frompage 3.
					initValues.putInt("frompage",
							3);
					initValues.putSerializable("recommend", (Serializable) recommends.get(j));
					intent.putExtra("initValues", initValues);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});

			views.add(ivRecommentPic);

			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(R.drawable.dot);
			// Sizes and margins are raw pixels, not density-scaled values.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(15, 15, 15, 15);
			iv.setLayoutParams(lp);
			dots.add(iv);
			llRecommend.addView(iv);

			// 设置底部小点选中状态
			dots.get(i).setEnabled(true);

		}

		// 设置底部小点选中状态
		currentIndex = 0;
		// Every dot is enabled in the loop, and then only the first is disabled; a disabled dot
		// marks the selected page, the same convention setCurrentDot uses.
		dots.get(currentIndex).setEnabled(false);

		ViewPagerRecommentAdapter adapter = new ViewPagerRecommentAdapter(
				context, views);
		vpRecommend.setAdapter(adapter);

		handler.postDelayed(MyDelay, 3000); // 3秒后执行
	}

	private void setCurrentDot(int position) {
		// Ignores positions outside the page range and positions that are already selected;
		// otherwise it swaps the disabled state from the old dot to the new one.
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}
		dots.get(position).setEnabled(false);
		dots.get(currentIndex).setEnabled(true);

		currentIndex = position;
	}

	/**
	 * Auto-scroll step: current selects the page and is post-incremented, and once it reaches the
	 * page count it resets to 0 and jumps back to page 0 without animation; for example, with
	 * three pages the runs select 0, 1, 2 and then jump back to 0.
	 */
	private Runnable MyDelay = new Runnable() {
		@Override
		public void run() {

			if (current < views.size()) {
				vpRecommend.setCurrentItem(current++);
			} else {
				current = 0;
				vpRecommend.setCurrentItem(0, false);
			}
			// Reposts itself every two seconds after the first three-second delay; only
			// onDestroyView stops it.
			handler.postDelayed(MyDelay, 2000); // 2秒后执行
		}
	};

	/**
	 * Given to the question adapter to handle taps on a row's question image, user icon and
	 * nickname.
	 */
	class MyQuestionOnClickListener implements QuestionListViewAdapter.QuestionOnClickListener {
		@Override
		public void QuestionIconOnClick(Question question) {
			// Opens the zoom view with the question's text as the title and its full image URL.
			Intent intent = new Intent(context, PictureZoomActivity.class);
			Bundle initValues = new Bundle();
			initValues.putString("title", question.getContent());
			initValues.putString("icon", question.getIcon());
			intent.putExtra("initValues", initValues);
			startActivity(intent);
		}

		@Override
		public void UserIconOnClick(Question question) {
			// userid is read once in setData; an empty value sends the user to login, a match with
			// the question's author opens MainActivity with flag 3, and any other author opens
			// that member's home page.
			if (StringUtils.isEmpty(userid)) {
				toLogin();
			} else {
				if (userid.equals(question.getUserid())) {
					Intent intent = new Intent();
					intent.setClass(context, MainActivity.class);
					Bundle initValues = new Bundle();
					initValues.putInt("flag", 3);
					intent.putExtra("initValues", initValues);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);

				} else {
					Intent intent = new Intent(context,
							HisHomePageActivity.class);
					Bundle initValues = new Bundle();
					initValues.putString("memberid", question.getUserid());
					intent.putExtra("initValues", initValues);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		}

		@Override
		public void NickNameOnClick(Question question) {
			// Same routing as UserIconOnClick: login when userid is empty, MainActivity for the
			// user's own question, otherwise the author's home page.
			if (StringUtils.isEmpty(userid)) {
				toLogin();
			} else {
				if (userid.equals(question.getUserid())) {
					Intent intent = new Intent();
					intent.setClass(context, MainActivity.class);
					Bundle initValues = new Bundle();
					initValues.putInt("flag", 3);
					intent.putExtra("initValues", initValues);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);

				} else {
					Intent intent = new Intent(context,
							HisHomePageActivity.class);
					Bundle initValues = new Bundle();
					initValues.putString("memberid", question.getUserid());
					intent.putExtra("initValues", initValues);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		}
	}
}

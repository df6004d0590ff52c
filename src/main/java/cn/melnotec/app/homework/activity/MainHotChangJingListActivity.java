/*
 * Shows a paged ListView of stories for one category, with pull-down refresh and pull-up load
 * more. setData reads the title, category code and optional story id from the "initValues" bundle,
 * binds the adapter to dataList and requests page 1. Each request posts to storyList.do with a
 * callback tied to the handler; the handler's code 1 stores the reply map in dataResult and calls
 * dataResultHandle. The listeners set isRefresh, isRefreshTop and pageNo before loadData, and
 * dataResultHandle reads and resets them, then sets isMore for the next pull-up.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.MainScenarioListAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainHotChangJingListActivity extends BaseBackActivity {
	private static final String TAG = "MainHotChangJingListActivity";
	/**
	 * Message code for a list reply; it is also the only request kind loadData handles.
	 */
	private static final int REQUEST_LIST_RESULT_HANDLE = 1;

	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.tv_title)
	private MarqueeView tv_title;
	@ViewInject(R.id.list_View)
	private ListView list_View;
	@ViewInject(R.id.layout_empty)
	private LinearLayout layout_empty;
	@ViewInject(R.id.empty_img)
	private ImageView empty_img;
	@ViewInject(R.id.empty_text)
	private TextView empty_text;
	@ViewInject(R.id.smartRefreshLayout)
	private SmartRefreshLayout smartRefreshLayout;

	/**
	 * 对话框
	 */
	private DialogLoad progressDialog;
	private MainScenarioListAdapter listAdapter;
	private boolean operateLimitFlag;
	/**
	 * Latest reply map; dataResultHandle reads this field rather than a parameter, so the handler
	 * must assign it first.
	 */
	private Map<String, Object> dataResult;
	private List<VideoEntity> dataList;
	/** 动态刷新 和 加载更多标识 */
	private boolean isRefresh = false, isRefreshTop = false, isMore = false;
	/**
	 * Next page to request: 1 on first load and refresh, raised by load more and lowered again
	 * when a load-more reply fails, so a failed page 3 leaves it at 2 for the retry.
	 */
	private int pageNo = 1;
	private String id, pcode,title;

	private int screenWidth, heightImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main_hot_chang_jing_list_layout);
			init();
			setTranslucentStatusAndDarkText(true);
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Built on the main thread with no Looper argument, so replies and view updates run on the
	 * main looper; returning false also lets the plain Handler's own handleMessage run, which does
	 * nothing.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				/** ----------------------------可以用于显示进度时的操作 begin */
				case 101:// 开始
					// Codes 101 and 102 show and hide the loading dialog; the isShowing checks
					// make a repeated code harmless.
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 102:// 完成
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				/** ----------------------------可以用于显示进度时的操作 end */
				// 列表请求结果
				case REQUEST_LIST_RESULT_HANDLE:
					// The reply may be null; dataResultHandle treats a null map as a network
					// failure.
					dataResult = (Map<String, Object>) msg.obj;
					if (dataResult != null)
						LogUtil.i(TAG, "列表：" + dataResult.toString());
					dataResultHandle();
					break;
				/** ----------------------------上下拉刷新 操作 begin */
				case 105:// 下拉刷新完成(顶部)
					smartRefreshLayout.finishRefresh();
					break;
				case 106:// 上拉加载(底部)
					smartRefreshLayout.finishLoadMore();
					break;
				/** ----------------------------上下拉刷新 操作 end */
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			return false;
		}
	});

	@Override
	protected void setData() {
		try {
			// Each bundle key is optional; a missing one leaves its field null, and the title
			// falls back to the default text below.
			Bundle bundle = getIntent().getBundleExtra("initValues");
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			screenWidth = metric.widthPixels;
			// Item image height is 4/9 of the screen width, e.g. 1080 px wide gives 480, passed to
			// the adapter.
			heightImg = screenWidth * 4 / 9;
			//设置头部的高
			smartRefreshLayout.setHeaderHeight(50);
			//触发加载的距离
			smartRefreshLayout.setFooterHeight(50);

			if (bundle != null) {
				if (bundle.containsKey("title")) {
					title = bundle.getString("title");
				}
				if (bundle.containsKey("pcode")) {
					pcode = bundle.getString("pcode");
				}
				if (bundle.containsKey("id")) {
					id = bundle.getString("id");
				}
			}
			if(StringUtils.isNotEmpty(title)){
				tv_title.setText(title);
			}else{
				tv_title.setText("场景列表");
			}
			// 创建进度条
			progressDialog = new DialogLoad(context, R.style.CustomDialog);
			// The adapter holds this same list instance, which dataResultHandle fills in place
			// before calling updateData.
			dataList = new ArrayList<VideoEntity>();
			listAdapter = new MainScenarioListAdapter(context, dataList,
					heightImg);
			list_View.setAdapter(listAdapter);
			// The first load runs with isRefresh false, so its reply closes the footer through
			// code 106 and never counts as a load more.
			pageNo = 1;
			loadData(REQUEST_LIST_RESULT_HANDLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			/** 返回 */
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainHotChangJingListActivity.this.finish();
				}
			});

			/** 列表点击 */
			listAdapter
					.setOnItemClickListener(new MainScenarioListAdapter.OnItemClickListener() {
						@Override
						public void itemClickListener(int position,
								VideoEntity data) {
							// A tap that isSoFastClick reports as too soon after the last is
							// dropped; otherwise the item's id and title go to
							// ChangJingDetailActivity2.
							if (isSoFastClick()) {
								return;
							} else {
								//跳转到详情
								Bundle bundle = new Bundle();
								bundle.putString("id", data.getId());
								bundle.putString("title", data.getTitle());
								enterPage(ChangJingDetailActivity2.class, bundle);
							}
						}
					});

			/** 下拉刷新 */
			smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(@NonNull RefreshLayout refreshlayout) {
					//在这进行数据的刷新
					isRefresh = true;
					isRefreshTop = true;
					// Restarting at page 1 makes dataResultHandle clear dataList, so the reply
					// replaces the list.
					pageNo = 1;
					loadData(REQUEST_LIST_RESULT_HANDLE);
				}
			});

			/** 上拉加载 */
			smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
					//在这进行数据的加载更多
					handler.post(new Runnable() {
						// Runs on the main looper after queued messages. With isMore false no
						// request is sent and code 106 only closes the footer; otherwise pageNo is
						// raised before the request.
						public void run() {
							isRefresh = true;
							isRefreshTop = false;
							if (isMore) {
								pageNo++;
								loadData(REQUEST_LIST_RESULT_HANDLE);
							} else {
								handler.sendEmptyMessage(106);
							}
						}
					});
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param handlerCode 请求标识
	 */
	private void loadData(int handlerCode) {
		switch (handlerCode) {
		/** 列表请求 */
		case REQUEST_LIST_RESULT_HANDLE:
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000 * 1);// 设置缓存1秒,1秒内不会重复请求
			RequestParams params = RequestUtils.getRequestParams();
			// pcode is sent even when the bundle had none, story_ids only when id is non-empty;
			// pageRows fixes the page size at 20.
			params.addBodyParameter("categorypcode", pcode);
			if(StringUtils.isNotEmpty(id)){
				params.addBodyParameter("story_ids", id);
			}
			params.addBodyParameter("pageNo", String.valueOf(pageNo));
			params.addBodyParameter("pageRows", String.valueOf(20));
			// The callback gets the handler and code 1, matching the handler case that consumes
			// the reply.
			http.send(HttpRequest.HttpMethod.POST,
					"https://api.example/story/storyList.do", params,
					new MyHttpRequestCallBack(handler,
							REQUEST_LIST_RESULT_HANDLE));
			LogUtil.i(TAG, Tools.getRequstUrl(params,
					"https://api.example/story/storyList.do"));
			break;
		}
	}

	/**
	 * 列表结果处理
	 */
	@SuppressWarnings("unchecked")
	protected void dataResultHandle() {
		try {
			// The header or footer animation is closed first, whatever the reply holds.
			if (isRefresh && isRefreshTop) {
				handler.sendEmptyMessage(105);// 发消息，刷新完成
			} else {
				handler.sendEmptyMessage(106);// 发消息，加载完成
			}
			// Taken before the flags reset: true only for a pull-up load, and only then does a
			// failed reply roll pageNo back.
			boolean loadMore = isRefresh && !isRefreshTop;
			isRefresh = false;
			isRefreshTop = false;
			if (dataResult != null && !"".equals(dataResult)) {
				// The code must be the String "200"; String.equals does not match a numeric 200.
				if ("200".equals(dataResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) dataResult
							.get("data");
					// Page 1 replaces the old rows; any later page appends to them.
					if (pageNo == 1 && dataResult != null
							&& dataResult.size() > 0) {
						dataList.clear();
					}
					// Total is the server's full count; 0 shows the no-data view, and it also
					// bounds isMore below.
					int total = StringUtils.toInt(data.get("Total"));
					if(total == 0){
						layout_empty.setVisibility(View.VISIBLE);
						empty_img.setBackgroundResource(R.drawable.no_data);
						empty_text.setText("当前还没有数据哦!");
					}else{
						layout_empty.setVisibility(View.GONE);
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("storyList");
					// storyList must be present; a null list throws into the catch before the
					// adapter is updated.
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> storyMap = list.get(i);
						VideoEntity video = new VideoEntity();
						video.setId(StringUtils.toInt(storyMap.get("ID"))+"");
						video.setTitle(StringUtils.toString(storyMap.get("TITLE")));
						video.setDescript(StringUtils.toString(storyMap.get("DESCRIPT")));
						video.setVideoicon(StringUtils.toString(storyMap.get("ICON")));
						dataList.add(video);
					}
					LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
					// With total 45 and 20 rows a page, pages 1 and 2 leave 20 and 40 rows, so
					// isMore stays true; page 3 brings 45, so isMore turns false.
					if (dataList.size() >= total) {
						isMore = false;
					} else {
						isMore = true;
					}
					listAdapter.updateData(dataList);
				} else {
					// A failed load more gives back the page it took, so the next pull-up asks for
					// it again.
					if (loadMore) {
						pageNo--;
					}
					layout_empty.setVisibility(View.VISIBLE);
					empty_img.setBackgroundResource(R.drawable.no_data);
					empty_text.setText("请求数据失败!");
				}
			} else {
				// Null reply: the no-network image is shown and empty_text keeps its last text.
				if (loadMore) {
					pageNo--;
				}
				layout_empty.setVisibility(View.VISIBLE);
				empty_img.setBackgroundResource(R.drawable.no_network);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued finish and result messages so none touch views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}

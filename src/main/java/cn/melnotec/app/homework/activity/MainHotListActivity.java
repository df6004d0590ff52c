/*
 * Shows a paged GridView of hot stories with pull-down refresh and pull-up load more. setData sets
 * a fixed title, sizes items from the screen width, binds the adapter to videosList and requests
 * page 1. loadData posts currentPage and showCount to storyList.do with a callback tied to the
 * handler; the handler's code 1 stores the reply in videosResult and calls videosResultHandle.
 * That method closes the refresh animation, rebuilds or extends videosList, toggles the empty view
 * and sets isMore for the next pull-up.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.MainHotListAdapter;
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

public class MainHotListActivity extends BaseBackActivity {
	private static final String TAG = "MainHotListActivity";
	/**
	 * Message code for a hot-list reply and the only request kind loadData handles.
	 */
	private static final int REQUEST_LIST_RESULT_HANDLE = 1;

	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.tv_title)
	private MarqueeView tv_title;
	@ViewInject(R.id.gv_hot)
	private GridView gv_hot;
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
	private MainHotListAdapter hotListAdapter;
	private boolean operateLimitFlag;
	private List<VideoEntity> videosList;
	/**
	 * Latest reply map, set by the handler just before videosResultHandle reads it.
	 */
	private Map<String, Object> videosResult;
	private int screenWidth, heightTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main_hot_list);
			init();
			setTranslucentStatusAndDarkText(true);
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/** 动态刷新 和 加载更多标识 */
	private boolean isRefresh = false, isRefreshTop = false, isMore = false;
	/**
	 * Page to request next; a failed reply lowers it by one, but never below 1.
	 */
	private int pageNo = 1;
	/**
	 * Uses the main looper because the field is set on the main thread; returning false lets the
	 * plain Handler's no-op handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				/** ----------------------------可以用于显示进度时的操作 begin */
				case 101:// 开始
					// Show and hide requests for the loading dialog; the isShowing checks keep
					// duplicates harmless.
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
				// 热门列表请求结果
				case REQUEST_LIST_RESULT_HANDLE:
					// A null reply reaches videosResultHandle as is and is shown as a network
					// failure.
					videosResult = (Map<String, Object>) msg.obj;
					if (videosResult != null)
						LogUtil.i(TAG, "热门列表：" + videosResult.toString());
					videosResultHandle();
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
			getIntent().getBundleExtra(
					"initValues");
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			screenWidth = metric.widthPixels;
			// Item height is 3/8 of the screen width, e.g. 1080 px gives 405, handed to the
			// adapter.
			heightTop = screenWidth * 3 / 8;
			tv_title.setText("热门列表");
			progressDialog = new DialogLoad(context, R.style.CustomDialog);
			//设置头部的高
			smartRefreshLayout.setHeaderHeight(50);
			//触发加载的距离
			smartRefreshLayout.setFooterHeight(50);
			// The adapter shares this list; videosResultHandle mutates it and then calls
			// updateData.
			videosList = new ArrayList<VideoEntity>();
			hotListAdapter = new MainHotListAdapter(context, videosList,
					heightTop);
			gv_hot.setAdapter(hotListAdapter);
			// Initial load has isRefresh false, so its reply closes the footer through code 106.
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
					MainHotListActivity.this.finish();
				}
			});

			hotListAdapter.setOnItemClickListener(new MainHotListAdapter.OnItemClickListener() {
				@Override
				public void itemClickListener(int position, VideoEntity data) {
					// Repeat taps flagged by isSoFastClick are ignored; other taps open
					// ChangJingDetailActivity2 with the item's id and title.
					if(isSoFastClick()){
						return;
					}else{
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
					// Page 1 makes the reply replace videosList instead of appending.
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
						// Posted so the flags change on the main looper; without isMore only code
						// 106 is sent to close the footer, otherwise the next page is requested.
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
		/** 热门列表请求 */
		case REQUEST_LIST_RESULT_HANDLE:
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000 * 1);// 设置缓存1秒,1秒内不会重复请求
			RequestParams params = RequestUtils.getRequestParams();
			// currentPage and showCount set the page and its size of 20 rows.
			params.addBodyParameter("currentPage", String.valueOf(pageNo));
			params.addBodyParameter("showCount", String.valueOf(20));
			// The callback carries the handler and code 1, so the reply comes back through the
			// handler's case 1.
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
	private void videosResultHandle() {
		try {
			// The header or footer is closed before the reply is examined.
			if (isRefresh && isRefreshTop) {
				handler.sendEmptyMessage(105);// 发消息，刷新完成
			} else {
				handler.sendEmptyMessage(106);// 发消息，加载完成
			}
			// No load-more flag is kept; a failure instead rolls back any pageNo above 1.
			isRefresh = false;
			isRefreshTop = false;
			if (videosResult != null && !"".equals(videosResult)) {
				// The code must be the String "200" to count as success.
				if ("200".equals(videosResult.get("code"))) {
					Map<String, Object> data = (Map<String, Object>) videosResult
							.get("data");
					// Old rows are cleared only for page 1, so later pages append.
					if (pageNo == 1 && videosList != null
							&& videosList.size() > 0) {
						videosList.clear();
					}
					// Total drives both the no-data view at 0 and the isMore test below.
					int total = StringUtils.toInt(data.get("Total"));
					if(total == 0){
						layout_empty.setVisibility(View.VISIBLE);
						empty_img.setBackgroundResource(R.drawable.no_data);
						empty_text.setText("当前还没有数据哦!");
					}else{
						layout_empty.setVisibility(View.GONE);
					}
					// A missing storyList throws into the catch, leaving the grid as it was.
					List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("storyList");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> storyMap = list.get(i);
						VideoEntity video = new VideoEntity();
						video.setId(StringUtils.toInt(storyMap.get("ID"))+"");
						video.setTitle(StringUtils.toString(storyMap.get("TITLE")));
						video.setDescript(StringUtils.toString(storyMap.get("DESCRIPT")));
						video.setVideoicon(StringUtils.toString(storyMap.get("ICON")));
						videosList.add(video);
					}
					LogUtil.i(TAG, "当前页数据条数：" + videosList.size());
					// Total 30 with 20-row pages: page 1 leaves 20 rows, so isMore is true; page 2
					// reaches 30, so isMore is false.
					if (videosList.size() >= total) {
						isMore = false;
					} else {
						isMore = true;
					}
					hotListAdapter.updateData(videosList);
				} else {
					layout_empty.setVisibility(View.VISIBLE);
					empty_img.setBackgroundResource(R.drawable.no_data);
					empty_text.setText("请求数据失败!");
					// Keeps pageNo at least 1, e.g. a failed page 2 retries page 2 on the next
					// pull-up.
					if (pageNo > 1) {
						pageNo--;
					}
				}
			} else {
				layout_empty.setVisibility(View.VISIBLE);
				empty_img.setBackgroundResource(R.drawable.no_network);
				// A null reply shows the no-network image and rolls the page back the same way.
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued messages so finish and result handling never reach views of a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
	}
}

/*
 * Shows the signed-in user's collected stories as a paged list with pull-to-refresh and load-more.
 * onCreateView runs init, setData and addListeners in that order. setData sizes images, builds the
 * adapter over the shared dataList and requests page 1. Every request comes back through handler
 * as message 1, which stores the map in dataResult and calls dataResultHandle. dataResultHandle
 * ends the header or footer animation, clears or appends dataList, recomputes isMore and, on
 * failure, steps pageNo back. onDestroy drops any messages still queued on handler.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.LikeEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.ChangJingDetailActivity2;
import cn.melnotec.app.homework.adapter.CenterMyLoveListAdapter;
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 介绍：我的收藏
 */

public class MyLoveListFragment1 extends BaseFragment {
	@ViewInject(R.id.list_View) private ListView list_View;
	@ViewInject(R.id.empty_img) private ImageView empty_img;
	@ViewInject(R.id.empty_text) private TextView empty_text;
	@ViewInject(R.id.layout_empty) private LinearLayout layout_empty;
	@ViewInject(R.id.smartRefreshLayout) private SmartRefreshLayout smartRefreshLayout;
	private CenterMyLoveListAdapter loveListAdapter;
	private DialogLoad progressDialog; // 进度条
	private static final String TAG = "MyLoveListFragment1";
	private static final int REQUEST_LIST_RESULT_HANDLE = 1;
	private int heightImg; // 图片高度
	private int screenWidth; // 屏幕宽度
	private boolean operateLimitFlag; // 操作限制状态标记

	/**
	 * isRefresh and isRefreshTop are set by the two refresh listeners and reset after each
	 * response. isMore is recomputed from each successful response.
	 */
	private boolean isRefresh = false,isRefreshTop = false,isMore = false; // 是否刷新、是否下拉刷新、是否有更多
	/**
	 * One-based page sent as currentPage. Load-more raises it, and a failed response lowers it
	 * again when it is above 1.
	 */
	private int pageNo = 1; // 页码
	/**
	 * The same list instance is handed to the adapter, so it is cleared and appended in place and
	 * never replaced.
	 */
	private List<LikeEntity> dataList; // 数据集合
	private Map<String, Object> dataResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// The order matters: setData creates loveListAdapter, which addListeners then uses.
			// Reversing them throws, and the exception is swallowed by the catch.
			thisView = inflater.inflate(R.layout.fragment_my_love_list1, container, false);
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}

	@Override
	protected void setData() {
		try {
			DisplayMetrics metric = new DisplayMetrics(); // 屏幕宽度
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			screenWidth = metric.widthPixels;
			// The image height is four ninths of the screen width, e.g. 1080 px gives 1080*4/9 =
			// 480 px; it is passed to the adapter.
			heightImg =  (screenWidth * 4/9);
			progressDialog = new DialogLoad(context, R.style.CustomDialog); // 自定义进度条

			smartRefreshLayout.setHeaderHeight(50f); // 设置刷新头部高度
			smartRefreshLayout.setFooterHeight(50f); // 设置刷新尾部高度

			dataList = new ArrayList<>();
			loveListAdapter = new CenterMyLoveListAdapter(context, dataList, heightImg);
			list_View.setAdapter(loveListAdapter);

			pageNo = 1;
			// Both flags are still false here, so the response to this first load ends with
			// finishLoadMore (106).
			loadData(REQUEST_LIST_RESULT_HANDLE); //请求数据
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			loveListAdapter.setOnItemClickListener(new CenterMyLoveListAdapter.OnItemClickListener() {
				@Override
				public void itemClickListener(int position,LikeEntity likeEntity) {
					// isSoFastClick filters out rapid repeat taps. Otherwise the detail activity
					// opens with the story id as a string under "id".
					if (!isSoFastClick()) {
						Bundle bundle = new Bundle();
						bundle.putString("id", likeEntity.getId());
						enterPage(ChangJingDetailActivity2.class,bundle);
					}
				}
			});

			smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(@NonNull RefreshLayout refreshLayout) {
					isRefresh = true;
					isRefreshTop = true;
					// Going back to page 1 makes dataResultHandle clear the list, so a pull-down
					// replaces the items instead of appending to them.
					pageNo = 1;
					loadData(REQUEST_LIST_RESULT_HANDLE);
				}
			});

			smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							isRefresh = true;
							isRefreshTop = false;
							// When no more pages remain, no request is sent; message 106 just
							// closes the footer animation.
							if (isMore) {
								pageNo++;
								loadData(REQUEST_LIST_RESULT_HANDLE);
							}else {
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
	 * 获取收藏列表
	 */
	private void loadData(int flag) {
		switch (flag) {
			case REQUEST_LIST_RESULT_HANDLE:
				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(1000L);
				RequestParams params = RequestUtils.getRequestParams();
				params.addBodyParameter("ucode", biz.getUcode());
				params.addBodyParameter("currentPage", pageNo+""); //页码
				// The page size is fixed at 20. isMore compares the accumulated item count with
				// Total, not with this size.
				params.addBodyParameter("showCount", "20"); // 每页个数
				http.send(HttpRequest.HttpMethod.POST, "https://api.example/story/userColStroylist.do",params, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
				LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/story/userColStroylist.do"));
					break;
			default:
				break;
		}
	}

	/**
	 * 接口数据处理
	 */
	protected void dataResultHandle() {
		try {

			// 刷新完成
			if (isRefresh && isRefreshTop){
				// Only a pull-down sets both flags, so it ends the header (105). The first load
				// and load-more end the footer (106).
				handler.sendEmptyMessage(105);
			}else {
				handler.sendEmptyMessage(106);
			}
			// Resetting here makes the next response default to 106 unless a pull-down sets the
			// flags again.
			isRefresh = false;
			isRefreshTop = false;

			// A null result skips parsing and shows the no-network image.
			if (dataResult != null && !"".equals(dataResult)) {
				// code must equal the String "200"; any other value, including a numeric 200,
				// takes the failure branch.
				if("200".equals(dataResult.get("code"))){
					Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
					// The list is cleared only for page 1, so refreshes replace the items and
					// later pages append to them.
					if (pageNo == 1 && dataResult != null && dataResult.size() > 0) {
						dataList.clear();
					}

					// Total is the server's count across all pages; 0 shows the empty view.
					int total = StringUtils.toInt(data.get("Total")); // 总数
					if (total == 0){
						layout_empty.setVisibility(View.VISIBLE);
						empty_img.setBackgroundResource(R.drawable.no_data); // 空数据
						empty_text.setText("当前还没有数据哦!");
					}else {
						layout_empty.setVisibility(View.GONE);
					}

					List<Map<String, Object>> colStorylst = (List<Map<String, Object>>) data.get("colStorylst");
					// If colStorylst is missing, this throws into the catch below, which also
					// skips the isMore and adapter updates.
					for (int i = 0; i < colStorylst.size(); i++) {
						Map<String, Object> storylst = colStorylst.get(i);

						LikeEntity likeEntity = new LikeEntity();
						likeEntity.setShare_num(StringUtils.toInt(storylst.get("share_num"))+""); // 分享数
						likeEntity.setIcon(StringUtils.toString(storylst.get("icon"))); // icon
						likeEntity.setDescript(StringUtils.toString(storylst.get("descript"))); // 描述
						likeEntity.setCategorynames(StringUtils.toString(storylst.get("categorynames"))); // 分类名称
						likeEntity.setSicon(StringUtils.toString(storylst.get("sicon"))); // icon
						likeEntity.setBrown_num(StringUtils.toInt(storylst.get("brown_num"))+""); // 浏览量
						likeEntity.setCollection_num(StringUtils.toInt(storylst.get("collection_num"))+""); // 收藏量
						likeEntity.setCreateTime(StringUtils.toString(storylst.get("createtime"))); // 时间
						likeEntity.setId(StringUtils.toInt(storylst.get("id"))+""); // 主键ID
						likeEntity.setTitle(StringUtils.toString(storylst.get("title"))); // 标题
						likeEntity.setNandu(StringUtils.toInt(storylst.get("nandu"))+""); // 难度
						likeEntity.setIsshow(StringUtils.toInt(storylst.get("isshow"))+""); // 是否展示
						likeEntity.setIsdel(StringUtils.toInt(storylst.get("isdel"))+""); // 逻辑删除
						likeEntity.setCategorypcode(StringUtils.toString(storylst.get("categorypcode"))); // 父级分类
						likeEntity.setBackicon(StringUtils.toString(storylst.get("backicon"))); // 背景图
						likeEntity.setCategoryccode(StringUtils.toString(storylst.get("categoryccode"))); // 子级分类
						likeEntity.setVideo(StringUtils.toString(storylst.get("video"))); // 视频
						likeEntity.setVideoicon(StringUtils.toString(storylst.get("icon"))); // 视频缩略图
						dataList.add(likeEntity);
					}
					LogUtil.i(TAG,"当前页数据条数："+dataList.size());
					// Example: with Total 45 and 20 items per page, the size grows 20, 40, 45, so
					// isMore stays true after pages 1 and 2 and becomes false after page 3.
					isMore = dataList.size() >= total ? false : true;
					loveListAdapter.updateData(dataList);
				}else {
					layout_empty.setVisibility(View.VISIBLE);
					empty_img.setBackgroundResource(R.drawable.no_data); // 空数据
					empty_text.setText("请求数据失败!");
					// Load-more already raised pageNo before sending, so stepping back makes the
					// next load-more request the same page again.
					if (pageNo > 1) {
						pageNo--;
					}
				}
			}else {
				layout_empty.setVisibility(View.VISIBLE);
				empty_img.setBackgroundResource(R.drawable.no_network); // 无网络
				if (pageNo > 1) {
					pageNo--;
				}
			}

		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Created when the fragment is constructed, so callbacks run on the looper of that thread.
	 * Every list response and refresh-finish signal passes through here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case REQUEST_LIST_RESULT_HANDLE:
						// msg.obj may be null; dataResultHandle treats null as the no-network
						// case.
						dataResult = (Map<String, Object>) msg.obj;
						if (dataResult != null) {
							LogUtil.i(TAG, "列表：" + dataResult.toString());
						}
						dataResultHandle();
						break;
					case 101: // 显示进度条
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						break;
					case 102: // 关闭进度条
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						break;
					case 105: // 刷新完成
						smartRefreshLayout.finishRefresh();
						break;
					case 106: // 加载更多完成
						smartRefreshLayout.finishLoadMore();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			// Returning false lets the Handler's own handleMessage run afterwards, which does
			// nothing for a plain Handler.
			return false;
		}
	});

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending responses and posted load-more runnables, so none reaches the views after
		// the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

}

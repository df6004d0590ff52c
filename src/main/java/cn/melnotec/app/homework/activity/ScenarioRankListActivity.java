/*
 * Shows a paged ranking list for one scenario, ordered by time or by popularity; the scenario's id
 * and title arrive in the "initValues" bundle. Every load goes through loadData, which posts the
 * page request. The response comes back to handler as message 1, and dataResultHandle merges it
 * into dataList, sets the empty-state layer and decides whether more pages exist. Pull-to-refresh,
 * load-more and the order toggle reset or advance pageNo and then call loadData. operateLimitFlag
 * and sentRankType keep toggles from starting overlapping requests and make sure the list ends in
 * the order chosen last.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ScenarioRankListAdapter;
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

/**
 * 剧本排行榜Activity
 */
public class ScenarioRankListActivity extends BaseBackActivity {

	private static final String TAG = "ScenarioRankListActivity";
	/**
	 * Serves both as the loadData selector and as the message code the callback sends back, which
	 * is why handler's case 1 matches it.
	 */
	private static final int REQUEST_LIST_RESULT_HANDLE = 1;//列表结果处理
	@ViewInject(R.id.smartRefreshLayout)
	private SmartRefreshLayout smartRefreshLayout;//列表
	@ViewInject(R.id.list_View)
	private ListView list_View;//列表
	@ViewInject(R.id.layout_empty)
	private LinearLayout layout_empty;//空数据图层
	@ViewInject(R.id.empty_img)
	private ImageView empty_img;//空数据图层图标
	@ViewInject(R.id.empty_text)
	private TextView empty_text;//空数据图层描述
	@ViewInject(R.id.btn_left)
	private Button btn_left;//返回按钮
	@ViewInject(R.id.tv_title)
	private MarqueeView tv_title;//标题
	@ViewInject(R.id.btn_right)
	private Button btn_right;//右边按钮
	private String title;//标题
	private String id;//id
	private int rankType = 1;//排行榜标识
	/**
	 * rankType is the order the user picked (1 or 2). sentRankType is the order of the latest
	 * request; dataResultHandle compares the two to spot a toggle made while that request was in
	 * flight.
	 */
	private int sentRankType = 1;//最近一次请求的排行类型

	private List<VideoEntity> dataList;//数据集合
	private Map<String, Object> dataResult;//数据结果
	private ScenarioRankListAdapter loveListAdapter;//适配器
	private DialogLoad progressDialog;//加载数据进度框
	private boolean operateLimitFlag;//操限制标识（true:禁止非法操作、false:允许操作）
	/**刷新*/
	private boolean isRefresh = false;
	/**
	 * isRefresh marks a request started by the refresh layout, and isRefreshTop marks a pull-down;
	 * together they choose which completion message is sent. isMore is recomputed from each
	 * response.
	 */
	private boolean isRefreshTop = false;
	private boolean isMore = false;
	private int pageNo = 1;//请求数据的当前页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_scenario_rank_list);
			init();//初始化方法
			setTranslucentStatusAndDarkText(true);//设置状态为透明和暗文
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try {
			/** 获取传递的值 */
			Bundle bundle = getIntent().getBundleExtra("initValues");
			if (bundle != null) {
				if (bundle.containsKey("id")) {
					id = bundle.getString("id");
				}
				if (bundle.containsKey("title")) {
					title = bundle.getString("title");
				}
			}
			/** 初始化 */
			tv_title.setText("排行榜");
			rankType = 1;//排行类型
			progressDialog = new DialogLoad(context, R.style.CustomDialog);
			smartRefreshLayout.setHeaderHeight(50);
			smartRefreshLayout.setFooterHeight(50);
			dataList = new ArrayList<VideoEntity>();
			loveListAdapter = new ScenarioRankListAdapter(context, dataList);
			list_View.setAdapter(loveListAdapter);
			//请求数据
			pageNo = 1;
			loadData(REQUEST_LIST_RESULT_HANDLE);//请求数据
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			/** 返回按钮 */
			btn_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			/** 切换按钮 */
			btn_right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!isSoFastClick()){
						// The button text names the order a tap switches to. Text "按热度" switches
						// to rankType 2 and relabels to "按时间"; any other text switches back to 1.
						if("按热度".equals(btn_right.getText())){
							rankType = 2;
							btn_right.setText("按时间");
						}else{
							rankType = 1;
							btn_right.setText("按热度");
						}
						// If a request is already in flight, the toggle only updates rankType, and
						// dataResultHandle later reloads page 1. Example: order 1 is shown, a tap
						// requests order 2 and sets the flag. A second tap before the response
						// sets rankType 1 but sends nothing. When the response for 2 arrives, 2 !=
						// 1, so page 1 is requested again in order 1.
						if(!operateLimitFlag){
							operateLimitFlag = true;
							pageNo = 1;
							loadData(REQUEST_LIST_RESULT_HANDLE);//请求数据
						}
					}
				}
			});
			/** item监听 */
			loveListAdapter.setOnItemClickListener(new ScenarioRankListAdapter.OnItemClickListener() {
				@Override
				public void itemClickListener(int position, VideoEntity data) {
					if (!isSoFastClick()) {
						Bundle bundle = new Bundle();
						bundle.putString("id",data.getId());
						bundle.putString("title",title);
						enterPage(ScenarioWorkDetailActivity.class, bundle);
					}
				}
				@Override
				public void itemUserClickListener(int position, VideoEntity data) {
				}
			});
			/** 刷新事件回调 */
			smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(@NonNull RefreshLayout refreshLayout) {
					isRefresh = true;//是否刷新
					isRefreshTop = true;//是否下拉刷新
					pageNo = 1;
					loadData(REQUEST_LIST_RESULT_HANDLE);//请求数据
				}
			});
			/** 加载更多事件回调 */
			smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
					//在主线程执行请求操作
					handler.post(new Runnable() {
						@Override
						public void run() {
							isRefresh = true;//是否刷新
							isRefreshTop = false;//是否下拉刷新
							if (isMore) {
								pageNo++;
								loadData(REQUEST_LIST_RESULT_HANDLE);//请求数据
							} else {
								// With nothing left to load, message 106 closes the footer at
								// once, without a request.
								handler.sendEmptyMessage(106);//加载更多完成消息
							}
						}
					});
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
					// Case 1 gets the response map from the callback. 101 and 102 show and hide
					// the progress dialog, and 105 and 106 end the pull-down and load-more
					// animations.
					case 1:
						dataResult = (Map<String, Object>) msg.obj;
						if (dataResult != null) {
							LogUtil.i(TAG, "列表：" + dataResult.toString());
						}
						dataResultHandle();
						break;
					case 101:
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						break;
					case 102:
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						break;
					case 105:// 下拉刷新-完成
						smartRefreshLayout.finishRefresh();
						break;
					case 106:// 上拉加载-完成
						smartRefreshLayout.finishLoadMore();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			return false;
		}
	});

	/** 加载数据 */
	private void loadData(int flag) {
		switch (flag) {
			case 1:
				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(1000);
				RequestParams params = RequestUtils.getRequestParams();
				// ucode is sent only when it is not empty.
				if (StringUtils.isNotEmpty(biz.getUcode())) {
					params.addBodyParameter("ucode", biz.getUcode());
				}
				params.addBodyParameter("storyid", id);//剧本ID
				params.addBodyParameter("objtype", "3");//对象类型
				// The order is recorded when the request is sent, so the response handler can tell
				// whether it changed afterwards.
				sentRankType = rankType;
				params.addBodyParameter("opttype", rankType + "");//排序类型
				params.addBodyParameter("currentPage", pageNo + "");// 页码
				// Pages hold 20 rows; currentPage takes pageNo, which starts at 1.
				params.addBodyParameter("showCount", 20 + "");// 每页数量
				http.send(HttpRequest.HttpMethod.POST,
						"https://upapi.example/story/storydubList.do", params,
						new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
				LogUtil.i(TAG, Tools.getRequstUrl(params, "https://upapi.example/story/storydubList.do"));
				break;
		}
	}

	/** 列表结果handle */
	protected void dataResultHandle() {
		try {
			// The flag is cleared as each response arrives. A pending toggle sets it again and
			// requests page 1, and the current response is still processed below.
			operateLimitFlag = false;
			if (sentRankType != rankType) {
				operateLimitFlag = true;
				pageNo = 1;
				loadData(REQUEST_LIST_RESULT_HANDLE);//请求数据
			}
			// Only a pull-down refresh ends with 105; the first load, toggled reloads and
			// load-more all end with 106. Both flags are then reset.
			if (isRefresh && isRefreshTop) {
				handler.sendEmptyMessage(105);//刷新完成消息
			} else {
				handler.sendEmptyMessage(106);//加载更多完成消息
			}
			isRefresh = false;
			isRefreshTop = false;
			if (dataResult != null && !"".equals(dataResult)) {
				if ("200".equals(dataResult.get("code"))) {
					/** 获取data的值 */
					Map<String, Object> map = (Map<String, Object>) dataResult.get("data");
					/** 刷新或者第一页清空数据 */
					if (pageNo == 1 && dataList != null && dataList.size() > 0) {
						dataList.clear();
					}
					int total = StringUtils.toInt(map.get("Total"));//数据总条数
					if (total == 0) {
						layout_empty.setVisibility(View.VISIBLE);
						empty_img.setBackgroundResource(R.drawable.no_data);
						empty_text.setText("当前还没有数据哦!");
					} else {
						layout_empty.setVisibility(View.GONE);
					}
					/** 获取数据集合 */
					List<Map<String, Object>> storydubList = (List<Map<String, Object>>) map.get("storydubList");
					for (int i = 0; i < storydubList.size(); i++) {
						Map<String, Object> mapData = storydubList.get(i);
						VideoEntity entity = new VideoEntity();
						entity.setIscollection(StringUtils.toString(mapData.get("iscollection")));//是否已收藏
						entity.setStoryid("" + StringUtils.toInt(mapData.get("STORY_ID")));//剧本id
						entity.setUserschool(StringUtils.toString(mapData.get("userSchool")));//学校
						entity.setUsericon(StringUtils.toString(mapData.get("userIcon")));//用户头像
						entity.setSicon(StringUtils.toString(mapData.get("SICON")));//封面图
						entity.setRole_name(StringUtils.toString(mapData.get("ROLE_NAME")));//配音角色
						entity.setVideo(StringUtils.toString(mapData.get("VIDEO")));//视频地址
						entity.setUsernickname(StringUtils.toString(mapData.get("userNickname")));//用户昵称
						entity.setRole_id("" + StringUtils.toInt(mapData.get("ROLE_ID")));//配音角色id
						entity.setFromapp("" + StringUtils.toInt(mapData.get("FROMAPP")));//来源APP
						entity.setIcon(StringUtils.toString(mapData.get("ICON")));//视频封图
						entity.setId("" + StringUtils.toInt(mapData.get("ID")));//视频id
						entity.setShare_num("" + StringUtils.toInt(mapData.get("SHARE_NUM")));//分享数量
						entity.setBrown_num("" + StringUtils.toInt(mapData.get("BROWN_NUM")));//浏览数量
						entity.setType("" + StringUtils.toInt(mapData.get("TYPE")));//配音类型
						entity.setIsshow("" + StringUtils.toInt(mapData.get("ISSHOW")));//是否公开
						entity.setTitle(StringUtils.toString(mapData.get("TITLE")));//视频标题
						entity.setUserid("" + StringUtils.toInt(mapData.get("USERID")));//用户id
						entity.setCollection_num("" + StringUtils.toInt(mapData.get("COLLECTION_NUM")));//收藏数量
						dataList.add(entity);
					}
					LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
					// More pages exist while fewer rows than the server's total are held. With
					// total 45, pages of 20 give 20 and 40 (more), then 45 (none).
					isMore = dataList.size() >= total ? false : true;
					loveListAdapter.updateData(dataList);
				} else {
					layout_empty.setVisibility(View.VISIBLE);
					empty_img.setBackgroundResource(R.drawable.no_data);
					empty_text.setText("请求数据失败!");
					// A failed page is rolled back, so the next load-more asks for the same page.
					// A failed page 3 leaves pageNo at 2, and the next load-more raises it to 3
					// again.
					if (pageNo > 1) pageNo--;
				}
			} else {
				// When the response map is missing, the empty layer shows the no-network image and
				// the page is rolled back the same way.
				layout_empty.setVisibility(View.VISIBLE);
				empty_img.setBackgroundResource(R.drawable.no_network);
				if (pageNo > 1) pageNo--;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token drops every message and runnable still queued on handler, so none of them
		// runs against the destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

}

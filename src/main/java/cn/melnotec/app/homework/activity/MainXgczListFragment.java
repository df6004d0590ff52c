/*
 * Shows a paged list of entries for the category codes passed in the fragment arguments, fetched
 * with a POST request. Pull-down refresh reloads page 1, and pull-up loads the next page only
 * while isMore is true. The request callback receives the handler and REQUEST_LIST_RESULT_HANDLE;
 * the handler stores the response map in dataResult and calls dataResultHandle. dataResultHandle
 * ends the refresh or load animation, fills dataList, toggles the empty view and recomputes
 * isMore. The fields pageNo, isRefresh, isRefreshTop and isMore carry state between the listeners,
 * the request and the result handling.
 */
package cn.melnotec.app.homework.activity;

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
import cn.melnotec.app.entity.Introduction_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.MainXgczAdapter;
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

public class MainXgczListFragment extends BaseFragment {

	private static final String TAG = "MainXgczListFragment";
	/**
	 * Message code for a finished list request. The handler also handles 101 and 102 to show and
	 * hide the dialog, 105 to finish refresh and 106 to finish load-more.
	 */
	private static final int REQUEST_LIST_RESULT_HANDLE = 1;

	/**
	 * 刷新
	 */
	private boolean isRefresh = false;
	/**
	 * Set only by pull-down refresh, so dataResultHandle can tell which of the two animations to
	 * finish.
	 */
	private boolean isRefreshTop = false;
	/**
	 * 是否有更多数据可加载
	 */
	private boolean isMore = false;
	/**
	 * 数据集合
	 */
	private List<Introduction_entity> dataList;
	private int screenWidth;
	/**
	 * Image height passed to the adapter, 4/9 of the screen width: a 1080 px wide screen gives
	 * 1080*4/9 = 480.
	 */
	private int heightImg;
	/**
	 * 数据
	 */
	private Map<String, Object> dataResult;
	/**
	 * 1-based page number sent as currentPage. It is rolled back by one when a page after the
	 * first fails to load.
	 */
	private int pageNo = 1;
	/**
	 * Stay empty and are still sent in the request when the arguments lack these keys.
	 */
	private String pcode = "";
	private String ccode = "";

	@ViewInject(R.id.smartRefreshLayout)
	private SmartRefreshLayout smartRefreshLayout;
	@ViewInject(R.id.list_View)
	private ListView list_View;
	@ViewInject(R.id.layout_empty)
	private LinearLayout layout_empty;
	@ViewInject(R.id.empty_img)
	private ImageView empty_img;
	@ViewInject(R.id.empty_text)
	private TextView empty_text;

	private MainXgczAdapter listAdapter;
	private boolean operateLimitFlag;

	private DialogLoad progressDialog;

	/**
	 * Returning false lets the Handler's own handleMessage run as well. Exceptions are caught so a
	 * bad response cannot escape the message loop.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case REQUEST_LIST_RESULT_HANDLE://列表结果处理
						dataResult = (Map<String, Object>) msg.obj;
						if(dataResult != null){
							LogUtil.i(TAG, "列表："+dataResult.toString());
						}
						dataResultHandle();
						break;
					case 101://显示加载进度条
						if (!progressDialog.isShowing()){
							progressDialog.show();
						}
						break;
					case 102://关闭加载进度条
						if (progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						break;
					case 105://顶部刷新
						smartRefreshLayout.finishRefresh();
						break;
					case 106:
						smartRefreshLayout.finishLoadMore();
						break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// setData creates listAdapter and addListeners uses it, so this order must be kept.
			thisView = inflater.inflate(R.layout.activity_main_xgcz_list_layout, container, false);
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
			Bundle bundle = getArguments();
			if (bundle != null){
				// Keys are read only when present, so missing ones keep the empty defaults.
				if (bundle.containsKey("ccode")) {
					ccode = bundle.getString("ccode");
					LogUtil.i(TAG, "ccode-----------："+ccode);
				}

				if (bundle.containsKey("pcode")) {
					pcode = bundle.getString("pcode");
					LogUtil.i(TAG, "pcode-----------："+pcode);
				}
			}

			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			screenWidth = metric.widthPixels;
			heightImg = screenWidth*4/9;

			smartRefreshLayout.setHeaderHeight(50);
			smartRefreshLayout.setFooterHeight(50);

			progressDialog = new DialogLoad(context, R.style.CustomDialog);
			dataList = new ArrayList<>();
			listAdapter = new MainXgczAdapter(context, dataList, heightImg);
			list_View.setAdapter(listAdapter);

			// The first load leaves isRefresh false, so its result is followed by message 106
			// rather than 105.
			pageNo = 1;
			loadData(1);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void addListeners() {
		try {
			listAdapter.setOnItemClickListener(new MainXgczAdapter.OnItemClickListener() {

				@Override
				public void itemClickListener(int position, Introduction_entity entity) {
					if (!isSoFastClick()){
						Bundle bundle = new Bundle();
						bundle.putSerializable("entity", entity);
						enterPage(Introduction_detail.class, bundle);
					}
				}
			});

			smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh(@NonNull RefreshLayout refreshLayout) {
					isRefresh = true;
					isRefreshTop = true;

					// Going back to page 1 makes dataResultHandle clear the old rows instead of
					// appending to them.
					pageNo = 1;
					loadData(1);
				}
			});
			smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

				@Override
				public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
					// The step is queued on the handler, so these flags and pageNo are changed in
					// the same message loop that handles results.
					handler.post(new Runnable() {

						@Override
						public void run() {
							isRefresh = true;
							isRefreshTop = false;

							if (isMore) {
								// Raised before the request. dataResultHandle lowers it again if
								// this page fails, so the next pull retries the same page.
								pageNo++;
								loadData(1);
							} else {
								// With no more data no request is sent, and 106 ends the load-more
								// animation at once.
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

	@SuppressWarnings("static-access")
	private void loadData(int flag) {
		switch (flag) {
			case 1:
				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(1000);
				RequestParams params = RequestUtils.getRequestParams();
				// ucode is sent only when the user code is non-empty.
				if (StringUtils.isNotEmpty(biz.getUcode())){
					params.addBodyParameter("ucode", biz.getUcode());
				}
				params.addBodyParameter("categorypcode", pcode);
				params.addBodyParameter("categoryccode", ccode);
				params.addBodyParameter("currentPage", String.valueOf(pageNo));
				// Fixed page size of 20 rows per request.
				params.addBodyParameter("showCount", String.valueOf(20));
				http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/story/storyDetailRead.do", params, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
				LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.app.example/story/storyDetailRead.do"));
				break;
		}
	}

	/**
	 * 数据结果处理
	 */
	@SuppressWarnings("unchecked")
	protected void dataResultHandle() {
		try {
			// The animation is finished before the outcome is checked, so it ends on success and
			// failure alike.
			if (isRefresh && isRefreshTop) {// 是否顶部刷新
				handler.sendEmptyMessage(105);
			} else {
				handler.sendEmptyMessage(106);
			}
			isRefresh = false;
			isRefreshTop = false;

			if(dataResult != null && !"".equals(dataResult)){
				// The code must be the string "200". A value of any other type fails String.equals
				// and is shown as a failed request.
				if ("200".equals(dataResult.get("code"))) {

					Map<String, Object> data = (Map<String, Object>)dataResult.get("data");
					// A page-1 success replaces the list, while later pages append to it.
					if (pageNo == 1 && dataResult != null && dataResult.size() > 0) {// 第一次加载
						dataList.clear();
					}

					// Total is the server's count of all rows, not the size of this page. A value
					// of 0 shows the empty view, although rows in storyReadlist are still added
					// below.
					int total = StringUtils.toInt(data.get("Total"));
					if (total == 0){
						layout_empty.setVisibility(View.VISIBLE);
						empty_img.setBackgroundResource(R.drawable.no_data);
						empty_text.setText("当前还没有数据哦!");
					}else{
						layout_empty.setVisibility(View.GONE);
					}

					List<Map<String, Object>> list = (List<Map<String, Object>>)data.get("storyReadlist");
					for(int index=0; index<list.size(); index++){
						Map<String, Object> obj = list.get(index);
						Introduction_entity entity = new Introduction_entity();

						entity.setCreatetime(StringUtils.toString(obj.get("createtime")));
						entity.setId(StringUtils.toInt(obj.get("id")));
						entity.setIcon(StringUtils.toString(obj.get("icon")));
						entity.setStory_id(StringUtils.toInt(obj.get("story_id")));
						entity.setTitle(StringUtils.toString(obj.get("title")));
						entity.setSort(StringUtils.toInt(obj.get("sort")));
						entity.setVoice(StringUtils.toString(obj.get("voice")));
						entity.setCreateid(StringUtils.toInt(obj.get("createid")));
						entity.setDescript(StringUtils.toString(obj.get("descript")));
						entity.setIsdel(StringUtils.toInt(obj.get("isdel")));
						entity.setReadtime(StringUtils.toString(obj.get("readtime")));
						entity.setBrown_num(StringUtils.toInt(obj.get("brown_num")));
						entity.setCodename(StringUtils.toString(obj.get("codename")));
						dataList.add(entity);
					}

					LogUtil.i(TAG, "当前页数据条数："+dataList.size());

					// Example: with total 45, pages of 20 bring dataList to 20, 40 and then 45
					// rows, so isMore is true, true and then false.
					isMore = (dataList.size() >= total) ? false : true;

					listAdapter.updateData(dataList);
				}else{
					layout_empty.setVisibility(View.VISIBLE);
					empty_img.setBackgroundResource(R.drawable.no_data);
					empty_text.setText("请求数据失败!");
					// Only pages after the first are rolled back, so pageNo never goes below 1.
					if (pageNo > 1) {
						pageNo--;
					}
				}
			}else{
				// A null result shows the no-network image. The empty text keeps whatever it last
				// held.
				layout_empty.setVisibility(View.VISIBLE);
				empty_img.setBackgroundResource(R.drawable.no_network);
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages and posted runnables so none touch the views after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}

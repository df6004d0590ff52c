/*
 * Shows a paged list of activity entries fetched by POST, and opens a detail page when a row is
 * tapped. onCreateView builds the views, reads an optional "activeid" argument, attaches an
 * adapter over list_data and starts the first load. load_data sends the current pageNo. The
 * callback posts message 200 to handler, which stores the map in list_result and calls
 * list_resultHandle. That method replaces or extends list_data, toggles the empty view, posts 250
 * to refresh the adapter and advances pageNo and isMore. Pull-to-refresh resets pageNo to 1, and
 * load-more fetches only while isMore holds.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.hegemony_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.Champion_hegemony_detail;
import cn.melnotec.app.homework.adapter.hegemony_new_adapter;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class hegemony_new extends BaseFragment{
	
	View thisView;
	LinearLayout layout_empty;
	ImageView empty_img;
	TextView empty_text;
	SmartRefreshLayout refreshLayout;
	ListView listView;
	Map<String,Object> list_result;
	hegemony_new_adapter adapter;
	
	/**
	 * Message 200 carries the response map delivered by the MyHttpRequestCallBack built in
	 * load_data. Message 250 is posted by list_resultHandle itself to redraw the list.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 200) {
				list_result = (Map<String, Object>) msg.obj;
				if (list_result != null) {
					LogUtil.i("最新列表数据", list_result.toString());
				}
				list_resultHandle();
			}
            if (msg.what == 250) {
            	adapter.notifyDataSetChanged();
			}
			return false;
		}
	});
	
	
	
	/**
	 * pageNo is the 1-based page sent as currentPage. It only moves forward after a successful
	 * page that leaves items still unloaded. isMore gates the load-more gesture.
	 */
	int pageNo = 1;
	Boolean isMore = true;
	String activeid;
	/**
	 * The same list instance is handed to the adapter in setData and is only cleared and appended
	 * afterwards, so notifyDataSetChanged is enough to show changes.
	 */
	List<hegemony_entity> list_data = new ArrayList<hegemony_entity>();
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.hegemony_new_layout, null); 
		// initView must run before setData, because setData attaches the adapter to listView. Both
		// must run before addListeners, which uses listView and refreshLayout.
		init();
		initView();
		setData();
		addListeners();
		return thisView;
	}

	private void initView() {
		layout_empty = (LinearLayout) thisView.findViewById(R.id.layout_empty);
		empty_img = (ImageView) thisView.findViewById(R.id.empty_img);
		empty_text = (TextView) thisView.findViewById(R.id.empty_text);
		refreshLayout = (SmartRefreshLayout)thisView.findViewById(R.id.SmartRefreshLayout);
		refreshLayout.setHeaderHeight(50);
		refreshLayout.setFooterHeight(50);
		listView = (ListView) thisView.findViewById(R.id.listView);
		
	}

	@Override
	protected void setData() {
		// activeid stays null when the argument is missing, and load_data then leaves the
		// parameter out.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("activeid")) {
				activeid = bundle.getString("activeid");
			}
		}
		
		adapter = new hegemony_new_adapter(list_data);
		listView.setAdapter(adapter);
		
		load_data();
	}

	@Override
	protected void addListeners() {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Bundle bundle = new Bundle();
				// The int ID is concatenated with "" so it can travel as a string under "zbid".
				bundle.putString("zbid", ""+list_data.get(position).getID());
				enterPage(Champion_hegemony_detail.class, bundle);
			}
		});
		
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshlayout) {
				// Going back to page 1 makes list_resultHandle clear the old rows before adding
				// the fresh first page.
				pageNo = 1;
				load_data();
			}
		});
		
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
				if (isMore) {
					load_data();
				}else {
					// With nothing left to fetch, the footer is closed at once instead of waiting
					// for a response that is never requested.
					refreshlayout.finishLoadMore();
				}
			}
		});
		
	}
	
	public void load_data(){
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", biz.getUcode());
		params.addBodyParameter("opttype", "2");
		if (StringUtils.isNotEmpty(activeid)) {
			params.addBodyParameter("activeid", activeid);
		}
		// Pages hold 20 items; the server's Total later decides whether another page exists.
		params.addBodyParameter("currentPage", ""+pageNo);
		params.addBodyParameter("showCount", "20");
		
		LogUtil.i("http", Tools.getRequstUrl(params, "https://upapi.example/activities/list.do"));
		http.send(HttpRequest.HttpMethod.POST, "https://upapi.example/activities/list.do",
				params, new MyHttpRequestCallBack(handler,200));
	}

    public void list_resultHandle(){
		// Both indicators are closed on every outcome, whichever gesture started the load.
		refreshLayout.finishRefresh();
		refreshLayout.finishLoadMore();
    	if (list_result != null && !"".equals(list_result)) {
			if ("200".equals(list_result.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) list_result.get("data");
				List act_list = (List<Map<String, Object>>) data.get("act_list");
				// Example: 40 rows are loaded and the user pulls to refresh, so pageNo is 1. The
				// list is emptied and then refilled with 20 rows.
				if (pageNo == 1 && list_data != null && list_data.size() > 0) {
					list_data.clear();
				}
				// Total is the item count across all pages, compared below with the rows held so
				// far.
				int total = StringUtils.toInt(data.get("Total"));
				
				for (int i = 0; i < act_list.size(); i++) {
					Map<String, Object> map = (Map<String, Object>) act_list.get(i);
					hegemony_entity entity = new hegemony_entity();
					entity.setCREATETIME(StringUtils.toInt(map.get("CREATETIME")));
					entity.setDAYS(StringUtils.toString(map.get("DAYS")));
					entity.setDESCRIPT(StringUtils.toString(map.get("DESCRIPT")));
					entity.setEND_TIME(StringUtils.toString(map.get("END_TIME")));
					entity.setSTART_TIME(StringUtils.toString(map.get("START_TIME")));
					entity.setICON(StringUtils.toString(map.get("ICON")));
					entity.setID(StringUtils.toInt(map.get("ID")));
					entity.setREVIEW_NUM(StringUtils.toInt(map.get("REVIEW_NUM")));
					entity.setSICON(StringUtils.toString(map.get("SICON")));
					entity.setTITLE(StringUtils.toString(map.get("TITLE")));
					entity.setVOICE(StringUtils.toString(map.get("VOICE")));
					entity.setVIDEO(StringUtils.toString(map.get("VIDEO")));
					entity.setVIDEOICON(StringUtils.toString(map.get("VIDEOICON")));
					entity.setBACKICON(StringUtils.toString(map.get("BACKICON")));
					entity.setRULE(StringUtils.toString(map.get("RULE")));
					
					list_data.add(entity);
				}
				if (list_data.size() == 0) {
					layout_empty.setVisibility(View.VISIBLE);
					empty_img.setBackgroundResource(R.drawable.no_data);
					empty_text.setText("当前还没有数据哦!");
				}else {
					layout_empty.setVisibility(View.GONE);
				}
				// The redraw is queued on handler and runs after the current handleMessage
				// returns.
				handler.sendEmptyMessage(250);
				
				// Example: Total is 45. After page 1 there are 20 rows, 20 < 45, so pageNo becomes
				// 2. After page 3 there are 45 rows, the test fails, isMore turns false and pageNo
				// stays 3.
				if (list_data.size()<total) {
					pageNo++;
					isMore = true;
				}else {
					isMore = false;
				}
			}else {
				layout_empty.setVisibility(View.VISIBLE);
				empty_img.setBackgroundResource(R.drawable.no_data);
				empty_text.setText("加载失败!");
			}
		}else {
			layout_empty.setVisibility(View.VISIBLE);
			empty_img.setBackgroundResource(R.drawable.no_data);
			empty_text.setText("加载失败!");
		}
    }
	
}

/*
 * Shows a paged list of video entries for the id passed in the intent's "initValues" bundle,
 * ranked by time or by popularity. setData builds the list and adapter and requests page 1. The
 * sort button, pull-down refresh and pull-up load each adjust pageNo and the flags, then call
 * loadData, which posts the request with a callback bound to the handler. The handler stores the
 * reply in dataResult and calls dataResultHandle. That method closes the refresh header or footer,
 * replaces or appends rows and decides whether another page can be loaded.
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
import cn.melnotec.app.homework.adapter.CrazyStoryCardRankListAdapter;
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

public class CrazyStoryCardRankListActivity extends BaseBackActivity{

	private static final String TAG = "CrazyStoryCardRankListActivity";
	private DialogLoad progressDialog;
	@ViewInject(R.id.layout_empty)
	private LinearLayout layout_empty;
	@ViewInject(R.id.smartRefreshLayout)
	private SmartRefreshLayout smartRefreshLayout;
	@ViewInject(R.id.list_View)
	private ListView list_View;
	@ViewInject(R.id.btn_left)
	private Button btn_left;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.empty_img)
	private ImageView empty_img;
	@ViewInject(R.id.empty_text)
	private TextView empty_text;
	@ViewInject(R.id.tv_title)
	private MarqueeView tv_title;
	
	private static final int REQUEST_LIST_RESULT_HANDLE = 1;
	/**
	 * Sent as sorttype. The initial 1 is replaced by 2 in setData before the first request, and
	 * the sort button flips it between 1 and 2.
	 */
	private int rankType = 1;
	private CrazyStoryCardRankListAdapter loveListAdapter;
	private List<VideoEntity> dataList;
	/**
	 * Together with isRefreshTop this tells dataResultHandle which widget to close: both are true
	 * only for a pull-down refresh, which gets message 105, and every other reply gets 106. Both
	 * are reset after each reply.
	 */
	private boolean isRefresh = false;
	private boolean isRefreshTop = false;
	/**
	 * Recomputed from each successful reply: true while dataList holds fewer rows than the
	 * server's Total. The load-more listener requests a page only when it is true.
	 */
	private boolean isMore = false;
	private String id;
	/**
	 * Page number sent as currentPage, starting at 1. It is reset to 1 for every full reload and
	 * stepped back by one when a later page fails.
	 */
	private int pageNo = 1;
	/**
	 * Written by the handler just before it calls dataResultHandle, which reads it.
	 */
	private Map<String, Object> dataResult;
	/**
	 * Set by a sort tap and cleared at the start of dataResultHandle, so only one sort request
	 * runs at a time.
	 */
	private boolean operateLimitFlag;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setData must run before addListeners, because the item listener is attached to the
		// adapter that setData creates. In the other order a null adapter would throw here and be
		// swallowed by the catch.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_scenario_rank_list);
			init();
			setTranslucentStatusAndDarkText(true);
			setData();//页面变量绑定
			addListeners();//页面点击监听事件
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void setData() {
		try {
			//获取请求值
			Bundle bundle = this.getIntent().getBundleExtra("initValues");
			if(bundle != null){
				if(bundle.containsKey("id")){
					this.id = bundle.getString("id");//上个页面id
				}
			}
			tv_title.setText("排行榜");
			rankType = 2;//参数1：按时间排序，2：按热度排序,默认是1按时间排序
			progressDialog = new DialogLoad(context, R.style.CustomDialog);
			smartRefreshLayout.setHeaderHeight(50);
			smartRefreshLayout.setFooterHeight(50);
			dataList = new ArrayList<VideoEntity>();
			loveListAdapter = new CrazyStoryCardRankListAdapter(context, dataList);
			list_View.setAdapter(loveListAdapter);
			// First load: page 1 with the popularity order set just above.
			pageNo = 1;
			loadData(REQUEST_LIST_RESULT_HANDLE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void addListeners() {
		try {
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isSoFastClick()) {
						// While a sort request is in flight, further taps are ignored, so rankType
						// and the label keep matching the list. The flag is released in
						// dataResultHandle.
						if(!operateLimitFlag){
							// The label is switched to name the newly chosen order, and rankType
							// follows it, so the two stay paired.
							if("按热度".equals(btn_right.getText())){
								rankType = 1;//参数1：按时间排序，2：按热度排序,默认是1按时间排序
								btn_right.setText("按时间");
							}else{
								rankType = 2;//参数1：按时间排序，2：按热度排序,默认是1按时间排序
								btn_right.setText("按热度");
							}
							operateLimitFlag = true;
							// A new order restarts at page 1, and dataResultHandle then clears the
							// old rows before adding the new ones.
							pageNo = 1;
							loadData(REQUEST_LIST_RESULT_HANDLE);
						}
					}
				}
			});
			//列表项及头像点击
			loveListAdapter.setOnItemClickListener(new CrazyStoryCardRankListAdapter.OnItemClickListener() {
				@Override
				public void itemClickListener(int position,VideoEntity videoEntity) {
					if (!isSoFastClick()) {
						// Tapping a row opens the work page with the entry's id and nickname.
						// Tapping the avatar, below, opens that user's page with their userid and
						// ucode.
						Bundle bundle = new Bundle();
						bundle.putString("id", videoEntity.getId());
						bundle.putString("nickname", videoEntity.getUsernickname());
						enterPage(CrazyStoryWorkActivity.class, bundle);
					}
				}
				@Override
				public void itemUserClickListener(int position, VideoEntity videoEntity) {
					if (!isSoFastClick()) {
						Bundle bundle = new Bundle();
						bundle.putString("hisuserid", videoEntity.getUserid());
						bundle.putString("hisucode", videoEntity.getUcode());
						enterPage(HisCenterActivity.class, bundle);
					}
				}
			});
			//下拉刷新
			smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
		        @Override
		        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
		        	// The old rows stay on screen until a successful reply for page 1 clears and
		        	// replaces them.
		        	isRefresh = true;
		        	isRefreshTop = true;
					pageNo = 1;
		        	loadData(REQUEST_LIST_RESULT_HANDLE);
		        }
		    });
			//上拉加载
			smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							isRefresh = true;
							isRefreshTop = false;
							// This runs on the main thread through the handler, so pageNo and the
							// flags are only changed there. The footer is closed by posting 106
							// to the handler.
							if(isMore){
								pageNo += 1;
								loadData(REQUEST_LIST_RESULT_HANDLE);
							}else{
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
	 * 加载列表
	 * @param requestType
	 */
	private void loadData(int requestType){
		switch (requestType) {
	    	case REQUEST_LIST_RESULT_HANDLE:
				// A new client is built for every request. ucode is added only when the user has
				// one, and showCount fixes the page size at 20.
				HttpUtils http = new HttpUtils();  
				http.configCurrentHttpCacheExpiry(1000);
				RequestParams requestParams = RequestUtils.getRequestParams(); 
				if (StringUtils.isNotEmpty(biz.getUcode())) {
					requestParams.addBodyParameter("ucode",biz.getUcode());//学生ucode/教师ucode
				}
				requestParams.addBodyParameter("crazyid",id);//剧本id
				requestParams.addBodyParameter("objtype",5+"");//支持类型1：作业，2：跟读,3:听,4:说,5:排行榜，6：点赞，7：收藏，8：分享
				requestParams.addBodyParameter("sorttype",rankType+"");//参数1：按时间排序，2：按热度排序,默认是1按时间排序
				requestParams.addBodyParameter("currentPage",pageNo+"");
				requestParams.addBodyParameter("showCount",20+"");
				http.send(HttpRequest.HttpMethod.POST,
						"https://api.example/crazystory/crazydublist.do",
						requestParams,
						new MyHttpRequestCallBack(handler,REQUEST_LIST_RESULT_HANDLE));
				LogUtil.i(TAG,Tools.getRequstUrl(requestParams,
						"https://api.example/crazystory/crazydublist.do"));
	    		break;
	    	default:
	    		break;
	    }
	}
	
	@SuppressWarnings("unchecked")
	protected void dataResultHandle(){
		try {
			// Each reply releases the sort lock and closes the active header or footer first, so
			// the widgets stop spinning even when the reply is null or an error.
			operateLimitFlag = false;
			if(isRefresh && isRefreshTop){
				handler.sendEmptyMessage(105);
			}else{
				handler.sendEmptyMessage(106);
			}
			isRefresh = false;
			isRefreshTop = false;
			// A null reply shows the empty layout with the no_network image and keeps the rows
			// already loaded.
			if(dataResult == null || "".equals(dataResult)){
				layout_empty.setVisibility(View.VISIBLE);
				empty_img.setBackgroundResource(R.drawable.no_network);
				// Undoes the increment made by load-more. For example, if page 3 fails, pageNo
				// returns to 2, so the next pull-up asks for page 3 again.
				if(pageNo > 1){
					pageNo -= 1;
				}
			}else{
				if("200".equals(dataResult.get("code"))){
					Map<String, Object> dataInfo = (Map<String, Object>) dataResult.get("data");
					// Page 1 replaces the list and later pages append. Clearing happens only on
					// success, so a failed refresh leaves the old rows visible.
					if(pageNo == 1){
						if(dataList != null && dataList.size()>0){
							dataList.clear();
						}
					}
					// Total is the server's count across all pages. Zero shows the no-data
					// message, though rows from crazylist are still read below.
					int total = StringUtils.toInt(dataInfo.get("Total"));
					if(total == 0){
						layout_empty.setVisibility(View.VISIBLE);
						empty_img.setBackgroundResource(R.drawable.no_data);
						empty_text.setText("当前还没有数据哦!");
					}else{
						layout_empty.setVisibility(View.GONE);
					}
					List<Map<String, Object>> listData = (List<Map<String, Object>>) dataInfo.get("crazylist");
					// Each map in crazylist becomes one VideoEntity. Numeric fields go through
					// StringUtils.toInt and are stored as integer text, while the others are
					// stored as strings.
					for(int i=0;i<listData.size();i++){
						Map<String, Object> itemMap = listData.get(i);
						VideoEntity videoEntity = new VideoEntity();
						videoEntity.setIscollection(StringUtils.toString(itemMap.get("iscollection")));
						videoEntity.setObjid(StringUtils.toInt(itemMap.get("OBJID"))+"");
						videoEntity.setIstop(StringUtils.toInt(itemMap.get("ISTOP"))+"");
						videoEntity.setUsericon(StringUtils.toString(itemMap.get("userIcon")));
						videoEntity.setSicon(StringUtils.toString(itemMap.get("SICON")));
						videoEntity.setVideo(StringUtils.toString(itemMap.get("VIDEO")));
						videoEntity.setCretetime(StringUtils.toString(itemMap.get("CREATETIME")));
						videoEntity.setRole_id(StringUtils.toInt(itemMap.get("ROLE_ID"))+"");
						videoEntity.setDescript(StringUtils.toString(itemMap.get("DESCRIPT")));
						videoEntity.setIcon(StringUtils.toString(itemMap.get("ICON")));
						videoEntity.setContent(StringUtils.toString(itemMap.get("CONTENT")));
						videoEntity.setId(StringUtils.toInt(itemMap.get("ID"))+"");
						videoEntity.setShare_num(StringUtils.toInt(itemMap.get("SHARE_NUM"))+"");
						videoEntity.setBrown_num(StringUtils.toInt(itemMap.get("BROWN_NUM"))+"");
						videoEntity.setType(StringUtils.toInt(itemMap.get("TYPE"))+"");
						videoEntity.setUcode(StringUtils.toString(itemMap.get("ucode")));
						videoEntity.setZan_num(StringUtils.toInt(itemMap.get("ZAN_NUM"))+"");
						videoEntity.setStoryid(StringUtils.toInt(itemMap.get("STORY_ID"))+"");
						videoEntity.setUserschool(StringUtils.toString(itemMap.get("userSchool")));
						videoEntity.setVoice(StringUtils.toString(itemMap.get("VOICE")));
						videoEntity.setRole_name(StringUtils.toString(itemMap.get("ROLE_NAME")));
						videoEntity.setUsernickname(StringUtils.toString(itemMap.get("userNickname")));
						videoEntity.setObjtype(StringUtils.toInt(itemMap.get("OBJTYPE"))+"");
						videoEntity.setFromapp(StringUtils.toInt(itemMap.get("FROMAPP"))+"");
						videoEntity.setIsshow(StringUtils.toInt(itemMap.get("ISSHOW"))+"");
						videoEntity.setTitle(StringUtils.toString(itemMap.get("TITLE")));
						videoEntity.setUserid(StringUtils.toInt(itemMap.get("USERID"))+"");
						videoEntity.setCollection_num(StringUtils.toInt(itemMap.get("COLLECTION_NUM"))+"");
						dataList.add(videoEntity);
					}
					LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
					// With Total 45 and 20 rows per page, the list reaches 20 and then 40 with
					// isMore true, and at 45 isMore becomes false, so later pull-ups only close
					// the footer.
					isMore = true;
					if(dataList.size() >= total){
						isMore = false;
					}
					loveListAdapter.updateData(dataList);
				}else{
					layout_empty.setVisibility(View.VISIBLE);
					empty_img.setBackgroundResource(R.drawable.no_data);
					empty_text.setText("请求数据失败!");
					if(pageNo > 1){
						pageNo -= 1;
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every runnable and message still queued on the handler, so none of them runs
		// against views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Built with a Callback on the thread that constructs the activity, so list and widget updates
	 * run there. Code 1 carries a reply, 101 and 102 show and hide the loading dialog, and 105 and
	 * 106 close the header and the footer.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
	             case REQUEST_LIST_RESULT_HANDLE:
					// The reply is cast to a map, and a null obj is passed through as null, which
					// dataResultHandle treats as a network failure.
					dataResult = (Map<String,Object>) msg.obj;
					if(dataResult != null){
						LogUtil.i(TAG, "列表：" + dataResult.toString());
					}
	            	dataResultHandle();
	                break;
	            case 101://显示加载框
	            	// Show and dismiss act only when the dialog's state differs, so repeated
	            	// messages do nothing.
	            	if(!progressDialog.isShowing()){
	            		progressDialog.show();
	            	}
	            	break;
	            case 102://隐藏加载框
	            	if(progressDialog.isShowing()){
	            		progressDialog.dismiss();
	            	}
	            	break;
	            case 105://结束下拉刷新
	            	smartRefreshLayout.finishRefresh();
	            	break;
	            case 106://结束上拉加载
	            	smartRefreshLayout.finishLoadMore();
	            	break;
	            default:
	                break;
	            }
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			// Returning false lets Handler.handleMessage run after this callback.
			return false;
		}
	});
}

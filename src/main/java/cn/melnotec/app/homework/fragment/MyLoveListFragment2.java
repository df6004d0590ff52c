/*
 * Shows a paged list of stories fetched from the server and lets each row play its voice track
 * through VoicePlayService. onCreateView inflates the layout and then runs init, setData and
 * addListeners. setData builds the adapter and requests page 1. The reply comes back on the
 * main-thread handler, which passes it to dataResultHandle; that method fills the list and closes
 * the refresh header or the load-more footer. Paging uses pageNo, isMore and the refresh flags.
 * Playback taps send intents to the service, and the service reports progress and state back
 * through EventBus into the playback fields and the views of the current row.
 */
package cn.melnotec.app.homework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.entity.VoiceEvent;
import cn.melnotec.app.entity.VoiceEvent2;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.ChangJingPaoDetailActivity;
import cn.melnotec.app.homework.adapter.CenterMyLoveListAdapter2;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.VoicePlayService;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyLoveListFragment2 extends BaseFragment{
	
	private static final String TAG="MyLoveListFragment2";
	
	/**
	 * Both the task id accepted by loadData and the handler's message code for the list reply, so
	 * a result with this code reaches dataResultHandle; setData passes the literal 1, which equals
	 * it.
	 */
	private static final int REQUEST_LIST_RESULT_HANDLE=1;
	
	/**
	 * Last server reply, stored by the handler just before dataResultHandle reads it; null when
	 * the reply carried no object.
	 */
	private Map<String,Object> dataResult;
    private boolean operateLimitFlag;

	/*------------------------ 控件 -----------------------*/
	@ViewInject(R.id.smartRefreshLayout)
	private SmartRefreshLayout smartRefreshLayout;
	@ViewInject(R.id.list_View)
	private ListView list_View;
	/*--------------------- 空数据布局 --------------------*/
	@ViewInject(R.id.layout_empty)
	private LinearLayout layout_empty;
	@ViewInject(R.id.empty_img)
	private ImageView empty_img;
	@ViewInject(R.id.empty_text)
	private TextView empty_text;
	private DialogLoad progressDialog;
	
	/*---------------------- 列表布局 ----------------------*/
	private List<VideoEntity> dataList;
	private CenterMyLoveListAdapter2 loveListAdapter;
	
	/**
	 * Row whose voice was last started; img_bf, seekBar, tv_Nowtime and tv_Alltime point at that
	 * same row's views, so service events update only that row.
	 */
	private VideoEntity videoEntity;
	private ImageView img_bf;
	private SeekBar seekBar;
	private TextView tv_Nowtime;
	private TextView tv_Alltime;
	
	/**
	 * isRefresh together with isRefreshTop picks which indicator dataResultHandle closes; both are
	 * cleared after every reply.
	 */
	private boolean isRefresh=false;
	private boolean isRefreshTop=false;
	/**
	 * Set by dataResultHandle by comparing the number of loaded rows with the server total;
	 * load-more requests another page only while it is true.
	 */
	private boolean isMore=false;
	private int pageNo=1;
	
	/**
	 * True from the moment a play request is sent until the service reports back; while it is
	 * true, further taps on a play icon only show a toast.
	 */
	private Boolean is_bf=false;
	private int all_timea=0;
	/**
	 * Last progress reported by the service, sent back as seekbar_position so the same track
	 * continues from there; it is reset to 0 on track switch, finish and error.
	 */
	private int now_progress=0;
	private int bf_state=0;
	/**
	 * Voice URL of the last track sent to the service; it stays empty until the first tap, which
	 * selects the first-play branch.
	 */
	private String voice_path="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			thisView = inflater.inflate(R.layout.fragment_my_love_list2,
					container, false);
			// setData must run before addListeners because it creates loveListAdapter, which
			// addListeners attaches the item listener to.
			init();
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
		return thisView;
	}
	
	/*
	 数据初始化和设置
	 */
	@Override
	protected void setData() {
		try {
			// EventBus rejects a second registration of the same subscriber, so the check keeps a
			// repeated setData from failing.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			progressDialog=new DialogLoad(context,R.style.CustomDialog);
			/* ----------------- 设置加载头部和底部的高度 ------------------ */
			smartRefreshLayout.setHeaderHeight(50);
			smartRefreshLayout.setFooterHeight(50);
			/*--------------- 初始化列表 --------------*/
			dataList = new ArrayList<VideoEntity>();
			loveListAdapter = new CenterMyLoveListAdapter2(context, dataList);
			list_View.setAdapter(loveListAdapter);
			// Starting at page 1 makes dataResultHandle clear the list before adding the first
			// rows.
			pageNo = 1;
			loadData(1);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/*
	  按钮点击事件
	 */
	@Override
	protected void addListeners() {
		try{
			/*-------------------------- 列表item的点击事件 -------------------------*/
			loveListAdapter.setOnItemClickListener(new CenterMyLoveListAdapter2.OnItemClickListener() {
				@Override
				public void itemIvClickListener(int position,VideoEntity videoEntity, ImageView iv_bofang, SeekBar seekBar, TextView tv_Nowtime, TextView tv_Alltime) {
					if(!isSoFastClick()){
						if(is_bf){
							Toast.makeText(context,"正在加载",Toast.LENGTH_SHORT).show();
						}else{
							is_bf=true;
							if(!voice_path.equals("")){
								// Same track again: it resends the path with the saved progress
								// and bf_state, so the service receives where the track stood and
								// its last reported state.
								if(voice_path.equals(videoEntity.getVoice())){
									MyLoveListFragment2.this.videoEntity = videoEntity;
									img_bf=iv_bofang;
									MyLoveListFragment2.this.seekBar=seekBar;
									MyLoveListFragment2.this.tv_Nowtime=tv_Nowtime;
									MyLoveListFragment2.this.tv_Alltime=tv_Alltime;
									Intent intent_service=new Intent(context, VoicePlayService.class);
									Bundle bundle2 = new Bundle();
									bundle2.putString("path", MyLoveListFragment2.this.videoEntity.getVoice());
									bundle2.putInt("seekbar_position",now_progress);
									bundle2.putInt("bf_state", bf_state);
									intent_service.putExtras(bundle2);
									voice_path=MyLoveListFragment2.this.videoEntity.getVoice();
									context.startService(intent_service);
								}else{
									// Different track: it resets the old row's icon, bar and time
									// before the fields are rebound to the new row.
									img_bf.setBackgroundResource(R.drawable.green_zt);
									MyLoveListFragment2.this.seekBar.setProgress(0);
									MyLoveListFragment2.this.tv_Nowtime.setText("00:00");
									MyLoveListFragment2.this.videoEntity = videoEntity;
									img_bf=iv_bofang;
									MyLoveListFragment2.this.seekBar=seekBar;
									MyLoveListFragment2.this.tv_Nowtime=tv_Nowtime;
									MyLoveListFragment2.this.tv_Alltime=tv_Alltime;
									Intent intent_service2=new Intent(context, VoicePlayService.class);
									Bundle bundle3 = new Bundle();
									bundle3.putInt("seekbar_position",now_progress);
									// First intent, with no path and bf_state 4, goes to the
									// service for the old track; a second intent then starts the
									// new track.
									bundle3.putInt("bf_state", 4);
									intent_service2.putExtras(bundle3);
									context.startService(intent_service2);
									// Must come after the bf_state 4 intent is built and before
									// the new request, so the new track starts from position 0
									// with state 0.
									now_progress=0;

									Intent intent_service=new Intent(context, VoicePlayService.class);
									Bundle bundle2 = new Bundle();
									bundle2.putString("path", MyLoveListFragment2.this.videoEntity.getVoice());
									bundle2.putInt("seekbar_position",now_progress);
									bundle2.putInt("bf_state", 0);
									intent_service.putExtras(bundle2);
									voice_path=MyLoveListFragment2.this.videoEntity.getVoice();
									context.startService(intent_service);
								}
							}else{

								// No track started yet, so only the new row's views are bound and
								// its voice is sent with the current progress and state.
								MyLoveListFragment2.this.videoEntity = videoEntity;
								img_bf=iv_bofang;
								MyLoveListFragment2.this.seekBar=seekBar;
								MyLoveListFragment2.this.tv_Nowtime=tv_Nowtime;
								MyLoveListFragment2.this.tv_Alltime=tv_Alltime;
								Intent intent_service=new Intent(context, VoicePlayService.class);
								Bundle bundle2 = new Bundle();
								bundle2.putString("path", MyLoveListFragment2.this.videoEntity.getVoice());
								bundle2.putInt("seekbar_position",now_progress);
								bundle2.putInt("bf_state", bf_state);
								intent_service.putExtras(bundle2);
								voice_path=MyLoveListFragment2.this.videoEntity.getVoice();
								context.startService(intent_service);
							}
						}
					}
				}

				@Override
				public void itemClickListener(int position, final VideoEntity videoEntity) {
					if(!isSoFastClick()){
						Bundle bundle=new Bundle();
						bundle.putString("id",videoEntity.getId());
						bundle.putString("title",videoEntity.getTitle());
						enterPage(ChangJingPaoDetailActivity.class,bundle);
					}
				}
			});

			/*---------------------------- 下拉刷新和上啦加载 -------------------------*/
			smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(@NonNull RefreshLayout refreshLayout) {
					// Pull-down resets to page 1 so the reply replaces the list; isRefreshTop
					// makes dataResultHandle close the header rather than the footer.
					isRefresh=true;
					isRefreshTop=true;
					pageNo=1;
					loadData(REQUEST_LIST_RESULT_HANDLE);
				}
			});
			smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
					// loadData is started here, and the result comes back through handler on the
					// main thread. With no more pages, 106 only closes the load-more footer.
					handler.post(new Runnable() {
						@Override
						public void run() {
							isRefresh=true;
							isRefreshTop=false;
							if(isMore){
								pageNo++;
								loadData(REQUEST_LIST_RESULT_HANDLE);
							}else{
								handler.sendEmptyMessage(106);
							}
						}
					});
				}
			});
		}catch (Exception e){
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * 请求收藏列表数据
	 * @param taskId
	 */
	private void loadData(int taskId) {
		// Only the list task id triggers a request; any other id does nothing.
		switch (taskId) {
			case REQUEST_LIST_RESULT_HANDLE:
				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(1000);
				RequestParams params = RequestUtils.getRequestParams();
				params.addBodyParameter("ucode",biz.getUcode());
				// Pages are 1-based with 20 rows each; the reply is posted to handler under the
				// list code.
				params.addBodyParameter("currentPage", pageNo+"");
				params.addBodyParameter("showCount", "20");
				http.send(HttpRequest.HttpMethod.POST, "https://api.example/story/colStorydublst.do" , params,
						new MyHttpRequestCallBack(handler,REQUEST_LIST_RESULT_HANDLE));
				LogUtil.i(TAG, Tools.getRequstUrl(params,"https://api.example/story/colStorydublst.do"));
				break;
			default:
				break;
		}
	}
    
	/*
	 数据处理显示
	 */
	protected void dataResultHandle() {
		try{
			// Closes the refresh header after a pull-down; otherwise it closes the footer, which
			// includes the first load, when neither flag is set.
			if(isRefresh&&isRefreshTop){
				handler.sendEmptyMessage(105);
			}else{
				handler.sendEmptyMessage(106);
			}
			isRefresh=false;
			isRefreshTop=false;
			if (dataResult != null && !"".equals(dataResult)) {
				// The code is compared as the string "200", so a reply carrying it as a number
				// falls to the failure branch.
				if ("200".equals(dataResult.get("code"))) {
					Map<String,Object> dataShow= (Map<String, Object>) dataResult.get("data");
					// Page 1 replaces the rows while later pages append, which keeps a pull-down
					// from duplicating entries.
					if(pageNo==1) {
						if (dataResult != null && dataResult.size() > 0) {
							dataList.clear();
						}
					}
					// Server total across all pages; 0 shows the empty layout with the no-data
					// image and text.
					int total = StringUtils.toInt(dataShow.get("Total"));
					if (total == 0) {
						layout_empty.setVisibility(View.VISIBLE);
						empty_img.setBackgroundResource(R.drawable.no_data);
						empty_text.setText("当前还没有数据哦!");
					} else layout_empty.setVisibility(View.GONE);
					List<Map<String, Object>> colStorydublst = (List<Map<String, Object>>) dataShow.get("colStorydublst");
					
					// Each raw map becomes a VideoEntity; numeric fields go through
					// StringUtils.toInt and back to decimal strings, while text fields go through
					// StringUtils.toString.
					for(int i=0;i<colStorydublst.size();i++){
						Map<String,Object>  videoStoryMap= colStorydublst.get(i);
						VideoEntity videoEntity_temp=new VideoEntity();
						videoEntity_temp.setIstop(""+StringUtils.toInt(videoStoryMap.get("istop")));
						videoEntity_temp.setRole_id(""+StringUtils.toInt(videoStoryMap.get("role_id")));
						videoEntity_temp.setVoice(StringUtils.toString(videoStoryMap.get("voice")));
						videoEntity_temp.setUserid(""+StringUtils.toInt(videoStoryMap.get("userid")));
						videoEntity_temp.setUsericon(StringUtils.toString(videoStoryMap.get("userIcon")));
						videoEntity_temp.setType(""+StringUtils.toInt(videoStoryMap.get("type")));
						videoEntity_temp.setBrown_num(""+StringUtils.toInt(videoStoryMap.get("brown_num")));
						videoEntity_temp.setCollection_num(""+StringUtils.toInt(videoStoryMap.get("collection_num")));
						videoEntity_temp.setId(""+StringUtils.toInt(videoStoryMap.get("id")));
						videoEntity_temp.setCretetime(StringUtils.toString(videoStoryMap.get("createtime")));
						videoEntity_temp.setStoryid(""+StringUtils.toInt(videoStoryMap.get("story_id")));
						videoEntity_temp.setTitle(StringUtils.toString(videoStoryMap.get("title")));
						videoEntity_temp.setIsshow(""+StringUtils.toInt(videoStoryMap.get("isshow")));
						videoEntity_temp.setVideo(StringUtils.toString(videoStoryMap.get("video")));
						videoEntity_temp.setShare_num(""+StringUtils.toInt(videoStoryMap.get("share_num")));
						videoEntity_temp.setIcon(StringUtils.toString(videoStoryMap.get("icon")));
						videoEntity_temp.setUcode(StringUtils.toString(videoStoryMap.get("userUcode")));
						videoEntity_temp.setObjid(StringUtils.toString(videoStoryMap.get("objid")));
						videoEntity_temp.setObjtype(""+StringUtils.toInt(videoStoryMap.get("objtype")));
						videoEntity_temp.setUserschool(StringUtils.toString(videoStoryMap.get("userSchool")));
						videoEntity_temp.setSicon(StringUtils.toString(videoStoryMap.get("sicon")));
						videoEntity_temp.setUsernickname(StringUtils.toString(videoStoryMap.get("userNickname")));
						videoEntity_temp.setFromapp(""+StringUtils.toInt(videoStoryMap.get("fromapp")));
						videoEntity_temp.setRole_name(StringUtils.toString(videoStoryMap.get("role_name")));
						dataList.add(videoEntity_temp);
					}
					LogUtil.i(TAG,"当前页数据条数："+dataList.size());
					// Example with a total of 45: page 1 gives 20 rows (more), page 2 gives 40
					// (more), page 3 gives 45, so isMore turns false.
					isMore=(dataList.size()>=total)?false:true; //判断是否有更多数据
					// The adapter receives the whole accumulated list, not just the new page.
					loveListAdapter.updateData(dataList);
				} else {
					layout_empty.setVisibility(View.VISIBLE);
					empty_img.setBackgroundResource(R.drawable.no_data);
					empty_text.setText("请求数据失败!");
					// Rolls back the increment made by load-more, so the next load-more asks for
					// the same page again; for example, a failed page 3 returns pageNo to 2.
					if(pageNo>1) pageNo--;
				}
			} else {
				// A null reply shows the no-network image and leaves the empty text unchanged;
				// pageNo rolls back in the same way.
				layout_empty.setVisibility(View.VISIBLE);
				empty_img.setBackgroundResource(R.drawable.no_network);
				if(pageNo>1) pageNo--;
			}
		}catch (Exception e){
			ExceptionUtil.handle(e);
		}
	}

	/*
	 网络请求返回主线程handler形成的消息回调，即服务器的反馈，可以通过判断不同的过来消息标识，设置不同的处理方式
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 101:
						// 101 shows the loading dialog only if it is hidden, and 102 dismisses it
						// only if it is showing.
						if(!progressDialog.isShowing()){
							progressDialog.show();
						}
						break;
					/*----------------------- 关闭加载等待框 --------------------*/
					case 102:
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						break;
					/*--------------------- 列表数据获取 -----------------*/
					case  REQUEST_LIST_RESULT_HANDLE:
						// The object may be null, which dataResultHandle treats as a network
						// failure.
						dataResult = (Map<String, Object>) msg.obj;
						if(dataResult!=null) LogUtil.i(TAG,"列表："+dataResult.toString());
						dataResultHandle();
						break;
					case  105:
						smartRefreshLayout.finishRefresh();
						break;
					case  106:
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping queued messages and posted runnables keeps the handler from touching views
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// Only when a track was ever chosen: it sends bf_state 4 with that track's path and
		// progress, then stops the service.
		if(videoEntity!=null){
			Intent intent_service2=new Intent(context, VoicePlayService.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("path", videoEntity.getVoice());
			bundle2.putInt("seekbar_position",now_progress);
			bundle2.putInt("bf_state", 4);
			intent_service2.putExtras(bundle2);
			context.startService(intent_service2);

			Intent stopintent= new Intent(context, VoicePlayService.class);
			context.stopService(stopintent);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void messageEventBus(MessageEvent messageEvent) {
		if(messageEvent.getMessage_type().equals("MyLoveListFragment2")){
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void messageEventBus(VoiceEvent voiceEvent) {
		// Events for other URLs are ignored; a progress above 0 means playback is under way, so
		// new taps are allowed again.
		if(voiceEvent.getVoiceUrl().equals(videoEntity.getVoice())){
			  bf_state = voiceEvent.getBf_state();
			if(voiceEvent.getProgressbar()>0){
				is_bf=false;
			}
			  now_progress = voiceEvent.getProgressbar();
			  all_timea = voiceEvent.getAllTime();
			tv_Nowtime.setText(voiceEvent.getStrTime());
			tv_Alltime.setText(voiceEvent.getEndTime());
			seekBar.setProgress(voiceEvent.getProgressbar());
			// On finish the bar is filled to 100, progress is reset, and bf_state 4 is sent for
			// this track.
			if(voiceEvent.getIsfinish()){
				seekBar.setProgress(100);
				now_progress = 0;
				Intent intent_service2=new Intent(context, VoicePlayService.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("path", videoEntity.getVoice());
				bundle2.putInt("seekbar_position",now_progress);
				bundle2.putInt("bf_state", 4);
				intent_service2.putExtras(bundle2);
				context.startService(intent_service2);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void messageEventBus(VoiceEvent2 voiceEvent2) {
		// Each message clears is_bf and stores the service state; start shows the green_bf icon,
		// while pause, finish and error show green_zt.
		if(voiceEvent2.getMessage().equals("play_start")){
            is_bf=false;
			bf_state=voiceEvent2.getState();
			img_bf.setBackgroundResource(R.drawable.green_bf);
		}else if(voiceEvent2.getMessage().equals("play_pause")){
            is_bf=false;
			bf_state=voiceEvent2.getState();
			img_bf.setBackgroundResource(R.drawable.green_zt);
		}else if(voiceEvent2.getMessage().equals("play_finish")){
			now_progress = 0;
            is_bf=false;
			bf_state=voiceEvent2.getState();
			img_bf.setBackgroundResource(R.drawable.green_zt);
			seekBar.setProgress(0);
			tv_Nowtime.setText("00:00");
		}else if(voiceEvent2.getMessage().equals("play_error")){
				// An error also clears the total time and stops the service, so the next tap
				// begins a fresh start.
				Toast.makeText(context,"播放失败",Toast.LENGTH_SHORT).show();
				now_progress = 0;
				is_bf=false;
				bf_state=voiceEvent2.getState();
				img_bf.setBackgroundResource(R.drawable.green_zt);
				seekBar.setProgress(0);
				tv_Nowtime.setText("00:00");
				tv_Alltime.setText("00:00");
				Intent service_stop=new Intent(context, VoicePlayService.class);
				context.stopService(service_stop);
		}
	}
}

/*
 * Shows a paged list of community messages with pull-to-refresh, load-more and inline voice
 * playback. setData builds the adapter over dataList and sends both the list request and the
 * unread-status request. MyHttpRequestCallBack posts each response to the shared handler, which
 * passes list results to dataResultHandle. pageNo, isRefresh, isRefreshTop and isMore are shared
 * between the refresh listeners and dataResultHandle: they pick the page to request, whether the
 * list is cleared, and which refresh indicator is stopped. One AudioPlayer and img_voice are
 * shared by the adapter's voice click and the player callbacks, so the animation follows the icon
 * that was last tapped.
 */
package cn.melnotec.app.homework.activity;

import android.graphics.drawable.AnimationDrawable;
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
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.CommunityMessageListAdapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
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

public class CommunityMessageListActivity extends BaseBackActivity {

	private static final String TAG = "CommunityMessageListActivity";
	
	@ViewInject(R.id.btn_left)private Button btn_left;
	@ViewInject(R.id.tv_title) private MarqueeView tv_title;
	@ViewInject(R.id.list_View) private ListView list_View;
	@ViewInject(R.id.layout_empty) private LinearLayout layout_empty;
	@ViewInject(R.id.empty_img) private ImageView empty_img;
	@ViewInject(R.id.empty_text) private TextView  empty_text;
	@ViewInject(R.id.smartRefreshLayout)private SmartRefreshLayout smartRefreshLayout;
	
	private DialogLoad progressDialog;
	private boolean operateLimitFlag;
	/**
	 * Display width in pixels, handed to the detail page in the bundle when a row is opened.
	 */
	private int screenWidth;
	/**
	 * The same list instance is given to the adapter. Page-1 responses clear it, and later pages
	 * append to it.
	 */
	private List<MessageEntity> dataList;
    private CommunityMessageListAdapter messageListAdapter;
    /**
     * Set by both refresh listeners and cleared in dataResultHandle. Together with isRefreshTop it
     * chooses whether message 105 or 106 stops the indicator.
     */
    private boolean isRefresh = false;
	/**
	 * True only for a pull-down refresh, so that response finishes the header instead of the
	 * footer.
	 */
	private boolean isRefreshTop = false;
	/**
	 * True while fewer items are held than the server's Total. Load-more only requests another
	 * page when it is set.
	 */
	private boolean isMore = false;
	/**
	 * Page number sent as currentPage. When a later page fails it is stepped back, so the next
	 * load-more asks for the same page again.
	 */
	private int pageNo = 1;
	
private static final int REQUEST_LIST_RESULT_HANDLE = 1;
	private static final int REQUEST_UNREAD_STATUS_HANDLE = 2;
	private Map<String, Object> dataResult;
	private Map<String, Object> statusResult;
	private AnimationDrawable animationDrawable;
	private AudioPlayer audioPlayer;
	/**
	 * Voice icon of the row whose voice button was last tapped. Both animation methods act on it.
	 */
	private ImageView img_voice;
	/**
	 * Built in a field initializer, so it uses the looper of the thread creating the activity. Its
	 * what codes 1 and 2 match the flags loadData passes to MyHttpRequestCallBack. Codes 101 and
	 * 102 show and hide the progress dialog, and 105 and 106 stop the header and footer
	 * indicators.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REQUEST_LIST_RESULT_HANDLE:
					dataResult = (Map<String, Object>) msg.obj;
					if (dataResult != null) {
						LogUtil.i(TAG, "社区消息列表："+dataResult.toString());
					}
					// Called even when the result is null, so dataResultHandle can stop the
					// indicator, show the no-network state and roll back pageNo.
					dataResultHandle();
					break;
				
				case REQUEST_UNREAD_STATUS_HANDLE:
					// The status response is only kept and logged. Nothing else reads it.
					statusResult = (Map<String, Object>) msg.obj;
					if (statusResult != null) {
						LogUtil.i(TAG, "社区消息列表改变未读状态："+statusResult.toString());
					
					}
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
				case 105://结束刷新
					smartRefreshLayout.finishRefresh();
					break;
				case 106://结束加载
					smartRefreshLayout.finishLoadMore();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
			// Returning false lets the Handler's own handleMessage run as well; a plain Handler
			// does nothing there.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_community_message_list);
			// setData must come before addListeners, because it creates the adapter and the audio
			// player that addListeners attaches listeners to.
			init();
			// 状态栏透明并使用深色字体
			setTranslucentStatusAndDarkText(true);
			setData();
			addListeners();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	protected void setData() {
		// Created before the try, so the player exists even if a later setup step throws.
		audioPlayer = new AudioPlayer();
		try {
			this.getIntent().getBundleExtra("initValues");
			tv_title.setText("社区消息");
			/** 获取手机分辨率 */
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        screenWidth = dm.widthPixels;
			progressDialog = new DialogLoad(context, R.style.CustomDialog);
			//设置 Header 高度
			smartRefreshLayout.setHeaderHeight(50);
			//设置 Footer 高度
			smartRefreshLayout.setFooterHeight(50);
			dataList = new ArrayList<MessageEntity>();
			// The adapter shares dataList, so filling the list and calling updateData is enough to
			// redraw the rows.
			messageListAdapter = new CommunityMessageListAdapter(context,dataList,1);
			list_View.setAdapter(messageListAdapter);
			pageNo = 1;
			// Both requests go out together. Only the list request is repeated on refresh; the
			// unread-status request is sent just this once.
			loadData(REQUEST_LIST_RESULT_HANDLE);
			loadData(REQUEST_UNREAD_STATUS_HANDLE);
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
			
			messageListAdapter.setOnItemClickListener(new CommunityMessageListAdapter.OnItemClickListener() {
				
				@Override
				public void itemClickListener(int position,MessageEntity messageEntity, int flag) {
					if(!isSoFastClick()){
						// Stops any playing voice and its animation before leaving for the detail
						// page.
						if(audioPlayer != null){
							if(audioPlayer.isPlaying()){
								audioPlayer.stop();
								removeAudioAnimation();
							}
						}
						Bundle bundle = new Bundle();
						// dtid was stored as the text of an int in dataResultHandle, so it
						// converts back here.
						bundle.putInt("id", StringUtils.toInt(messageEntity.getDtid()));
						bundle.putInt("screenWidth", screenWidth);
						enterPage(dongtai_detail.class,bundle);
					}
				}

				@Override
				public void voice_click(ImageView voice_img, int position) {
					// While audio plays, tapping any voice icon only stops it. When the player is
					// idle, the tapped icon is remembered first, so the onStart callback animates
					// the right row. Then the row's dtvoice is played, or a failure toast is shown
					// if the path is empty.
					if(audioPlayer != null){
						if(audioPlayer.isPlaying()){
							audioPlayer.stop();
							removeAudioAnimation();
						}else{
							if(audioPlayer != null){
								img_voice = voice_img;
								try {
									if(!audioPlayer.isPlaying()){
										if(dataList.get(position).getDtvoice().equals("")){
											Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
										}else{
											audioPlayer.play(dataList.get(position).getDtvoice());
										}
									}else{
											removeAudioAnimation();
									}
								} catch (Exception e) {
									ExceptionUtil.handle(e);
								}
							}
						}
					}
					
				}
			});
			
			// onStart fires after play begins and animates img_voice. Completion resets the icon
			// through removeAudioAnimation.
			audioPlayer.setOnCompletionPlayListener(new AudioPlayer.OnCompletionPlayListner() {
				
				@Override
				public void onStart() {
					addAudioAnimation();
				}
				
				@Override
				public void onError() {
					Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onCompletion() {
					removeAudioAnimation();
				}
			});
			
			smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
				
				@Override
				public void onRefresh(@NonNull RefreshLayout refreshlayout) {
					isRefresh = true;
					isRefreshTop = true;
					// Resetting to page 1 makes dataResultHandle clear the list instead of
					// appending.
					pageNo = 1;
					loadData(REQUEST_LIST_RESULT_HANDLE);
				}
			});
			
			smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
				
				@Override
				public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
					// Runs later on the handler's thread instead of inside the library callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							isRefresh = true;
							isRefreshTop = false;
							// For example, with Total 45 and 40 rows held, isMore is true and page
							// 3 is requested. Otherwise no request is sent, and message 106 just
							// closes the footer.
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
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Sends a POST with the user's ucode and objtype 1. The flag picks the endpoint and also
	 * becomes the message what that the callback sends back to handler.
	 */
	private void loadData(int flag) {
		switch (flag) {
		case REQUEST_LIST_RESULT_HANDLE:
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000);
			RequestParams params = RequestUtils.getRequestParams();
			params.addBodyParameter("ucode", biz.getUcode());
			params.addBodyParameter("objtype", "1");
			params.addBodyParameter("currentPage", String.valueOf(pageNo));
			// Fixed page size of 20, which the isMore check relies on to know when the server has
			// more.
			params.addBodyParameter("showCount", String.valueOf(20));
			http.send(HttpRequest.HttpMethod.POST,"https://api.community.example/dongtai/shequIfoList.do",params, new MyHttpRequestCallBack(handler,REQUEST_LIST_RESULT_HANDLE));
			LogUtil.i(TAG,Tools.getRequstUrl(params, "https://api.community.example/dongtai/shequIfoList.do"));
			break;
			
		case REQUEST_UNREAD_STATUS_HANDLE:
			HttpUtils http1 = new HttpUtils();
			http1.configCurrentHttpCacheExpiry(1000);
			RequestParams params1 = RequestUtils.getRequestParams();
			params1.addBodyParameter("ucode", biz.getUcode());
			params1.addBodyParameter("objtype", "1");
			http1.send(HttpRequest.HttpMethod.POST,"https://api.community.example/dongtai/editShequIsread.do", params1,new MyHttpRequestCallBack(handler,REQUEST_UNREAD_STATUS_HANDLE));
			LogUtil.i(TAG,Tools.getRequstUrl(params1, "https://api.community.example/dongtai/editShequIsread.do"));
			break;

		default:
			break;
		}
	
		
	}
	
	protected void dataResultHandle() {
		try {
			// Only a pull-down refresh sends 105. The first load and load-more both send 106.
			if (isRefresh && isRefreshTop) {
				handler.sendEmptyMessage(105);
			} else {
				handler.sendEmptyMessage(106);
			}
			// Flags are cleared before parsing, so an exception while parsing still leaves them
			// reset for the next refresh.
			isRefresh = false;
			isRefreshTop = false;
			if (dataResult != null && !"".equals(dataResult)) {
				if ("200".equals(dataResult.get("code"))) {
					//获取返回数据的data值
					Map<String, Object> resObject = (Map<String, Object>) dataResult.get("data");
					// A page-1 response replaces the list contents. Later pages append to them.
					if(pageNo == 1){
						if(dataList != null && dataList.size() > 0){
							dataList.clear();
						}
					}
					int total = StringUtils.toInt(resObject.get("Total"));
					// A Total of 0 shows the empty view, while the loop below still adds whatever
					// infolst holds.
					if(total == 0){
						layout_empty.setVisibility(View.VISIBLE);
						empty_img.setBackgroundResource(R.drawable.no_data);
						empty_text.setText("当前还没有数据哦!");
					}else{
						layout_empty.setVisibility(View.GONE);
					}
					
					List<Map<String, Object>> listData = (List<Map<String, Object>>) resObject.get("infolst");
					for (int i = 0; i < listData.size(); i++) {
						Map<String, Object> map = listData.get(i);
						MessageEntity entity = new MessageEntity();
						entity.setDtvoice(StringUtils.toString(map.get("dtvoice")));
						// Numeric fields pass through toInt and back to text, so each entity
						// stores normalized integer strings.
						entity.setDtid(StringUtils.toInt(map.get("dtid"))+"");
						entity.setIcon(StringUtils.toString(map.get("icon")));
						entity.setDtcontent(StringUtils.toString(map.get("dtcontent")));
						entity.setObjid(StringUtils.toInt(map.get("objid"))+"");
						entity.setObjtype(StringUtils.toInt(map.get("objtype"))+"");
						entity.setIsread(StringUtils.toInt(map.get("isread"))+"");
						entity.setUserIcon(StringUtils.toString(map.get("userIcon")));
						entity.setUserid(StringUtils.toInt(map.get("userid"))+"");
						entity.setSicon(StringUtils.toString(map.get("sicon")));
						entity.setUserNickname(StringUtils.toString(map.get("userNickname")));
						entity.setType(StringUtils.toInt(map.get("type"))+"");
						entity.setId(StringUtils.toInt(map.get("id"))+"");
						entity.setContent(StringUtils.toString(map.get("content")));
						entity.setCreatetime(StringUtils.toString(map.get("createtime")));
						entity.setDtvideo(StringUtils.toString(map.get("dtvideo")));
						entity.setDticon(StringUtils.toString(map.get("dticon")));
						entity.setZannum(StringUtils.toInt(map.get("zannum"))+"");
						entity.setReplays(StringUtils.toInt(map.get("replays"))+"");
						entity.setChalluserid(StringUtils.toInt(map.get("challuserid"))+"");
					
						dataList.add(entity);
					}
					LogUtil.i(TAG,"当前页数据条数："+dataList.size());
					// For example, with Total 45: after pages 1 and 2 the list holds 40, so isMore
					// is true. After page 3 it holds 45, so isMore is false and load-more stops
					// requesting.
					isMore = dataList.size() >= total ? false
							: true;
					messageListAdapter.updateData(dataList);
				} else {
					// A non-200 code shows the failure text in the empty view and rolls pageNo
					// back, so the same page is requested again.
					layout_empty.setVisibility(View.VISIBLE);
					empty_img.setBackgroundResource(R.drawable.no_data);
					empty_text.setText("请求数据失败!");
					if (pageNo > 1) {
						pageNo--;
					}
				}
			} else {
				// A null result shows the no-network image and keeps the previous empty text.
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
	
	
	/**
	 * img_voice must already be set by voice_click. The drawable resource is cast to
	 * AnimationDrawable so the frames can be started.
	 */
	protected void addAudioAnimation() {
		img_voice.setImageResource(R.drawable.audio_playing_animation);
		animationDrawable = (AnimationDrawable) img_voice.getDrawable();
		animationDrawable.start();
	}

	/**
	 * Also stops the player, so completion, an item click and a second voice tap all end playback
	 * through here.
	 */
	protected void removeAudioAnimation() {
		animationDrawable.stop();
		img_voice.setImageResource(R.drawable.voice1);
		audioPlayer.stop();
	}
	
	/**
	 * Releases the player and nulls it, so the click handlers' null checks skip it afterwards.
	 * Removing all handler messages also drops a load-more runnable that is still pending.
	 */
	@Override
	protected void onDestroy() {
		if (audioPlayer != null) {
			audioPlayer.destroyAudioPlayer();
			audioPlayer = null;
		}
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	
	

}

/*
 * Lists posts for one topic and lets the user play their media, view pictures, follow, or open a
 * profile or post detail. The topic id comes from the "id" argument and is fetched in one request
 * of up to 30 items. handler receives three messages: 200 carries the list response into
 * list_resultHandle, 250 redraws, and 450 carries the follow result. A single AudioPlayer plays
 * voice clips and animates the tapped row's icon. setData registers with EventBus, a
 * "topic_hot_new" event reloads the topic, and onDestroy releases the player and unregisters.
 */
package cn.melnotec.app.homework.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.dongtai_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.BigPicture_check;
import cn.melnotec.app.homework.activity.HisCenterActivity;
import cn.melnotec.app.homework.activity.dongtai_detail;
import cn.melnotec.app.homework.adapter.dongtai_adapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.network_video.PlayEmptyControlActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.view.NoScrollListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class topic_hot extends BaseFragment {
	
	View thisView;
	dongtai_adapter adapter;
	NoScrollListView listView;
	Map<String,Object> list_result;
	Map<String,Object> guanzhu_result;
	List<dongtai_entity> list_data;
	int screenWidth;
    /**
     * One player serves all rows. img_voice and animationDrawable point at the row whose icon is
     * currently animating.
     */
    AudioPlayer audioPlayer;// 音频播放器
    AnimationDrawable animationDrawable;// 动画
    ImageView img_voice;
    /**
     * tv_guanzhu and guanzhu_entity remember the row whose follow request is pending; message 450
     * updates them. A second tap on another row before the reply arrives overwrites them.
     */
    TextView tv_guanzhu;
    dongtai_entity guanzhu_entity;
    	
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 200) {
				list_result = (Map<String, Object>) msg.obj;
				if (list_result != null) {
					LogUtil.i("列表数据", list_result.toString());
				}
				list_resultHandle();
			}
            if (msg.what == 250) {
            	adapter.notifyDataSetChanged();
			}
			if (msg.what == 450) {
				// The reply can arrive after the fragment has left its activity, and the Toast
				// below needs that activity.
				if (getActivity() == null) {
					return false;
				}
				guanzhu_result = (Map<String, Object>) msg.obj;
				if (guanzhu_result != null) {
					LogUtil.i("关注结果", guanzhu_result.toString());
				}
				if (guanzhu_result != null && !"".equals(guanzhu_result)) {
					// The follow call treats "1" as success, unlike the list call, which checks
					// "200".
					if ("1".equals(guanzhu_result.get("code"))) {
						Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
						// Marking the entity followed makes later taps on the same row stop early
						// in Add_guanzhu.
						guanzhu_entity.setIsfollow("1");
						tv_guanzhu.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}else {
						Toast.makeText(getActivity(), "关注失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			return false;
		}
	});
	
	
	
	/**
	 * topicid is kept so the EventBus handler can reload the same topic.
	 */
	String topicid = "";
	int img_po = -1;
	
	//列表滚动位置
	public int firstVisible = 0;
	/**
	 * These are written only by the scroll listener below, and only when the first visible index
	 * changes.
	 */
	public int visibleCount = 0;
	public int totalCount = 0;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.topic_hot_layout, null); 
		// listView must be found before setData, which attaches the adapter to it.
		listView = (NoScrollListView) thisView.findViewById(R.id.NoScrollListView);
		init();
		setData();
		addListeners();
		return thisView;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	 public void messageEventBus(MessageEvent event) {
		if (event.getMessage_type().equals("topic_hot_new")) {
			//话题有新内容,刷新界面
			load_data(topicid);
		}
		
	}

	@Override
	protected void setData() {
		
		// The guard avoids a second registration if setData runs again for the same instance,
		// which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		topicid = getArguments().getString("id");
		audioPlayer = new  AudioPlayer();
		list_data = new ArrayList<dongtai_entity>();
		
		// The screen width goes both to the adapter and to the detail page opened on item click.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		adapter = new dongtai_adapter(screenWidth, list_data, "my");
		listView.setAdapter(adapter);
		
		load_data(topicid);
	}

	@Override
	protected void addListeners() {
		adapter.click(new dongtai_adapter.Adapter_Click() {
			
			@Override
			public void Video_click(int po) {
				Bundle bundle = new Bundle();
				bundle.putString("path", list_data.get(po).getVIDEO());
				enterPage(PlayEmptyControlActivity.class, bundle);
			}
			
			@Override
			public void Voice_click(ImageView img,int po) {
				// Only one clip plays at a time; tapping while one plays shows a message and
				// leaves the current clip running.
				if (audioPlayer != null && audioPlayer.isPlaying()) {
					Toast.makeText(getActivity(), "正在播放", Toast.LENGTH_SHORT).show();
				}else if( audioPlayer != null){
					// img_voice is set before play so the onStart callback animates this row's
					// icon.
					img_voice = img;
					// 播放语音
					try {
						if (!audioPlayer.isPlaying()) {
							// An empty VOICE string gets a failure message instead of a play call.
							if (list_data.get(po).getVOICE().equals("")) {
								Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
							}else {
								audioPlayer.play(list_data.get(po).getVOICE());	
							}
						} else {
							removeAudioAnimation();
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
				
			}
			
			@Override
			public void Pic_click(int po,int pic_po) {
				// SICON holds comma-separated picture URLs, and pic_po is the tapped picture's
				// index. Example: "a,b,c" with pic_po 1 opens the viewer on the second picture.
				List<String> imgUrls = Arrays.asList(list_data.get(po).getSICON().split(","));
				// The copy is needed because putStringArrayList takes an ArrayList and
				// Arrays.asList does not return java.util.ArrayList.
				ArrayList<String> pics = new ArrayList<String>();
				for (int i = 0; i < imgUrls.size(); i++) {
					pics.add(imgUrls.get(i));
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("path", pics);
				bundle.putInt("index", pic_po);
				enterPage(BigPicture_check.class, bundle);
			}
			
			@Override
			public void Add_guanzhu(TextView textView,int po) {
				if (list_data.get(po).getIsfollow().equals("1")) {
					Toast.makeText(getActivity(), "已经关注", Toast.LENGTH_SHORT).show();
				}else {
					tv_guanzhu = textView;
					guanzhu_entity = list_data.get(po);
					// The row's ID is sent as objid; the reply returns as message 450.
					add_guanzhu(""+list_data.get(po).getID());
				}
			}
			
			@Override
			public void Icon_click(int po) {
				Bundle bundle = new Bundle();
              	bundle.putString("hisuserid", ""+list_data.get(po).getUSERID());
              	bundle.putString("hisucode", list_data.get(po).getCreateUcode());
				enterPage(HisCenterActivity.class, bundle);
			}
		});
		
		// onStart begins the icon animation and onCompletion stops both the animation and the
		// player. onError stops the animation only if one was started.
		audioPlayer.setOnCompletionPlayListener(new AudioPlayer.OnCompletionPlayListner() {
			
			@Override
			public void onStart() {
				addAudioAnimation();
			}
			
			@Override
			public void onError() {
				if (animationDrawable != null) {
					animationDrawable.stop();
					img_voice.setImageResource(R.drawable.voice1);
				}
				Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCompletion() {
				removeAudioAnimation();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("id", list_data.get(position).getID());
				bundle.putInt("screenWidth", screenWidth);
				enterPage(dongtai_detail.class, bundle);
			}
		});
		
		//Listview删除视频控件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
			        case SCROLL_STATE_IDLE:
			            JCVideoPlayer.releaseAllVideos();
			            break;
			        default:
			            break;
			    }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if (firstVisible != firstVisibleItem) {
	                firstVisible = firstVisibleItem;
	                visibleCount = visibleItemCount;
	                totalCount = totalItemCount;		                
	            }
			}
		});
		
	}
	
	/**
	 * The request always asks for page 1 with 30 items, so a reload replaces the list instead of
	 * extending it.
	 */
	public void load_data(String id){
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", biz.getUcode());
		params.addBodyParameter("currentPage", "1");
		params.addBodyParameter("showCount","30");
		params.addBodyParameter("topictype","1");
		params.addBodyParameter("topicid", id);
		
		LogUtil.i("http", Tools.getRequstUrl(params, "https://upapi.example/dongtai/dongtaiList.do"));
		http.send(HttpRequest.HttpMethod.POST, "https://upapi.example/dongtai/dongtaiList.do",
				params, new MyHttpRequestCallBack(handler,200));
	}

	public void list_resultHandle(){
		if (list_result != null && !"".equals(list_result)) {
			if ("200".equals(list_result.get("code"))) {
				Map<String, Object> data = (Map<String, Object>) list_result.get("data");
				List dongtaiList = (List<Map<String, Object>>) data.get("dongtaiList");

				// Clearing first means a reload triggered by the EventBus message does not
				// duplicate rows.
				list_data.clear();
				
				int total = StringUtils.toInt(data.get("Total"));
				
				for (int i = 0; i < dongtaiList.size(); i++) {
					Map<String, Object> map = (Map<String, Object>) dongtaiList.get(i);
					dongtai_entity entity = new dongtai_entity();
					entity.setCONTENT(StringUtils.toString(map.get("CONTENT")));
					entity.setCREATETIME(StringUtils.toString(map.get("CREATETIME")));
					entity.setFROMAPP(StringUtils.toInt(map.get("FROMAPP")));
					entity.setID(StringUtils.toInt(map.get("ID")));
					entity.setISHOT(StringUtils.toInt(map.get("ISHOT")));
					entity.setISTOP(StringUtils.toInt(map.get("ISTOP")));
					entity.setREVIEW_NUM(StringUtils.toInt(map.get("REVIEW_NUM")));
					entity.setSHARE_NUM(StringUtils.toInt(map.get("SHARE_NUM")));
					entity.setUSERID(StringUtils.toInt(map.get("USERID")));
					entity.setVIDEO(StringUtils.toString(map.get("VIDEO")));
					entity.setVOICE(StringUtils.toString(map.get("VOICE")));
					entity.setZAN_NUM(StringUtils.toInt(map.get("ZAN_NUM")));
					entity.setICON(StringUtils.toString(map.get("ICON")));
					entity.setSICON(StringUtils.toString(map.get("SICON")));
					entity.setIszan(StringUtils.toString(map.get("iszan")));
					entity.setNAME(StringUtils.toString(map.get("userNickname")));
					entity.setUSERICON(StringUtils.toString(map.get("userIcon")));
					entity.setIsfollow(StringUtils.toString(map.get("isfollow")));
					entity.setTopicid(StringUtils.toInt(map.get("TOPICID")));
					entity.setTopic_title(StringUtils.toString(map.get("topicTitle")));
					entity.setReviewContent(StringUtils.toString(map.get("reviewContent")));
					entity.setReviewUserNickname(StringUtils.toString(map.get("reviewUserNickname")));
					entity.setCreateUcode(StringUtils.toString(map.get("createUcode")));
					
					list_data.add(entity);
				}
				// The adapter is redrawn directly here instead of through message 250.
				adapter.notifyDataSetChanged();
			}
		}
			
    }
	
	public void add_guanzhu(String userid){

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", biz.getUcode());
		params.addBodyParameter("userid",biz.getUserid());
		params.addBodyParameter("objid",userid);
		params.addBodyParameter("objtype","1");
		params.addBodyParameter("opttype","0");

		LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/common2/addAttention.do"));
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/common2/addAttention.do",
		params, new MyHttpRequestCallBack(handler,450));
		
	}
	
	protected void addAudioAnimation() {
        // The cast below requires this resource to load as an AnimationDrawable.
        img_voice.setImageResource(R.drawable.audio_playing_animation);
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();
    }
 
    /**
     * This expects addAudioAnimation to have run first, since it uses animationDrawable and
     * img_voice set there.
     */
    protected void removeAudioAnimation() {
        // 停止动画
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voice1);
        // 结束播放
        audioPlayer.stop();
    }
    
	@Override
    public void onDestroy() {
        // The player is released and set to null so later callbacks see no player.
        if (audioPlayer != null) {
        	audioPlayer.destroyAudioPlayer();
        	audioPlayer = null;
        }
        
        // Unregistering stops the bus from delivering events to the destroyed fragment;
        // super.onDestroy runs last.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

}

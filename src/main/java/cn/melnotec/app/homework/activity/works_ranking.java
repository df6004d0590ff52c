/*
 * Shows a paged ranking of works for one activity and lets a signed-in user submit an entry made
 * of text, a voice recording, or both. Each network reply reaches the handler as a message whose
 * what code picks the branch: 100 for a list page, 150 for an upload token, 200 for a submission
 * result. A voice entry goes record, stop, fetch token, upload the file, then on upload completion
 * store the returned reference in audio_url and submit. A successful submission clears the entry
 * state and posts a bus event that this activity also receives, which reloads page one. The fields
 * pageNo, isMore, list_data, audioPath, audio_url and record_state are shared across these
 * callbacks.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.works_ranking_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.works_ranking_adapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.qiniu.QiNiuUpload;
import cn.melnotec.app.qiniu.http.ResponseInfo;
import cn.melnotec.app.qiniu.storage.UpCancellationSignal;
import cn.melnotec.app.qiniu.storage.UpCompletionHandler;
import cn.melnotec.app.qiniu.storage.UpProgressHandler;
import cn.melnotec.app.qiniu.storage.UploadOptions;
import cn.melnotec.app.utils.ExceptionUtil;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜详情界面
 */

public class works_ranking extends BaseBackActivity {
	
	/**
	 * Built on the thread that creates the activity, so every message and posted Runnable runs on
	 * the main thread, where the views may be touched.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// 列表
			if (msg.what == 100) {
				// The reply map is kept in a field because list_resultHandle reads the field
				// rather than taking an argument.
				list_result = (Map<String, Object>) msg.obj;
				if (list_result != null)
					LogUtil.i("排行榜列表", list_result.toString());
				list_resultHandle();
			}

			// 语音token
			if (msg.what == 150) {
				// Stored for RecordSignResultHandle, which reads this field to get the upload
				// token.
				recordTokenResult = (Map<String, Object>) msg.obj;
				if (recordTokenResult != null)
					LogUtil.i("获取videosign", "code：" + recordTokenResult.get("code"));
				RecordSignResultHandle();
			}

			// 参赛结果
			if (msg.what == 200) {
				replay_result = (Map<String, Object>) msg.obj;
				if (replay_result != null)
					LogUtil.i("参赛结果", replay_result.toString());
                // Only the string "200" in code counts as success; any other code shows the
                // failure toast and keeps the dialog, text and audio reference as they were.
                if (replay_result != null && !"".equals(replay_result)) {
                	if ("200".equals(replay_result.get("code"))) {
                		Toast.makeText(getApplication(), "参赛成功", Toast.LENGTH_SHORT).show();
                		// Clearing the text, audioPath and audio_url after a success keeps the
                		// next entry from reusing this one's content or voice.
                		dialog.dismiss();
                		hiddenKeyBoard();
                		editText.setText("");
                		audioPath = "";
                		audio_url = "";
                		// This activity is itself registered for this message type, so posting it
                		// resets pageNo to 1 and reloads the ranking with the new entry.
                		EventBus.getDefault().post(new MessageEvent("Champion_hegemony_detail"));
                		add_peoples();
					}else {
						Toast.makeText(getApplication(), "参赛失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Returning false passes the message on to the Handler's own handleMessage, which is
			// not overridden here.
			return false;
		}
	});

	Map<String, Object> list_result;
	Map<String, Object> replay_result;
	Map<String, Object> recordTokenResult;

	/**
	 * Activity id read from the launch bundle and sent as act_id or objid; it stays empty if the
	 * bundle has no id.
	 */
	String id;
	/**
	 * "0" marks the activity as open for entries; any other value, including empty, is treated as
	 * ended.
	 */
	String type;
	
	List<works_ranking_entity> list_data = new ArrayList<works_ranking_entity>();

	SmartRefreshLayout refreshLayout;
	ListView listView;
	works_ranking_adapter adapter;
	/**
	 * Next page to request, starting at 1; only a successful reply that leaves items still
	 * unloaded moves it forward.
	 */
	int pageNo = 1;
	/**
	 * False once list_data holds at least Total items, which stops load-more from sending further
	 * requests.
	 */
	Boolean isMore = true;
	
	ImageView img_back;
	TextView tv_cansai;

	// 布局
	LinearLayout layout_empty;
	ImageView empty_img;
	TextView empty_text;

	// 录音功能
	BottomSheetDialog dialog;
	EditText editText;
	TextView tv_send;
	AudioPlayer audioPlayer;
	/**
	 * 0 means idle and 1 means recording; the send and stop buttons check it, and dismissing the
	 * dialog sets it back to 0.
	 */
	int record_state = 0;
	String audioPath = "";
	String fileName_yuyin = "";
	/**
	 * Empty until an upload finishes, then holds "hash,key"; an empty value means the entry has no
	 * voice.
	 */
	String audio_url = "";
	/**
	 * Starts false; it is polled by the upload cancellation signal and checked again in the
	 * completion handler.
	 */
	private boolean isCancelToQiNiu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works_ranking);
		// initView must run before setData, because setData uses tv_cansai and listView and
		// expects id and type to be already set.
		init();
		initView();
		setData();
		addListeners();
	}

	private void initView() {
		id = "";
		type = "";
		
		refreshLayout = findViewById(R.id.SmartRefreshLayout);
		refreshLayout.setHeaderHeight(50);
		refreshLayout.setFooterHeight(50);
		listView = (ListView) findViewById(R.id.listView);
		
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_cansai = (TextView) findViewById(R.id.tv_cansai);

		// 布局
		layout_empty = findViewById(R.id.layout_empty);
		empty_img = findViewById(R.id.empty_img);
		empty_text = findViewById(R.id.empty_text);
	}

	/**
	 * Delivered on the main thread, because the reload touches the refresh layout and the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void messageEventBus(MessageEvent event){
		switch(event.getMessage_type()){
			case "Champion_hegemony_detail":
				// Going back to page 1 makes list_resultHandle clear the old rows when the reply
				// comes in.
				pageNo = 1;
				load_cansaiWorks();
		}
	}

	@Override
	protected void setData() {
		// The check is there because registering the same subscriber twice makes EventBus throw.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		//初始化录音
		audioPlayer = new AudioPlayer();
		Bundle bundle = getIntent().getBundleExtra("initValues");
		if (bundle != null) {
			// The first load only happens when an id is supplied; with no id the list stays empty.
			if (bundle.containsKey("id")) {
				id  = bundle.getString("id");
				load_cansaiWorks();
			}
			if (bundle.containsKey("type")) {
				type  = bundle.getString("type");
				// The button drawable shows whether entries are still accepted; the click handler
				// checks the same type value.
				if ("0".equals(type)) {
					tv_cansai.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.round_20d228));//参赛
				}else {
					tv_cansai.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.round_20d228c));//参赛
				}
		   }
		}
		adapter = new works_ranking_adapter(list_data);
		listView.setAdapter(adapter);
	}

	@Override
	protected void addListeners() {
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  finish();			
			}
		});
		
		tv_cansai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ended activities only show a notice, and users who are not signed in (empty
				// ucode) are sent to login before any dialog is built.
				if (!"0".equals(type)) {
					Tools.showInfo(context, "活动已结束");
				}else {
					if (biz.getUcode().equals("")) {
						toLogin();
					}else {
						//录音
						dialog = new BottomSheetDialog(context);
						final View thisview = LayoutInflater.from(getApplicationContext())
								.inflate(R.layout.record_dialog_layout2, null);
						Button btn_cancle = (Button) thisview.findViewById(R.id.btn_cancle);
						Button btn_stoprecord = (Button) thisview.findViewById(R.id.btn_stoprecord);
						final LinearLayout layout_luyin = (LinearLayout) thisview.findViewById(R.id.layout_luyin);
						final ImageView img_luyin = (ImageView) thisview.findViewById(R.id.img_luyin);
						editText = (EditText) thisview.findViewById(R.id.EditText);
						tv_send = (TextView) thisview.findViewById(R.id.tv_send);
						
						final TextView tv_hint = (TextView) thisview.findViewById(R.id.tv_hint);
						final ImageView img_record = (ImageView) thisview.findViewById(R.id.img_record);
						dialog.setContentView(thisview);
						dialog.show();
						
						btn_stoprecord.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (record_state == 0) {
									Toast.makeText(getApplication(), "录制还未开始", Toast.LENGTH_SHORT).show();
								}else {
									if(audioPlayer != null){
										// stopRecord returns the recorded file path; an empty path
										// means there is nothing to upload, so the state goes back
										// to idle.
										audioPath = audioPlayer.stopRecord();
									}
									if (StringUtils.isEmpty(audioPath)) {
										record_state = 0;
										tv_hint.setText("");
										Toast.makeText(getApplication(), "未获取到录音文件", Toast.LENGTH_SHORT).show();
										return;
									}
									// Dismissing runs the dismiss listener, which sets
									// record_state to 0 and calls stopRecord once more, before the
									// token request starts the upload.
									dialog.dismiss();
									getRecordSign();
								}
							}
						});
						
						
						btn_cancle.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						
						img_record.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Recording only starts from idle, so taps during a recording do
								// nothing; if record throws, the exception is passed to
								// ExceptionUtil and record_state stays 1.
								if (record_state == 0) {// 可以开始录制
									audioPath = "";
									img_record.setBackgroundResource(R.drawable.startrecord);
									record_state = 1;
									if(audioPlayer == null){
										audioPlayer = new AudioPlayer();
									}
									tv_hint.setText("正在通过麦克风录音...");
									try {
										audioPlayer.record();
									} catch (Exception e) {
										ExceptionUtil.handle(e);
									}
								}
							}
						});
						
						//dialog隐藏监听
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								// Any way the dialog closes, whether cancel, stop or a successful
								// entry, ends recording and marks it idle.
								record_state = 0;
								if(audioPlayer != null)
									audioPlayer.stopRecord();
							}
						});
						
						
						img_luyin.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Permissions are asked for one at a time: microphone under
								// request code 1, then storage under code 2, and
								// onRequestPermissionsResult uses the same codes. The recording
								// panel only appears once both are granted and the text has no
								// emoji.
								if (ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
									//没有权限
									ActivityCompat.requestPermissions(works_ranking.this,new String[]{Manifest.permission.RECORD_AUDIO},1);
								}else{
									if (ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
										//没有权限
										ActivityCompat.requestPermissions(works_ranking.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
									}else{
										if (Tools.containsEmoji(editText.getText().toString().trim())) {
				    						Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
				    					}else {
				    						ArrayList<View> arrayList = new ArrayList<View>();
											arrayList.add(editText);
											hideSoftKeyboard(context, arrayList);
				    						layout_luyin.setVisibility(View.VISIBLE);
										}
									}
								}
								
							}
						});
						
						
						tv_send.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Sending is blocked while recording. After that, an entry needs
								// either non-blank text or an uploaded voice reference.
								if (record_state != 0) {
				    					Toast.makeText(getApplication(), "正在录音", Toast.LENGTH_SHORT).show();
				    				}else {
				    					  if (editText.getText().toString().trim().equals("") && audio_url.equals("")) {
				    						  Toast.makeText(getApplication(), "参赛作品不能为空", Toast.LENGTH_SHORT).show();
			                		}else {
			                			if (Tools.containsEmoji(editText.getText().toString().trim())) {
				    						Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
				    					}else {
				    						//发表添加
				    						add_Works();
										}
									}
				    				}
							}
						});
						
					}
				}
			}
		});
		
		
		
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshlayout) {
				// Old rows stay visible until the reply arrives; list_resultHandle clears them
				// only when page 1 comes back successfully.
				pageNo = 1;
				load_cansaiWorks();
			}
		});
		
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
				if (isMore) {
					load_cansaiWorks();
				}else {
					// With no more pages, the footer is closed right away so it does not keep
					// spinning without a request.
					refreshlayout.finishLoadMore();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				Bundle bundle = new Bundle();
				// The tapped entity is passed to works_detail in serialized form under the key
				// "data".
				bundle.putSerializable("data", list_data.get(position));
				enterPage(works_detail.class, bundle);
			}
		});
	}

	private void getRecordSign() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = RequestUtils.getRequestParams();
		String url = "https://apitest.app.example/token/qn_audio_upload.do";
		// The file name is kept in a field so the upload in RecordSignResultHandle uses the same
		// key the token was asked for, for example "android_" plus the current milliseconds plus
		// ".mp3".
		fileName_yuyin = "android_" + System.currentTimeMillis() + ".mp3";
		params.addQueryStringParameter("fileName", fileName_yuyin);
		// The reply comes back to the handler as message 150.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new MyHttpRequestCallBack(handler, 150));
	}

	protected void RecordSignResultHandle() {
		// The upload starts only when the reply has a data map. Otherwise nothing happens, and
		// since the dialog is already closed, the recording is not sent.
		if (recordTokenResult != null && !"".equals(recordTokenResult)) {
			Map<String, Object> data = (Map<String, Object>) recordTokenResult.get("data");
			if (data != null && !"".equals(data)) {
				String RecordSign = (String) data.get("upload_token");
				// Only whether a token exists is logged; the token value itself is replaced with
				// asterisks.
				LogUtil.i("语音签名", "签名：" + (RecordSign != null ? "***" : null));
				// Uploads the file at audioPath under fileName_yuyin. Progress and cancellation
				// are reported through the inner handlers, and completion goes to
				// MyUpCompletionHandler.
				QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign,new MyUpCompletionHandler(),
						new UploadOptions(null, null, false,new MyUpProgressHandler2(), new MyUpCancellationSignal()));
			}
		}
	}

	
	/** 新增参赛作品计数器接口*/
	public void add_peoples(){
		// Called only after a successful submission, to report the entry to the activity's counter
		// under the user's ucode and act_id.
		HttpUtils http = new HttpUtils();
		// In this HTTP library, cache expiry is given in milliseconds, so a cached reply is reused
		// for at most one second.
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", biz.getUcode());
		params.addBodyParameter("act_id", id);
		LogUtil.i("http", Tools.getRequstUrl(params,"https://api.app.example/activities/editActiveNum.do"));
		http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/activities/editActiveNum.do", params, new MyHttpRequestCallBack(handler, 1000));
	}
	

	
	public void load_cansaiWorks() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", biz.getUcode());
		// Requests page pageNo with 20 items per page; the reply comes back as message 100.
		params.addBodyParameter("opttype", "2");//排行榜
		params.addBodyParameter("act_id", id);
		params.addBodyParameter("zantype", "4");
		params.addBodyParameter("currentPage", pageNo + "");
		params.addBodyParameter("showCount", "20");
		LogUtil.i("http", Tools.getRequstUrl(params,"https://api.app.example/activities/actWorksList.do"));
		http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/activities/actWorksList.do", params, new MyHttpRequestCallBack(handler, 100));
	}
	
	
	
	public void list_resultHandle() {
		// Both indicators are closed first, so a failed or empty reply does not leave the refresh
		// header or footer spinning.
		refreshLayout.finishRefresh();
		refreshLayout.finishLoadMore();
		if (list_result != null && !"".equals(list_result)) {
			if ("200".equals(list_result.get("code"))) {
				Map<String, Object> mp = (Map<String, Object>) list_result.get("data");
				List<Map<String, Object>> lists = (List<Map<String, Object>>) mp.get("actWorksList");
				// Only a successful page-1 reply replaces the list; later pages are appended.
				if (pageNo == 1 && list_data != null && list_data.size() > 0) {
					list_data.clear();
				}
				
				// Total is the server's full item count. For example, with 45 items, the first
				// page leaves 20 < 45, so pageNo becomes 2; the second leaves 40, so pageNo
				// becomes 3; the third leaves 45, so isMore turns false and pageNo stays 3.
				int Total = StringUtils.toInt(mp.get("Total"));
				for (int i = 0; i < lists.size(); i++) {
					Map<String, Object> map_ = lists.get(i);
					works_ranking_entity entity = new works_ranking_entity();
					entity.setBrown_num(StringUtils.toInt(map_.get("brown_num")));
					entity.setCollection_num(StringUtils.toInt(map_.get("collection_num")));
					entity.setContent(StringUtils.toString(map_.get("content")));
					entity.setCreatetime(StringUtils.toString(map_.get("createtime")));
					entity.setDescript(StringUtils.toString(map_.get("descript")));
					entity.setFromapp(StringUtils.toInt(map_.get("fromapp")));
					entity.setIcon(StringUtils.toString(map_.get("icon")));
					entity.setId(StringUtils.toInt(map_.get("id")));
					entity.setIsshow(StringUtils.toInt(map_.get("isshow")));
					entity.setIszan(StringUtils.toString(map_.get("iszan")));
					entity.setRole_id(StringUtils.toInt(map_.get("role_id")));
					entity.setRole_name(StringUtils.toString(map_.get("role_name")));
					entity.setShare_num(StringUtils.toInt(map_.get("share_num")));
					entity.setSicon(StringUtils.toString(map_.get("sicon")));
					entity.setStory_id(StringUtils.toInt(map_.get("story_id")));
					entity.setTitle(StringUtils.toString(map_.get("title")));
					entity.setType(StringUtils.toInt(map_.get("type")));
					entity.setUserIcon(StringUtils.toString(map_.get("userIcon")));
					entity.setUserid(StringUtils.toInt(map_.get("userid")));
					entity.setUserNickname(StringUtils.toString(map_.get("userNickname")));
					entity.setUserSchool(StringUtils.toString(map_.get("userSchool")));
					entity.setVideo(StringUtils.toString(map_.get("video")));
					entity.setZan_num(StringUtils.toInt(map_.get("zan_num")));
					entity.setVoice(StringUtils.toString(map_.get("voice")));

					list_data.add(entity);
				}
				adapter.notifyDataSetChanged();
				if (list_data.size() < Total) {
					pageNo++;
					isMore = true;
				}else {
					isMore = false;
				}

				// The empty view is shown only when the accumulated list is empty, not when a
				// single later page has no items.
				if(list_data.size() == 0){
					layout_empty.setVisibility(View.VISIBLE);
					empty_img.setBackgroundResource(R.drawable.no_data);
					empty_text.setText("当前还没有数据哦!");
				}else{
					layout_empty.setVisibility(View.GONE);
				}
			}else {
				// A non-200 code and a missing reply both show the same load-failed empty view,
				// and the rows already loaded are left unchanged.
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

	/**
	 * Sends the trimmed text as content, with objtype "2", objid set to the activity id, and
	 * fromapp "1"; the reply comes back as message 200.
	 */
	public void add_Works() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", biz.getUcode());
		params.addBodyParameter("objtype", "2");
		params.addBodyParameter("objid", id+"");
		params.addBodyParameter("fromapp", "1");
		params.addBodyParameter("content", editText.getText().toString().trim());
		// The voice parameter is only added when an upload has produced a reference, so text-only
		// entries leave it out.
		if (!audio_url.equals("")) {
			params.addBodyParameter("voice", audio_url);
		}
		LogUtil.i("http", Tools.getRequstUrl(params, "https://api.app.example/activities/saveActWorks.do"));
		http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/activities/saveActWorks.do", params, new MyHttpRequestCallBack(handler, 200));
	}

	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1:{
				// When the microphone permission is granted, the storage permission is asked for
				// next. When it is refused, the app details settings screen is opened so the user
				// can grant it there.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//权限申请成功
					if (ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						//没有权限
						ActivityCompat.requestPermissions(works_ranking.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
					}
				}else{
					//权限申请失败，提示用户
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				}
				break;
			}
			case 2:{
				// When storage is granted, nothing else happens; the user has to tap the record
				// entry again to open the panel.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				}else{
					//权限申请失败，提示用户
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				}
				break;
			}
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private class MyUpCancellationSignal implements UpCancellationSignal {
		@Override
		public boolean isCancelled() {
			LogUtil.i("", "-----------------------------------------------q");
			// The upload polls this flag to decide whether to stop.
			return isCancelToQiNiu;
		}
	}

	private class MyUpProgressHandler2 implements UpProgressHandler {
		@Override
		public void progress(String key, double percent) {
			// The fraction is scaled and truncated, so 0.996 becomes 99 and is sent as message 700
			// with arg1 set to 99; only a full 1.0 becomes 100 and is sent as message 600.
			double data = 100 * percent;
			int percents = (int) data;
			if (percents == 100) {
				Message msg = handler.obtainMessage();
				msg.what = 600;
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage();
				msg.arg1 = percents;
				msg.what = 700;
				handler.sendMessage(msg);
			}
		}
	}

	private class MyUpCompletionHandler implements UpCompletionHandler {
		@Override
		public void complete(final String key, ResponseInfo info, final JSONObject response) {
			try {
				// The reply is handled on a new thread, and the work that touches the views is
				// later posted back to the handler.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						new HttpUtils();
						if (isCancelToQiNiu) {
							LogUtil.i("", "取消上传---------------------------");
						} else if (response == null) {
							// A null response means the upload failed; it is only logged, so no
							// entry is submitted.
							LogUtil.i("", "上传失败: " + info);
						} else {
							LogUtil.i("", response.toString());
							String hash = null;
							try {
								if (isCancelToQiNiu) {
									return;
								}
								hash = (String) response.get("hash");
							} catch (JSONException e) {
								e.printStackTrace();
								// Without a hash there is no voice reference, so nothing is
								// submitted.
								return;
							}
							// The reference is the hash and the key joined by a comma; for
							// example, hash "abc" and key "android_1.mp3" give
							// "abc,android_1.mp3".
							final String voice = hash + "," + key;
							// Posted to the main thread because add_Works reads editText;
							// audio_url is set first so that the submission includes the voice
							// parameter.
							handler.post(new Runnable() {
								@Override
								public void run() {
									audio_url = voice; // 参赛作品音频
									add_Works();
								}
							});
						}
					}
				});
				thread.start();
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering keeps the bus from holding on to the destroyed activity or sending it
		// events.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
}

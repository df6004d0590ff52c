/*
 * Shows one reply entity passed in the launching intent's "initValues" bundle, loads the replies
 * under it from the server into a list, and lets the user post a text reply with an optional voice
 * recording. Network results come back to the activity's Handler as messages keyed by their what
 * code: 100 carries the reply list, 150 the upload token and 200 the post result, while 101 and
 * 102 show and hide the loading dialog and 250 refreshes the adapter. A voice reply runs record,
 * stop, fetch a token, upload the file, then post the reply with the uploaded hash and key. A
 * text-only reply posts directly. One AudioPlayer serves recording, the header voice and list item
 * voices, with is_plays recording which playback source is active.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.Replay_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.Champion_hegemony_detail_adapter;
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
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.NoScrollListView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class hegemony_comment_detail extends BaseBackActivity{
	ImageView img_back,img_zan,img_icon,img_voice,img_voice_detail;
	TextView tv_name,tv_time,tv_zanNum,tv_text,tv_send,tv_comment;
	NoScrollListView listView;
	/**
	 * Parsed responses taken from msg.obj; each is overwritten by the next message with the same
	 * code.
	 */
	Map<String,Object> List_result,recordTokenResult,replay_result;
	Replay_entity entity;
	BottomSheetDialog dialog;
	AnimationDrawable animationDrawable;
	EditText editText;
	private DialogLoad progressDialog;
    /**
     * Built with no Looper argument in a field initializer, so it runs on the thread that creates
     * the activity; network and upload callbacks reach the UI by posting here.
     */
    Handler handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==101){
				// 101 and 102 are sent after user actions or network callbacks, which come after
				// setData has created progressDialog.
				if(!progressDialog.isShowing()){
					progressDialog.show();
				}
			}
			if(msg.what==102){
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
     	   if(msg.what==100){
				List_result=(Map<String,Object>) msg.obj;
				if(List_result!=null){
					LogUtil.i("列表数据", List_result.toString());
				}
				List_resultHandle();
			}
     	  if(msg.what==150){
				recordTokenResult=(Map<String,Object>) msg.obj;
				if(recordTokenResult!=null){
					LogUtil.i("获取voicesign", String.valueOf(recordTokenResult.get("code")));
				}
				RecordSignResultHandle();
		}  	   
     	  if(msg.what==200){
				replay_result=(Map<String,Object>) msg.obj;
				if(replay_result!=null){
					LogUtil.i("回复结果", replay_result.toString());
				}
				// Hides the loader by queuing 102 instead of dismissing directly, so the dismissal
				// runs as a later message on the same queue.
				if(progressDialog!=null){
					if(progressDialog.isShowing()){
						handler.sendEmptyMessage(102);
					}
				}
				if(replay_result!=null&&!"".equals(replay_result)){
					// Only code "1" counts as success. Dismissing the sheet also fires its dismiss
					// listener, which resets record_state, and the fields are cleared so the next
					// reply starts without old text or voice.
					if("1".equals(replay_result.get("code"))){
						Toast.makeText(getApplication(), "回复成功", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						hiddenKeyBoard();
						editText.setText("");	
						// Clearing audio_url matters because replay() attaches a voice whenever
						// audio_url is non-empty; a leftover value would be sent again with the
						// next text-only reply.
						audioPath="";
						audio_url="";
						EventBus.getDefault().post(new MessageEvent("load_worksreplay"));
						load_list();
					}	
				}
			}  	   
     	  if(msg.what==250){
     		adapter.notifyDataSetChanged();
			}
    	return false;
     }}); 
    Champion_hegemony_detail_adapter adapter;
    /**
     * 0 means idle and 1 means recording; set to 1 only after record() returns without an
     * exception, and reset to 0 by the sheet's dismiss listener.
     */
    int record_state=0;
	/**
	 * audioPath is the local file returned by stopRecord; audio_url becomes "hash,key" once the
	 * upload completes.
	 */
	String audioPath="",audio_url="";
	AudioPlayer audioPlayer;
	/**
	 * Upload key generated in getRecordSign and reused by RecordSignResultHandle, so both must
	 * refer to the same recording: "android_" plus the current milliseconds plus ".mp3".
	 */
	String fileName_yuyin="";
	List<Replay_entity> list_data = new ArrayList<Replay_entity>();
	/**
	 * 0 means nothing is playing, 1 the header voice, 2 a list item voice; each click path refuses
	 * to start while the other source holds it.
	 */
	int is_plays=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hegemony_comment_detail);
		// Order matters: setData writes to the views found by initView, and addListeners registers
		// on the audioPlayer and adapter created in setData.
		init();
		initView();
		setData();
		addListeners();
	}
	private void initView(){
		img_back=(ImageView)findViewById(R.id.img_back);
		img_icon=(ImageView)findViewById(R.id.img_icon);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_time=(TextView)findViewById(R.id.tv_time);
		img_zan=(ImageView)findViewById(R.id.img_zan);
		tv_zanNum=(TextView)findViewById(R.id.tv_zanNum);
		tv_text=(TextView)findViewById(R.id.tv_text);
		img_voice_detail=(ImageView)findViewById(R.id.img_voice);
		listView=(NoScrollListView)findViewById(R.id.NoScrollListView);
		tv_comment=(TextView)findViewById(R.id.tv_comment);
	}
	@Override
	protected void setData() {
		audioPlayer=new AudioPlayer();
		Bundle bundle = getIntent().getBundleExtra("initValues");
		// Without the bundle, entity stays null and no list is requested; the adapter is still
		// attached to the empty list.
		if(bundle!=null&&bundle.containsKey("data")){
			entity=(Replay_entity)bundle.getSerializable("data");
			tv_name.setText(entity.getReviewunickname());
			Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(entity.getReviewuicon()))).error(R.drawable.user).bitmapTransform(new CropCircleTransformation(context)).crossFade(200).into(img_icon);
			tv_time.setText(StringUtils.showTime(entity.getCreatetime()));
			tv_text.setText(entity.getContent());
			if(entity.getVoice().equals("")){
				img_voice_detail.setVisibility(View.GONE);		
			}else{
				img_voice_detail.setVisibility(View.VISIBLE);		
			}
			// The request is issued before the adapter exists; its result is handled as message
			// 100 on this handler, which runs only after onCreate returns.
			load_list();
		}
		adapter=new Champion_hegemony_detail_adapter(context, list_data);
		listView.setAdapter(adapter);
		progressDialog = new DialogLoad(context, R.style.CustomDialog);
	}
	@Override
	protected void addListeners() {
		img_back.setOnClickListener(new View.OnClickListener() {
			//返回
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_comment.setOnClickListener(new View.OnClickListener() {
			//评论
			@Override
			public void onClick(View v) {
				 // Each tap builds a fresh sheet and rebinds the editText and tv_send fields, so
				 // later code always reads the latest sheet's input.
				 dialog = new BottomSheetDialog(hegemony_comment_detail.this); 
				 View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_dialog_layout2, null);
				 Button btn_cancle = (Button) thisview.findViewById(R.id.btn_cancle);
				 Button btn_stoprecord = (Button) thisview.findViewById(R.id.btn_stoprecord);
				 LinearLayout layout_luyin= (LinearLayout) thisview.findViewById(R.id.layout_luyin);
				 ImageView img_luyin= (ImageView) thisview.findViewById(R.id.img_luyin);
				 editText= (EditText) thisview.findViewById(R.id.EditText);
				 tv_send = (TextView) thisview.findViewById(R.id.tv_send);
				 TextView tv_hint= (TextView) thisview.findViewById(R.id.tv_hint);
				 ImageView img_record= (ImageView) thisview.findViewById(R.id.img_record);
			     dialog.setContentView(thisview);  
			     dialog.show(); 
			     btn_stoprecord.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// Stopping requires an active recording. The dismiss listener calls
							// stopRecord a second time, after audioPath has been captured here,
							// and the token request then starts the upload chain.
							if(record_state==0){
								Toast.makeText(getApplication(), "录制还未开始", Toast.LENGTH_SHORT).show();
							}else{
								if ( audioPlayer != null){
									audioPath=audioPlayer.stopRecord();
								}
								dialog.dismiss();
								handler.sendEmptyMessage(101);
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
						// Taps while already recording are ignored; the image changes before
						// record() is tried, but the state changes only if it succeeds.
						if(record_state==0){
							audioPath="";
							img_record.setBackgroundResource(R.drawable.startrecord);
							if (audioPlayer == null) {
								audioPlayer = new AudioPlayer();
							}
							try{
								audioPlayer.record();
								record_state=1;
								tv_hint.setText("正在通过麦克风录音...");
							}catch (Exception e) {
								ExceptionUtil.handle(e);
							}
						}
					}
				});
			    // Any close of the sheet, whether by cancel, stop, a successful send or a touch
			    // outside, returns to idle and stops the recorder.
			    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						record_state=0;
						if ( audioPlayer != null){
							audioPlayer.stopRecord();
						}
					}
				});
			    // Asks for record-audio first (request code 1), then storage (code 2); only with
			    // both granted and valid text is the recording panel shown, so a voice reply needs
			    // text typed first.
			    img_luyin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    //申请权限
					    if (ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
					    	ActivityCompat.requestPermissions(hegemony_comment_detail.this, new String[]{Manifest.permission.RECORD_AUDIO},1);
					    }else if(ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
					    	ActivityCompat.requestPermissions(hegemony_comment_detail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
					    }else{
					    	if(editText.getText().toString().trim().equals("")){
								Toast.makeText(getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
							}else if(Tools.containsEmoji(editText.getText().toString().trim())){
								Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
							}else{
								ArrayList<View> et = new ArrayList<View>();
								et.add(editText);
								hideSoftKeyboard(context, et);
								layout_luyin.setVisibility(View.VISIBLE);
							}
					    }	
					}
				});
			     tv_send.setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View v) {
						// Sending is blocked while recording; a tap here posts the text with no
						// upload step.
						if(record_state!=0){
							Toast.makeText(getApplication(), "正在录音", Toast.LENGTH_SHORT).show();
						}else{
							if(editText.getText().toString().trim().equals("")){
								Toast.makeText(getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
							}else if(Tools.containsEmoji(editText.getText().toString().trim())){
								Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
							}else{
								handler.sendEmptyMessage(101);
								replay();		
							}
						}
					}
				}); 
			}
		});
		img_voice_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refuses while a list voice holds playback or the player is busy; otherwise
				// img_voice is pointed at the header icon so the onStart callback animates it.
				if(is_plays==2){
					Toast.makeText(context, "语音正在播放", Toast.LENGTH_SHORT).show();
				}else if(audioPlayer!=null&&audioPlayer.isPlaying()){
					Toast.makeText(context, "正在播放", Toast.LENGTH_SHORT).show();
				}else if(audioPlayer!=null){
					img_voice=img_voice_detail;
					try{
						if(!audioPlayer.isPlaying()){					
							if(entity.getVoice().equals("")){
								Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
								is_plays=0;
							}else{
								audioPlayer.play(entity.getVoice());
								is_plays=1;
							}
						}else{
							removeAudioAnimation();
						}
					}catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			}
		});
		// One listener serves both playback sources; it updates whichever ImageView img_voice last
		// referenced, and completion or error frees is_plays for the next tap.
		audioPlayer.setOnCompletionPlayListener(new AudioPlayer.OnCompletionPlayListner() {
			public void onStart() {
				addAudioAnimation();
			}

			public void onError() {
				is_plays=0;
				Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
			}

			public void onCompletion() {
				is_plays=0;
				removeAudioAnimation();
			}
		});
		adapter.click(new Champion_hegemony_detail_adapter.Adapter_Click() {
			@Override
			public void Voice_click(ImageView img, int po) {
				// Refuses while the header voice plays. A tap while a list voice is playing stops
				// it, so a second tap toggles playback off.
				if(is_plays==1){
					Toast.makeText(context, "语音正在播放", Toast.LENGTH_SHORT).show();
				}else{
					img_voice=img;
					if(audioPlayer!=null&&audioPlayer.isPlaying()){
						audioPlayer.stop();
						animationDrawable.stop();
						is_plays=0;
					}else if(audioPlayer!=null){
						try{
							if(!audioPlayer.isPlaying()){					
								if(list_data.get(po).getVoice().equals("")){
									Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
									is_plays=0;
								}else{
									addAudioAnimation();
									audioPlayer.play(list_data.get(po).getVoice());	
									is_plays=2;
								}
							}else{
								removeAudioAnimation();
							}
						}catch (Exception e) {
							is_plays=0;
							ExceptionUtil.handle(e);
						}
					}
					
				}
			}
		});
	}
	
	/**
	 * Requests the replies for entity's id under the user's ucode; the parsed result is delivered
	 * as message 100 and handled by List_resultHandle.
	 */
	public void load_list(){
		HttpUtils http=new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("ucode", biz.getUcode());		
		params.addBodyParameter("reviewid", entity.getId());
		LogUtil.i("http", Tools.getRequstUrl(params,"https://api.example/questions2/findRaidersReviewReplyList.do"));
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/questions2/findRaidersReviewReplyList.do", params, new MyHttpRequestCallBack(handler, 100));
	}
	/**
	 * Clears the list first so a reload replaces rather than appends. It expects data.Rows to be a
	 * list of maps and copies createtime, content, nickname, uicon and voice into a new entity
	 * with an empty child list.
	 */
	public void List_resultHandle() {
		list_data.clear();
		if(List_result!=null&&!"".equals(List_result)){																
			if("1".equals(List_result.get("code"))){																
				Map<String,Object> data = (Map<String,Object>) List_result.get("data");  	
				List<Object> mlist=(List<Object>) data.get("Rows");
				StringUtils.toInt(data.get("Total"));
				for (int i = 0; i < mlist.size(); i++) {
					Map<String,Object> mapentity=(Map<String,Object>) mlist.get(i);	
					Replay_entity entity=new Replay_entity();
					entity.setCreatetime(StringUtils.toString(mapentity.get("createtime")));
					entity.setContent(StringUtils.toString(mapentity.get("content")));
					entity.setReviewunickname(StringUtils.toString(mapentity.get("nickname")));
					entity.setReviewuicon(StringUtils.toString(mapentity.get("uicon")));
					entity.setVoice(StringUtils.toString(mapentity.get("voice")));
					List<Replay_entity> entityList_child=new ArrayList<Replay_entity>();
					entity.setChild_replaylist(entityList_child);
					list_data.add(entity);
				}
				// The refresh is queued as 250 rather than called directly, so
				// notifyDataSetChanged runs as its own message after the list is rebuilt.
				handler.sendEmptyMessage(250);
			} else {
				Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Asks for an upload token for a freshly named file; the response arrives as message 150.
	 */
	private void getRecordSign(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params = RequestUtils.getRequestParams();
		String url="https://apitest.example/token/qn_audio_upload.do";
		fileName_yuyin="android_"+System.currentTimeMillis()+".mp3";
		params.addQueryStringParameter("fileName",fileName_yuyin);
		httpUtils.send(HttpRequest.HttpMethod.GET,url,params,new MyHttpRequestCallBack(handler, 150));
	}
	/**
	 * Needs data.upload_token. It hands the file at audioPath to QiNiuUpload under fileName_yuyin;
	 * if the response or its data is missing, it hides the loader and shows the upload failure
	 * toast.
	 */
	protected void RecordSignResultHandle() {
		if(recordTokenResult!=null&&!"".equals(recordTokenResult)){	
			Map<String,Object> data = (Map<String,Object>) recordTokenResult.get("data");
			if(data!=null&&!"".equals(data)){
				String RecordSign=(String) data.get("upload_token");
				LogUtil.i("语音签名", "签名："+(RecordSign!=null));
				QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign, new MyUpCompletionHandler(),new UploadOptions(null, null, false,new MyUpProgressHandler2(), new MyUpCancellationSignal()));
				return;
			}
		}	
		handler.sendEmptyMessage(102);
		Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Posts the reply text for entity's id from the current editText, adding the voice parameter
	 * only when audio_url is non-empty; the result arrives as message 200.
	 */
	public void replay(){
		HttpUtils http=new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000);
		RequestParams params = RequestUtils.getRequestParams();
		params.addBodyParameter("userid", biz.getUserid());		
		params.addBodyParameter("content", editText.getText().toString().trim());
		params.addBodyParameter("reviewid", entity.getId());
		if(!audio_url.equals("")){
			params.addBodyParameter("voice",audio_url);
		}
		LogUtil.i("http", Tools.getRequstUrl(params,"https://api.example/questions2/addReplayRaidersReview.do"));
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/questions2/addReplayRaidersReview.do", params, new MyHttpRequestCallBack(handler, 200));
	}
    /**
     * Requires img_voice to be set beforehand; it swaps in the animated drawable and keeps it in
     * animationDrawable for removeAudioAnimation.
     */
    protected void addAudioAnimation() {
		img_voice.setImageResource(R.drawable.audio_playing_animation);
		animationDrawable = (AnimationDrawable) img_voice.getDrawable();
		animationDrawable.start();
	}
	/**
	 * Relies on animationDrawable from an earlier addAudioAnimation call; it restores the static
	 * icon and stops the player.
	 */
	protected void removeAudioAnimation() {
		animationDrawable.stop();
		img_voice.setImageResource(R.drawable.voice1);
		audioPlayer.stop();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 1 is record-audio: when granted, the storage request follows; when denied, the
		// app's settings page opens. Granting does not reopen the panel, so the user taps again.
		switch(requestCode){
			case 1:{
				if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
					if(ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				    	ActivityCompat.requestPermissions(hegemony_comment_detail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
				    }
				}else{
					Intent intent = new Intent();
			        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			        Uri uri = Uri.fromParts("package", getPackageName(), null);
			        intent.setData(uri);
			        startActivity(intent); 
				}
				break;
			}
			case 2:{
				if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
				}else{
					Intent intent = new Intent();
			        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			        Uri uri = Uri.fromParts("package", getPackageName(), null);
			        intent.setData(uri);
			        startActivity(intent); 
				}
				break;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		// Releases the player and nulls it, so the null checks in the click handlers skip playback
		// afterwards.
		if(audioPlayer != null){
			audioPlayer.destroyAudioPlayer();
			audioPlayer = null;
		}
		is_plays=0;
		super.onDestroy();
	}
	/**
	 * Read by the cancellation signal and by the completion thread; while it is false, uploads
	 * proceed and the reply is posted.
	 */
	private boolean isCancelToQiNiu = false;
	private class MyUpCancellationSignal implements UpCancellationSignal {
		@Override
		public boolean isCancelled() {
			LogUtil.i("","-----------------------------------------------q");
			return isCancelToQiNiu;
		}
	}
	private class MyUpProgressHandler2 implements UpProgressHandler {
		@Override
		public void progress(String key, double percent) {
			// percent runs from 0 to 1 and is truncated: 0.456 becomes 45 and goes out as what 700
			// with arg1 45, while exactly 1.0 becomes 100 and goes out as what 600.
			int percentsProgress = (int) (percent * 100);
			if(percentsProgress == 100){
				Message message2 = handler.obtainMessage();
				message2.what = 600;
				handler.sendMessage(message2);
			}else{
				Message message = handler.obtainMessage();
				message.arg1 = percentsProgress;
				message.what = 700;
				handler.sendMessage(message);
			}			
		}
	}//进度监控
	private class MyUpCompletionHandler implements UpCompletionHandler {
		@Override
		public void complete(final String key, ResponseInfo info, final JSONObject response) {
			try {
			 Thread t=new Thread(new Runnable() {			
				@Override
				public void run() {
					new HttpUtils();
					if(isCancelToQiNiu){
						LogUtil.i("","取消上传---------------------------");
						return;
					}else if(response==null){
						handler.sendEmptyMessage(102);
						return;
					}else{
						LogUtil.i("",response.toString());
						String hash = null;
						try {
							if(isCancelToQiNiu){
								return;
							}
							// A missing or non-string hash ends the chain with the loader hidden
							// and no reply posted.
							hash = (String) response.get("hash");
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(102);
							return;
						}
						// The voice field joins hash and key with a comma, e.g. hash "Fh8x" and
						// key "android_5.mp3" give "Fh8x,android_5.mp3".
						audio_url=hash+","+key;	
						replay();
					}
				}
			});
			 t.start();
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	}
}

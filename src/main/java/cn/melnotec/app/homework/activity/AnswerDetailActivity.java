/*
 * Shows one answer passed in through the intent's "initValues" bundle, with its author's avatar,
 * sex icon, grade, time, text and optional picture, and lists and posts comments on it. onCreate
 * calls init to find the views, then setData to read the Answer, start the comment fetch and
 * render, then addListeners. Both network calls run on ThreadPollUtil's pool and post their
 * results to handler: what 100 carries the comment-list response, 200 attaches a new adapter, and
 * 300 carries the post response. checkSignInResult, upload_comments and comments_list are shared
 * between those worker tasks and the handler. A successful post clears the input and fetches the
 * list again.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.comment_adapter;
import cn.melnotec.app.homework.entity.Answer;
import cn.melnotec.app.homework.entity.comments_Answer;
import cn.melnotec.app.photoview.PictureZoomActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**  
 * @Description: 答案详情界面 
 */
public class AnswerDetailActivity extends BaseActivity {
	private static final String TAG = "AnswerDetailActivity";
	private Button btnGoBack;
	private RelativeLayout rlUser;
	private ImageView ivUsericon;
	private ImageView ivUsersex;
	private ImageView ivIcon;
	private TextView tvNickname;
	private TextView tvGrade;
	private TextView tvContent;
	private TextView tvTime;
	/**
	 * Set only when initValues holds an "answer" entry; showView and every click handler read it.
	 */
	private Answer answer;
	/**
	 * Id of the signed-in user from biz; an empty value is treated as not signed in.
	 */
	private String userid;
	PullToRefreshListView listView;
	Button button_Reply;
	EditText editText;
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the statistics calls
		// pair up.
		StatService.onPageStart(this, "答案详情页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "答案详情页面");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An exception in any step goes to ExceptionUtil.handle and skips the steps after it.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_answer_detail);
			// FLAG_SECURE stops screenshots and hides this window's content in the recent-apps
			// preview.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			// init must run first because setData and addListeners use the views it finds.
			init();
			setData();
			addListeners();
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}
	@Override
	protected void init() {
		try{
			btnGoBack = (Button) findViewById(R.id.btn_go_back);
			rlUser = (RelativeLayout) findViewById(R.id.rl_answer_detail_user);
			ivUsericon = (ImageView) findViewById(R.id.iv_answer_detail_user_icon);
			ivUsersex = (ImageView) findViewById(R.id.iv_answer_detail_user_sex);
			ivIcon = (ImageView) findViewById(R.id.iv_answer_detail_icon);
			tvNickname = (TextView) findViewById(R.id.tv_answer_detail_nickname);
			tvGrade = (TextView) findViewById(R.id.tv_answer_detail_grade);
			tvContent = (TextView) findViewById(R.id.tv_answer_detail_content);
			tvTime = (TextView) findViewById(R.id.tv_answer_detail_time);
			listView = (PullToRefreshListView) findViewById(R.id.iv_answer_detail_listView);
			editText=(EditText)findViewById(R.id.edittext);
			button_Reply=(Button) findViewById(R.id.button_Reply);

		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void setData() {
		try{
			// If the intent has no initValues bundle, containsKey throws and the catch below skips
			// the rest of this method.
			Bundle initValues = getIntent().getBundleExtra("initValues");
			if (initValues.containsKey("answer")) {  
				answer =(Answer)initValues.getSerializable("answer");
				// The comment fetch is started before showView; its result arrives later through
				// handler message 100.
				loaddata_comments(answer.getId());
			}
			// Without an answer nothing is shown and userid stays unset.
			if(answer!=null){
				userid=biz.getUserid();
				showView();
			}
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}
	/**
	 * 
	 *设置页面显示数据
	 */
	private void showView(){
		tvContent.setText(answer.getContent());
		// Avatar options: the default avatar covers loading, empty URI and failure; images are
		// cached in memory and on disk and EXIF orientation is honoured.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.usericon_default)
		.showImageForEmptyUri(R.drawable.usericon_default)
		.showImageOnFail(R.drawable.usericon_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		imageLoader.displayImage(answer.getUsericon(), ivUsericon,options);
		tvNickname.setText(answer.getNickname());
		// Sex code "1" shows the male icon and "2" the female icon; any other value, null
		// included, hides the icon. Calling equals on the literal avoids a NullPointerException on
		// null.
		if("1".equals(answer.getUserSex())){
			ivUsersex.setVisibility(View.VISIBLE);
			ivUsersex.setImageResource(R.drawable.male);
		}else if("2".equals(answer.getUserSex())){
			ivUsersex.setVisibility(View.VISIBLE);
			ivUsersex.setImageResource(R.drawable.female);
		}else{
			ivUsersex.setVisibility(View.GONE);
		}
		tvGrade.setText(answer.getGrade());
		tvTime.setText(StringUtils.showTime(answer.getCreatetime()));
		tvContent.setText(answer.getContent());
		// The picture view is hidden when sicon is empty; otherwise sicon is loaded with loading
		// and load-failed placeholders.
		if(StringUtils.isEmpty(answer.getSicon())){
			ivIcon.setVisibility(View.GONE);
		}else {
			ivIcon.setVisibility(View.VISIBLE);
			DisplayImageOptions options_icon = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading)
			.showImageForEmptyUri(R.drawable.load_failed)
			.showImageOnFail(R.drawable.load_failed)
			.cacheInMemory(true) 
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build(); 
			imageLoader.displayImage(answer.getSicon(), ivIcon, options_icon);
		}
	}
	
	@Override
	protected void addListeners() {
		try{
			btnGoBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				}
			});
			rlUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the author goes to MainActivity with flag 3 when the author is the
					// signed-in user, and otherwise to HisHomePageActivity with the author's id as
					// memberid.
					if(!StringUtils.isEmpty(userid)&&userid.equals(answer.getUserid())){
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						Bundle initValues = new Bundle(); 
						initValues.putInt("flag", 3);
						intent.putExtra("initValues",initValues);
						AnswerDetailActivity.this.startActivity(intent);
						AnswerDetailActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}else{
						Intent intent = new Intent(context, HisHomePageActivity.class);
						Bundle initValues = new Bundle(); 
						initValues.putString("memberid", answer.getUserid());
						intent.putExtra("initValues",initValues);
						AnswerDetailActivity.this.startActivity(intent);
						AnswerDetailActivity.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}
				}
			});
			// The zoom screen gets getIcon, while the thumbnail shown here came from getSicon.
			ivIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//全屏查看图片
					Intent intent = new Intent(context, PictureZoomActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title",answer.getContent());
					bundle.putString("icon",answer.getIcon());
					intent.putExtra("initValues",bundle);
					context.startActivity(intent);
				}
			});
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
		// userid is read again on each click, so signing in after this screen opened is picked up;
		// the text is sent exactly as typed.
		button_Reply.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				userid=biz.getUserid();
				if(StringUtils.isEmpty(userid)){
					toLogin();
				}else{
					replay(editText.getText().toString(),answer.getId());
				}
			}
		});
	  
		// Opens comment_detail with the comments_list entry at the tapped position, passed as a
		// Serializable under "data".
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					    	
			public void onItemClick(AdapterView<?> parent, View view, int position,long rowId) {
				
				Intent intent = new Intent(); 
				intent.setClass(context, comment_detail.class); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle mBundle = new Bundle();  
                mBundle.putSerializable("data", comments_list.get(position));
                intent.putExtras(mBundle);
                context.startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});
	}
	/**
	 * Written by the fetch task and set again from msg.obj when message 100 is handled.
	 */
	private Map<String, Object> checkSignInResult;
	/**
	 * This handler is created with the activity on the main thread, so handleMessage, and the view
	 * updates it triggers, run on the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			// 100: comment-list response; parse it into comments_list.
			if (msg.what == 100) {
				checkSignInResult=(Map<String, Object>) msg.obj;
				if (checkSignInResult != null) {
					LogUtil.i("AnswerDetailActivity评论列表", checkSignInResult.toString());		
				}else{
					LogUtil.i(TAG, "失败");
				}
				Comments_ResultHandle();
			}
			// 200: comments_list has been filled; a fresh adapter is attached rather than the old
			// one being notified.
			if (msg.what == 200) {
				comment_adapter adapter = new comment_adapter(getApplicationContext(),"", AnswerDetailActivity.this,comments_list);
				listView.setAdapter(adapter);
			}
            // 300: post response; report the outcome and refresh on success.
            if (msg.what == 300) {
            	upload_comments=(Map<String, Object>) msg.obj;
				if (upload_comments != null) {
					LogUtil.i("AnswerDetailActivity发布评论", upload_comments.toString());		
				}else{
					LogUtil.i(TAG, "失败");
				}
				replay_ResultHandle();
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Cleared by loaddata_comments, filled by Comments_ResultHandle and read by the adapter and
	 * the item-click handler.
	 */
	List<comments_Answer> comments_list =new ArrayList<comments_Answer>();
	@SuppressWarnings("unchecked")
	
	
	public void   loaddata_comments(final String id) {
		// Cleared on the calling thread before the request starts, so the list stays empty until
		// message 100 is handled.
		comments_list.clear();
		Thread loadDataThread = new Thread() {
			
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				    Message msg = new Message();
				    // Each request is signed: a fresh timestamp and the sign that
				    // StringUtils.createSign derives from it, plus objid set to the answer id.
				    params.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
				    String timestamp = StringUtils.createTimestamp() ;
				    params.add(new BasicNameValuePair("timestamp",timestamp));
				    params.add(new BasicNameValuePair("sign",StringUtils.createSign(timestamp)));
				    params.add(new BasicNameValuePair("objid",id));
				    String requestUrl = "https://api.example/questions2/findReviewList.do";
				    checkSignInResult = HttpUtil.getResult(requestUrl,params,2);
				    msg.what = 100;
				    msg.obj = checkSignInResult;
		            // Hands the response map to the UI thread through handler.
		            handler.sendMessage(msg);
				} catch (Exception e) {
					LogUtil.i(TAG, "失败");
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(loadDataThread);// 网络请求
	}
	private void Comments_ResultHandle() {
		try{
			// A null response shows the network-not-working toast.
			if(checkSignInResult!=null&&!"".equals(checkSignInResult)){
				// Only code "1" fills the list; any other code leaves it unchanged and shows
				// nothing.
				if("1".equals(checkSignInResult.get("code"))){
					Map<String, Object> data = (Map<String, Object>) checkSignInResult.get("data");
					// Each entry of data.Rows becomes one comments_Answer with its fields
					// converted to strings.
					List<Map<String, Object>> Rows = (List<Map<String, Object>>) data.get("Rows");
					for(int i=0;i<Rows.size();i++){
						Map<String, Object> reader = (Map<String, Object>) Rows.get(i);
						comments_Answer comments = new comments_Answer();
						comments.setChalluserid(StringUtils.toString(reader.get("challuserid")));
						comments.setId(StringUtils.toString(reader.get("id")));
						comments.setContent(StringUtils.toString(reader.get("content")));
						comments.setCreatetime(StringUtils.toString(reader.get("createtime")));
						comments.setIcon(StringUtils.toString(reader.get("icon")));
						comments.setNickname(StringUtils.toString(reader.get("nickname")));
						comments.setObjid(StringUtils.toString(reader.get("objid")));
						// replays goes through toInt and back to a string, so the stored value is
						// always an integer in text form.
						comments.setReplays(""+StringUtils.toInt(reader.get("replays")));
						comments.setScore(StringUtils.toString(reader.get("score")));
						comments.setSicon(StringUtils.toString(reader.get("sicon")));
						comments.setUicon(StringUtils.toString(reader.get("uicon")));
						comments.setUserid(StringUtils.toString(reader.get("userid")));
						comments.setUsicon(StringUtils.toString(reader.get("usicon")));
						comments.setZannum(StringUtils.toString(reader.get("zannum")));
						
						comments_list.add(comments);
					}
					handler.sendEmptyMessage(200);

				}
			}else{
				Tools.showInfo(getApplicationContext(), R.string.network_not_work);
			}
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}
	
	private Map<String, Object> upload_comments;
	/**
	 * Posts the comment: text as content and id as objid, with fixed fromapp "1", objtype "34" and
	 * score "1". The user id is read from biz when the task runs.
	 */
	public void   replay(final String text,final String id) {
		Thread loadDataThread = new Thread() {
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				    Message msg = new Message();
				    params.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
				    String timestamp = StringUtils.createTimestamp() ;
				    params.add(new BasicNameValuePair("timestamp",timestamp));
				    params.add(new BasicNameValuePair("sign",StringUtils.createSign(timestamp)));
				    params.add(new BasicNameValuePair("objid",id));
				    params.add(new BasicNameValuePair("fromapp","1"));
				    params.add(new BasicNameValuePair("userid",biz.getUserid()));
				    params.add(new BasicNameValuePair("objtype","34"));
				    params.add(new BasicNameValuePair("score","1"));
				    params.add(new BasicNameValuePair("content",text));
				    
				    
				    String requestUrl = "https://api.example/questions2/addRaidersReview.do";
				    // The response goes into the shared upload_comments field and is also sent as
				    // msg.obj.
				    upload_comments = HttpUtil.getResult(requestUrl,params,2);
				    msg.what = 300;
				    msg.obj = upload_comments;
		            handler.sendMessage(msg);
				} catch (Exception e) {
					LogUtil.i(TAG, "失败");
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(loadDataThread);// 网络请求
	}
	private void replay_ResultHandle() {
		try{
			if(upload_comments!=null&&!"".equals(upload_comments)){
				// On code "1" the input is cleared, the comment list is fetched again and the
				// keyboard is hidden; any other code shows the failure toast.
				if("1".equals(upload_comments.get("code"))){
					Tools.showInfo(getApplicationContext(), "评论成功");
					editText.setText("");
					loaddata_comments(answer.getId());
					hiddenKeyBoard();
				}else{
					Tools.showInfo(getApplicationContext(), "评论失败");
				}
			}else{
				Tools.showInfo(getApplicationContext(), R.string.network_not_work);
			}
		}catch(Exception e){
			ExceptionUtil.handle(e);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same exit animation as the back button.
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
}

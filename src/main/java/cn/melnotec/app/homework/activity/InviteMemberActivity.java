/*
 * Lets the user tick up to ten members to invite into a discussion group (objtype 1), loading the
 * candidates page by page and sending all picks in one request. Each network call runs on a pooled
 * thread in loadData, which posts its result Map to the Handler. The Handler then runs
 * inviteListResultHandle or inviteAnswerResultHandle on the main thread. Three lists are kept in
 * step: users holds the rows, selected holds ids ticked on this page, and saved holds ids the
 * server already marks as invited. A first-page load clears all three, and a successful submit
 * returns result code 4096 and closes the page.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.UserListAdapter;
import cn.melnotec.app.homework.entity.User;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 邀请加入讨论室页面
 */
public class InviteMemberActivity extends BaseActivity {
	private static final String TAG = "InviteMemberActivity";
	// 返回
	private ImageButton btnGoBack;
	// 确定提交
	private Button btnConfirm;
	
	// 用户信息的ListView数据
	private List<User> users;
	private UserListAdapter adapter;
	
	private PullToRefreshListView pullListView ;	// 刷新控件
	private ListView listView;
	
	private View emptyView; 			// 空数据的显示
	private ImageView ivEmpty;			// 空数据提示图
	
	/**
	 * Message codes shared by loadData and the Handler; the Handler also takes the raw codes 101
	 * (show dialog), 102 (dismiss dialog) and 104 (end the refresh animation).
	 */
	private static final int FLAG_REQUEST_INVITE_LIST = 10;
	private static final int FLAG_REQUEST_INVITE_MEMBER = 11;
	
	private String userid;
	private String groupid;
	
	/**
	 * Raw server responses: they are written on the worker thread, then set again from msg.obj on
	 * the main thread before the result handlers read them.
	 */
	private Map<String, Object> inviteListResult;
	private Map<String, Object> inviteMemberResult;

	/**
	 * Blocks a second submit while one is pending. It is cleared when the selection is empty or
	 * when the submit response arrives.
	 */
	private boolean operateLimitFlag = false;
	/**
	 * 1-based page of the candidate list. It is raised before a load-more request and stepped back
	 * when that request fails, so the next pull asks for the same page again.
	 */
	private int pageNo;
	/**
	 * True while fewer users are loaded than the server's Total; the pull-up handler checks it
	 * before asking for another page.
	 */
	private boolean isMore = true;
	
	// 已经选择的列表
	private List<String> selected = new ArrayList<String>();
	// 已经被邀请的列表
	private List<String> saved = new ArrayList<String>();
	/**
	 * Comma-joined selected ids, e.g. [a, b, c] gives "a,b,c". The confirm click builds it and the
	 * submit thread reads it.
	 */
	private StringBuffer userids;
	
	/**
	 * Created on the main thread, so it runs there. Every worker result passes through here, which
	 * keeps list, dialog and refresh changes on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case FLAG_REQUEST_INVITE_LIST: // 邀请列表返回
						// --->>处理邀请列表返回信息
						inviteListResult = (Map<String, Object>) msg.obj;
						if(inviteListResult != null){
							LogUtil.i(TAG, inviteListResult.toString());
						}
						// 处理邀请列表结果
						inviteListResultHandle();
						break;
					case FLAG_REQUEST_INVITE_MEMBER: // 提交邀请返回
						// --->>处理邀请返回信息
						inviteMemberResult = (Map<String, Object>) msg.obj;
						if(inviteMemberResult != null){
							LogUtil.i(TAG, inviteMemberResult.toString());
						}
						// 处理邀请结果
						inviteAnswerResultHandle();
						break;
					case 101: // 显示进度条
						progressDialog.show();
						break;
					case 102: // 关闭进度条
						progressDialog.dismiss();
						break;
					case 104: // 刷新完毕
						pullListView.onRefreshComplete();
						break;
					
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics pair up: the same page name must be passed to onPageEnd in onPause.
		StatService.onPageStart(this,"邀请加入讨论室页面");
	}

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"邀请加入讨论室页面");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_answer_listview);
		// init must run first because setData and addListeners use the views it looks up.
		init();
		setData();
		addListeners();
	}
	
	/**
	 * 初始化控件
	 */
	protected void init() {
		try {
			btnGoBack 		= (ImageButton) findViewById(R.id.btn_go_back);
			btnConfirm		= (Button) findViewById(R.id.btn_confirm);
			pullListView	= (PullToRefreshListView)findViewById(R.id.lv_select_multi_sports);
			listView 		= pullListView.getRefreshableView();
			
			// emptyView 的初始化
			emptyView 		= LayoutInflater.from(context).inflate(R.layout.empty_view, null);
			ivEmpty			= (ImageView) emptyView.findViewById(R.id.iv_empty_view);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 设置数据
	 */
	@Override
	protected void setData() {
		try {
			// 获得用户ID
			userid = biz.getUserid();
			// --->>获取讨论室ID
			Bundle initValues = getIntent().getBundleExtra("initValues");
			assert initValues != null;
			if(initValues.containsKey("groupid")){
				groupid = initValues.getString("groupid");
			}
			users = new ArrayList<User>();
			// The same users list is passed to the adapter, and updateData(users) is called after
			// every change to it.
			adapter	= new UserListAdapter(context, users,true);
  			listView.setAdapter(adapter);
  			pullListView.setRefreshing(false);
  			
  			// Starting at page 1 makes the first response clear the lists before filling them.
  			pageNo 	= 1;
			loadData(FLAG_REQUEST_INVITE_LIST);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 增加监听事件
	 */
	@Override
	protected void addListeners() {
		try {
			btnGoBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					}
			});
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag stays set until the submit response reaches
					// inviteAnswerResultHandle, so repeated taps send only one request.
					if(!operateLimitFlag){
						operateLimitFlag = true;
						if(selected.isEmpty()){
							Tools.showInfo(context,"选择不能为空");
							operateLimitFlag = false;
						}else{
							userids = new StringBuffer();
							for(int i = 0; i < selected.size(); i++){
								String userid = selected.get(i);
								if(userids.length() > 0){
									userids.append(",");
								}
								userids.append(userid);
								
							}
							loadData(FLAG_REQUEST_INVITE_MEMBER);
						}
					}
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					User user	= users.get(position);
					// A row with isinvited "1" is ticked for one of two reasons. If its id is in
					// saved, the server already invited it and it cannot be unticked. Otherwise it
					// was picked on this page, and a tap unticks it and removes it from selected.
					if("1".equals(user.getIsinvited())){
						if(containSaved(user.getUserid())){
							Tools.showInfo(context,"已经邀请的人不能再邀请");
							return;
						}else{
							user.setIsinvited("0");
							// 移除
							removeSeletected(user.getUserid());
						}
					}else{
						// At most ten picks per submit: once selected holds ten ids, another tap
						// shows a message and changes nothing.
						if(selected.size() < 10){
							user.setIsinvited("1");
							// 加入到选择集合中
							addSeletected(user.getUserid());							
						}else{
							Tools.showInfo(context,"您一次最多能邀请10个人");
							return;
						}
					}
					// The row flag was changed in place, so the adapter is refreshed to redraw the
					// tick.
					adapter.updateData(users);
			}
			});
			
			// 设置上拉刷新和下拉刷新
			pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				// 下拉刷新
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Pull-down restarts at page 1, and the result handler then clears users,
						// selected and saved before adding the new rows.
						pageNo = 1;
						loadData(FLAG_REQUEST_INVITE_LIST);
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				// 上拉加载更多
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// 更多数据
						if (isMore) {
							pageNo ++;
							loadData(FLAG_REQUEST_INVITE_LIST);
						} else {
							Tools.showInfo(context, R.string.no_more);
							// No request is sent here, so message 104 is needed to end the refresh
							// animation the pull started.
							handler.sendEmptyMessage(104);
						}
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	
	/**
	 * 请求可邀请的用户列表或提交邀请
	 */
	private void loadData(final int flag) {
		// The Thread is only used as a Runnable passed to the pool and is never started itself.
		Thread getSportsThread = new Thread() {
			@Override
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					Message msg = new Message();
					// --->>先添加签名数据
					params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
					String timestamp = StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("sign",StringUtils.createSign(timestamp)));
					switch (flag ) {
					case FLAG_REQUEST_INVITE_LIST: // 获取可邀请的用户列表
						// --->>添加链接数据
						params.add(new BasicNameValuePair("userid",	userid)); 
						params.add(new BasicNameValuePair("objid",	groupid));
						params.add(new BasicNameValuePair("objtype","1"));
						params.add(new BasicNameValuePair("pageNo", pageNo+""));
						// Pages hold 20 rows. With Total 45, pages 1 to 3 bring users to 20, 40
						// and 45, and isMore turns false after the third.
						params.add(new BasicNameValuePair("pageRows", "20"));
						inviteListResult = HttpUtil.getResult("https://api.service.example/common2/findInviterecordList.do",params, 2);
						msg.what = FLAG_REQUEST_INVITE_LIST;
						msg.obj = inviteListResult;
						break;
					case FLAG_REQUEST_INVITE_MEMBER: // 提交选择
						// --->>添加数据
						handler.sendEmptyMessage(101);
						params.add(new BasicNameValuePair("userid",	userid)); 
						params.add(new BasicNameValuePair("userids",userids.toString()));
						params.add(new BasicNameValuePair("objid",	groupid));
						params.add(new BasicNameValuePair("objtype","1"));
						params.add(new BasicNameValuePair("fromapp","1"));
						inviteMemberResult = HttpUtil.getResult("https://api.service.example/common2/addInviterecord.do", params, 2);
						msg.what = FLAG_REQUEST_INVITE_MEMBER;
						msg.obj = inviteMemberResult;
						break;
					}
					// If flag matched neither case, msg.what stays 0 and the Handler's switch
					// ignores it.
					handler.sendMessage(msg);
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(getSportsThread);
	}
	
	/**
	 * 处理邀请列表返回结果
	 */
	private void inviteListResultHandle(){
		try {
			// 刷新完成
			pullListView.onRefreshComplete();
			if(inviteListResult != null && !"".equals(inviteListResult)){
				if ("1" .equals(inviteListResult.get("code"))) { // 请求成功
					Map<String,Object> data = (Map<String, Object>) inviteListResult.get("data");
					// A first-page result replaces everything, including picks made before a
					// pull-down.
					if(pageNo == 1){
						users.clear();
						selected.clear();
						saved.clear();
					}
					// Total is the server's count of all candidates, not just this page. It feeds
					// both the empty image and isMore.
					int total = StringUtils.toInt(data.get("Total"));
			  		if (total == 0) {
			  			ivEmpty.setImageResource(R.drawable.no_data);
			  			pullListView.setEmptyView(emptyView);
					}
			  		List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> item = (Map<String, Object>) list.get(i);
						User user = new User();
						user.setUserid(StringUtils.toString(item.get("id")));
						user.setUserIcon(StringUtils.toString(item.get("icon")));
						user.setNickname(StringUtils.toString(item.get("nickname")));
						user.setUserSex(StringUtils.toString(item.get("sex")));
						user.setGradeName(StringUtils.toString(item.get("gradenames")));
						user.setIsStop(StringUtils.toString(item.get("status")));
						user.setIsinvited(StringUtils.toString(item.get("isinvited")));
						LogUtil.i(TAG, "是否在集合中" + user.getIsinvited());
						// Ids the server reports as invited go into saved, which is what blocks
						// unticking them.
						if("1".equals(user.getIsinvited())){
							saved.add(user.getUserid());
						}
						users.add(user);
					}
					// Example: Total 45 with 40 users loaded gives true, so another pull-up will
					// request page 3.
					isMore = users.size() < total;
					LogUtil.i(TAG,"当前页数据条数：" + users.size());
			  		adapter.updateData(users);
				} else if (pageNo > 1) {
					pageNo--;
				}
			}else{
				if (pageNo > 1) {
					pageNo--;
				}
				// A null response is treated as a network failure and shows the no-network image.
				ivEmpty.setImageResource(R.drawable.no_network);
 	  			pullListView.setEmptyView(emptyView);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * 处理邀请提交结果
	 */
	private void inviteAnswerResultHandle() {
		try {
			handler.sendEmptyMessage(102);
			// The flag is cleared before the result is checked, so the user can submit again after
			// any failure.
			operateLimitFlag = false;
			if(inviteMemberResult != null && !"".equals(inviteMemberResult)){
				if ("1" .equals(inviteMemberResult.get("code"))) { // 请求成功
					// --->>邀请成功
					Tools.showInfo(context, "邀请成功");
					
					Bundle paras = new Bundle();
					paras.putString("state", "1");
					Intent intent = new Intent();
					intent.putExtra("state", paras);
					// Result code 4096 goes back to the starting activity, with a "state" bundle
					// holding "1".
					setResult(4096,intent);
					finish();
					overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
				} else if("206".equals(inviteMemberResult.get("code"))){
					Tools.showInfo(context,"已经超出讨论室的最高人数了！！！");
				}else{
					Tools.showInfo(context,"邀请失败");
				}
			}else{
				Tools.showInfo(this, R.string.network_not_work);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	/**
	 * Linear search of saved; it returns false for an empty id.
	 */
	private boolean containSaved(String userid){
		boolean flag = false;
		if(!StringUtils.isEmpty(userid)){
			for(int i = 0; i < saved.size(); i++){
				if(userid.equals(saved.get(i))){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	/**
	 * Removes only the first matching entry; an empty id leaves selected unchanged.
	 */
	private void removeSeletected(String userid){
		if(!StringUtils.isEmpty(userid)){
			for(int i = 0; i < selected.size(); i++){
				if(userid.equals(selected.get(i))){
					selected.remove(i);
					break;
				}
			}
		}
	}
	/**
	 * Empty ids are skipped, so they never count toward the ten-pick limit.
	 */
	private void addSeletected(String userid){
		if(!StringUtils.isEmpty(userid)){
			selected.add(userid);
		}
	}
	
	 
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,	R.anim.slide_out_right);
	}
}

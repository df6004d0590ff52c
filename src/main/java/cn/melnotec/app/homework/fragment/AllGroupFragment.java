/*
 * Shows a pull-to-refresh list of groups, loaded page by page at 20 rows per request and filtered
 * by a search keyword once one is entered, and opens a chat or detail screen when a row is tapped.
 * Every load goes through loadData, which builds the request on a pool thread and posts the result
 * map back through handler. The handler drops results for stale pages, moves pageNo back on
 * failure and calls resultHandle, which closes the refresh indicator, rebuilds or extends
 * groupList and passes it to the adapter. pageNo, isMore, searchKey and userId are shared by the
 * listeners, the worker thread and the handler.
 */
package cn.melnotec.app.homework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.GroupChattingActivity;
import cn.melnotec.app.homework.activity.GroupDetailActivity;
import cn.melnotec.app.homework.adapter.AllGroupListViewAdapter;
import cn.melnotec.app.homework.entity.Group;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * * 全部俱乐部
 * 
 */
public class AllGroupFragment extends BaseFragment {
	
	private static final String TAG = "AllGroupFragment";
	/**
	 * The what value of a message that carries a page result from the worker thread; 104 is the
	 * other value handler acts on, and it stops the refresh animation.
	 */
	private static final int FLAG_REQUEST_GROUPS_LIST =11;   //获取俱乐部列表
	
    private PullToRefreshListView pullList;
    
    private ListView lvGroup;
    
    /**
     * Inflated once in init and handed to pullList as its empty view; ivEmpty inside it shows the
     * no data, no search match or no network image.
     */
    private View emptyView;
	
	private AutoCompleteTextView actvSearch; //搜索关键字
	
	private ImageView ivSearch; //搜索按钮图片
	
	private ImageView ivEmpty;  //空数据图片

	private AllGroupListViewAdapter lvAdapter;
	
	/**
	 * Backs the adapter: a page-1 result replaces its contents and later pages append, so after
	 * successful loads it holds pages 1 through pageNo in order.
	 */
	private List<Group> groupList;  //俱乐部列表
	
	private Map<String, Object> groupResult;
	
	/**
	 * searchKey stays null until the search button is pressed, and is then also sent with
	 * pull-down and pull-up loads.
	 */
	private String userId,searchKey;
	
	/**
	 * Set by resultHandle after each successful page; when false, pull-up only closes the
	 * indicator and requests nothing.
	 */
	private boolean isMore = true;//是否加载下一页

	/**
	 * The 1-based page sent with each request; changed by search, pull-down, pull-up, update and
	 * the failure rollback in handler.
	 */
	private int  pageNo = 1;
	
	private int total = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView=inflater.inflate(R.layout.fragment_chatroom_all, null);
		context = getActivity();
		  //控件初始化
	    init();
        //数据绑定
        setData();
		//绑定监听事件
		addListeners();
		return thisView;
	}

	//子控件初始化
	protected void init(){
		try {
			biz =new StatusRecordBiz(context);
			this.userId = this.biz.getUserid();
			this.actvSearch = (AutoCompleteTextView)this.thisView.findViewById(R.id.actv_chat_all_search);
			this.ivSearch=(ImageView)this.thisView.findViewById(R.id.iv_chatroom_search);
			this.pullList =(PullToRefreshListView)thisView.findViewById(R.id.lv_chat_all);;
			// The inner ListView receives the adapter and the item click listener; pullList itself
			// handles pulling and the empty view.
			this.lvGroup = pullList.getRefreshableView();
			this.emptyView = LayoutInflater.from(this.context).inflate(R.layout.empty_view, null);
			this.ivEmpty = (ImageView)this.emptyView.findViewById(R.id.iv_empty_view);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
	
	//子控件填充数据
    protected void setData(){
    	try {
			this.groupList = new ArrayList<Group>();
		    // The adapter is built over the same groupList instance that resultHandle later fills.
		    this.lvAdapter = new AllGroupListViewAdapter(this.context,this.groupList,false);	
		    this.lvGroup.setAdapter(lvAdapter);
		    this.pullList.setRefreshing(false);
		    this.pageNo=1;
		    this.loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
    }

	//子控件绑定监听事件
	protected void addListeners(){
		try {
			
			//搜索按钮单击事件
			this.ivSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchKey = actvSearch.getText().toString();
					hiddenKeyBoard();
					// The served PullToRefresh (2.1.1) starts no refresh listener from
					// setRefreshing, so page 1 with the new searchKey is loaded here.
					pullList.setRefreshing(false);
					pageNo = 1;
					loadData();
				}
			});
			
			//俱乐部列表项单击事件
			this.lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				//@param adapterView 表示为AdapterView
				//@param view 表示此adapterView中被点击的view
				//@param position 表示adapterView中被点击的view的位置
				//@param id 表示adapterView中被点击的view的id
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// isShow "0" always opens the chat screen; isShow "1" opens the detail screen
					// for status "0" and the chat screen for status "1" or "2"; any other
					// combination does nothing. Both screens get the Group under "groupInfo"
					// inside an "initValues" bundle.
					Group group =lvAdapter.getItem(position);
				    if("0".equals(group.getIsShow())){
							//跳转到聊天页面
							Intent intent = new Intent(context, GroupChattingActivity.class);
							Bundle initValues = new Bundle();
							initValues.putSerializable("groupInfo", group);
							intent.putExtra("initValues", initValues);
							startActivity(intent);  
							getActivity().overridePendingTransition(
									R.anim.slide_in_right,R.anim.slide_out_left);
				    }else if("1".equals(group.getIsShow())){
				      if("0".equals(group.getStatus())){
				      	//跳转到详情页面
				      	Intent intent = new Intent(context, GroupDetailActivity.class);
						Bundle initValues = new Bundle();
						initValues.putSerializable("groupInfo", group);
						intent.putExtra("initValues", initValues);
						startActivity(intent);  
						getActivity().overridePendingTransition(
								R.anim.slide_in_right,R.anim.slide_out_left);

				        }else if("1".equals(group.getStatus())||"2".equals(group.getStatus())){
							//跳转到聊天页面
							Intent intent = new Intent(context, GroupChattingActivity.class);
							Bundle initValues = new Bundle();
							initValues.putSerializable("groupInfo", group);
							intent.putExtra("initValues", initValues);
							startActivity(intent);  
							getActivity().overridePendingTransition(
									R.anim.slide_in_right,R.anim.slide_out_left);
				       }
				    }
				}
			});
			
			//下拉刷新和上拉刷新
			this.pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				//下拉刷新
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// resultHandle clears groupList for page 1, so pull-down replaces the list
						// instead of adding to it.
						pageNo =1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
					 
				}
				//上拉刷新，加载下一页
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						if(isMore){
							// Raised before the load; if that page fails, handler lowers it again,
							// so the next pull-up asks for the same page.
							pageNo++;
							loadData();
						}else{
							// No request is made, so the indicator this pull started is closed
							// through handler.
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
	 * 用于用户登陆或者退出之后的数据刷新
	 */
	public void update(String userId){
    	 try {
     		this.userId = userId;
     		// Before onCreateView, pullList is still null, so only the field is set. Afterwards
     		// page 1 is reloaded here for the new user.
     		if(this.pullList!=null){
     			this.pullList.setRefreshing(false);
     			this.pageNo = 1;
     			this.loadData();
     		}
			 
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
    }
private void loadData() {
	  // Each call builds a new request, so several can be in flight at once; the page number each
	  // one carries lets handler ignore results for pages that are no longer current.
	  Thread registerThread = new Thread() {
			public void run() {
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
					String timestamp = StringUtils.createTimestamp();
					params.add(new BasicNameValuePair("timestamp",timestamp));
					// The sign is derived from the same timestamp sent with it, so both come from
					// one createTimestamp call.
					params.add(new BasicNameValuePair("sign",StringUtils.createSign(timestamp)));
					Message msg = new Message();
					params.add(new BasicNameValuePair("userid", userId));
					 params.add(new BasicNameValuePair("opttype", "2"));
					 // pageNo is read once on the worker thread and used both for the request and
					 // for msg.arg1, so the reply is tagged with the page it actually asked for.
					 int page = pageNo;
					 params.add(new BasicNameValuePair("pageNo", ""+page));
					 params.add(new BasicNameValuePair("pageRows", "20"));
					 if(!StringUtils.isEmpty(searchKey)){
						 params.add(new BasicNameValuePair("name", searchKey));
					 }
					 String findGroupsListUrl="https://api.example/groups2/findGroupsList.do";
				     // A null result is treated in resultHandle as a network failure.
				     Map<String, Object> result = HttpUtil.getResult(findGroupsListUrl, params, 2);
					 msg.what =  FLAG_REQUEST_GROUPS_LIST;
					 msg.arg1 = page;
					 msg.obj = result;
					 handler.sendMessage(msg);

				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		// The Thread object is passed to ThreadPollUtil's execute instead of being started itself.
		ThreadPollUtil.getInstance().execute(registerThread);
	
}
/**
 * A Handler built without a Looper argument binds to the thread that constructs the fragment, so
 * resultHandle and its view updates run there and not on the worker.
 */
private Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
		try {
			switch (msg.what) {
			case FLAG_REQUEST_GROUPS_LIST:
				// A result for a page other than the current one belongs to a superseded load.
				if (msg.arg1 != pageNo) {
					break;
				}
				groupResult = (Map<String, Object>) msg.obj;
				if (groupResult != null) {
					LogUtil.i(TAG, groupResult.toString());
				}
				// A null or non-"1" reply undoes a pull-up's increment: if page 3 fails, pageNo
				// becomes 2 and the next pull-up requests 3 again. Page 1 is never lowered.
				if ((groupResult == null || !"1".equals(groupResult.get("code"))) && pageNo > 1) {
					pageNo--;
				}
				resultHandle();
				
				break;
		   case 104:
				pullList.onRefreshComplete();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
};

	private void resultHandle(){
		try {
			 // Sent first so the indicator closes on every outcome, including a reply whose code
			 // is not "1", which leaves the list unchanged.
			 handler.sendEmptyMessage(104);  //关闭刷新
		     if(groupResult!=null&&!"".equals(groupResult)){
		    	    if("1".equals(groupResult.get("code"))){
		    	    	@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>)groupResult.get("data");
		    	    	//第一页时清空旧数据
		    	    	  if(pageNo==1&&groupList!=null&&groupList.size()>0){
								// Only a page-1 result clears the list; other pages append to what
								// earlier pages left.
								groupList.clear();
							} 
		    	    	 total = StringUtils.toInt(data.get("Total"));  //获取数据的总条数
	    	    	     LogUtil.i(TAG, "all total:"+total);
	    	    	     // With zero total, the empty view shows the no data image for a plain
	    	    	     // listing, or the no search match image when a keyword is set.
	    	    	     if(total==0){
	    	    	    	 if(StringUtils.isEmpty(searchKey)){
	    	    	    		 ivEmpty.setImageResource(R.drawable.no_data);
	    	    	    		 pullList.setEmptyView(emptyView);
	    	    	    	 }else{
	    	    	    		 ivEmpty.setImageResource(R.drawable.no_serach);
	    	    	    		 pullList.setEmptyView(emptyView);
	    	    	    	 }
	    	    	     }
		    	    	List<Map<String, Object>> dataList = (List<Map<String, Object>>)data.get("Rows");
		    	    	 for (int i = 0; i < dataList.size(); i++) {
		    	    		 Map<String, Object> map = dataList.get(i);
							 Group group = new Group();
							 group.setGroupId(StringUtils.toString(map.get("id")));
							 group.setGroupName(StringUtils.toString(map.get("name")));
							 group.setGroupIcon(StringUtils.toString(map.get("icon")));
							 group.setNickName(StringUtils.toString(map.get("nickname")));
							 group.setContent(StringUtils.toString(map.get("content")));
							 group.setStatus(StringUtils.toString(map.get("status")));
							 group.setMsgNum(StringUtils.toString(map.get("msgnum")));
							 group.setIsShow(StringUtils.toString(map.get("isshow")));
							 group.setDescript(StringUtils.toString(map.get("descript")));
							 group.setMembernum(StringUtils.toString(map.get("membernum")));
							 group.setQnickname(StringUtils.toString(map.get("qnickname")));
							 groupList.add(group);
						 }
		    	    	 LogUtil.i(TAG, "当前页数据条数："+groupList.size());
		    	    	 // Compares the rows held with a run of full 20-row pages. On page 2 with
		    	    	 // 35 rows, 35 < 40, so isMore becomes false; with 40 rows it stays true
		    	    	 // and the next pull-up is tried.
		    	    	 if(groupList.size()<pageNo*20){
		    	    		  isMore=false;
		    	    	 }else{
		    	    		 isMore=true;
		    	    	 }
		    	    	 //向适配器中更新数据--刷新界面
						 lvAdapter.updateData(groupList);
		    	    }
		     }else{
		    	 //网络获取数据失败显示无网络
		    	 ivEmpty.setImageResource(R.drawable.no_network);
	    		 // Reached only when groupResult is null.
	    		 pullList.setEmptyView(emptyView);
		     }
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}
}

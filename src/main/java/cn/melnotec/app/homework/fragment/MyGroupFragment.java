/*
 * Shows a paged, pull-to-refresh list of chat groups for a user and opens a group chat when a row
 * is tapped. onCreateView calls init, setData and addListeners in that order. init reads the
 * logged-in user id, the optional memberid argument and the views. setData binds an empty list to
 * the adapter and requests page 1. loadData builds a signed request on a pool thread and posts the
 * response map to the handler, which stores it in groupResult and calls myGroupResultHandle to
 * fill groupList, while pageNo and isMore, shared with the pull listeners, drive paging.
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
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.GroupChattingActivity;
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
 * 我的群组
 */
public class MyGroupFragment extends BaseFragment {

	// 日志标记
	private static final String TAG = "MyGroupFragment";

	// 请求码值区
	private static final int FLAG_REQUEST_MYGROUP_LIST = 11;

	/**
	 * Local record store, created in init and used here only to read the logged-in user id.
	 */
	protected StatusRecordBiz biz;
	
	// 用户Id
	private String userId;
	
	//TA的id
	private String memberid;

	// 分组数据列表
	private List<Group> groupList;
		
	// 下拉列表控件
	private PullToRefreshListView pullList;

	// 列表控件
	private ListView lvGroup;
	
	// 列表适配器
	private AllGroupListViewAdapter lvAdapter;

	// 是否还有更多
	private boolean isMore = true;	

	//分组查询结果集
	private Map<String, Object> groupResult;
	
	// 当前页
	private int pageNo;

	//总条数
	private int total;
	
	// 空View
    private View emptyView;
    private ImageView ivEmpty;
	
	

	@SuppressWarnings("static-access")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// thisView must be set before init, because init looks up the pull list inside it.
		thisView = inflater.inflate(R.layout.fragment_chatroom_my, null);
		context = getActivity();
		// Order matters: setData and addListeners use pullList and lvGroup, which init assigns.
		init();
		setData();
		addListeners();
		return thisView;
	}


	/**
	 * 数据初始化
	 */
	protected void init() {
		try {
			//操作本地数据类初始化
			biz = new StatusRecordBiz(context);
			// userId starts as the stored logged-in user; update can replace it later.
			userId = biz.getUserid();
			
			Bundle initValues = getArguments();
			if (initValues != null) {
				// If the argument is absent, memberid stays null, and loadData then sends opttype
				// 3, since a non-null userId never equals null.
				if (initValues.containsKey("memberid")) {
					memberid = initValues.getString("memberid");
				}
			}
			
			// 初始化下拉列表框控件
			pullList = (PullToRefreshListView) thisView
					.findViewById(R.id.lv_chat_my);
			// 初始化列表控件
			lvGroup = pullList.getRefreshableView();
			
			// Inflated once and reused; myGroupResultHandle only swaps its image between the
			// no-data and no-network drawables before attaching it.
			emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view,
					null);
			ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty_view);
			
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	/**
	 * Switches the user whose groups are loaded, puts the list into refreshing state and reloads
	 * page 1 for that user.
	 */
	public void update(String userid) {
		try {
		     this.userId = userid;
		     // pullList is null until init runs, so a call made before onCreateView only stores
		     // the id, and init later overwrites it with the stored user id.
		     if (pullList != null) {
		    	 pullList.setRefreshing(false);
		    	 // Page 1 makes myGroupResultHandle clear groupList before adding rows, so the new
		    	 // user's groups replace the old ones.
		    	 pageNo = 1;
		    	 loadData();
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	
	/**
	 * 初始化数据
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void setData() {
		try {
			// 数据类型
			groupList = new ArrayList<Group>();
			// 数据适配器
			lvAdapter = new AllGroupListViewAdapter(context, groupList, true);
			// 为数据列表绑定数据适配器
			lvGroup.setAdapter(lvAdapter);
			// 数据绑定下拉列表
			pullList.setRefreshing(false);
			
			// First load on creation; the response reaches myGroupResultHandle through the
			// handler.
			pageNo = 1;
			// 加载分组列表
			loadData();
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	
	/**
	 * 添加监听器
	 */
	@Override
	protected void addListeners() {
		try {
			// 全部分组列表条目按钮单击事件
			lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//获取对应的分组
					Group group = lvAdapter.getItem(position);
					
					Intent intent = new Intent(context, GroupChattingActivity.class);
					Bundle initValues = new Bundle();
					initValues.putSerializable("groupInfo", group);
					intent.putExtra("initValues", initValues);
					startActivity(intent);	
					getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
			});
			// 加载数据时
			pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				// 下拉刷新
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "上拉刷新");
						// Pull-down always restarts at page 1, so the reply replaces the list.
						pageNo = 1;
						loadData();
					} catch (Exception e) {
						ExceptionUtil.handle(e);
					}
				}

				// 上拉加载
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					try {
						LogUtil.i(TAG, "下拉更多");
						// isMore was set by the previous response; when it is false no request is
						// made, and message 104 only closes the refresh indicator.
						if (isMore) {
							// pageNo is advanced before the request; myGroupResultHandle steps it
							// back if that page fails.
							pageNo++;// 下一页
							loadData();
						} else {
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
	 * 查询分组列表
	 */
	private void loadData() {
		Thread registerThread = new Thread() {
			public void run() {
				try {
					List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
					pairs.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
					String timestamp = cn.melnotec.app.utils.StringUtils
							.createTimestamp();
					pairs.add(new BasicNameValuePair("timestamp", timestamp));
					pairs.add(new BasicNameValuePair("sign",
							cn.melnotec.app.utils.StringUtils.createSign(timestamp)));

					Message msg = new Message();
					
					// Viewing one's own groups sends opttype 1 with just userid; viewing another
					// member sends opttype 3 with that member as hisid.
					if(userId.equals(memberid)){
						pairs.add(new BasicNameValuePair("userid", userId));
						pairs.add(new BasicNameValuePair("opttype", "1"));
					}else{
						pairs.add(new BasicNameValuePair("userid", userId));
						pairs.add(new BasicNameValuePair("hisid", memberid));
						pairs.add(new BasicNameValuePair("opttype", "3"));
					}
					// Pages are fixed at 20 rows; the isMore check in myGroupResultHandle relies
					// on the same 20.
					pairs.add(new BasicNameValuePair("pageNo", "" + pageNo));
					pairs.add(new BasicNameValuePair("pageRows", "20"));

					// This runs on a pool thread. The result is kept local here, and groupResult is
					// set only from the message in the handler.
					Map<String, Object> result = HttpUtil.getResult("https://api.example/groups2/findGroupsList.do",pairs,2);
					msg.what = FLAG_REQUEST_MYGROUP_LIST;
					msg.obj = result;

					// handler is created with the fragment, so handleMessage runs on that thread's
					// looper, where the list views may be touched.
					handler.sendMessage(msg);
				} catch (Exception e) {
					ExceptionUtil.handle(e);
				}
			}
		};
		ThreadPollUtil.getInstance().execute(registerThread);
	}

	
    /**
     * 分组列表数据类型转化
     */
    @SuppressWarnings("unchecked")
	private void myGroupResultHandle() {
        try {
        	// Stopping the indicator first closes it on every path below, including failed or
        	// empty responses.
        	pullList.onRefreshComplete();
            if (groupResult != null && !"".equals(groupResult)) {
                if ("1".equals(groupResult.get("code"))) {

                    Map<String, Object> data = (Map<String, Object>) groupResult.get("data");

                    // Only page 1 replaces the list; later pages append to the rows already held.
                    if (pageNo == 1 && groupList != null && groupList.size() > 0) {
                    	groupList.clear();
                    }
                                        
                    // A Total of 0 attaches the empty view with the no-data image; the Rows loop
                    // still runs.
                    total = StringUtils.toInt(data.get("Total"));
                    if (total == 0) {
                    	ivEmpty.setImageResource(R.drawable.no_data);
                    	pullList.setEmptyView(emptyView);
                    }

                    List<Map<String, Object>> list = (List<Map<String, Object>>)data.get("Rows");
                 
                        for (int i = 0; i < list.size(); i++) {
                        	Map<String, Object> map = list.get(i);

                            Group group = new Group();
                            group.setGroupId(StringUtils.toString(map.get("id")));
                            group.setGroupName(StringUtils.toString(map.get("name")));
                            group.setGroupIcon(StringUtils.toString(map.get("icon")));
                            group.setNickName(StringUtils.toString(map.get("nickname")));
                            group.setContent(StringUtils.toString(map.get("content")));
                            group.setStatus(StringUtils.toString(map.get("status")));
                            group.setMsgNum(StringUtils.toString(map.get("msgnum")));
                            group.setDescript(StringUtils.toString(map.get("descript")));
                            group.setMembernum(StringUtils.toString(map.get("membernum")));
                            group.setQnickname(StringUtils.toString(map.get("qnickname")));
                            
                            groupList.add(group);
                        }

                        LogUtil.i(TAG, "当前页数据条数：" + groupList.size());
                        // groupList holds every page loaded so far, so full pages give exactly 20
                        // × pageNo rows; for example, on page 2 with 35 rows, 35 < 40, so isMore
                        // becomes false.
                        if (groupList.size() < 20 * pageNo) {
                            isMore = false;
                        } else {
                            isMore = true;
                        }

                        lvAdapter.updateData(groupList);

                } else if (pageNo > 1) {
                	// A non-success code on a later page undoes the pageNo++ so the next pull-up
                	// asks for the same page again.
                	pageNo--;
                }
            } else {
            	// A null response is treated as a network failure: the page step is undone and the
            	// no-network image is shown.
            	if (pageNo > 1) {
            		pageNo--;
            	}
            	ivEmpty.setImageResource(R.drawable.no_network);
            	pullList.setEmptyView(emptyView);
            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
	
	
	/**
	 * 请求结果处理类
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FLAG_REQUEST_MYGROUP_LIST:
					// msg.obj is the map from HttpUtil.getResult, or null, which
					// myGroupResultHandle handles as a network failure.
					groupResult = (Map<String, Object>) msg.obj;
					if (groupResult != null) {
						LogUtil.i(TAG, groupResult.toString());
					}
					// 处理数据
					myGroupResultHandle();
					pullList.onRefreshComplete();
					break;
				// Sent only by onPullUpToRefresh when isMore is false, to close the indicator
				// without loading.
				case 104:// 下拉加载所有数据
					pullList.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				ExceptionUtil.handle(e);
			}
		}
	};	
	
}

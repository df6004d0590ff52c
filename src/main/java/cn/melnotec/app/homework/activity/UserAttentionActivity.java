/*
 * Shows a paged list of the users a member follows (type 1) or of that member's followers (any
 * other type), and lets the signed-in user drop a follow on a disabled account in their own list.
 * setData reads memberid and type from the "initValues" bundle, attaches the adapter over the
 * shared users list and asks for page 1. loadData runs each HTTP request on a pool worker and
 * posts the reply map to handler, which hands list pages to resultHandle on the UI thread. Pull
 * down resets pageNo to 1, pull up advances it while isMore holds, and resultHandle clears users
 * only for page 1, appends rows, and recomputes isMore from the server's total.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
 * 功能：
 * 用户的关注/粉丝列表
 */

public class UserAttentionActivity extends BaseActivity{

    private static final String TAG = "UserAttentionActivity";

    private TextView tvTitle;//关注标题
    private Button btnGoBack;//返回按钮
    private ListView listView;
    private UserListAdapter adapter;
    private PullToRefreshListView pullList;
    private List<User> users;
    /**
     * Set by resultHandle by comparing users.size() with the server's Total; pull up requests
     * another page only while it is true.
     */
    private boolean isMore = true;
    private String memberid;//用户id
    private String userid;
    /**
     * 1-based page number sent to the server; pull down sets it to 1, pull up adds one, and a
     * failed list request steps it back when it is above 1.
     */
    private int pageNo;
    /**
     * Written by handler on the UI thread and read by resultHandle, which takes no parameter.
     */
    private Map<String,Object> result;//结果集合
    /**
     * Written on the pool worker in loadData and again in handler when the reply arrives.
     */
    private Map<String,Object> attentionResult;//结果集合
    /**
     * These flag values equal the msg.what codes 1 and 2 that loadData posts and handler switches
     * on.
     */
    private static final int FLAG_REQUEST_CANCEL_ATTENTION = 1;
    private static final int FLAG_REQUEST_ATTENTION_LIST = 2;
    /**
     * 1 selects followed users and any other value selects followers; it is sent as opttype and
     * also picks the title and the page name sent to statistics.
     */
    private int type = 1;
    /**
     * The row last tapped in the list. loadData captures it when a cancel request is queued, so
     * a later tap does not change which row that request uses.
     */
    private User user;
    private ImageView ivEmpty;
    private View emptyView;

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one in onPause so each start pairs with its end; type is
        // already set by setData in onCreate, which runs before the first onResume.
        if(type==1)
            StatService.onPageStart(this, "用户的关注列表");
        else
            StatService.onPageStart(this, "用户的粉丝列表");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(type==1)
            StatService.onPageEnd(this, "用户的关注列表");
        else
            StatService.onPageEnd(this, "用户的粉丝列表");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_attention);
        init();
        setData();
        addListeners();
    }

    @Override
    protected void init() {
        try {
            tvTitle = (TextView) findViewById(R.id.tv_attention_title);
            btnGoBack = (Button) findViewById(R.id.btn_go_back);
            pullList = (PullToRefreshListView)findViewById(R.id.lv_attention_list);
            listView = pullList.getRefreshableView();
            // Inflated once and reused; resultHandle swaps its image between the no-network and
            // no-data pictures.
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
            ivEmpty = (ImageView)emptyView.findViewById(R.id.iv_empty_view);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            // With no bundle or no keys, memberid stays null and type stays 1.
            Bundle initValues = this.getIntent().getBundleExtra("initValues");
            if(initValues!=null){
                //初始化用户ID
                if(initValues.containsKey("memberid")){
                    memberid = initValues.getString("memberid");
                }
                //获取入口标识
                if(initValues.containsKey("type")){
                    type = initValues.getInt("type",1);
                }
            }
            //从本地获取用户ID
            userid = biz.getUserid();
            // Comparing the viewer's own id with the viewed member picks the "my" or "ta" title;
            // the click handler uses the same check to allow cancelling a follow.
            if(userid.equals(memberid)){
                if(type==1)
                    tvTitle.setText(R.string.my_attention);
                else
                    tvTitle.setText(R.string.my_fans);
            }else{
                if(type==1)
                    tvTitle.setText(R.string.ta_attention);
                else
                    tvTitle.setText(R.string.ta_fans);
            }
            // This one list is shared by the adapter, the click handler and resultHandle, so it
            // must exist before any row is tapped or any reply arrives.
            users = new ArrayList<>();
            adapter = new UserListAdapter(context,users,false);
            listView.setAdapter(adapter);
            //加载数据
            pageNo = 1;
            // The first request is sent only after the adapter is attached, so the first page has
            // somewhere to go.
            loadData(FLAG_REQUEST_ATTENTION_LIST);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btnGoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    // The tapped row is kept in the field so the dialog's confirm handler and
                    // loadData can reach it.
                    user = users.get(position);
                    // Status "0" marks a disabled account: on one's own list it can be unfollowed,
                    // on another member's list only a notice appears, and enabled accounts open a
                    // home page.
                    if("0".equals(user.getIsStop())){
                        if(userid.equals(memberid)) {
                            //弹框提示是否进行删除
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("取消关注");
                            builder.setMessage("该学员帐号已经被禁用，是否取消关注？");
                            builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //刷新数据
                                    users.remove(user);
                                    adapter.updateData(users);
                                    //删除数据
                                    loadData(FLAG_REQUEST_CANCEL_ATTENTION);
                                }
                            });
                            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }else{
                            Tools.showInfo(context,"该账户已经被禁用");
                        }
                    }else{
                        //如果点击的是自己，直接进入个人主页面
                        if(userid.equals(user.getUserid())){
                            Intent workroom = new Intent();
                            workroom.setClass(context, MainActivity.class);
                            Bundle initValues = new Bundle();
                            initValues.putInt("flag", 3);
                            workroom.putExtra("initValues",initValues);
                            startActivity(workroom);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }else {
                            //进入他的主页面
                            Intent intent = new Intent(context, HisHomePageActivity.class);
                            Bundle initValues = new Bundle();
                            initValues.putString("memberid",user.getUserid());
                            intent.putExtra("initValues",initValues);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                }
            });

            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG,"上拉刷新");
                        // Page 1 makes resultHandle clear users before appending, so the list is
                        // replaced rather than extended.
                        pageNo = 1;
                        loadData(FLAG_REQUEST_ATTENTION_LIST);
                    }catch (Exception exc){
                        ExceptionUtil.handle(exc);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG,"下拉更多");
                        if(isMore){
                            // The page number is advanced before the request; resultHandle rolls
                            // it back if the request fails.
                            pageNo++;
                            loadData(FLAG_REQUEST_ATTENTION_LIST);
                        }
                        else{
                            //如果没有更多提示信息，弹出提示
                            Tools.showInfo(context,R.string.no_more);
                            // With nothing more to load, code 104 still has to end the refresh
                            // indicator through handler.
                            handler.sendEmptyMessage(104);
                        }
                    }catch(Exception exc){
                        ExceptionUtil.handle(exc);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 请求关注列表或取消关注
     */
    private void loadData(final int flag){
        // This runs on the pool thread and hands results to handler, because views may only be
        // touched on the UI thread. userid, memberid, type and pageNo are read when the task
        // runs, not when it is queued; user is captured when it is queued.
        final User target = user;
        // Handed to the pool as a Runnable, so run executes on a pool worker and not as a thread
        // of its own.
        Thread getCityThread = new Thread(){
            @Override
            public void run() {
                try {
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    // A new Message is built for each request; if flag matches neither case it is
                    // posted with what 0, which handler does not act on.
                    Message msg = new Message();
                    //公共的应用标识、时间戳、签名
                    params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    String timestamp = StringUtils.createTimestamp();
                    params.add(new BasicNameValuePair("timestamp", timestamp));
                    // The signature is derived from the timestamp sent just above, so both must
                    // come from this one call.
                    String sign = StringUtils.createSign(timestamp);
                    params.add(new BasicNameValuePair("sign", sign));
                    switch (flag){
                        case FLAG_REQUEST_CANCEL_ATTENTION:
                            //用户id
                            params.add(new BasicNameValuePair("userid",userid));
                            //关注用户的id
                            params.add(new BasicNameValuePair("objid",target.getUserid()));
                            //关注类型
                            params.add(new BasicNameValuePair("objtype","0"));
                            //操作类型
                            params.add(new BasicNameValuePair("opttype","1"));
                            //请求服务器
                            attentionResult = HttpUtil.getResult("https://api.example/common2/addAttention.do", params, 2);
                            // What 1 routes the reply to the cancel-follow branch of handler.
                            msg.what = 1;
                            msg.obj = attentionResult;
                            break;
                        case FLAG_REQUEST_ATTENTION_LIST:
                            //用户ID
                            params.add(new BasicNameValuePair("userid",memberid));
                            //获取类型
                            params.add(new BasicNameValuePair("opttype",type+""));
                            //当前页码
                            params.add(new BasicNameValuePair("pageNo",pageNo+""));
                            //每页显示条数
                            params.add(new BasicNameValuePair("pageRows","20"));
                            //请求服务器
                            Map<String,Object> result = HttpUtil.getResult("https://api.example/members2/findAttentionMemberList.do", params, 2);
                            // What 2 sends the page to resultHandle; the map is posted even when
                            // null, and resultHandle then shows the no-network view.
                            msg.what = 2;
                            msg.obj = result;
                            break;
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // When an exception lands here no message is posted, so handler never ends the
                    // refresh indicator for this request.
                    ExceptionUtil.handle(e);
                }
            }
        };
        //开启线程
        ThreadPollUtil.getInstance().execute(getCityThread);
    }

    /**
     * 消息接收，处理UI更新
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The handler is created on the UI thread along with the activity, so every case
                // runs there; 101 and 102 show and hide the base class's progress dialog.
                switch (msg.what) {
                    //刷新完成
                    case 104:
                        pullList.onRefreshComplete();
                        break;
                    case 101:
                        progressDialog.show();
                        break;
                    //关闭弹框
                    case 102:
                        progressDialog.dismiss();
                        break;
                    //取消关注
                    case 1:
                        attentionResult = (Map<String, Object>) msg.obj;
                        if(attentionResult!=null){
                            LogUtil.i(TAG,"AttentionResult"+ attentionResult.toString());
                        }
                        break;
                    //关注列表信息
                    case 2:
                        result = (Map<String, Object>) msg.obj;
                        if(result!=null){
                            LogUtil.i(TAG,result.toString());
                        }
                        resultHandle();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

    /**
     * 功能：结果处理
     */
    private void resultHandle(){
        try {
            //刷新完成
            pullList.onRefreshComplete();
            //如果结果对象为空
            if(result==null || "".equals(result)){
                // A null reply counts as a network failure, and the step taken by pull up is
                // undone: pageNo 3 goes back to 2, so the next pull up asks for page 3 again.
                ivEmpty.setImageResource(R.drawable.no_network);
                pullList.setEmptyView(emptyView);
                if(pageNo>1) pageNo--;
                return;
            }
            // Code "1" means success, and the data map then carries Total and Rows.
            if("1".equals(result.get("code"))){
                //判断当前页码是否为1，如果是直接清空集合数据
                if(pageNo==1){
                    // Only a first-page load replaces the list; later pages are appended to it.
                    users.clear();
                }
                Map<String,Object> data = (Map<String, Object>) result.get("data");
                int total = StringUtils.toInt(data.get("Total"));
                if(total == 0){
                    // Total 0 sets the no-data picture on the same empty view used for network
                    // failure.
                    ivEmpty.setImageResource(R.drawable.no_data);
                    pullList.setEmptyView(emptyView);
                }
                List list = (List) data.get("Rows");
                //设置数据
                for(int i=0;i<list.size();i++){
                    Map<String,Object> map = (Map<String, Object>) list.get(i);
                    // This local shadows the user field, so the row last tapped is left as it was.
                    User user = new User();
                    user.setUserid(StringUtils.toString(map.get("id")));
                    user.setUserIcon(StringUtils.toString(map.get("icon")));
                    user.setNickname(StringUtils.toString(map.get("nickname")));
                    user.setUserSex(StringUtils.toString(map.get("sex")));
                    user.setGradeName(StringUtils.toString(map.get("gradenames")));
                    // Status is stored as isStop, and the click handler treats its value "0" as a
                    // disabled account.
                    user.setIsStop(StringUtils.toString(map.get("status")));
                    users.add(user);
                }
                LogUtil.i(TAG,"当前页数据条数："+users.size());
                //校验当前页面数据集合是否少于总条数
                if(users.size()<total){
                    isMore = true;
                }else{
                    //不需要加载更多
                    isMore = false;
                }
                //更新数据
                adapter.updateData(users);
            }else{
                //提示加载年级数据失败
                if(pageNo>1) pageNo--;
                // A non-success code undoes the page step, just as a null reply does, before the
                // failure notice is shown.
                Tools.showInfo(this, R.string.load_grade_failed);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 返回按钮事件
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide matches the back button's, so both ways out look the same.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

/*
 * Lets the signed-in user pick people to invite to answer a question, and then sends the
 * invitation. onCreate runs init, setData and addListeners in that order, because setData needs
 * the list view that init finds and addListeners needs the adapter and users list that setData
 * creates. Each request runs on a pooled background thread in loadData, which posts its result map
 * to the handler. The handler runs on the main thread and routes the result to
 * inviteListResultHandle or inviteAnswerResultHandle. The users list is shared with the adapter;
 * saved holds people the server already reports as invited and selected holds people picked here,
 * and together they are capped at three.
 */
package cn.melnotec.app.homework.activity;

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
 * 邀请更多的人回答问题
 */
public class InviteAnswerActivity extends BaseActivity {

    private static final String TAG = "InviteAnswerActivity";

    /**
     * Request codes passed to loadData. They are also used as Message.what values, so they must
     * stay distinct from the 101, 102 and 104 codes the handler uses for the progress dialog and
     * the refresh indicator.
     */
    private static final int FLAG_REQUEST_INVITE_LIST = 10;
    private static final int FLAG_REQUEST_INVITE_ANSWER = 11;

    private ImageButton btnGoBack;
    private Button btnConfirm;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private View emptyView;
    private ImageView ivEmpty;

    private String userid;
    private String questionid;
    /**
     * Page of the invite list to request, starting at 1. Pull-up increments it before the request,
     * and a failed load steps it back.
     */
    private int pageNo;
    private boolean operateLimitFlag = false;
    /**
     * Whether the server has more rows than are loaded. It is recomputed after each successful
     * list load and gates pull-up requests.
     */
    private boolean isMore = true;

    /**
     * Written by the worker thread in loadData, then set again from msg.obj in the handler before
     * the matching result handler reads it.
     */
    private Map<String, Object> inviteListResult;
    private Map<String, Object> inviteAnswerResult;

    /**
     * All rows loaded across pages, in display order. The same list object is given to the
     * adapter, so it is changed in place and never replaced.
     */
    private List<User> users;
    /**
     * Ids picked on this screen. saved holds ids the server marked as already invited (isinvited
     * "1" on load), and selected.size() + saved.size() may not exceed three.
     */
    private List<String> selected = new ArrayList<>();
    private List<String> saved = new ArrayList<>();
    /**
     * Comma-joined selected ids, built on confirm and read by the worker thread when the invite
     * request is sent.
     */
    private StringBuffer userids;
    private UserListAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name, so each visible period
        // is recorded as one page view.
        StatService.onPageStart(this, "邀请回答问题页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "邀请回答问题页面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up its views in it.
        setContentView(R.layout.activity_invite_answer_listview);
        init();
        setData();
        addListeners();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void init() {
        try {
            btnGoBack = (ImageButton) findViewById(R.id.btn_go_back);
            btnConfirm = (Button) findViewById(R.id.btn_confirm);
            pullListView = (PullToRefreshListView) findViewById(R.id.lv_select_multi_sports);
            listView = pullListView.getRefreshableView();
            // 空视图
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
            ivEmpty = (ImageView)emptyView.findViewById(R.id.iv_empty_view);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 数据填充
     */
    @Override
    protected void setData() {
        try {
            userid = biz.getUserid();
            Bundle initValues = getIntent().getBundleExtra("initValues");
            assert initValues != null;
            // questionid is read only when the bundle carries it; otherwise it stays null for both
            // requests.
            if (initValues.containsKey("questionid")) {
                questionid = initValues.getString("questionid");
            }
            users = new ArrayList<>();
            adapter = new UserListAdapter(context, users, true);
            listView.setAdapter(adapter);
            // Shows the list as refreshing while the first page loads. inviteListResultHandle
            // stops the indicator when the result arrives.
            pullListView.setRefreshing(false);
            pageNo = 1;

            loadData(FLAG_REQUEST_INVITE_LIST);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 监听器
     */
    @Override
    protected void addListeners() {
        try {
            btnGoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InviteAnswerActivity.this.finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag blocks repeat taps. It is cleared again when the selection is
                    // empty or when the result of a sent request has been handled.
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        if(selected.isEmpty()){
                            Tools.showInfo(context, "选择不能为空");
                            operateLimitFlag = false;
                        }else {
                            // Joins ids without a leading comma: for selected ["12","37"] the
                            // first id is appended bare and the second after a comma, giving
                            // "12,37".
                            userids = new StringBuffer();
                            for (int i = 0; i < selected.size(); i++) {
                                String id = selected.get(i);
                                if (userids.length() > 0) {
                                    userids.append(",");
                                }
                                userids.append(id);
                            }
                            loadData(FLAG_REQUEST_INVITE_ANSWER);
                        }
                    }
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    User user = users.get(position);
                    // isinvited "1" means either already invited per the server (the id is in
                    // saved) or picked here. Only a pick made here may be toggled off.
                    if ("1".equals(user.getIsinvited())) {
                        //已经邀请的人不能再邀请
                        if (containSaved(user.getUserid())) {
                            // 已经邀请
                            Tools.showInfo(context, "已经邀请的人不能再邀请");
                            return;
                        }
                        // 设置未选中
                        user.setIsinvited("0");
                        removeSeletected(user.getUserid());
                    } else {
                        // The cap counts both lists. With one saved and two selected the sum is 3
                        // and the tap is refused; with none saved and two selected the sum is 2,
                        // so the tap is allowed and the total becomes 3.
                        if ((selected.size() + saved.size()) >= 3) {
                            Tools.showInfo(context, "您最多能邀请三个人来回答问题");
                            return;
                        }
                        // 设置已选中
                        user.setIsinvited("1");
                        addSeletected(user.getUserid());
                    }
                    // Redraws the rows so the changed isinvited flag shows.
                    adapter.updateData(users);
                }
            });

            pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG, "上拉刷新");
                        // Going back to page 1 makes inviteListResultHandle clear users, selected
                        // and saved, so picks made here are dropped on refresh.
                        pageNo = 1;
                        loadData(FLAG_REQUEST_INVITE_LIST);
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG, "下拉更多");
                        if (isMore) {
                            pageNo++;
                            loadData(FLAG_REQUEST_INVITE_LIST);
                        } else {
                            Tools.showInfo(context, R.string.no_more);
                            // No request is made here, so no result would stop the pull indicator.
                            // Message 104 stops it through the handler instead.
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
     * 加载数据
     */
    private void loadData(final int flag) {
        Thread getSportsThread = new Thread() {
            @Override
            public void run() {
                try {
                    List<BasicNameValuePair> params = new ArrayList<>();
                    // A fresh message for each request; what and obj are filled in by the branch
                    // for the flag.
                    Message msg = new Message();
                    params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    // Every request carries the app key, a timestamp and a sign that StringUtils
                    // derives from that timestamp.
                    String timestamp = StringUtils.createTimestamp();
                    params.add(new BasicNameValuePair("timestamp", timestamp));
                    String sign = StringUtils.createSign(timestamp);
                    params.add(new BasicNameValuePair("sign", sign));
                    switch (flag)  {
                        case FLAG_REQUEST_INVITE_LIST:
                            params.add(new BasicNameValuePair("userid", userid));
                            params.add(new BasicNameValuePair("objid", questionid));
                            params.add(new BasicNameValuePair("objtype", "0"));
                            // pageNo is read on the worker thread when the request is built. The
                            // fixed page size of 20 is what the isMore check counts against.
                            params.add(new BasicNameValuePair("pageNo", pageNo + ""));
                            params.add(new BasicNameValuePair("pageRows", "20"));
                            inviteListResult = HttpUtil.getResult("https://api.example/common2/findInviterecordList.do", params, 2);
                            msg.what = FLAG_REQUEST_INVITE_LIST;
                            msg.obj = inviteListResult;
                            break;
                        case FLAG_REQUEST_INVITE_ANSWER:
                            // Sent through the handler because this code runs off the main thread.
                            // Message 102 in inviteAnswerResultHandle hides the dialog again.
                            handler.sendEmptyMessage(101);
                            params.add(new BasicNameValuePair("userid", userid));
                            params.add(new BasicNameValuePair("userids", userids.toString()));
                            params.add(new BasicNameValuePair("objid", questionid));
                            params.add(new BasicNameValuePair("objtype", "0"));
                            params.add(new BasicNameValuePair("fromapp", "1"));
                            inviteAnswerResult = HttpUtil.getResult("https://api.example/common2/addInviterecord.do", params, 2);
                            msg.what = FLAG_REQUEST_INVITE_ANSWER;
                            msg.obj = inviteAnswerResult;
                            break;
                    }
                    // The result is posted even when it is null, and the result handlers treat a
                    // null map as a network failure.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        };
        ThreadPollUtil.getInstance().execute(getSportsThread);
    }

    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity
     * (the main thread). That lets handleMessage touch views and dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case FLAG_REQUEST_INVITE_LIST:
                        inviteListResult = (Map<String, Object>) msg.obj;
                        if (inviteListResult != null) {
                            LogUtil.i(TAG, inviteListResult.toString());
                        }
                        inviteListResultHandle();
                        break;
                    case FLAG_REQUEST_INVITE_ANSWER:
                        inviteAnswerResult = (Map<String, Object>) msg.obj;
                        if (inviteAnswerResult != null) {
                            LogUtil.i(TAG, inviteAnswerResult.toString());
                        }
                        inviteAnswerResultHandle();
                        break;
                    case 101:
                        progressDialog.show();
                        break;
                    case 102:
                        progressDialog.dismiss();
                        break;
                    case 104:
                        pullListView.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

    /**
     * 邀请列表数据处理
     */
    private void inviteListResultHandle() {
        try {
            // Stops the pull indicator first, whether the load succeeded or not.
            pullListView.onRefreshComplete();
            if (inviteListResult != null && !"".equals(inviteListResult)) {
                if ("1".equals(inviteListResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) inviteListResult.get("data");
                    // Page 1 replaces the list; any later page appends to it.
                    if (pageNo == 1) {
                        users.clear();
                        selected.clear();
                        saved.clear();
                    }
                    // Server total across all pages. A total of 0 shows the empty view with the
                    // no-data image.
                    int total = StringUtils.toInt(data.get("Total"));
                    if (total == 0) {
                        ivEmpty.setImageResource(R.drawable.no_data);
                        pullListView.setEmptyView(emptyView);
                    }

                    // Each row becomes a User. Rows with isinvited "1" are also recorded in saved,
                    // so they count toward the cap and cannot be unselected.
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");
                    for (int i = 0; i < rows.size(); i++) {
                        Map<String, Object> item = rows.get(i);
                        User user = new User();
                        user.setUserid(StringUtils.toString(item.get("id")));
                        user.setUserIcon(StringUtils.toString(item.get("icon")));
                        user.setNickname(StringUtils.toString(item.get("nickname")));
                        user.setUserSex(StringUtils.toString(item.get("sex")));
                        user.setGradeName(StringUtils.toString(item.get("gradenames")));
                        user.setIsStop(StringUtils.toString(item.get("status")));
                        user.setIsinvited(StringUtils.toString(item.get("isinvited")));
                        if ("1".equals(user.getIsinvited())) {
                            saved.add(user.getUserid());
                        }
                        users.add(user);
                    }

                    LogUtil.i(TAG, "当前页数据条数：" + users.size());

                    // For example, with a total of 45: after page 1, 20 < 45 so more remain; after
                    // page 2, 40 < 45; after page 3, 45 is not less than 45, so isMore becomes
                    // false.
                    if (users.size() < total) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    adapter.updateData(users);
                } else if (pageNo > 1) {
                    pageNo--;
                }
            } else {
                // No result at all gets the same page rollback, plus the empty view with the
                // no-network image.
                if (pageNo > 1) {
                    pageNo--;
                }
                ivEmpty.setImageResource(R.drawable.no_network);
                pullListView.setEmptyView(emptyView);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 邀请回答问题数据处理
     */
    private void inviteAnswerResultHandle() {
        try {
            // The dialog is hidden and the flag cleared before the result is checked, so every
            // handled result, success or failure, lets confirm be tapped again.
            handler.sendEmptyMessage(102);
            operateLimitFlag = false;
            if (inviteAnswerResult != null && !"".equals(inviteAnswerResult)) {
                if ("1".equals(inviteAnswerResult.get("code"))) {
                    Tools.showInfo(context, "您的邀请已经发出，请等待你的小伙伴们的答案吧！");
                    // On success the screen closes with the same slide animation as the back
                    // button.
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    // Code "205" gets the server's three-person limit message; any other code gets
                    // a generic failure message.
                    Object data = inviteAnswerResult.get("code");
                    if ("205".equals(data)) {
                        Tools.showInfo(context, "一个问题最多只能邀请3个人来回答！");
                    } else {
                        Tools.showInfo(context, "邀请失败");
                    }
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 判断是否已经保存
     */
    private boolean containSaved(String userid) {
        // A null or empty id never matches.
        if (!StringUtils.isEmpty(userid)) {
            for (int i = 0; i < saved.size(); i++) {
                if (userid.equals(saved.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 移除已选择中的某元素
     */
    private void removeSeletected(String userid) {
        if (!StringUtils.isEmpty(userid)) {
            // Only the first matching id is removed.
            for (int i = 0; i < selected.size(); i++) {
                if (userid.equals(selected.get(i))) {
                    selected.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 添加已选择的用户id
     */
    private void addSeletected(String userid) {
        // Empty ids are not recorded.
        if (!StringUtils.isEmpty(userid)) {
            selected.add(userid);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out animation as the go-back button, so both ways of leaving look
        // alike.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

/*
 * Shows one discussion group's chat room: it loads the group's messages from a web service into a
 * pull-to-refresh list and lets the user post new messages typed with text and emoticons picked
 * from a two-page grid. onCreate finds the views, reads the group passed in the launching intent,
 * then wires the listeners. loadData runs each request on a pool thread and posts the parsed reply
 * map back through handler, which passes it to sessionResultHandle or sendSessionResultHandle on
 * the UI thread. A successful send resets paging and reloads the list, and each pull-down grows
 * the requested row count by 20. The settings button opens the group detail screen, and
 * onActivityResult applies the group it returns.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ExpressionAdapter;
import cn.melnotec.app.homework.adapter.ExpressionPagerAdapter;
import cn.melnotec.app.homework.adapter.SessionListViewAdapter;
import cn.melnotec.app.homework.entity.Group;
import cn.melnotec.app.homework.entity.Session;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.SmileUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.NoScrollGridView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Fields are shared by the listeners and the handler on the UI thread; the background request also
 * reads groupid, userid, sendMessage and pageNo and writes sendSessionResult.
 */
public class GroupChattingActivity extends BaseActivity {
    private static final String TAG = "GroupChattingActivity";//当前类名
    /**
     * These request codes are also the Message.what values, so loadData's switch and the handler's
     * switch must stay in step; setData and the send button call loadData with the literals 1 and
     * 2 for them.
     */
    private static final int FLAG_REQUEST_LEAVE_SESSION = 0x01;//请求话题器
    private static final int FLAG_REQUEST_LEAVE_SESSION_SEND = 0x02;//发送话题器
    private Group info;//群详情实体类
    private Button btnGoBack;//返回按钮
    private Button btnSetting;//设置按钮
    private Button btnExpression;//表情按钮
    private Button btnSend;//发送按钮
    private RelativeLayout rlExpression;//表情布局
    private PullToRefreshListView pullList;//下拉刷新列表
    private ListView lvSession;//话题要下拉刷新布局列表
    private SessionListViewAdapter sessionAdapter;//话题器适配器
    private MarqueeView tvTitle;//群标题
    private ViewPager viewpager;//表情切换
    private LinearLayout llExpression;
    private EditText etContent;//留言内容

    private ArrayList<GridView> grids;//表情图片管理器
    private ImageView page0;
    private ImageView page1;
    private GridView gView1;//表情图片列表1
    private GridView gView2;//表情图片列表2

    private List<Session> sessions;
    private View emptyView;
    private ImageView ivEmpty;//空数据

    private Map<String, Object> sessionResult, sendSessionResult;//留言接口返回集合
    /**
     * sendMessage is captured before the input box is cleared, so the background send and the
     * failure path in sendSessionResultHandle still see the text.
     */
    private String userid, groupid, groupstatu, sendMessage;//用户id、群id、群状态、发送的留言内容
    private StatusRecordBiz biz;
    private List<String> reslist;

    /**
     * Raised by one for each pull-down that finds more rows and reset to 1 after a successful
     * send; the request sends it as a row count of pageNo times 20, not as a page offset.
     */
    private int pageNo;//分页当前第几页
    /**
     * Set by each load: true while the loaded row count is below the server's Total, e.g. 40 rows
     * of 45.
     */
    private boolean isMore = false;//是否还有更多数据
    /**
     * Set on the first send tap and cleared only when the send reply is handled or the text was
     * empty, so taps made while a send is pending are ignored.
     */
    private boolean operateLimitFlag = false;//防止重复点击标识
    /**
     * Mirrors rlExpression's visibility; every place that hides the panel also sets it to false,
     * so the emoticon button's toggle stays in step.
     */
    private boolean flag = false;//表情面板是否显示

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread; this is how replies from the pool thread reach the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case FLAG_REQUEST_LEAVE_SESSION:
                        // The map may be null when the request failed; sessionResultHandle shows
                        // the no-network image in that case.
                        sessionResult = (Map<String, Object>) msg.obj;
                        if (sessionResult != null) {
                            LogUtil.i(TAG, "sessionResult" + sessionResult.toString());
                        }
                        // 讨论列表结果处理
                        sessionResultHandle();
                        break;
                    case FLAG_REQUEST_LEAVE_SESSION_SEND:
                        sendSessionResult = (Map<String, Object>) msg.obj;
                        if (sendSessionResult != null) {
                            LogUtil.i(TAG, sendSessionResult.toString());
                        }
                        // 留言结果处理
                        sendSessionResultHandle();
                        break;
                    // Posted by the pull-down listener when nothing more is left to load, only to
                    // stop the refresh indicator.
                    case 0x68:
                        pullList.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };
    /**
     * 统计
     */
    @Override
    protected void onResume() {
        // Page start and end calls to the statistics SDK are paired in onResume and onPause under
        // the same page name.
        super.onResume();
        StatService.onPageStart(this,"讨论室聊天页面");
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "讨论室聊天页面");
    }
/*********************************************************************************
 * Function    : onCreate(Bundle savedInstanceState)
 * Description : 生命周期方法
 * Input       : Bundle savedInstanceState
 * Output      : 无
 * Return      : 无
 *********************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_group_chatting);
            // init must run before setData, which uses the views it finds, and setData before
            // addListeners, whose listeners use the adapter and the list.
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
/*********************************************************************************
 * Function    : init()
 * Description : 初始化控件
 * Input       : 无
 * Output      : 无
 * Return      : 无
 *********************************************************************************/

    @Override
    protected void init() {
        try {
            btnGoBack = (Button) findViewById(R.id.btn_go_back);
            btnExpression = (Button) findViewById(R.id.btn_expression);
            btnSend = (Button) findViewById(R.id.btn_send);
            btnSetting = (Button) findViewById(R.id.btn_setting);

            rlExpression = (RelativeLayout) findViewById(R.id.rl_bottom_expression);
            llExpression = (LinearLayout) findViewById(R.id.ll_leave_message);
            etContent = (EditText) findViewById(R.id.et_session_content);
            viewpager = (ViewPager) findViewById(R.id.vp_viewpager);
            pullList = (PullToRefreshListView) findViewById(R.id.lv_session);
            tvTitle =(MarqueeView)findViewById(R.id.tv_team_detail_title);

            // The library wraps a real ListView; the adapter, touch handling, selection and
            // transcript mode all go through this inner view.
            lvSession = pullList.getRefreshableView();
            // Inflated with no parent; it is attached only when a load finds zero rows or gets no
            // reply, through setEmptyView.
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
            ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty_view);

            page0 = (ImageView) findViewById(R.id.page0_select);
            page1 = (ImageView) findViewById(R.id.page1_select);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
/*********************************************************************************
 * Function    : setData()
 * Description : 设置控件数据
 * Input       : 无
 * Output      : 无
 * Return      : 无
 *********************************************************************************/

    @Override
    protected void setData() {
        try {
            biz = new StatusRecordBiz(this);
            userid = biz.getUserid();
            // Built before initViewPager, because the grid pages slice this list.
            reslist = getExpressionRes(SmileUtils.expressionIndex.length);

            initViewPager();
            // The caller passes the Group serialized under groupInfo inside an initValues bundle;
            // without that bundle groupid stays null and the title is left unchanged.
            Bundle initValues = getIntent().getBundleExtra("initValues");
            if (initValues != null) {
                if (initValues.containsKey("groupInfo")) {
                    info = (Group) initValues.getSerializable("groupInfo");
                    groupid = StringUtils.toString(info.getGroupId());
                    groupstatu = StringUtils.toString(info.getStatus());

                    // Status 1 or 2 shows the message input bar; 0 and any other value hide it, so
                    // such a group can be read but not posted to. onActivityResult repeats the
                    // same mapping.
                    if ("0".equals(groupstatu)) {
                        llExpression.setVisibility(View.GONE);
                    } else if ("1".equals(groupstatu)) {
                        llExpression.setVisibility(View.VISIBLE);
                    } else if ("2".equals(groupstatu)) {
                        llExpression.setVisibility(View.VISIBLE);
                    } else {
                        llExpression.setVisibility(View.GONE);
                    }
                }

                // This branch reads info, so it depends on groupInfo having been present in the
                // bundle.
                if(StringUtils.isEmpty(info.getGroupName())) {
                    tvTitle.setText("讨论室详情");
                }else{
                    tvTitle.setText(StringUtils.toString(info.getGroupName()));
                }
            }
            // The adapter is given this same list object; later loads clear and refill it in place
            // before calling updateData.
            sessions = new ArrayList<Session>();
            sessionAdapter = new SessionListViewAdapter(context, sessions);
            lvSession.setAdapter(sessionAdapter);

            pullList.setRefreshing(false);
            pageNo = 1;
            sessions.clear();
            // The first load asks for 20 rows, since pageNo is 1.
            loadData(1);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
/*********************************************************************************
 * Function    : addListeners()
 * Description : 添加事件监听器
 * Input       : 无
 * Output      : 无
 * Return      : 无
 *********************************************************************************/

    @Override
    protected void addListeners() {
        try {
            btnGoBack.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            btnExpression.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the panel hides the soft keyboard; the pager is rebuilt with fresh
                    // grids on every toggle, whether the panel opens or closes.
                    if (flag) {
                        rlExpression.setVisibility(View.GONE);
                    } else{
                        rlExpression.setVisibility(View.VISIBLE);
                        hiddenKeyBoard();
                    }
                    flag =! flag;
                    initViewPager();
                }
            });

            // Any touch on the list closes the panel and the keyboard; returning false lets the
            // list still scroll and take clicks.
            lvSession.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(rlExpression.getVisibility() == View.VISIBLE){
                        flag = false;
                        rlExpression.setVisibility(View.GONE);
                    }
                    hiddenKeyBoard();
                    return false;
                }
            });

            etContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Send stays disabled while the box is empty, matching the empty-text check in
                    // the send handler.
                    if (StringUtils.isEmpty(etContent.getText().toString())) {
                        btnSend.setEnabled(false);
                    } else {
                        btnSend.setEnabled(true);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            etContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On tap release the panel closes and the list switches to always-scroll
                    // transcript mode, so it stays at its last row while the keyboard opens;
                    // sessionResultHandle sets the mode back to normal.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        flag = false;
                        rlExpression.setVisibility(View.GONE);
                        lvSession.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }
                    return false;
                }
            });

            btnSetting.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    Bundle initValues = new Bundle();
                    initValues.putSerializable("groupInfo", info);
                    intent.putExtra("initValues", initValues);
                    // Request code 0x1001 is matched in onActivityResult, which reads back an
                    // updated groupInfo.
                    startActivityForResult(intent, 0x1001);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            btnSend.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against double sends: a second tap returns at once until
                    // sendSessionResultHandle clears the flag.
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                    }else {
                        return;
                    }
                    sendMessage = etContent.getText().toString();
                    if (StringUtils.isEmpty(sendMessage)) {
                        operateLimitFlag = false;
                        return;
                    }
                    // The pool thread reads the sendMessage field, which already holds the text,
                    // so clearing the box right after this call does not change what is posted.
                    loadData(2);
                    etContent.getText().clear();
                    btnSend.setEnabled(false);
                }
            });

            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG, "下拉更多");
                        // Each pull with rows left raises pageNo and reloads; e.g. going from
                        // pageNo 2 to 3 makes the request ask for 60 rows. With nothing more to
                        // load, only the refresh indicator is stopped, through the handler.
                        if (isMore) {
                            pageNo++;
                            loadData(FLAG_REQUEST_LEAVE_SESSION);
                        } else {
                            handler.sendEmptyMessage(0x68);
                        }
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
/*********************************************************************************
 * Function    : onBackPressed()
 * Description : 监听返回键
 * Input       : 无
 * Output      : 无
 * Return      : 无
 *********************************************************************************/

    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open emoticon panel; only a second press leaves the screen.
            if(rlExpression.getVisibility() == View.VISIBLE){
                flag = false;
                rlExpression.setVisibility(View.GONE);
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail screen's reply is handled, and only when it carries data; status and
        // title are applied with the same rules as in setData.
        if (requestCode == 0x1001 && data != null) {
            Bundle bundle = data.getBundleExtra("initValues");
            assert bundle != null;
            if(bundle.containsKey("groupInfo")) {
                info = (Group) bundle.getSerializable("groupInfo");
                groupstatu = StringUtils.toString(info.getStatus());

                if ("0".equals(groupstatu)) {
                    llExpression.setVisibility(View.GONE);
                } else if ("1".equals(groupstatu)) {
                    llExpression.setVisibility(View.VISIBLE);
                } else if ("2".equals(groupstatu)) {
                    llExpression.setVisibility(View.VISIBLE);
                } else {
                    llExpression.setVisibility(View.GONE);
                }

                if (StringUtils.isEmpty(info.getGroupName())) {
                    tvTitle.setText("讨论室详情");
                } else {
                    tvTitle.setText(StringUtils.toString(info.getGroupName()));
                }
            }
        }
    }
/*********************************************************************************
 * Function    : loadData()
 * Description : 加载数据
 * Input       : int flag
 * Output      : 无
 * Return      : 无
 *********************************************************************************/

    private void loadData(final int flag) {
        try {
            // The Thread object is only handed to the pool as a Runnable; the pool runs its run
            // method.
            Thread registerThread = new Thread() {
                @Override
                public void run() {
                    List<BasicNameValuePair> params;
                    try {
                        params = new ArrayList<BasicNameValuePair>();
                        // Every request carries the app key, a fresh timestamp and a sign derived
                        // from that same timestamp.
                        params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                        String timestamp = StringUtils.createTimestamp();
                        params.add(new BasicNameValuePair("timestamp", timestamp));
                        params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
                        Message msg = new Message();
                        switch (flag) {
                            case FLAG_REQUEST_LEAVE_SESSION:
                                //根据条件组装Url
                                params.add(new BasicNameValuePair("groupsid", groupid));
                                // The list is always fetched as page 1 with pageRows set to pageNo
                                // * 20, so each load returns the whole window from the start
                                // rather than only the next slice, and the handler replaces the
                                // list with it.
                                params.add(new BasicNameValuePair("pageNo", "1"));
                                params.add(new BasicNameValuePair("pageRows", String.valueOf(pageNo * 20)));
                                msg.obj = HttpUtil.getResult("https://api.example/groups2/findGroupschatroomList.do", params, 0x02);
                                msg.what = FLAG_REQUEST_LEAVE_SESSION;
                                handler.sendMessage(msg);
                                break;
                            case FLAG_REQUEST_LEAVE_SESSION_SEND:
                                params.add(new BasicNameValuePair("userid", userid));
                                params.add(new BasicNameValuePair("groupsid", groupid));
                                params.add(new BasicNameValuePair("content", sendMessage));
                                // The send reply is stored in the field here and again by the
                                // handler; a flag value other than the two request codes sends
                                // nothing.
                                sendSessionResult = HttpUtil.getResult("https://api.example/groups2/addGroupschatroom.do", params, 0x02);
                                msg.what = FLAG_REQUEST_LEAVE_SESSION_SEND;
                                msg.obj = sendSessionResult;
                                handler.sendMessage(msg);
                                break;
                        }
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }
            };
            ThreadPollUtil.getInstance().execute(registerThread);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
/*********************************************************************************
 * Function     : getExpressionRes
 * Description  : 按总量读取表情名称列表
 *
 * @param getSum 表情总量
 * @return 返回的数据
 *********************************************************************************/

    public List<String> getExpressionRes(int getSum) {
        // Copies the first getSum names from SmileUtils.expressionIndex in order; a getSum above
        // that array's length throws.
        List<String> reslist = new ArrayList<String>();
        for (int x = 0; x < getSum; x++) {
            String filename = SmileUtils.expressionIndex[x];
            reslist.add(filename);
        }
        return reslist;
    }
/*********************************************************************************
 * Function     : getGridChildView
 * Description  : 表情列表获取
 *
 * @param index 表情布局索引
 * @return 返回的数据
 *********************************************************************************/

    private View getGridChildView(final int index) {
        View view = View.inflate(this, R.layout.grid, null);
        NoScrollGridView gv = (NoScrollGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        // Page 1 shows names 0 to 19 and page 2 the rest, so reslist needs at least 20 entries;
        // any other index gives a grid holding only the delete key, which is appended last on
        // every page.
        if (index == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (index == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                try {
                    String filename = (String) expressionAdapter.getItem(position);
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                            // The tapped position is mapped into SmileUtils.expressionImgNames
                            // with an offset of 20 on page 2; e.g. position 3 on page 2 inserts
                            // entry 23, turned into an image span by getSmiledText.
                            if (index == 1) {
                                etContent.append(SmileUtils.getSmiledText(GroupChattingActivity.this.context, (String) SmileUtils.expressionImgNames[position]));
                            } else {
                                etContent.append(SmileUtils.getSmiledText(GroupChattingActivity.this.context, (String) SmileUtils.expressionImgNames[position + 20]));
                            }
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(etContent.getText())) {
                            // Deletes backward from the cursor: if the text from the last [ before
                            // the cursor up to the cursor is a known emoticon key, the whole token
                            // is removed, otherwise one character is. E.g. for ab[xx] with the
                            // cursor at 6, lastIndexOf gives 2, and [xx] is removed if it is a
                            // key, else only the final ].
                            int selectionStart = etContent.getSelectionStart();// 获取光标的位置
                            // With the cursor at position 0 there is nothing before it, so nothing
                            // is deleted.
                            if (selectionStart > 0) {
                                String body = etContent.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        etContent.getEditableText().delete(i, selectionStart);
                                    else
                                        etContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    etContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        });
        return view;
    }
/*********************************************************************************
 * Function     : initViewPager
 * Description  : 初始化表情列表
 *********************************************************************************/

    private void initViewPager() {
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        // Both grid pages are built anew and the adapter replaced, so the page indicator listener
        // is attached again on each call.
        viewpager.setAdapter(new ExpressionPagerAdapter(views));
        viewpager.setOnPageChangeListener(new GuidePageChangeListener());
    }
/*********************************************************************************
 * Function    : sessionResultHandle()
 * Description : 讨论室返回数据处理
 * Input       : 无
 * Output      : 无
 * Return      : 无
 *********************************************************************************/
    private void sessionResultHandle() {
        try {
            // The refresh indicator is stopped before any branch, so it also ends on a failed or
            // empty reply.
            pullList.onRefreshComplete();
            if (sessionResult != null && !"".equals(sessionResult)) {
                // Only code 1 counts as success; any other code leaves the list as it was.
                if ("1".equals(sessionResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) sessionResult.get("data");
                    int total = StringUtils.toInt(data.get("Total"));
                    // A Total of 0 shows the no-data image; a null reply shows the no-network
                    // image instead.
                    if (total == 0) {
                        ivEmpty.setImageResource(R.drawable.no_data);
                        pullList.setEmptyView(emptyView);
                    }
                    // The reply holds the whole requested window, so the list is rebuilt, not
                    // appended to; each field goes through String.valueOf, so a missing key
                    // becomes the text null.
                    sessions.clear();
                    List list = (List) data.get("Rows");
                    for (int index = 0; index < list.size(); index++) {
                        Map<String, Object> item = (Map<String, Object>) list.get(index);
                        Session session = new Session();
                        session.setSendId(String.valueOf(item.get("userid")));
                        session.setSendIcon(String.valueOf(item.get("icon")));
                        session.setSendNickname(String.valueOf(item.get("nickname")));
                        session.setContent(String.valueOf(item.get("content")));
                        session.setSendTime(String.valueOf(item.get("createtime")));
                        sessions.add(session);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + sessions.size());
                    //滑动刷新相关处理
                    if (sessions.size() < total) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    sessionAdapter.updateData(sessions);
                    // Normal transcript mode keeps the always-scroll mode, set by tapping the
                    // input box, from overriding the selection below.
                    lvSession.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                    // On the first page the last row is selected. Later pages subtract the
                    // previous window; e.g. pageNo 3 with 60 rows selects 60 - 40 - 1 = 19, the
                    // row just ahead of the previous 40 rows when those end the list.
                    if (pageNo == 1) {
                        lvSession.setSelection(sessions.size() - 1);
                    } else {
                        lvSession.setSelection(sessions.size() - (pageNo - 1) * 20 - 1);
                    }
                }
            } else {
                ivEmpty.setImageResource(R.drawable.no_network);
                pullList.setEmptyView(emptyView);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
/*********************************************************************************
 * Function    : sendSessionResultHandle()
 * Description : 发送讨论室返回数据处理
 * Input       : 无
 * Output      : 无
 * Return      : 无
 *********************************************************************************/

    private void sendSessionResultHandle() {
        try {
            // Cleared first, so a new send is possible whatever the outcome.
            operateLimitFlag = false;
            if (sendSessionResult != null && !"".equals(sendSessionResult)) {
                if ("1".equals(sendSessionResult.get("code"))) {
                    // After a successful send, paging returns to 1 and the list is reloaded, so
                    // the new message shows in a fresh 20-row window.
                    sessions.clear();
                    pageNo = 1;
                    loadData(FLAG_REQUEST_LEAVE_SESSION);
                }
            }
            // On failure the unsent text is put back into the input box.
            if (sendSessionResult == null || !"1".equals(sendSessionResult.get("code"))) {
                // Inserting at 0 puts the text ahead of anything typed while the request ran; this
                // test and the success test above are exact opposites, so each reply leads to
                // exactly one of reload or restore.
                etContent.getText().insert(0, sendMessage);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
/*********************************************************************************
 * Description : 分页监听器
 *********************************************************************************/

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Swaps the focused dot between page0 and page1; the pager built by initViewPager holds
         * only these two pages.
         */
        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
                    break;
                case 1:
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
                    break;
            }

        }

    }
}

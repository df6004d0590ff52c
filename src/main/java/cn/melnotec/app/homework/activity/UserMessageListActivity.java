/*
 * Shows the member's messages in a pull-to-refresh list, 20 rows per page, and responds to taps
 * and long presses on rows. Every network call goes through loadData, which builds signed
 * parameters, runs the HTTP request on a pool thread and posts the response map to handler on the
 * UI thread. There, msg.what chooses resultHandle, questionResultHandle or groupResultHandle.
 * Shared fields link these steps: pageNo and isMore drive paging, message and opttype say which
 * row and operation loadData sends, and operateLimitFlag blocks further taps until navigation
 * starts or a detail response arrives.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.MyApplication;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.MessageListAdapter;
import cn.melnotec.app.homework.entity.Group;
import cn.melnotec.app.homework.entity.Message;
import cn.melnotec.app.homework.entity.Question;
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
 * <p>
 * 用户的消息列表页面
 * </p>
 */
public class UserMessageListActivity extends BaseActivity {

    /**
     * Log tag for every LogUtil call in this activity.
     */
    private final static String TAG = "UserMessageListActivity";

    private Button btnGoBack;
    private ListView listView;
    private PullToRefreshListView pullList;
    private View emptyView;
    private ImageView ivEmpty;
    private MessageListAdapter adapter;
    /**
     * Read from the "initValues" bundle in setData and stays null when the bundle or key is
     * absent. It is sent as userid in the list and detail requests.
     */
    private String memberid;
    /**
     * Page number starting at 1. It is reset to 1 on create and on pull-down, raised on pull-up,
     * and lowered again by resultHandle when a later page fails to load.
     */
    private int pageNo;

    private final static int FLAG_REQUEST_USER_MESSAGE_LIST = 11;
    /**
     * Written by the worker thread in loadData and again by handler from msg.obj, so both refer to
     * the same response map.
     */
    private Map<String, Object> result;

    private final static int FLAG_REQUEST_UPDATE_MESSAGE_STATUS = 12;
    /**
     * The row currently acted on, set by a tap or a confirmed delete. groupResultHandle reads it
     * to fill the group id, so it must still be the tapped row when the group response arrives.
     */
    private Message message;
    /**
     * Only set to 1 or 2 before a status update. The question detail request also sends it,
     * carrying whatever value was set last, which is 0 before any update.
     */
    private int opttype;//消息操作类型 1删除，2已读
    private Map<String, Object> updateResult;

    private final static int FLAG_REQUEST_QUESTION_DETAIL = 13;
    private Map<String, Object> questionResult;

    private final static int FLAG_REQUEST_GROUP_DETAIL = 14;
    private Map<String, Object> groupResult;

    /**
     * The same list object backs the adapter. It is cleared when page 1 loads and grows as later
     * pages are appended.
     */
    private List<Message> messages;
    /**
     * Starts true so the first pull-up can ask for page 2. After that resultHandle sets it by
     * comparing the loaded count with the server's Total.
     */
    private boolean isMore = true;

    /**
     * Set on tap. It is cleared directly for opttype 6 and unhandled types, and at the start of
     * questionResultHandle and groupResultHandle for types that wait on a request.
     */
    private boolean operateLimitFlag = false;//防止重复点击


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPageEnd in onPause under the same page name, so the statistics
        // library can time this screen.
        StatService.onPageStart(this, "用户的消息列表页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "用户的消息列表页面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);

        // Order matters: init finds the views that setData uses, and setData starts the first page
        // load. Its reply is handled on the main thread after onCreate returns, so addListeners
        // has run by then.
        init();
        setData();
        addListeners();
    }

    @Override
    protected void init() {
        try{
            btnGoBack = (Button) findViewById(R.id.btn_go_back);

            pullList = (PullToRefreshListView) findViewById(R.id.lv_message_list);
            // The inner ListView of the pull-to-refresh widget, which takes the adapter and the
            // row click listeners.
            listView = pullList.getRefreshableView();

            // Inflated without a parent and not shown until resultHandle attaches it with
            // setEmptyView, using either the no_data or the no_network image.
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
            ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty_view);
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try{
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("memberid")) {
                    memberid = bundle.getString("memberid");
                }
            }
            messages = new ArrayList<>();
            adapter = new MessageListAdapter(context, messages);
            listView.setAdapter(adapter);

            // The first load asks for page 1. The refresh indicator started here is ended by
            // onRefreshComplete in resultHandle.
            pageNo = 1;
            pullList.setRefreshing(false);
            loadData(FLAG_REQUEST_USER_MESSAGE_LIST);
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try{
            //返回
            btnGoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the screen with the same slide animation used in onBackPressed.
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            //单击
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ignores taps while an earlier tap is still waiting on a request or starting
                    // a screen.
                    if(!operateLimitFlag) {
                        operateLimitFlag = true;

                        message = messages.get(position);
                        // Status "0" means unread. The row is shown as read and the global unread
                        // count is lowered at once, without waiting for the server to reply.
                        if ("0".equals(message.getStatus())) {//判断是否未读
                            opttype = 2;//已读
                            message.setStatus("1");
                            adapter.updateData(messages);

                            int unreadMessage = MyApplication.getInstance().getUnreadMessage();
                            unreadMessage--;
                            MyApplication.getInstance().setUnreadMessage(unreadMessage);
                            // The status update and the detail request below each use the message
                            // captured when they are queued.
                            loadData(FLAG_REQUEST_UPDATE_MESSAGE_STATUS);
                        }

                        // The message's opttype picks the target. For example, "1", "2" or "8"
                        // fetch a question and open its detail screen, "7" fetches group info, "6"
                        // opens HelpActivity, and any other value, including one toInt cannot
                        // parse into these, does nothing.
                        int optType = StringUtils.toInt(message.getOpttype());
                        switch (optType) {
                            case 1:
                            case 2:
                            case 8:
                                loadData(FLAG_REQUEST_QUESTION_DETAIL);//跳转到问题详情页面
                                break;

                            case 6:
                                // No request is made in this case, so the tap guard is released
                                // before starting the activity.
                                operateLimitFlag = false;

                                Intent intentCoupon = new Intent(context, HelpActivity.class);
                                Bundle bundle1 = new Bundle();
                                bundle1.putInt("frompage", 4);
                                intentCoupon.putExtra("initValues", bundle1);
                                startActivity(intentCoupon);
                                break;

                            case 7://群/讨论组
                                loadData(FLAG_REQUEST_GROUP_DETAIL);
                                break;

                            default:
                                operateLimitFlag = false;
                                break;
                        }
                    }
                }
            });


            //长按删除
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                // Asks for confirmation before deleting. Returning true consumes the long press,
                // so the row's click listener does not also fire.
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.dialog_delete_title);
                    builder.setMessage(R.string.dialog_delete_message);
                    builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The row is taken from the adapter at the dialog's position. message
                            // is set before loadData because loadData captures it for the delete
                            // request.
                            message = adapter.getItem(position);

                            // Set before loadData because loadData captures opttype when it is
                            // called; 1 marks the request as a delete.
                            opttype = 1;//删除
                            loadData(FLAG_REQUEST_UPDATE_MESSAGE_STATUS);

                            // Checked before the row is removed, so only deleting an unread
                            // message lowers the unread count.
                            if ("0".equals(message.getStatus())) {
                                int unreadMessage = MyApplication.getInstance().getUnreadMessage();
                                unreadMessage--;
                                MyApplication.getInstance().setUnreadMessage(unreadMessage);
                            }
                            // Removed by the dialog's position after the request is queued. The
                            // request already holds its own copy of message, so this removal does
                            // not change what is sent.
                            messages.remove(position);
                            adapter.updateData(messages);
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return true;
                }
            });

            //上拉下拉加载
            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                // 下拉刷新
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try{
                        LogUtil.i(TAG,"上拉刷新");
                        // Resetting to page 1 makes resultHandle clear the list and replace it
                        // with fresh rows.
                        pageNo = 1;
                        loadData(FLAG_REQUEST_USER_MESSAGE_LIST);
                    }catch(Exception e){
                        ExceptionUtil.handle(e);
                    }
                }

                // 上拉加载更多
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try{
                        LogUtil.i(TAG,"下拉更多");
                        // When no more rows exist, no request is sent. Message 104 is posted so
                        // the handler ends the pull-up animation, which resultHandle would
                        // otherwise end.
                        if (isMore) {
                            pageNo = pageNo + 1;
                            loadData(FLAG_REQUEST_USER_MESSAGE_LIST);
                        } else {
                            Tools.showInfo(context, R.string.no_more);
                            handler.sendEmptyMessage(104);
                        }
                    }catch(Exception e){
                        ExceptionUtil.handle(e);
                    }
                }
            });

        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Each flag stores its response in the matching field before the handler
     * method reads it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try{
                switch (msg.what) {
                    case FLAG_REQUEST_USER_MESSAGE_LIST:
                        result = (Map<String, Object>) msg.obj;
                        if (result != null) {
                            LogUtil.i(TAG, result.toString());
                        }
                        resultHandle();
                        break;

                    // Update responses are only logged; the list and unread count were already
                    // changed locally before the request.
                    case FLAG_REQUEST_UPDATE_MESSAGE_STATUS:
                        updateResult = (Map<String, Object>) msg.obj;
                        if (updateResult != null) {
                            LogUtil.i(TAG, opttype + " 1删除，2已读 " + updateResult.toString());
                        }
                        break;

                    case FLAG_REQUEST_QUESTION_DETAIL:
                        questionResult = (Map<String, Object>) msg.obj;
                        if (questionResult != null) {
                            LogUtil.i(TAG, questionResult.toString());
                        }
                        questionResultHandle();
                        break;

                    case FLAG_REQUEST_GROUP_DETAIL:
                        groupResult = (Map<String, Object>) msg.obj;
                        if (groupResult != null) {
                            LogUtil.i(TAG, groupResult.toString());
                        }
                        groupResultHandle();
                        break;

                    // 101 and 102 show and dismiss the progressDialog inherited from BaseActivity,
                    // and 104 ends the pull-to-refresh animation.
                    case 101:
                        progressDialog.show();
                        break;

                    case 102:
                        progressDialog.dismiss();
                        break;

                    case 104:
                        pullList.onRefreshComplete();
                        break;
                }
            }catch(Exception e){
                ExceptionUtil.handle(e);
            }
        }
    };

    /**
     * Runs one request on a pool thread and posts the response map to handler, with msg.what set
     * to the flag. The fields memberid and pageNo are read when the thread runs; message and
     * opttype are captured when loadData is called. An unknown flag leaves msg.what at 0, which
     * the handler ignores.
     */
    private void loadData(final int flag) {
        // Copies taken on the calling thread, so later taps or deletes that reassign message or
        // opttype do not change this request.
        final Message target = message;
        final int targetOpttype = opttype;
        Thread getCityThread = new Thread() {
            public void run() {
                try {
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    android.os.Message msg = new android.os.Message();

                    // Every request carries appkey, a timestamp and a sign computed from that same
                    // timestamp.
                    params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    String timestamp = StringUtils.createTimestamp();
                    params.add(new BasicNameValuePair("timestamp", timestamp));
                    params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));

                    switch (flag) {
                        case FLAG_REQUEST_USER_MESSAGE_LIST:
                            // pageNo is read when the pool thread runs, not when loadData is
                            // called, so it reflects the value set just before the call.
                            params.add(new BasicNameValuePair("userid", memberid));
                            params.add(new BasicNameValuePair("pageNo", pageNo + ""));
                            params.add(new BasicNameValuePair("pageRows", "20"));
                            result = HttpUtil.getResult("https://api.example/members2/findMemberMessageList.do", params, 2);

                            msg.what = FLAG_REQUEST_USER_MESSAGE_LIST;
                            msg.obj = result;
                            break;

                        case FLAG_REQUEST_UPDATE_MESSAGE_STATUS:
                            // sid is the message id, and opttype tells the server to delete (1) or
                            // mark read (2).
                            params.add(new BasicNameValuePair("sid", target.getId()));
                            params.add(new BasicNameValuePair("opttype", targetOpttype + ""));//1删除，2已读
                            updateResult = HttpUtil.getResult("https://api.example/members2/updateMemberMessage.do", params, 2);

                            msg.what = FLAG_REQUEST_UPDATE_MESSAGE_STATUS;
                            msg.obj = updateResult;
                            break;

                        case FLAG_REQUEST_QUESTION_DETAIL:
                            params.add(new BasicNameValuePair("userid", memberid));
                            // optobjid of the tapped message is used as the question id here, and
                            // as the group id in the group request.
                            params.add(new BasicNameValuePair("qid", target.getOptobjid()));
                            params.add(new BasicNameValuePair("opttype", targetOpttype + ""));//1删除，2已读
                            questionResult = HttpUtil.getResult("https://api.example/questions2/findQuestionDetail.do", params, 2);

                            msg.what = FLAG_REQUEST_QUESTION_DETAIL;
                            msg.obj = questionResult;
                            break;

                        case FLAG_REQUEST_GROUP_DETAIL:
                            params.add(new BasicNameValuePair("userid", memberid));
                            params.add(new BasicNameValuePair("groupsid", target.getOptobjid()));//群聊id
                            groupResult = HttpUtil.getResult("https://api.example/groups2/findGroupsInfo.do", params, 2);

                            msg.what = FLAG_REQUEST_GROUP_DETAIL;
                            msg.obj = groupResult;
                            break;

                    }

                    // Sent even when getResult returned null, so the handler can treat a missing
                    // response as a network failure.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        };
        ThreadPollUtil.getInstance().execute(getCityThread);
    }

    private void resultHandle() {
        try{
            // Ends the refresh animation first, whatever the outcome.
            pullList.onRefreshComplete();
            if (result != null && !"".equals(result)) {
                // A code of "1" means success, with data holding Total (the count of all messages)
                // and Rows (the messages on this page).
                if ("1".equals(result.get("code"))) {
                    Map<String, Object> results = (Map<String, Object>) result.get("data");
                    // Page 1 replaces the list; later pages are appended to it.
                    if (pageNo == 1) {
                        messages.clear();
                    }

                    int total = StringUtils.toInt(results.get("Total"));
                    // Total 0 shows the no_data image as the list's empty view.
                    if (total == 0) {
                        ivEmpty.setImageResource(R.drawable.no_data);
                        pullList.setEmptyView(emptyView);
                    }
                    List datas = (List) results.get("Rows");
                    // This local variable, and result inside the loop, hide the fields of the same
                    // name, so the message and result fields are left unchanged.
                    Message message;
                    for (int i = 0; i < datas.size(); i++) {
                        Map<String, Object> result = (Map<String, Object>) datas.get(i);
                        message = new Message();
                        message.setId(StringUtils.toString(result.get("id")));
                        message.setFromapp(StringUtils.toString(result.get("fromapp")));
                        message.setCreateid(StringUtils.toString(result.get("createid")));
                        message.setStatus(StringUtils.toString(result.get("status")));//消息的读取状态：0未读，1已读
                        message.setContent(StringUtils.toString(result.get("content")));
                        message.setCreatetime(StringUtils.toString(result.get("createtime")));
                        message.setOptobjid(StringUtils.toString(result.get("optobjid")));
                        message.setOpttype(StringUtils.toString(result.get("opttype")));
                        messages.add(message);
                    }

                    LogUtil.i(TAG, "当前页数据条数：" + messages.size());
                    // For example, with Total 45, page 1 leaves 20 rows, so isMore is true. Page 3
                    // adds 5 for 45 rows, so isMore is false and the next pull-up only shows a
                    // no-more notice.
                    if (messages.size() < total) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    adapter.updateData(messages);
                } else {
                    // On a failed code the page number is rolled back, so the next pull-up asks
                    // for the same page again. For example, a failed page 3 sets pageNo to 2, and
                    // the next pull-up requests 3 again.
                    Tools.showInfo(this, R.string.load_grade_failed);
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            } else {
                // A null response is treated as no network: the page is rolled back and the
                // no_network image is shown as the empty view.
                if (pageNo > 1) {
                    pageNo--;
                }
                ivEmpty.setImageResource(R.drawable.no_network);
                pullList.setEmptyView(emptyView);
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }


    private void questionResultHandle() {
        try{
            // Cleared before any check, so taps work again whatever the response was.
            operateLimitFlag = false;
            if (questionResult != null && !"".equals(questionResult)) {
                if ("1".equals(questionResult.get("code"))) {
                    Map<String, Object> result = (Map<String, Object>) questionResult.get("data");
                    List<Map<String, Object>> results = (List<Map<String, Object>>) result.get("Rows");
                    // Each row builds a Question and starts its own QuestionDetailActivity, so a
                    // response with several rows opens several screens.
                    for (int i = 0; i < results.size(); i++) {
                        Map<String, Object> mapResult = results.get(i);
                        Question question = new Question();
                        question.setUserid(StringUtils.toString(mapResult.get("userid")));
                        // Response keys differ from the setter names, for example uicon fills
                        // usericon and title fills content.
                        question.setUsericon(StringUtils.toString(mapResult.get("uicon")));
                        question.setUsersex(StringUtils.toString(mapResult.get("sex")));
                        question.setUsername(StringUtils.toString(mapResult.get("nickname")));
                        question.setId(StringUtils.toString(mapResult.get("id")));
                        question.setContent(StringUtils.toString(mapResult.get("title")));
                        question.setIcon(StringUtils.toString(mapResult.get("qicon")));
                        question.setSicon(StringUtils.toString(mapResult.get("qsicon")));
                        question.setGrade(StringUtils.toString(mapResult.get("gradenames")));
                        question.setSubject(StringUtils.toString(mapResult.get("subjectnames")));
                        question.setAnswerNum(StringUtils.toString(mapResult.get("answers")));
                        question.setReward(StringUtils.toString(mapResult.get("reward")));
                        question.setCreateTime(StringUtils.toString(mapResult.get("createtime")));
                        question.setBuyNum(StringUtils.toString(mapResult.get("buyanswers")));
                        question.setIsbuy(StringUtils.toString(mapResult.get("isbuy")));

                        // The Question is passed as a Serializable under "question" inside the
                        // "initValues" bundle.
                        Intent intent = new Intent(context, QuestionDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("question", question);
                        intent.putExtra("initValues", bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    Tools.showInfo(context, R.string.load_question_failed);
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    private void groupResultHandle() {
        try{
            // Cleared before any check so the list accepts taps again. A reply whose code is not
            // "1" shows nothing.
            operateLimitFlag = false;
            if (groupResult != null && !"".equals(groupResult)) {
                if ("1".equals(groupResult.get("code"))) {
                    Map<String, Object> result = (Map<String, Object>) groupResult.get("data");
                    List<Map<String, Object>> results = (List<Map<String, Object>>) result.get("Rows");
                    for (int i = 0; i < results.size(); i++) {
                        Map<String, Object> mapResult = results.get(i);
                        Group group = new Group();
                        // The group id comes from the tapped message's optobjid, not from the
                        // response row.
                        group.setGroupId(message.getOptobjid());//获取群/讨论组id
                        group.setGroupName(StringUtils.toString(mapResult.get("name")));
                        group.setGroupIcon(StringUtils.toString(mapResult.get("icon")));
                        group.setNickName(StringUtils.toString(mapResult.get("nickname")));
                        group.setContent(StringUtils.toString(mapResult.get("content")));
                        group.setStatus(StringUtils.toString(mapResult.get("identitys")));//群成员类型
                        group.setMsgNum(StringUtils.toString(mapResult.get("msgnum")));
                        group.setIsShow(StringUtils.toString(mapResult.get("isshow")));
                        group.setDescript(StringUtils.toString(mapResult.get("descript")));//群简介
                        group.setMembernum(StringUtils.toString(mapResult.get("membernum")));//成员人数
                        group.setQnickname(StringUtils.toString(mapResult.get("qnickname")));//群昵称


                        // isshow "0" opens the chat directly. When isshow is "1", identitys
                        // decides: "0" opens the group detail screen and "1" or "2" opens the
                        // chat. Any other value opens nothing.
                        if("0".equals(group.getIsShow())){
                            Intent intent = new Intent(context, GroupChattingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("groupInfo",group);
                            intent.putExtra("initValues", bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }else if ("1".equals(group.getIsShow())){
                            if("0".equals(group.getStatus())){
                                Intent intent = new Intent(context, GroupDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("groupInfo",group);
                                intent.putExtra("initValues", bundle);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }else if("1".equals(group.getStatus()) || "2".equals(group.getStatus())){
                                Intent intent = new Intent(context, GroupChattingActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("groupInfo",group);
                                intent.putExtra("initValues", bundle);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    }
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }


    @Override
    public void onBackPressed() {
        // Uses the same slide-out animation as the back button.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

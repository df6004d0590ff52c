/*
 * Displays the signed-in user's system messages as a paged list, 20 rows per request, with
 * pull-down refresh and pull-up load-more. Tapping an unread message marks it read and opens its
 * detail page, and a confirmed long press deletes it. Every server call goes through loadData, and
 * each reply comes back to the handler as a Message whose what equals the flag passed in. List
 * replies are parsed by dataResultHandle, which clears or appends to dataList, the list the
 * adapter also shows. Update calls read the shared fields messageItem and opttype, so callers must
 * set both before calling loadData.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEntity;
import cn.melnotec.app.homework.MyApplication;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.SystemMessageListAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 系统消息列表Activity
 */
public class SystemMessageListActivity extends BaseBackActivity {

    private static final String TAG = "SystemMessageListActivity";
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;//标题
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.list_View)
    private ListView list_View;
    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;
    @ViewInject(R.id.empty_img)
    private ImageView empty_img;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;//提示内容


    /**
     * Together with isRefreshTop, this decides whether dataResultHandle ends the refresh animation
     * (105) or the load-more animation (106). Both flags are reset after every list reply.
     */
    private boolean isRefresh = false;//是否由下拉刷新或上拉加载触发
    private boolean isRefreshTop = false;//true:刷新；false:加载数据
    /**
     * Set in dataResultHandle when fewer rows are held locally than the server's Total. The
     * load-more listener only requests another page while this is true.
     */
    private boolean isMore = false;//是否有更多数据
    private SystemMessageListAdapter messageListAdapter;//系统消息列表
    /**
     * Starts at 1 and is reset to 1 on refresh. Load-more increments it before the request, and a
     * failed list reply decrements it again.
     */
    private int pageNo = 1;//当前页码
    private List<MessageEntity> dataList;//数据列表
    private DialogLoad progressDialog;//自定义对话框
    private Map<String, Object> dataResult;//系统消息列表数据结果
    private Map<String, Object> updateResult;//系统消息更新数据结果
    /**
     * The message targeted by the next update request. loadData reads its id, so it must be
     * assigned first.
     */
    private MessageEntity messageItem;//消息实体对象
    /**
     * These flags serve both as loadData selectors and as the Message.what values the request
     * callback sends back to the handler.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;//系统消息列表数据结果处理
    private static final int FLAG_REQUEST_UPDATE_MESSAGE_STATUS = 12;//系统消息更新数据加载
    private boolean operateLimitFlag;//是否在操作中
    /**
     * Sent to the server as opttype. The handler also logs it with the update reply.
     */
    private int opttype;//被操作的消息：1：删除；2：已读
    /**
     * Runs on the thread that created the activity, so view updates in these cases happen there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_LIST_RESULT_HANDLE:
                        // The reply may be null. dataResultHandle treats a null reply as a network
                        // failure.
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "系统消息列表：" + dataResult.toString());
                        }
                        dataResultHandle();
                        break;
                    case FLAG_REQUEST_UPDATE_MESSAGE_STATUS:
                        // The update reply is only logged. The local list has already been changed
                        // before the request was sent, whatever the outcome.
                        updateResult = (Map<String, Object>) msg.obj;
                        if (updateResult != null) {
                            LogUtil.i(TAG, opttype + " 1删除，2已读 " + updateResult.toString());
                        }
                        break;
                    // Codes 101 and 102 show and hide the loading dialog, and each checks the
                    // dialog's current state first, so repeated messages do not show or dismiss it
                    // twice.
                    case 101:
                        if (!progressDialog.isShowing()) {
                            //显示进度
                            progressDialog.show();
                        }
                        break;
                    case 102:
                        if (progressDialog.isShowing()) {
                            //隐藏进度
                            progressDialog.dismiss();
                        }
                        break;
                    // 105 ends the pull-down refresh animation and 106 ends the load-more
                    // animation.
                    case 105:
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:
                        smartRefreshLayout.finishLoadMore();
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets the Handler's own handleMessage also run after this callback.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_system_message_list);
            // The init and setData steps run before addListeners, because addListeners uses
            // messageListAdapter, which setData creates.
            init();
            setTranslucentStatusAndDarkText(true);
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void setData() {
        try {
            getIntent().getBundleExtra("initValues");

            tv_title.setText("系统消息");

            // The dialog must exist before any reply reaches the handler, because cases 101 and
            // 102 use it without a null check.
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            // 设置下拉刷新头部的高度
            smartRefreshLayout.setHeaderHeight(50f);
            smartRefreshLayout.setFooterHeight(50f);

            // The adapter is built from this same list instance. Later changes to dataList are
            // followed by updateData so the view refreshes.
            dataList = new ArrayList<>();
            messageListAdapter = new SystemMessageListAdapter(context, dataList);
            list_View.setAdapter(messageListAdapter);
            pageNo = 1;
            loadData(REQUEST_LIST_RESULT_HANDLE);

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            messageListAdapter.setOnItemClickListener(new SystemMessageListAdapter.OnItemClickListener() {
                //点击监听后的实现
                @Override
                public void itemClickListener(int position, MessageEntity message) {
                    if (isSoFastClick()) {
                        return;
                    }
                    // The entry in dataList is updated so the row redraws as read. The status is
                    // still checked on the adapter-supplied message, and the detail page always
                    // opens, whether or not the message was unread.
                    messageItem = dataList.get(position);
                    if (("0".equals(message.getStatus()))) {//未读
                        opttype = 2;
                        // The read state is changed locally and the global unread counter is
                        // lowered before the request is sent. The UI updates immediately and does
                        // not wait on the server reply.
                        messageItem.setStatus("1");
                        messageListAdapter.updateData(dataList);
                        int unread = MyApplication.getInstance().getUnreadMessage();
                        MyApplication.getInstance().setUnreadMessage(--unread);
                        loadData(FLAG_REQUEST_UPDATE_MESSAGE_STATUS);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("message", message);
                    enterPage(SystemMessageDetailActivity.class, bundle);
                }
            });

            /**
             * 长按删除消息
             */
            list_View.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               final int position, long id) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.dialog_delete_title);
                    builder.setMessage(R.string.dialog_delete_message);
                    // 添加选择按钮并注册监听
                    builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 处理确认按钮点击事件
                            dialog.dismiss();
                            // messageItem and opttype must be set before loadData, which reads the
                            // id and the operation. The row is removed only after the request has
                            // been issued.
                            messageItem = messageListAdapter.getItem(position);
                            opttype = 1;
                            loadData(FLAG_REQUEST_UPDATE_MESSAGE_STATUS);
                            // The global unread counter is lowered only when the deleted message
                            // was still unread ("0"), so deleting a read message leaves the count
                            // unchanged.
                            if (("0".equals(messageItem.getStatus()))) {//未读
                                int unread = MyApplication.getInstance().getUnreadMessage();
                                MyApplication.getInstance().setUnreadMessage(--unread);
                            }
                            dataList.remove(position);
                            messageListAdapter.updateData(dataList);

                        }
                    });

                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 处理取消按钮点击事件
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    return false;
                }
            });
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                    isRefresh = true;
                    isRefreshTop = true;
                    // A refresh restarts at page 1, so dataResultHandle clears dataList before
                    // refilling it.
                    pageNo = 1;
                    loadData(REQUEST_LIST_RESULT_HANDLE);
                }
            });


            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull final RefreshLayout refreshlayout) {
                    // Posting the work defers it to the handler's thread instead of running it
                    // inside the listener call.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;//加载更多
                            // If there are no more rows, no request is sent and the footer is
                            // simply closed with 106.
                            if (isMore) {

                                pageNo++;
                                loadData(REQUEST_LIST_RESULT_HANDLE);

                            } else {

                                handler.sendEmptyMessage(106);

                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    /**
     * 加载数据
     */
    private void loadData(int flag) {
        HttpUtils http = null;
        RequestParams params;
        switch (flag) {
            case REQUEST_LIST_RESULT_HANDLE:
                http = new HttpUtils();
                // The cache expiry is 1000 ms, so repeated identical requests within about a
                // second may be answered from cache.
                http.configCurrentHttpCacheExpiry(1000 * 1);
                params = RequestUtils.getRequestParams();
                params.addBodyParameter("userid", biz.getUserid());

                params.addBodyParameter("pageNo", String.valueOf(pageNo));
                // The page size is fixed at 20. For example, pageNo 3 asks the server for rows 41
                // to 60.
                params.addBodyParameter("pageRows", String.valueOf(20));
                http.send(HttpRequest.HttpMethod.POST, "https://api.example/members2/findMemberMessageList.do",
                        params, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/members2/findMemberMessageList.do"));
                break;
            case FLAG_REQUEST_UPDATE_MESSAGE_STATUS:
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000 * 1);
                params = RequestUtils.getRequestParams();
                // The message id and operation come from the shared fields messageItem and
                // opttype, which the click handlers set just before this call.
                params.addBodyParameter("sid", messageItem.getId());
                params.addBodyParameter("opttype", String.valueOf(opttype));

                http.send(HttpRequest.HttpMethod.POST, "https://api.example/members2/updateMemberMessage.do",
                        params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_UPDATE_MESSAGE_STATUS));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/members2/updateMemberMessage.do"));
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the handler thread for every list reply, including the first load from setData.
     * Because the first load is not a pull-down refresh, it ends with 106.
     */
    protected void dataResultHandle() {
        try {
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            // The flags are reset before validation, so a failed reply still leaves the next
            // request with a clean state.
            isRefresh = false;
            isRefreshTop = false;

            if (dataResult == null || "".equals(dataResult)) {
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_network);
                // This undoes the pageNo++ from load-more, so the next pull retries the same page.
                // For example, pageNo goes 2 to 3, the request fails, and pageNo returns to 2.
                // Page 1 is never decremented.
                if (pageNo > 1) {
                    pageNo--;
                }
                return;
            }
            // The server's code field must equal the string "1". Any other value, including a
            // missing code, is treated as failure, and dataList is left untouched.
            if (!"1".equals(dataResult.get("code"))) {
                if (pageNo > 1) {
                    pageNo--;
                }
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_data);
                empty_text.setText("请求数据失败!");
                return;
            }

            Map<String, Object> data = (Map<String, Object>) dataResult.get("data");

            // Page 1 replaces the current rows. Later pages are appended to what is already there.
            if (pageNo == 1 && dataList != null && dataList.size() > 0) {
                dataList.clear();
            }

            // Total is the server's count of all rows across all pages. A zero count shows the
            // empty view, but the loop still runs over Rows.
            int total = StringUtils.toInt(data.get("Total"));
            if (total == 0) {
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_data);
                empty_text.setText("当前还没有数据哦!");
            } else {
                layout_empty.setVisibility(View.GONE);
            }

            List<Map<String, Object>> list = (List<Map<String, Object>>) data
                    .get("Rows");
            Map<String, Object> item;
            MessageEntity message = null;
            for (int i = 0; i < list.size(); i++) {
                item = list.get(i);
                message = new MessageEntity();

                // Each field goes through StringUtils.toString before it is copied into a new
                // MessageEntity. A status of "0" marks the message as unread for the click
                // handlers.
                message.setId(StringUtils.toString(item.get("id")));
                message.setFromapp(StringUtils.toString(item.get("fromapp")));
                message.setCreateid(StringUtils.toString(item.get("createid")));
                message.setStatus(StringUtils.toString(item.get("status")));
                message.setContent(StringUtils.toString(item.get("content")));
                message.setCreatetime(StringUtils.toString(item.get("createtime")));
                message.setOptobjid(StringUtils.toString(item.get("optobjid")));
                message.setOpttype(StringUtils.toString(item.get("opttype")));

                dataList.add(message);

            }

            LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
            // More pages exist while the local count is below Total. For example, with Total 45,
            // pages give 20 and then 40 rows, so isMore stays true. The third page brings the
            // count to 45, and isMore becomes false.
            isMore = !(dataList.size() >= total);
            messageListAdapter.updateData(dataList);


        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解决内存泄漏问题，在onDestroy中移除handler的所有消息和Runnable
        handler.removeCallbacksAndMessages(null);
    }
}

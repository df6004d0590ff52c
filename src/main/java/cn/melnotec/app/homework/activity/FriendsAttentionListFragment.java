/*
 * Shows a paged list of the users that a given user follows, fetched 20 rows at a time, and lets
 * the viewer cancel a follow from a row. onCreateView runs init, then setData, which reads the
 * arguments, builds the adapter and requests page 1, then addListeners, which wires row taps, the
 * follow button, pull-to-refresh and load-more. Both network replies come back as messages to one
 * Handler. That Handler routes list replies to dataResultHandle and cancel replies to the
 * row-removal logic. It also shows and hides the loading dialog and ends the refresh and load-more
 * animations through message codes 101, 102, 105 and 106. pageNo, isRefresh, isRefreshTop and
 * isMore are shared by the listeners, loadData and the result handling, so each load depends on
 * the flags the previous step left behind.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.UserEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.FriendsListAdapter;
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 关注列表 */
public class FriendsAttentionListFragment extends BaseFragment {
    /**
     * These view fields are bound from their layout ids through the ViewInject annotation, and
     * setData uses them directly.
     */
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.list_View)
    private ListView list_View;
    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;
    @ViewInject(R.id.empty_img)
    private ImageView empty_img;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;
    private static final String TAG = "FriendsAttentionListFragment";
    /**
     * The codes are handed to MyHttpRequestCallBack so each reply reaches the handler under its
     * own what value, and they must stay distinct from the UI codes 101, 102, 105 and 106.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;
    private static final int FLAG_REQUEST_CANCEL_ATTENTION = 2;
    private List<UserEntity> dataList;
    /**
     * Set when a cancel request starts and cleared when its reply is handled, so further taps on a
     * follow button are ignored while one request is pending.
     */
    private boolean operateLimitFlag;//防止多次快速点击关注
    private FriendsListAdapter listAdapter;
    private Map<String, Object> dataResult;
    private Map<String, Object> attentionResult;
    /**
     * dataResultHandle ends the pull-down animation (105) only when both isRefresh and
     * isRefreshTop are true, and the load-more animation (106) otherwise.
     */
    private boolean isRefresh = false;
    private boolean isRefreshTop = false;
    /**
     * True while the rows loaded so far number fewer than the server's Total, and load-more only
     * requests another page when it is set.
     */
    private boolean isMore = false;
    /**
     * The page number is 1-based and is sent with every list request; load-more advances it, and a
     * failed reply steps it back.
     */
    private int pageNo = 1;
    private DialogLoad progressDialog;
    /**
     * hisuserid is the user whose follow list is shown, and frompage picks the adapter mode; both
     * are read from the fragment arguments.
     */
    private String hisuserid;
    private String frompage;
    /**
     * Holds the row whose cancel request is in flight, which the reply handler removes from
     * dataList by object on success.
     */
    private UserEntity userItem;
    private int positionItem;

    /**
     * The order matters: setData needs the views and context prepared by init, and addListeners
     * registers on the listAdapter that setData creates. Any exception is passed to ExceptionUtil,
     * and the inflated view is still returned.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_friends_attention_list, container, false);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return thisView;
    }

    @Override protected void setData() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("hisuserid")) {
                    hisuserid = bundle.getString("hisuserid");
                }

                if (bundle.containsKey("frompage")) {
                    frompage = bundle.getString("frompage");
                }
            }
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);
            dataList = new ArrayList<UserEntity>();
            // Only the frompage values "1" and "2" build an adapter, and they differ only in the
            // last argument passed through.
            if ("1".equals(frompage)) {
                listAdapter = new FriendsListAdapter(context, dataList, 1, "1");
            } else if ("2".equals(frompage)) {
                listAdapter = new FriendsListAdapter(context, dataList, 1, "2");
            }
            list_View.setAdapter(listAdapter);

            // Starts from page 1 so dataResultHandle replaces, rather than appends to, the empty
            // list.
            pageNo = 1;
            loadData(1);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override protected void addListeners() {
        try {
            listAdapter.setOnItemClickListener(new FriendsListAdapter.OnItemClickListener() {

                @Override
                public void itemClickListener(int position, UserEntity user) {
                    // Request code 4097 is matched in onActivityResult, where a 4098 result
                    // reloads the list from page 1.
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("hisuserid", user.getUserid());
                        bundle.putString("hisucode", user.getUcode());
                        enterPageForResult(HisCenterActivity.class, bundle, 4097);
                    }
                }

                @Override
                public void attentionClickListener(int position, UserEntity user) {
                    // Only rows whose isfollow is "1" react to the button, and userItem and
                    // positionItem are saved before loadData(2) reads userItem.
                    if ("1".equals(user.getIsfollow())) {
                        if (!operateLimitFlag){
                            operateLimitFlag = true;
                            userItem = user;
                            positionItem = position;
                            loadData(2);        //取消关注
                        }
                    }
                }
            });

            /** 刷新事件 */
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                // Marking a top refresh at page 1 makes dataResultHandle clear the old rows and
                // end the pull-down animation.
                @Override public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    isRefresh = true;
                    isRefreshTop = true;
                    pageNo = 1;
                    loadData(1);
                }
            });
            /** 加载更多 */
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // When isMore is false, message 106 only ends the load-more animation and no
                    // request is sent.
                    handler.post(new Runnable() {
                        @Override public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            if (isMore) {
                                // For example, after two pages give 40 rows of a Total of 55,
                                // isMore is true, so pageNo becomes 3 and the new rows are
                                // appended.
                                pageNo = pageNo + 1;
                                loadData(1);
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

    /** 请求数据：1 关注列表，2 取消关注 */
    private void loadData(int flag) {

        // Flag 1 requests the follow list, and flag 2 cancels the follow on userItem.
        switch (flag) {
            case 1:
                // 关注列表
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000L);
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("userid", hisuserid);
                params.addBodyParameter("opttype", "1");
                // The list is requested for hisuserid, while cuserid carries the logged-in user's
                // id from biz.
                params.addBodyParameter("cuserid", biz.getUserid());                     //自己ID
                params.addBodyParameter("pageNo", String.valueOf(pageNo));
                // The fixed page size of 20 and pageNo together select the slice of rows the
                // server returns.
                params.addBodyParameter("pageRows", String.valueOf(20));

                // The reply arrives at handler as REQUEST_LIST_RESULT_HANDLE, with the response
                // map in msg.obj.
                http.send(HttpRequest.HttpMethod.POST, "https://api.example/members2/findAttentionMemberList.do", params, new MyHttpRequestCallBack(handler,
                        REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG,Tools.getRequstUrl(params,"https://api.example/members2/findAttentionMemberList.do"));
                break;
            case 2:
                /**取消关注*/
                HttpUtils http2 = new HttpUtils();
                http2.configCurrentHttpCacheExpiry(1000L);
                RequestParams params2 = RequestUtils.getRequestParams();
                // Message 101 shows the loading dialog before the request goes out, and the reply
                // path dismisses it through 102.
                handler.sendEmptyMessage(101);
                params2.addBodyParameter("userid", biz.getUserid());
                // userItem must already be set by attentionClickListener, since its id names the
                // user being unfollowed.
                params2.addBodyParameter("objid", userItem.getUserid());
                params2.addBodyParameter("objtype", "0");   //对象类型：用户
                params2.addBodyParameter("opttype", "1");   //操作类型：取消关注

                http2.send(HttpRequest.HttpMethod.POST, "https://api.example/common2/addAttention.do", params2, new MyHttpRequestCallBack(handler, FLAG_REQUEST_CANCEL_ATTENTION));
                LogUtil.i(TAG,Tools.getRequstUrl(params2, "https://api.example/common2/addAttention.do"));
                break;
        }
    }

    /** 关注列表数据处理 */
    @SuppressWarnings("unchecked") protected void dataResultHandle() {
        try {
            // The matching animation is ended before the reply is checked, so it stops even on
            // failure, and both flags are reset for the next load.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            // A null reply is treated as no network and shows the no_network image, while a code
            // other than "1" shows the failure text. In both cases pageNo is rolled back, so a
            // failed page 3 returns pageNo to 2 and the next load-more asks for page 3 again.
            if (dataResult != null && !"".equals(dataResult)) {
                if ("1".equals(dataResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
                    // 清除已有数据
                    if (pageNo == 1) {
                        if (dataList != null && dataList.size() > 0) {
                            dataList.clear();
                        }
                    }
                    // Total is the server's count across all pages, and 0 shows the empty layout
                    // instead of the list.
                    int total = StringUtils.toInt(data.get("Total"));
                    if (total == 0) {
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("\u5f53\u524d\u8fd8\u6ca1\u6709\u6570\u636e\u54e6!");
                    } else {
                        layout_empty.setVisibility(View.GONE);
                    }
                    List<Map<String, Object>> mapList = (List<Map<String, Object>>) data.get("Rows");

                    // Each row becomes a UserEntity in which id is stored as userid and cfollow as
                    // isfollow, the value the follow button checks for "1".
                    for (int i = 0; i < mapList.size(); i++) {
                        Map<String, Object> map = mapList.get(i);
                        UserEntity tutor = new UserEntity();
                        tutor.setUserid(StringUtils.toString(map.get("id")));
                        tutor.setUcode(StringUtils.toString(map.get("ucode")));
                        tutor.setUserIcon(StringUtils.toString(map.get("icon")));
                        tutor.setNickname(StringUtils.toString(map.get("nickname")));     //用户昵称
                        tutor.setUserSex(StringUtils.toString(map.get("sex")));           //性别
                        tutor.setGradeName(StringUtils.toString(map.get("gradenames")));
                        tutor.setIsStop(StringUtils.toString(map.get("status")));
                        tutor.setIsfollow(StringUtils.toString(map.get("cfollow")));     //是否关注
                        dataList.add(tutor);
                    }
                    LogUtil.i(TAG, "\u5f53\u524d\u9875\u6570\u636e\u6761\u6570\uff1a" + dataList.size());
                    // For example, with a Total of 45, two pages give 40 rows, so isMore is true;
                    // after the third page there are 45 rows, so it is false.
                    isMore = (dataList.size() < total) ? true : false;
                    listAdapter.updateData(dataList);
                } else {
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("\u8bf7\u6c42\u6570\u636e\u5931\u8d25!");
                }
            } else {
                if (pageNo > 1) {
                    pageNo--;
                }
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_network);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Returning false also lets the Handler's own handleMessage run, which does nothing here
     * because it is not overridden.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_LIST_RESULT_HANDLE: {
                        /** 关注列表请求 */
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "\u5173\u6ce8\u5217\u8868\uff1a" + dataResult.toString());
                        }
                        dataResultHandle();
                        break;
                    }
                    case FLAG_REQUEST_CANCEL_ATTENTION: {
                        /** 取消关注 */
                        attentionResult = (Map<String, Object>) msg.obj;
                        if (attentionResult != null) {
                            LogUtil.i(TAG, "\u5173\u6ce8\uff1a" + attentionResult.toString());
                        }
                        try {
                            // The tap lock is released first, so another cancel can be tried
                            // whatever this reply was.
                            operateLimitFlag = false;
                            if (progressDialog != null & progressDialog.isShowing()) {
                                handler.sendEmptyMessage(102);
                            }
                            // Success needs code "1" and a data value of "true"; anything else
                            // shows the failure toast, and a null reply shows the network message.
                            if (attentionResult != null && !"".equals(attentionResult)){
                                if ("1".equals(attentionResult.get("code"))) {
                                    String data = StringUtils.toString(attentionResult.get("data"));
                                    if ("true".equals(data)) {
                                        // On success the row is dropped and the adapter refreshed.
                                        // The host activity, which must be a FriendsListActivity
                                        // for the cast to work, is told to refresh its fans list,
                                        // and a broadcast is sent so any receivers of this action
                                        // can update.
                                        dataList.remove(userItem);
                                        listAdapter.updateData(dataList);

                                        ((FriendsListActivity)getActivity()).upFansList();

                                        Intent intent = new Intent();
                                        intent.setAction("cn.melnotec.traindd.city.ACTION_ABOUT_ATTENTION_UPDATE_MESSAGE");
                                        context.sendBroadcast(intent);
                                    } else {
                                        Tools.showInfo(context, "\u64cd\u4f5c\u5931\u8d25");
                                    }
                                } else {
                                    Tools.showInfo(context, "\u64cd\u4f5c\u5931\u8d25");
                                }
                            } else {
                                Tools.showInfo(context, R.string.network_not_work);
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handle(e);
                        }
                        break;
                    }
                    // Messages 101 and 102 show and dismiss the loading dialog, and each checks
                    // isShowing first so a repeated message does nothing.
                    case 101:
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    // Messages 105 and 106 end the pull-down and load-more animations of the
                    // refresh layout.
                    case 105://刷新
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106://加载
                        smartRefreshLayout.finishLoadMore();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            return false;
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4097:
                if (resultCode  == 4098){
                    pageNo = 1;
                    loadData(1);
                }
                break;
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages and posted runnables keeps late replies from touching views
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /** 重新加载关注列表 */
    public void upData() {
        pageNo = 1;
        loadData(1);
    }
}

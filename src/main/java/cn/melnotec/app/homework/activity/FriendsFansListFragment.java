/*
 * Shows a paged list of users tied to the user id passed in the arguments, fetched with opttype
 * "2". From the list the viewer can open a user's center or follow a user not yet followed.
 * Requests go out through loadData with a flag, and each response comes back as a Message to the
 * handler under the same flag. The handler passes list results to dataResultHandle and processes
 * follow results itself. Paging state (pageNo, isMore, isRefresh, isRefreshTop) is shared by the
 * refresh listeners, loadData and dataResultHandle; the handler also takes 101/102 to show or hide
 * the loading dialog and 105/106 to end pull-to-refresh or load-more.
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

/**
 * 粉丝列表
 */

public class FriendsFansListFragment extends BaseFragment {
    private final static String TAG = "FriendsFansListFragment";
    /**
     * Each value is both a loadData flag and the Message.what under which MyHttpRequestCallBack
     * reports the response, so it must not collide with the handler's other codes 101, 102, 105
     * and 106.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;
    private static final int FLAG_REQUEST_CANCEL_ATTENTION = 2;

    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;

    @ViewInject(R.id.empty_img)
    private ImageView empty_img;

    @ViewInject(R.id.empty_text)
    private TextView empty_text;

    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;// 刷新加载

    @ViewInject(R.id.list_View)
    private ListView list_View;

    /**
     * Backing list shared with listAdapter; it is cleared only when page 1 arrives, so later pages
     * append to it.
     */
    private List<UserEntity> dataList; // 数据集合
    private FriendsListAdapter listAdapter;
    private DialogLoad progressDialog;
    /**
     * Set together with positionItem when a follow starts; the response handler uses positionItem
     * to mark the row, so both describe the request in flight.
     */
    private UserEntity userItem;
    private String hisuserid, frompage;

    private boolean isRefresh = false;// 是否刷新
    private boolean isRefreshTop = false;// 是否下拉刷新
    /**
     * Stays false until a list response reports fewer held rows than the total, so a load-more
     * before that only ends the footer animation.
     */
    private boolean isMore = false;// 是否可以加载更多
    private int pageNo = 1; // 当前第几页
    private Map<String, Object> dataResult;
    private Map<String, Object> attentionResult;
    /**
     * Set while a follow request is in flight; further follow taps are ignored until the response
     * clears it, which keeps userItem and positionItem from being overwritten mid-request.
     */
    private boolean operateLimitFlag; // 操作限制
    // 当前点击的项
    private int positionItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_friends_attention_list, container, false);
            init();
            // setData runs before addListeners because addListeners registers on listAdapter,
            // which setData creates.
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return thisView;
    }

    @Override
    protected void setData() {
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
            smartRefreshLayout.setHeaderHeight(50);// 刷新头部高度
            smartRefreshLayout.setFooterHeight(50); // 加载高度


            dataList = new ArrayList<>();
            // The adapter is built only for frompage "1" or "2", passing that value through; the
            // third argument is 2 in both cases.
            if ("1".equals(frompage)) {
                listAdapter = new FriendsListAdapter(context, dataList, 2, "1");
            } else if ("2".equals(frompage)) {
                listAdapter = new FriendsListAdapter(context, dataList, 2, "2");
            }
            list_View.setAdapter(listAdapter);
            // loadData reads pageNo when building the request body, so it is reset before the
            // first load.
            pageNo = 1;
            loadData(1);


        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {

            listAdapter.setOnItemClickListener(new FriendsListAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, UserEntity user) {
                    if (!isSoFastClick()) {
                        // 查看个人中心
                        Bundle bundle = new Bundle();
                        bundle.putString("hisuserid", user.getUserid());
                        bundle.putString("hisucode", user.getUcode());
                        // Request code 0x1001 is matched in onActivityResult, where a 0x1002
                        // result reloads page 1.
                        enterPageForResult(HisCenterActivity.class, bundle, 0x1001);
                    }
                }

                @Override
                public void attentionClickListener(int position, UserEntity user) {
                    // Only users whose isfollow is not "1" can be followed from here; a tap on a
                    // user already followed does nothing.
                    if (!"1".equals(user.getIsfollow())) {
                        // 关注
                        if (!operateLimitFlag) {
                            operateLimitFlag = true;
                            userItem = user;
                            positionItem = position;
                            // This flag makes loadData send the addAttention request for userItem.
                            loadData(FLAG_REQUEST_CANCEL_ATTENTION);
                        }
                    }
                }
            });


            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    isRefresh = true;
                    isRefreshTop = true;
                    // Pull-to-refresh restarts at page 1; isRefreshTop tells dataResultHandle to
                    // finish the header rather than the footer.
                    pageNo = 1;
                    loadData(1);
                }
            });

            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                    // Posted to the main-thread handler, so the paging flags are only touched on
                    // the main thread.
                    handler.post(new Runnable() {
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            // Example: with a total of 45 and 20 rows a page, pages 1 and 2 leave
                            // 20 and 40 rows, so isMore stays true; page 3 brings 45 and clears
                            // it, after which load-more only sends 106 to end the footer.
                            if (isMore) {
                                // pageNo is advanced before the request; dataResultHandle steps it
                                // back if the request fails, so the next load-more asks for the
                                // same page again.
                                pageNo++;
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

    /**
     * 动态加载数据
     */
    private void loadData(int flag) {
        // Flag 1 requests the current page of the list, flag 2 sends a follow for userItem, and
        // any other flag sends nothing.
        switch (flag) {
            case REQUEST_LIST_RESULT_HANDLE:   // 粉丝列表
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("userid", hisuserid);
                params.addBodyParameter("opttype", "2");
                params.addBodyParameter("cuserid", biz.getUserid());// 我的id
                // Pages are 20 rows; pageNo is read here, so callers must set it before calling.
                params.addBodyParameter("pageNo", String.valueOf(pageNo));
                params.addBodyParameter("pageRows", String.valueOf(20));
                httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.sample.example/members2/findAttentionMemberList.do", params, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));

                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.sample.example/members2/findAttentionMemberList.do"));
                break;
            case FLAG_REQUEST_CANCEL_ATTENTION: // 关注操作
                HttpUtils httpUtilsa = new HttpUtils();
                httpUtilsa.configCurrentHttpCacheExpiry(1000);
                RequestParams paramsa = RequestUtils.getRequestParams();
                // Shows the loading dialog through the handler before sending; the follow response
                // hides it again with 102.
                handler.sendEmptyMessage(101);

                paramsa.addBodyParameter("userid", biz.getUserid());// 我的ID
                paramsa.addBodyParameter("objid", userItem.getUserid());// 对方的ID
                paramsa.addBodyParameter("objtype", "0");// 对象类型
                paramsa.addBodyParameter("opttype", "0");// 操作类型

                httpUtilsa.send(HttpRequest.HttpMethod.POST, "https://api.sample.example/common2/addAttention.do", paramsa, new MyHttpRequestCallBack(handler, FLAG_REQUEST_CANCEL_ATTENTION));

                LogUtil.i(TAG, Tools.getRequstUrl(paramsa, "https://api.sample.example/common2/addAttention.do"));
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_LIST_RESULT_HANDLE:
                        // A null result is passed on as well; dataResultHandle shows the
                        // no-network view for it.
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "粉丝列表：" + dataResult.toString());
                        }
                        dataResultHandle();
                        break;
                    case FLAG_REQUEST_CANCEL_ATTENTION:
                        attentionResult = (Map<String, Object>) msg.obj;
                        if (attentionResult != null) {
                            LogUtil.i(TAG, "关注：" + attentionResult.toString());
                        }
                        try {
                            // The lock is released before anything else so a failed or erroring
                            // response still lets the user retry the follow.
                            operateLimitFlag = false;
                            if (progressDialog != null && progressDialog.isShowing()) {
                                // Hiding is queued as message 102, so it runs after this message
                                // has been handled.
                                handler.sendEmptyMessage(102);
                            }
                            // A null response shows the network message and returns before any row
                            // is changed.
                            if (attentionResult == null || "".equals(attentionResult)) {
                                Tools.showInfo(context, R.string.network_not_work);
                                return false;
                            }

                            // Success needs both code "1" and data "true"; anything else leaves
                            // the row unchanged and shows a failure toast.
                            if ("1".equals(attentionResult.get("code"))) {
                                String data = StringUtils.toString(attentionResult.get("data"));
                                if ("true".equals(data)) {
                                    // 成功
                                    dataList.get(positionItem).setIsfollow("1");
                                    listAdapter.updateData(dataList);
                                    ((FriendsListActivity) getActivity()).upAttentionList();// 关注页面刷新
                                    // 发送广播，刷新个人中心数据
                                    Intent intent = new Intent();
                                    // Other screens that listen for this action can refresh their
                                    // follow data.
                                    intent.setAction("cn.melnotec.traindd.city.ACTION_ABOUT_ATTENTION_UPDATE_MESSAGE");
                                    context.sendBroadcast(intent);
                                } else {
                                    Tools.showInfo(context, "操作失败");
                                }
                            } else {
                                Tools.showInfo(context, "操作失败");
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handle(e);
                        }
                        break;
                    // Both dialog cases check isShowing first, so repeated show or hide messages
                    // have no extra effect.
                    case 101: // 显示加载框
                        if (!progressDialog.isShowing())
                            progressDialog.show();
                        break;
                    case 102: // 关闭加载框
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        break;
                    case 105: // 刷新停止
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:// 加载停止
                        smartRefreshLayout.finishLoadMore();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets the Handler's own handleMessage run as well, which this plain
            // Handler leaves empty.
            return false;
        }
    });

    /**
     * 网络请求结果处理
     */
    @SuppressWarnings({"unchecked", "null"})
    protected void dataResultHandle() {
        try {
            // Only a pull-to-refresh sets both flags, so its response ends the header; initial
            // loads, load-more and reloads from upData or onActivityResult end the footer. The
            // flags are cleared before any early return so the next response is judged afresh.
            if (isRefresh && isRefreshTop) {// 刷新
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            // A null result shows the no-network image and steps a load-more page back so a retry
            // requests it again; the list keeps its rows.
            if (dataResult == null || "".equals(dataResult)) {
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_network);
                if (pageNo > 1) {
                    pageNo--;
                }
                return;
            }
            if ("1".equals(dataResult.get("code"))) {
                // 成功
                Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
                // 列表查询
                if (pageNo == 1 && dataList != null && dataList.size() > 0) {
                    dataList.clear();
                }
                // 总条数
                int total = StringUtils.toInt(data.get("Total"));
                if (total == 0) {
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("当前还没有数据哦!");
                } else {
                    layout_empty.setVisibility(View.GONE);
                }
                // Each row map becomes a UserEntity; cfollow becomes isfollow, which the follow
                // button checks for "1".
                List list = (List) data.get("Rows");
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> maps = (Map<String, Object>) list.get(i);
                    UserEntity userEntity = new UserEntity();
                    userEntity.setUserid(StringUtils.toString(maps.get("id")));
                    userEntity.setUcode(StringUtils.toString(maps.get("ucode")));
                    userEntity.setUserIcon(StringUtils.toString(maps.get("icon")));
                    userEntity.setNickname(StringUtils.toString(maps.get("nickname")));
                    userEntity.setUserSex(StringUtils.toString(maps.get("sex")));
                    userEntity.setGradeName(StringUtils.toString(maps.get("gradenames")));
                    userEntity.setIsStop(StringUtils.toString(maps.get("status")));
                    userEntity.setIsfollow(StringUtils.toString(maps.get("cfollow")));
                    dataList.add(userEntity);
                }
                LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
                // 已加载条数达到总条数则停止加载
                if (dataList.size() >= total) {
                    isMore = false;
                } else {
                    isMore = true;
                }
                listAdapter.updateData(dataList);
            } else {
                // Any code other than "1" shows the failure view and rolls pageNo back as a null
                // result does.
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_data);
                empty_text.setText("请求数据失败!");
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when the user center returns result 0x1002.
        if (requestCode == 0x1001 && resultCode == 0x1002) {
            // 数据更新
            pageNo = 1;
            loadData(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages and posted runnables keeps late responses from touching views
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called through the host activity to reload page 1; its response ends the footer, not the
     * header, since neither refresh flag is set.
     */
    public void upData() {
        pageNo = 1;
        loadData(REQUEST_LIST_RESULT_HANDLE);
    }

}

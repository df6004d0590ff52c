/*
 * Loads a paged list of stories for one category and shows it through MainXgczAdapter inside a
 * SmartRefreshLayout with pull-to-refresh and load-more. loadData sends a POST with the category
 * code and page number, and its callback is handed this fragment's handler; the handler stores the
 * response map in dataResult and calls dataResultHandle. That method closes whichever refresh
 * animation is running, clears the list on page 1, appends converted rows, works out whether more
 * pages remain and pushes the list to the adapter. pageNo and the isRefresh, isRefreshTop and
 * isMore flags are the state the listeners share with the result handling.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.Introduction_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.MainXgczAdapter;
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

public class MainXgczListAllFragment extends BaseFragment {
    private static final String TAG = "MainXgczListAllFragment";

    /**
     * Used both as the message code for a list response and as the flag that selects the request
     * in loadData; it must differ from the handler's other codes 101, 102, 105 and 106.
     */
    private final static int REQUEST_LIST_RESULT_HANDLE = 1;
    /**
     * Set by the handler from msg.obj just before dataResultHandle reads it; null means no usable
     * response arrived.
     */
    private Map<String, Object> dataResult;
    @ViewInject(R.id.empty_img)
    private ImageView empty_img;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;

    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;

    @ViewInject(R.id.list_View)
    private ListView list_View;
    private List<Introduction_entity> dataList;
    private MainXgczAdapter listAdapter;
    /**
     * Four ninths of the screen width, passed to the adapter, e.g. 1080 px wide gives (1080 * 4) /
     * 9 = 480.
     */
    private int heightImg;
    private int screenWidth;

    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * isRefresh marks a running refresh or load-more; isRefreshTop says it was a pull-down, so the
     * result handler knows to close the header rather than the footer.
     */
    private boolean isRefresh = false;
    private boolean isRefreshTop = false;
    /**
     * True while the loaded rows are fewer than the server's total; load-more only requests
     * another page when this is set.
     */
    private boolean isMore = false;

    /**
     * One-based page sent as currentPage; advanced by load-more, reset to 1 by refresh, and
     * stepped back when a later page fails.
     */
    private int pageNo = 1;
    /**
     * Category code from the fragment arguments, sent as categorypcode; stays empty when the
     * argument is missing.
     */
    private String pcode = "";
    private String ccode = "";

    private boolean operateLimitFlag;
    private DialogLoad progressDialog;

    /**
     * Built with the Callback constructor, so messages are handled on the looper of the thread
     * that creates the fragment; returning false lets the Handler also run its own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 显示加载中
                    case 101:
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    // 隐藏加载中
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    // The response map arrives as msg.obj and is kept in dataResult before
                    // processing.
                    case REQUEST_LIST_RESULT_HANDLE:
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "列表：" + dataResult.toString());
                        }
                        dataResultHandle();
                        break;
                    // 105 closes the pull-down header animation and 106 the load-more footer;
                    // dataResultHandle and the load-more listener send these instead of calling
                    // the layout directly.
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
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.activity_main_xgcz_list_layout,
                    container, false);
            // setData creates listAdapter and addListeners registers on it, so this order must
            // hold or addListeners would hit a null adapter.
            init();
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
                if (bundle.containsKey("ccode")) {
                    ccode = bundle.getString("ccode");
                }

                if (bundle.containsKey("pcode")) {
                    pcode = bundle.getString("pcode");
                }
            }

            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            screenWidth = metric.widthPixels;
            heightImg = (screenWidth * 4)/9;

            smartRefreshLayout.setHeaderHeight((float) 50);
            smartRefreshLayout.setFooterHeight((float) 50);

            progressDialog = new DialogLoad(context,
                    R.style.CustomDialog);

            // The same list instance is given to the adapter and later to updateData, so rows
            // appended here are what the list view shows.
            dataList = new ArrayList<>();
            listAdapter = new MainXgczAdapter(context, dataList, heightImg);
            list_View.setAdapter(listAdapter);

            // First load on creation; with isRefresh false its result closes the footer animation,
            // which is harmless when none is running.
            pageNo = 1;
            loadData(REQUEST_LIST_RESULT_HANDLE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            listAdapter.setOnItemClickListener(new MainXgczAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, Introduction_entity entity) {
                    // Rapid repeat taps are ignored; the tapped entity travels to
                    // Introduction_detail as a serializable extra.
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("entity", entity);
                        enterPage(Introduction_detail.class, bundle);
                    }
                }
            });

            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                    // A pull-down always restarts at page 1, and dataResultHandle then clears the
                    // old rows before adding the new ones.
                    isRefresh = true;
                    isRefreshTop = true;
                    pageNo = 1;
                    loadData(REQUEST_LIST_RESULT_HANDLE);
                }
            });

            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                    // Posted to the handler so the paging state changes on the same looper that
                    // processes responses.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            if (isMore) {
                                // The page is advanced before the request; if the response fails,
                                // dataResultHandle steps it back so the next load-more asks for
                                // the same page again.
                                pageNo++;
                                loadData(REQUEST_LIST_RESULT_HANDLE);
                            } else {
                                // With no more pages the footer is closed at once, without a
                                // request.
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
     * 访问接口获取信息
     */
    private void loadData(int flag) {
        switch (flag) {
            case REQUEST_LIST_RESULT_HANDLE:
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);

                RequestParams params = RequestUtils.getRequestParams();
                // The user code is sent only when it is non-empty; otherwise the request goes
                // without it.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }

                params.addBodyParameter("categorypcode", pcode);
                params.addBodyParameter("currentPage", String.valueOf(pageNo));
                // Each page holds up to 20 rows, e.g. a total of 45 arrives as pages of 20, 20 and
                // 5.
                params.addBodyParameter("showCount", String.valueOf(20));

                // The callback gets this fragment's handler and REQUEST_LIST_RESULT_HANDLE, and
                // that handler case reads msg.obj as the response map.
                http.send(HttpRequest.HttpMethod.POST, "https://api.example/story/storyDetailRead.do",
                        params, new MyHttpRequestCallBack(this.handler, REQUEST_LIST_RESULT_HANDLE));

                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/story/storyDetailRead.do"));
                break;
            default:
                break;
        }
    }

    /**
     * 处理返回数据
     */
    protected void dataResultHandle() {
        try {
            // Only a pull-down closes the header; load-more and the first load close the footer.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }

            // Cleared here so the next response is not mistaken for a refresh unless a listener
            // sets the flags again.
            isRefresh = false;
            isRefreshTop = false;

            if (dataResult != null && !"".equals(dataResult)) {
                // Success is taken only when the "code" entry equals the string "200"; anything
                // else shows the failure message.
                if ("200".equals(dataResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
                    // On page 1 the old rows are dropped so a refresh replaces the list instead of
                    // appending to it.
                    if (pageNo == 1) {
                        if (dataResult != null && dataResult.size() > 0) {
                            dataList.clear();
                        }
                    }

                    // 总数据条目
                    int total = StringUtils.toInt(data.get("Total"));
                    if (total == 0) {
                        // 显示空的提示UI
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    } else {
                        // 取消提示
                        layout_empty.setVisibility(View.GONE);
                    }

                    // Each row map is copied field by field into an Introduction_entity and
                    // appended after any rows already loaded.
                    List list = (List<Map<String, Object>>) data.get("storyReadlist");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> infoMap = (Map<String, Object>) list.get(i);
                        Introduction_entity entity = new Introduction_entity();
                        entity.setCreatetime(StringUtils.toString(infoMap.get("createtime")));
                        entity.setId(StringUtils.toInt(infoMap.get("id")));
                        entity.setIcon(StringUtils.toString(infoMap.get("icon")));
                        entity.setStory_id(StringUtils.toInt(infoMap.get("story_id")));
                        entity.setTitle(StringUtils.toString(infoMap.get("title")));
                        entity.setSort(StringUtils.toInt(infoMap.get("sort")));
                        entity.setVoice(StringUtils.toString(infoMap.get("voice")));
                        entity.setCreateid(StringUtils.toInt(infoMap.get("createid")));
                        entity.setDescript(StringUtils.toString(infoMap.get("descript")));
                        entity.setIsdel(StringUtils.toInt(infoMap.get("isdel")));
                        entity.setReadtime(StringUtils.toString(infoMap.get("readtime")));
                        entity.setBrown_num(StringUtils.toInt(infoMap.get("brown_num")));
                        entity.setCodename(StringUtils.toString(infoMap.get("codename")));
                        dataList.add(entity);
                    }

                    LogUtil.i(TAG, "当前页数据条数：" + dataList.size());

                    // 是否有更多的数据
                    isMore = dataList.size() >= total ? false : true;

                    // 设置适配器
                    listAdapter.updateData(dataList);
                } else {
                    // 显示空的提示UI
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                    // Undoes the increment made by load-more so the failed page is requested
                    // again; page 1 is never stepped below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            } else {
                // 显示空的提示UI
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_network);
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除所有的消息
        handler.removeCallbacksAndMessages(null);
    }
}

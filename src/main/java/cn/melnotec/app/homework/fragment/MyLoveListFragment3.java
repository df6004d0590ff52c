/*
 * Shows a paged list of stories in a pull-to-refresh ListView, with each entry marked as
 * collected. Server pages of 20 are requested by POST with the user code and page number. Replies
 * come back as messages on the fragment's handler, which hands them to dataResultHandle. That
 * method closes the header or footer, builds StoryEntity objects with nested Storydubpd lists, and
 * either appends them or, on page 1, replaces the list. The shared fields pageNo, isMore,
 * isRefresh and isRefreshTop carry paging state between the listeners, the request and the result
 * handler.
 */
package cn.melnotec.app.homework.fragment;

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
import cn.melnotec.app.constant.RequestConstant;
import cn.melnotec.app.entity.StoryEntity;
import cn.melnotec.app.entity.Storydubpd;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.CrazyStoryWorkActivity;
import cn.melnotec.app.homework.adapter.CenterMyLoveListAdapter3;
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
 * 描述：我的喜欢列表
 */
public class MyLoveListFragment3 extends BaseFragment {

    private final static String TAG = "MyLoveListFragment3";
    /**
     * Serves as both the loadData selector and the message code that the HTTP callback posts back
     * to the handler.
     */
    private final static int REQUEST_LIST_RESULT_HANDLE = 1;

    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;//智能刷新布局View
    @ViewInject(R.id.list_View)
    private ListView list_View;
    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;//空布局
    @ViewInject(R.id.empty_img)
    private ImageView empty_img;//空布局ImageView
    @ViewInject(R.id.empty_text)
    private TextView empty_text;//空布局TextView

    private CenterMyLoveListAdapter3 loveListAdapter;//适配器
    private List<StoryEntity> dataList;//数据源
    /**
     * Written by the handler just before dataResultHandle reads it, so it always holds the most
     * recent reply.
     */
    private Map<String, Object> dataResult;//请求返回数据
    private boolean operateLimitFlag;//添加操作限制
    private DialogLoad progressDialog;

    /**
     * isRefresh and isRefreshTop are set by the listeners and reset in dataResultHandle; together
     * they decide whether the header or the footer is closed.
     */
    private boolean isRefresh = false;//是否刷新中
    private boolean isRefreshTop = false;//是否向下拉刷新
    /**
     * Computed after each successful page; the load-more listener reads it to decide whether to
     * request the next page.
     */
    private boolean isMore = false;//是否可以加载更多
    private int pageNo = 1;//请求查询页数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_my_love_list3, container, false);
            // Inflation must come first, and addListeners must follow setData because it registers
            // on loveListAdapter, which setData creates.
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
        try{
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50f);
            smartRefreshLayout.setFooterHeight(50f);
            dataList = new ArrayList<>();
            // The adapter receives the same dataList instance that dataResultHandle later clears
            // and appends to.
            loveListAdapter = new CenterMyLoveListAdapter3(context, dataList);
            list_View.setAdapter(loveListAdapter);
            // The first load always starts from page 1, so the reply replaces the list rather than
            // appending to it.
            pageNo = 1;
            loadData(REQUEST_LIST_RESULT_HANDLE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            loveListAdapter.setOnItemClickListener(new CenterMyLoveListAdapter3.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, StoryEntity entity) {
                    // The isSoFastClick guard keeps repeated taps from opening the detail page
                    // twice; request code 4097 is matched again in onActivityResult.
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", entity.getID());
                        bundle.putString("nickname", entity.getUsernickname());
                        enterPageForResult(CrazyStoryWorkActivity.class, bundle, 4097);
                    }
                }
            });

            // 刷新
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新回调
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // A top pull sets both flags, so dataResultHandle closes the header. Resetting
                    // pageNo to 1 makes the reply clear the list and refill it from the start.
                    isRefresh = true;
                    isRefreshTop = true;
                    pageNo = 1;
                    loadData(REQUEST_LIST_RESULT_HANDLE);
                }
            });

            // 加载更多
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//加载更多回调
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // The posted runnable changes the flags and pageNo on the handler's looper,
                    // the same thread that later reads them in dataResultHandle.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            if (isMore) {
                                // Advances to the next page only when the last reply reported more
                                // items than are loaded; a failed page is undone in
                                // dataResultHandle.
                                pageNo += 1;
                                loadData(REQUEST_LIST_RESULT_HANDLE);
                            } else {
                                // With no further pages, no request is sent. The footer is closed
                                // through the handler, so finishLoadMore runs on the handler's
                                // looper.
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
     * 描述：加载网络数据
     */
    private void loadData(int flag) {
        switch (flag) {
            case 1://数据源
                // A new client is built for each call, and the page size is fixed at 20 through
                // showCount.
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("ucode", biz.getUcode());
                params.addBodyParameter("currentPage", "" + pageNo);
                params.addBodyParameter("showCount", "20");
                // The callback receives the handler and REQUEST_LIST_RESULT_HANDLE, and the
                // handler's case for that code reads msg.obj as the reply map.
                http.send(HttpRequest.HttpMethod.POST, RequestConstant.REQUEST_MY_LOVE_STORY_LIST_URL, params, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, RequestConstant.REQUEST_MY_LOVE_STORY_LIST_URL));
                break;
            default:
                break;
        }
    }

    /**
     * 描述：数据请求结果处理
     */
    protected void dataResultHandle() {
        try {
            // Only a top pull sets both flags and closes the header. Load-more, the first load and
            // reloads after a result all send 106 to close the footer.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);//刷新闭合
            } else {
                handler.sendEmptyMessage(106);//加载闭合
            }
            isRefresh = false;//不刷新
            isRefreshTop = false;//非下拉刷新
            if (dataResult != null && !"".equals(dataResult)) {
                if ("200".equals(dataResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
                    // The list is cleared only on page 1, so later pages accumulate; this is why
                    // isMore can compare the running size with the server total.
                    if (pageNo == 1 && dataResult != null && dataResult.size() > 0) {
                        dataList.clear();
                    }
                    //总数
                    int total = StringUtils.toInt(data.get("Total"));
                    if (total == 0) {
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    } else {
                        layout_empty.setVisibility(View.GONE);
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("colStorydublst");
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            StoryEntity entity = new StoryEntity();
                            Map<String, Object> item = list.get(i);
                            // Numeric fields are normalized through StringUtils.toInt before being
                            // stored as strings.
                            entity.setCollection_num("" + StringUtils.toInt(item.get("collection_num")));
                            // Each entity is flagged as collected with "1", whatever the item data
                            // says.
                            entity.setIscollection("1");
                            entity.setID("" + StringUtils.toInt(item.get("id")));
                            entity.setUserId("" + StringUtils.toInt(item.get("userId")));
                            entity.setUserSchool(StringUtils.toString(item.get("userSchool")));
                            entity.setUserIcon(StringUtils.toString(item.get("userIcon")));
                            entity.setUsernickname(StringUtils.toString(item.get("userNickname")));
                            List<Map<String, Object>> crazyStorylst = (List<Map<String, Object>>) item.get("crazyStorylst");
                            // The nested list is attached only when it is non-empty; otherwise the
                            // entity keeps whatever StoryEntity holds by default.
                            if (crazyStorylst != null && crazyStorylst.size() > 0) {
                                List<Storydubpd> storydubpdList = new ArrayList<>();
                                for (int ca = 0; ca < crazyStorylst.size(); ca++) {
                                    Map<String, Object> caitem = crazyStorylst.get(ca);
                                    Storydubpd storydubpd = new Storydubpd();
                                    storydubpd.setICON(StringUtils.toString(caitem.get("ICON")));
                                    storydubpd.setCREATEID("" + StringUtils.toInt(caitem.get("CREATEID")));
                                    storydubpd.setID("" + StringUtils.toInt(caitem.get("ID")));
                                    storydubpd.setCREATETIME(StringUtils.toString(caitem.get("CREATETIME")));
                                    storydubpd.setISDEL("" + StringUtils.toInt(caitem.get("ISDEL")));
                                    storydubpd.setTYPE("" + StringUtils.toInt(caitem.get("TYPE")));
                                    storydubpd.setTITLE(StringUtils.toString(caitem.get("TITLE")));
                                    storydubpdList.add(storydubpd);
                                }
                                entity.setStorydubpdList(storydubpdList);
                            }
                            dataList.add(entity);
                        }
                        LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
                        // Worked example with total 45: after page 1 the size is 20 < 45, so more
                        // pages exist; after page 2 it is 40 < 45, still more; after page 3 it is
                        // 45, so isMore becomes false and load-more only closes the footer.
                        isMore = (dataList.size() < total ? true : false);//是否可以加载更多
                        loveListAdapter.updateData(dataList);
                    }
                } else {
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                    // A non-200 code undoes the page advance. For example, a failed page 3 sets
                    // pageNo back to 2, so the next load-more asks for page 3 again; page 1 is
                    // never lowered.
                    if (pageNo > 1) {
                        pageNo -= 1;
                    }
                }
            } else {
                // This branch is reached when the handler received a null msg.obj. It shows the
                // no_network image but leaves empty_text unchanged.
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_network);
                if (pageNo > 1) {
                    pageNo -= 1;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Created with the fragment, so messages are handled on the looper of the thread that
     * constructs it. Every case is wrapped so that an exception in the UI updates goes to
     * ExceptionUtil.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_LIST_RESULT_HANDLE: //请求回来的
                        // Stored in the shared field first, because dataResultHandle takes no
                        // arguments and reads dataResult.
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "列表：" + dataResult.toString());
                        }
                        dataResultHandle();
                        break;
                    //加载进度条
                    case 101:
                        // The isShowing checks make repeated show or dismiss messages have no
                        // further effect.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    //关闭加载进度条
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 105:
                        smartRefreshLayout.finishRefresh();//刷新闭合
                        break;
                    case 106:
                        smartRefreshLayout.finishLoadMore();//加载闭合
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every queued message and runnable, so no result handling or layout
        // closing runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4097:
                // When the page opened from an item click returns result code 4102, the list is
                // reloaded from page 1, which replaces its contents.
                if (resultCode == 4102) {
                    pageNo = 1;
                    loadData(REQUEST_LIST_RESULT_HANDLE);
                }
                break;
        }
    }
}

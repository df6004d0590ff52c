/*
 * Shows a paged list of story dubbing entries, with pull-to-refresh and load-more. setData binds
 * an empty list to the adapter and requests page 1. The refresh and load-more listeners set
 * isRefresh, isRefreshTop and pageNo, then call loadData, whose callback delivers the response to
 * the handler. The handler passes it to dataResultHandle, which ends the matching animation, turns
 * each row map into a StoryEntity with its Storydubpd cards, and recomputes isMore from the
 * server's Total. Tapping a row opens MyStoryCardActivity with that row's objid.
 */
package cn.melnotec.app.homework.activity;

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
import cn.melnotec.app.entity.StoryEntity;
import cn.melnotec.app.entity.Storydubpd;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.CrazyStoryBookListAdapter;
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
 * @Description: (疯狂的故事书列表)
 */

public class CrazyStoryBookFragment1 extends BaseFragment {

    private static final String TAG = "CrazyStoryBookFragment1";

    @ViewInject(R.id.list_View)
    private ListView list_View;
    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;
    @ViewInject(R.id.empty_img)
    private ImageView empty_img;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;      // 刷新加载容器

    private boolean operateLimitFlag;                   // 操作限制标识
    /**
     * Holds the latest response map delivered through the handler, and dataResultHandle reads it.
     * A null value means no response arrived.
     */
    private Map<String, Object> dataResult;             // 返回数据
    private List<StoryEntity> dataList;              // 列表数据
    private CrazyStoryBookListAdapter listAdapter;      // 列表适配器
    private DialogLoad progressDialog;
    /**
     * Set true by both refresh and load-more, and cleared in dataResultHandle. Together with
     * isRefreshTop it decides whether message 105 ends the header animation or 106 ends the footer
     * one.
     */
    private boolean isRefresh = false;                  // 是否刷新
    private boolean isRefreshTop = false;               // 是否刷新（true 头部刷新 false 底部加载）
    /**
     * Recomputed after each successful page as dataList.size() < Total. While it is false,
     * load-more sends no request.
     */
    private boolean isMore = false;                     // 是否加载更多（默认是false 不加载更多）
    /**
     * The 1-based page sent as currentPage. It is incremented before a load-more request and
     * decremented again if that request fails.
     */
    private int pageNo = 1;                             // 页码

    /**
     * Passed to MyHttpRequestCallBack as the message code under which the response reaches the
     * handler. It is kept apart from the UI codes 101, 102, 105 and 106.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_crazy_story_book1, container, false);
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
            getArguments();// 获得传递过来的值
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50);                 // 顶部刷新高度
            smartRefreshLayout.setFooterHeight(50);                 // 底部刷新高度
            // The adapter is given this same list instance, and dataResultHandle later clears and
            // fills it in place.
            dataList = new ArrayList<StoryEntity>();
            listAdapter = new CrazyStoryBookListAdapter(context, dataList);
            list_View.setAdapter(listAdapter);
            // Starting at page 1 makes dataResultHandle clear old rows rather than append to them.
            pageNo = 1;
            loadData(1);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            listAdapter.setOnItemClickListener(new CrazyStoryBookListAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, StoryEntity info) {
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        // objid is the string form of the integer that dataResultHandle parsed for
                        // this row.
                        bundle.putString("id", info.getObjid());
                        enterPage(MyStoryCardActivity.class, bundle);
                    }
                }
            });
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    isRefresh = true;
                    isRefreshTop = true;
                    // Resetting to page 1 makes the response replace the current rows instead of
                    // extending them.
                    pageNo = 1;
                    loadData(1);
                }
            });
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // The flag changes and the request run later, as a message on the handler's
                    // thread, not inside the listener call.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            // For example, with Total 25 and 10 rows loaded, isMore is true and
                            // page 2 is requested. Once 25 rows are loaded, isMore is false.
                            if (isMore) {
                                pageNo++;
                                loadData(1);
                            } else {
                                // Nothing is left to fetch, so 106 only stops the footer animation
                                // and pageNo stays unchanged.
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
     *
     * @param flag 加载类型（1 列表数据）
     */
    private void loadData(int flag) {
        switch (flag) {
            case 1:
                // A new HttpUtils is built for each request, so the cache expiry setting applies
                // only to this call.
                HttpUtils httpUtils = new HttpUtils();
                // 设置当前请求的缓存时间
                httpUtils.configCurrentHttpCacheExpiry(1000);
                RequestParams requestParams = RequestUtils.getRequestParams();
                // ucode is sent only when biz has a non-empty value. Otherwise the request goes
                // out without it.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    requestParams.addBodyParameter("ucode", biz.getUcode());// 用户识别码
                }
                requestParams.addBodyParameter("objtype", "5");// 对象类型
                requestParams.addBodyParameter("currentPage", pageNo + "");
                requestParams.addBodyParameter("showCount", "10");
                requestParams.addBodyParameter("storytype", "1");// 故事类型
                // The request is a POST. Its callback is tied to this fragment's handler, so the
                // result is processed through handleMessage on the handler's thread.
                httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/crazystory/crazyStorydublist.do", requestParams, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(requestParams, "https://api.example/crazystory/crazyStorydublist.do"));
                break;
        }
    }

    /**
     * All UI changes driven by the network go through this handler. 101 and 102 show and hide the
     * loading dialog, 105 and 106 end the refresh and load-more animations, and
     * REQUEST_LIST_RESULT_HANDLE carries the response.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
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
                    case REQUEST_LIST_RESULT_HANDLE:
                        // A null map is not filtered out here. dataResultHandle receives it and
                        // treats it as a network failure.
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "列表：" + dataResult.toString());
                        }
                        dataResultHandle();// 处理结果数据
                        break;
                    case 105:
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:
                        smartRefreshLayout.finishLoadMore();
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

    /**
     * 处理结果数据
     */
    protected void dataResultHandle() {
        try {
            // The animation is ended first, whatever the outcome, so the header or footer never
            // stays spinning after a response.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            // On a null map the else branch at the bottom runs and shows the no_network image.
            if (dataResult != null && !"".equals(dataResult)) {
                if ("200".equals(dataResult.get("code"))) {
                    Map<String, Object> mapList = (Map<String, Object>) dataResult.get("data");
                    // Rows are cleared only for page 1. Later pages append to what is already in
                    // the list.
                    if (pageNo == 1 && dataList != null && dataList.size() > 0) {
                        dataList.clear();
                    }
                    // Total is the server's count of all items, not of this page. It decides both
                    // the empty view and isMore.
                    int total = StringUtils.toInt(mapList.get("Total"));
                    // 空白页面
                    if (total == 0) {
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    } else {
                        layout_empty.setVisibility(View.GONE);
                    }
                    // Each element of crazylst becomes one StoryEntity appended to dataList.
                    List<Map<String, Object>> list = (List<Map<String, Object>>) mapList.get("crazylst");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);
                        StoryEntity entity = new StoryEntity();
                        // Numeric fields go through StringUtils.toInt and back to a string before
                        // being stored on the entity.
                        entity.setCollection_num("" + StringUtils.toInt(map.get("collection_num")));// 收藏数
                        entity.setIscollection(StringUtils.toString(map.get("iscollection")));// 当前用户是否收藏此故事
                        entity.setObjid("" + StringUtils.toInt(map.get("objid")));// 故事主键id
                        entity.setUserId("" + StringUtils.toInt(map.get("userId")));// 用户id
                        entity.setUserSchool(StringUtils.toString(map.get("userSchool")));// 用户学校
                        entity.setDubid("" + StringUtils.toInt(map.get("dubid")));// 配音id
                        entity.setUserIcon(StringUtils.toString(map.get("userIcon")));// 用户图片
                        entity.setCrazy_story_id(StringUtils.toString(map.get("crazy_story_id")));// 故事id
                        entity.setUsernickname(StringUtils.toString(map.get("userNickname")));// 用户昵称
                        entity.setCREATETIME(StringUtils.toString(map.get("CREATETIME")));// 创建时间
                        List<Map<String, Object>> crazyStorylst = (List<Map<String, Object>>) map.get("crazyStorylst");// 故事卡片数组
                        // The card list is set only when the row has cards. Otherwise the entity
                        // keeps whatever default StoryEntity gives it.
                        if (crazyStorylst != null && crazyStorylst.size() > 0) {
                            List<Storydubpd> storydubpdList = new ArrayList<Storydubpd>();
                            for (int ca = 0; ca < crazyStorylst.size(); ca++) {
                                Map<String, Object> map2 = crazyStorylst.get(ca);
                                Storydubpd storydubpd = new Storydubpd();
                                storydubpd.setICON(StringUtils.toString(map2.get("ICON")));// 背景图片
                                storydubpd.setCREATEID("" + StringUtils.toInt(map2.get("CREATEID")));// 创建者id
                                storydubpd.setID("" + StringUtils.toInt(map2.get("ID")));// 故事图卡id
                                storydubpd.setCREATETIME(StringUtils.toString(map2.get("CREATETIME")));// 创建时间
                                storydubpd.setISDEL("" + StringUtils.toInt(map2.get("ISDEL")));// 是否被删除
                                storydubpd.setTYPE("" + StringUtils.toInt(map2.get("TYPE")));// 类型
                                storydubpd.setTITLE(StringUtils.toString(map2.get("TITLE")));//标题
                                storydubpdList.add(storydubpd);
                            }
                            entity.setStorydubpdList(storydubpdList);
                        }
                        dataList.add(entity);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
                    // For example, with Total 25, pages of 10 leave sizes 10, 20 and 25, so isMore
                    // is true, true, then false.
                    this.isMore = dataList.size() < total ? true : false;
                    listAdapter.updateData(dataList);
                } else {
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                    // Undoes the increment from load-more, so the next attempt asks for the same
                    // page again. For example, a failed page 3 leaves pageNo at 2.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            } else {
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
        // Removes every pending message and posted Runnable, so none of them touch this fragment's
        // views after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

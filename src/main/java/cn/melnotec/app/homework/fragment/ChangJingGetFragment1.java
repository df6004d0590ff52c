/*
 * Shows the reading guide for one story, with a small grid of suggested stories below it, and
 * fills both from two POST requests. setData reads the story id and the question lists from the
 * arguments, binds empty lists to both adapters and sends both requests. MyHttpRequestCallBack
 * sends each reply to the handler with what set to the request code. The handler stores the map in
 * dataResult or guestResult and calls the matching parse method, which refills its list and hands
 * it to the adapter. The isRefresh and isRefreshTop flags are shared by the refresh listeners and
 * both parse methods, which use them to choose between message 105 (close the header) and 106
 * (close the footer).
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.Introduction_entity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.ChangJingDetailActivity;
import cn.melnotec.app.homework.activity.Introduction_detail;
import cn.melnotec.app.homework.adapter.ChangJingDaoDuListAdapter;
import cn.melnotec.app.homework.adapter.ScenarioDetailGuestLikeAdapter;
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
import cn.melnotec.app.view.NoScrollGridView;
import cn.melnotec.app.view.NoScrollListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 情景导读页面
 */
public class ChangJingGetFragment1 extends BaseFragment {
    private static final String TAG = "ChangJingGetFragment1";//LOG输出标签
    /**
     * Each code serves both as the loadData selector and as the Message.what the callback sends
     * back, so it must not clash with 101, 102, 105 or 106 in the handler.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;//获取导读数据请求标识
    private static final int REQUEST_GUEST_LIKE_URL_HANDLE = 3;//获取猜你喜欢数据请求标识
    private String id;
    /**
     * Both lists are taken from the arguments and passed unchanged to each guide detail page;
     * either stays null if its key was absent.
     */
    private List<String> questions;
    private List<String> questionVoices;
    private ChangJingDaoDuListAdapter loveListAdapter;//导读列表
    private ScenarioDetailGuestLikeAdapter guestLikeAdapter;// 猜你喜欢适配器
    /**
     * The refresh listener sets both flags true and the load-more listener sets them to true and
     * false; each parse method reads them to choose 105 or 106, then clears both.
     */
    private boolean isRefresh = false;// 是否正在刷新
    private boolean isRefreshTop = false;//是否刷新顶部
    private List<VideoEntity> guestList;//猜你喜欢实体
    private Map<String, Object> dataResult;//数据,朗读数据
    private Map<String, Object> guestResult;//数据,猜你喜欢
    private boolean operateLimitFlag;//操作限制
    private List<Introduction_entity> dataList;//数据
    private DialogLoad progressDialog;
    private int screenWidth;
    private int heightTop;
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.list_dao)
    private NoScrollListView list_dao;
    // 猜你喜欢列表布局
    @ViewInject(R.id.ll_love)
    private LinearLayout ll_love;
    @ViewInject(R.id.gv_love)
    private NoScrollGridView gv_love;
    /**
     * Every reply and every refresh-indicator change goes through this callback, on the Looper of
     * the thread that builds the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any exception from parsing or view calls goes to ExceptionUtil.handle, so one
            // malformed reply does not escape the message loop.
            try {
                switch (msg.what) {
                    case 101://等待框
                        // The dialog is shown only if hidden and dismissed only if showing, so a
                        // repeated 101 or 102 does nothing more.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    case 102://取消等待框
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case REQUEST_LIST_RESULT_HANDLE://获取导读数据返回
                        // A null obj is still stored and passed on; dataResultHandle then only
                        // resets the refresh state and skips parsing.
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "导读：" + dataResult.toString());
                        }
                        dataResultHandle();
                        break;
                    case REQUEST_GUEST_LIKE_URL_HANDLE://获取猜你喜欢
                        guestResult = (Map<String, Object>) msg.obj;
                        if (guestResult != null) {
                            LogUtil.i(TAG, "猜你喜欢：" + guestResult.toString());
                        }
                        guestResultHandle();
                        break;
                    case 105:// 刷新完成
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:// 加载更多完成
                        smartRefreshLayout.finishLoadMore();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets Handler's own handleMessage run as well, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**
     * Android needs a public no-argument constructor to recreate the fragment; inputs come through
     * getArguments instead.
     */
    public ChangJingGetFragment1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_chang_jing_get1, container, false);
            init();
            // addListeners registers on the two adapters that setData creates, so these calls must
            // stay in this order.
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
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            screenWidth = metric.widthPixels;
            // The suggestion item height is three eighths of the screen width; for example, 1080
            // px wide gives 1080 * 3 / 8 = 405.
            heightTop = screenWidth * 3 / 8;
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);
            Bundle bundle = getArguments();
            // Each key is optional, and a missing id leaves id null, which is still sent as
            // storyid.
            if (bundle != null) {
                if (bundle.containsKey("id")) {
                    id = bundle.getString("id");
                }
                if (bundle.containsKey("questions")) {
                    questions = (List<String>) bundle.getSerializable("questions");
                }
                if (bundle.containsKey("questionVoices")) {
                    questionVoices = (List<String>) bundle.getSerializable("questionVoices");
                }
            }
            // The adapters start on empty lists, and the parse methods later clear and refill
            // these same list objects.
            dataList = new ArrayList<>();
            loveListAdapter = new ChangJingDaoDuListAdapter(context, dataList);
            list_dao.setAdapter(loveListAdapter);
            guestList = new ArrayList<VideoEntity>();
            guestLikeAdapter = new ScenarioDetailGuestLikeAdapter(context, guestList, heightTop);
            gv_love.setAdapter(guestLikeAdapter);
            // The two requests go out together and may answer in either order; each reply is
            // handled on its own.
            loadData(REQUEST_LIST_RESULT_HANDLE);//获取导读数据
            loadData(REQUEST_GUEST_LIKE_URL_HANDLE);//获取猜你喜欢数据
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            //导读列表项单击
            loveListAdapter.setOnItemClickListener(new ChangJingDaoDuListAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int po, Introduction_entity article) {
                    // isSoFastClick drops rapid repeat taps, and the host activity's voice is
                    // stopped before the detail page opens.
                    if (!isSoFastClick()) {
                        ((ChangJingDetailActivity) getActivity()).stopVoice();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("entity", article);//导读
                        bundle.putInt("po", po);//导读
                        // The question lists pass through as they arrived, so the detail page gets
                        // null if this fragment received none.
                        bundle.putSerializable("questions", (Serializable) questions);//问题
                        bundle.putSerializable("questionVoices", (Serializable) questionVoices);//问题朗读语音
                        enterPage(Introduction_detail.class, bundle);
                    }
                }
            });
            ///猜你喜欢项单击
            guestLikeAdapter.setOnItemClickListener(new ScenarioDetailGuestLikeAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, VideoEntity videoItem) {
                    if (!isSoFastClick()) {
                        ((ChangJingDetailActivity) getActivity()).stopVoice();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", videoItem.getId());//视频ID
                        bundle.putString("title", videoItem.getTitle());//标题
                        // Opens ChangJingDetailActivity again for the chosen story, passing only
                        // its id and title.
                        enterPage(ChangJingDetailActivity.class, bundle);
                    }
                }
            });
            // 刷新监听。
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Pull-to-refresh reloads only the guide list; the suggestions are not
                    // requested again.
                    isRefresh = true;
                    isRefreshTop = true;
                    loadData(REQUEST_LIST_RESULT_HANDLE);
                }
            });
            // 加载更多监听。
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Load more sends no request; it sets the flags and posts 106 so the footer
                    // closes.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            handler.sendEmptyMessage(106);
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
    private void loadData(int method) {
        // method chooses the endpoint, and any value other than the two codes sends nothing; each
        // call builds its own HttpUtils.
        switch (method) {
            case REQUEST_LIST_RESULT_HANDLE://获取朗读数据
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                // ucode is added only when non-empty, so the request can still go out without it.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("storyid", id);
                http.send(HttpRequest.HttpMethod.POST, "https://api.example/story/storyDetailRead.do",
                        params,
                        new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/story/storyDetailRead.do"));
                break;
            case REQUEST_GUEST_LIKE_URL_HANDLE:
                HttpUtils guestHttp = new HttpUtils();
                guestHttp.configDefaultHttpCacheExpiry(1000 * 5);
                RequestParams guestParams = RequestUtils.getRequestParams();
                // The suggestions request asks for page 1 with a page size of 3.
                guestParams.addBodyParameter("currentPage", "1");
                guestParams.addBodyParameter("showCount", "3");
                guestHttp.send(HttpRequest.HttpMethod.POST, "https://api.example/story/storyList.do",
                        guestParams,
                        new MyHttpRequestCallBack(handler, REQUEST_GUEST_LIKE_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(guestParams, "https://api.example/story/storyList.do"));
                break;
        }
    }


    /**
     * 获取导读数据成功
     * 渲染数据
     */
    protected void dataResultHandle() {
        try {
            // Ends whichever indicator is active: 105 after pull-to-refresh, otherwise 106, which
            // includes the first load where both flags are false.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            // The flags are cleared before parsing, so a parse exception still leaves them reset
            // for the next request.
            isRefresh = false;
            isRefreshTop = false;
            if (dataResult != null && !"".equals(dataResult)) {
                // code is compared with the string "200"; any other value leaves the current list
                // unchanged.
                if ("200".equals(dataResult.get("code"))) {
                    Map<String, Object> dataMap = (Map<String, Object>) dataResult.get("data");
                    if (dataResult != null && dataResult.size() > 0) {
                        // Clearing before the loop makes each reply replace the whole list rather
                        // than append to it.
                        dataList.clear();
                    }
                    int total = StringUtils.toInt(dataMap.get("Total"));//总条数
                    List<Map<String, Object>> listMap = (List<Map<String, Object>>) dataMap.get("storyReadlist");
                    // Each storyReadlist entry becomes one Introduction_entity, its fields read by
                    // key through StringUtils.toString or toInt.
                    for (int i = 0; i < listMap.size(); i++) {
                        Map<String, Object> map = listMap.get(i);
                        Introduction_entity en = new Introduction_entity();
                        en.setCreatetime(StringUtils.toString(map.get("createtime")));
                        en.setId(StringUtils.toInt(map.get("id")));
                        en.setIcon(StringUtils.toString(map.get("icon")));
                        en.setStory_id(StringUtils.toInt(map.get("story_id")));
                        en.setTitle(StringUtils.toString(map.get("title")));
                        en.setSort(StringUtils.toInt(map.get("sort")));
                        en.setVoice(StringUtils.toString(map.get("voice")));
                        en.setCreateid(StringUtils.toInt(map.get("createid")));
                        en.setDescript(StringUtils.toString(map.get("descript")));
                        en.setIsdel(StringUtils.toInt(map.get("isdel")));
                        en.setReadtime(StringUtils.toString(map.get("readtime")));
                        en.setBrown_num(StringUtils.toInt(map.get("brown_num")));
                        dataList.add(en);
                    }
                    LogUtil.i(TAG, "当前页导读条数：" + dataList.size());
                    // The same dataList object that the adapter was built with is passed back to
                    // it.
                    loveListAdapter.updateData(dataList);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 获取猜你喜欢数据返回
     * 渲染数据
     */
    private void guestResultHandle() {
        try {
            // The indicator messages go out before the null check, so a failed suggestions reply
            // still closes the header or footer.
            operateLimitFlag = false;
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            // Unlike the guide handler, a missing reply is logged here and parsing stops early.
            if (guestResult == null || "".equals(guestResult)) {
                LogUtil.i(TAG, "猜你喜欢请检查网络");
                return;
            }
            if ("200".equals(guestResult.get("code"))) {
                Map<String, Object> dataMap = (Map<String, Object>) guestResult.get("data");
                // Old suggestions are dropped, so the grid shows only what this reply contains.
                if (guestList != null && guestList.size() > 0) {
                    guestList.clear();
                }
                List<Map<String, Object>> listMap = (List<Map<String, Object>>) dataMap.get("storyList");
                for (int i = 0; i < listMap.size(); i++) {
                    Map<String, Object> map = listMap.get(i);
                    VideoEntity en = new VideoEntity();
                    // ID is passed through StringUtils.toInt and joined with an empty string, so
                    // VideoEntity keeps it as text.
                    en.setId(StringUtils.toInt(map.get("ID")) + "");
                    en.setTitle(StringUtils.toString(map.get("TITLE")));
                    en.setDescript(StringUtils.toString(map.get("DESCRIPT")));
                    // Only the part before the first '|' is kept: "a.jpg|b.jpg" gives "a.jpg", and
                    // a value without '|' is kept whole.
                    String videoicon =StringUtils.toString(map.get("VIDEOICON")).split("\\|")[0];
                    en.setVideoicon(videoicon);
                    guestList.add(en);
                }
                guestLikeAdapter.updateData(guestList);
            } else {
                LogUtil.i(TAG, "猜你喜欢请求失败");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages and runnables already queued for this handler, so none of them reach the
        // views after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}

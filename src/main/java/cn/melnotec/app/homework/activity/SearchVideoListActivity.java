/*
 * Shows a paged grid of videos matching a search keyword, and lets the user search again, pull to
 * refresh and load further pages. The keyword comes from the launching Intent's "initValues"
 * bundle or from the keyboard's search action. Each new search resets pageNo to 1 and calls
 * loadData, which posts title, pageNo and a page size of 20 to the story list endpoint. The reply
 * comes back through the handler as message 1. videosResultHandle then closes the refresh header
 * or footer, merges the rows into videosList and sets isMore. List state changes run on the main
 * thread through the handler, and onDestroy clears the handler's queue.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.SearchKeyBiz;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.MainHotListAdapter;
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

public class SearchVideoListActivity extends BaseBackActivity {

    private static final String TAG = "SearchVideoListActivity";

    /**
     * Message code for the list reply. It is the only case in loadData and the what value given to
     * MyHttpRequestCallBack, so the handler routes the reply to videosResultHandle.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;

    private DialogLoad progressDialog;

    /**
     * 页面标题栏返回按钮
     */
    @ViewInject(value = R.id.iv_go_back)
    private TextView btn_left;

    @ViewInject(value = R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;

    /**
     * 页面标题栏搜索框
     */
    @ViewInject(value = R.id.et_search_content)
    private EditText etContent;

    /**
     * 缓存搜索
     **/
    private SearchKeyBiz searchbiz;

    private String title;     //搜索内容

    @ViewInject(value = R.id.gv_hot)
    private GridView list_View;

    private MainHotListAdapter hotListAdapter;

    private List<VideoEntity> videosList;

    private int screenWidth;

    /**
     * Set to three eighths of the screen width and passed to the adapter; on a 1080-pixel screen,
     * 1080 * 3 / 8 gives 405 in integer arithmetic.
     */
    private int heightTop;//图片高度

    @ViewInject(value = R.id.layout_empty)
    private LinearLayout layout_empty;

    @ViewInject(value = R.id.empty_img)
    private ImageView empty_img;

    @ViewInject(value = R.id.empty_text)
    private TextView empty_text;

    /**
     * 是否是刷新操作
     */
    private boolean isRefresh = false;

    /**
     * 是否是顶部刷新操作
     */
    private boolean isRefreshTop = false;

    /**
     * 判断是否有更多数据
     */
    private boolean isMore = false;

    /**
     * 当前页码 从第一页开始
     */
    private int pageNo = 1;

    /**
     * 视频集合搜索结果
     */
    private Map<String, Object> videosResult;

    /**
     * 处理消息队列
     */
    private Handler handler = new Handler(new Handler.Callback() {

        // Runs on the main thread for each reply and UI signal. Exceptions go to ExceptionUtil, so
        // a malformed reply does not crash the screen. Returning false lets the Handler's own
        // handleMessage run afterwards.
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_LIST_RESULT_HANDLE:
                        // Unchecked cast: the callback's object is taken to be the parsed reply as
                        // a map. A null value is kept and later treated as a network failure.
                        videosResult = (Map<String, Object>) msg.obj;
                        if (videosResult != null) {
                            LogUtil.i(TAG, "搜索：" + videosResult.toString());
                        }
                        videosResultHandle();
                        break;
                    case 101://显示加载框

                        // The isShowing checks make 101 and 102 idempotent, so repeated messages
                        // neither stack dialogs nor dismiss one that is not open.
                        if (!progressDialog.isShowing())
                            progressDialog.show();

                        break;

                    case 102://关闭加载框
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        break;

                    case 105://结束顶部刷新
                        smartRefreshLayout.finishRefresh();
                        break;

                    case 106://结束加载更多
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
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Order matters here: the layout is set before setData reads the views. setData must
            // run before addListeners, because it creates hotListAdapter, which addListeners
            // registers a click listener on; reversed, this throws a NullPointerException that is
            // only passed to ExceptionUtil.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_search_video_list);
            init();
            setTranslucentStatusAndDarkText(true);
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {

            /** 1.解析Intent传递参数 */
            Bundle bundle = getIntent().getBundleExtra("initValues");
            // When the bundle or its keyword is absent, title stays null and the search box is
            // left as it is.
            if (bundle != null && bundle.containsKey("keyword")) {
                title = bundle.getString("keyword");
            }

            if (StringUtils.isNotEmpty(title)) {//填充搜索框内容
                etContent.setText(title);
            }

            DisplayMetrics metric = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metric);
            screenWidth = metric.widthPixels;
            heightTop = (screenWidth * 3 / 8);
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            searchbiz = new SearchKeyBiz(context);
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);

            videosList = new ArrayList<>();
            hotListAdapter = new MainHotListAdapter(context, videosList, heightTop);
            list_View.setAdapter(hotListAdapter);


            /** 2.是加载网络数据 */
            pageNo = 1;
            // The first request runs with isRefresh false, so its reply closes the load-more
            // footer rather than the header.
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

            /** 搜索框键盘搜索按钮 */
            etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索按钮

                        // An empty keyword only shows a prompt; the current list, title and page
                        // stay unchanged.
                        String key = etContent.getText().toString();
                        if (StringUtils.isEmpty(key)) {
                            Tools.showInfo(getApplicationContext(), "请输入要搜索的内容");
                        } else {
                            /** 隐藏软键盘 */
                            hiddenKeyBoard();
                            // This stores the key, then reloads the list from page 1 for it.
                            searchbiz.addKey(key, "0");
                            title = key;
                            pageNo = 1;
                            loadData(REQUEST_LIST_RESULT_HANDLE);
                        }
                    }
                    // Returning true consumes every editor action, not only the search action.
                    return true;
                }
            });

            hotListAdapter.setOnItemClickListener(new MainHotListAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, VideoEntity video) {
                    // Clicks rejected by isSoFastClick are ignored; otherwise the video's id and
                    // title are passed to ChangJingDetailActivity2.
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", video.getId());
                        bundle.putString("title", video.getTitle());
                        enterPage(ChangJingDetailActivity2.class, bundle);
                    }
                }
            });

            /**
             * 刷新数据 第一步 初始化 本地变量与控件 加载数据 第二步 顶部刷新 [只执行一次刷新动作] 第三步 上拉加载更多 [执行多次刷新动作]
             */
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

                // 顶部刷新
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                    // Both flags make the next reply send 105 to close the header. Resetting
                    // pageNo to 1 makes videosResultHandle clear the old rows before adding the
                    // new ones.
                    isRefresh = true;
                    isRefreshTop = true;
                    pageNo = 1;
                    loadData(REQUEST_LIST_RESULT_HANDLE);

                }
            });

            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

                // 底部加载更多
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // The request is started on the UI thread through the handler, and its result
                    // and the 106 message both reach the UI through the handler.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            // isMore comes from the previous reply. When it is false, no request
                            // is sent, and 106 is sent at once so the footer stops spinning.
                            // pageNo is advanced before the request and rolled back in
                            // videosResultHandle if the request fails.
                            if (isMore) {//有更多数据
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

    /** 联网请求 */
    private void loadData(int flag) {
        switch (flag) {
            case REQUEST_LIST_RESULT_HANDLE://请求视频集合
                HttpUtils videsoListhttp = new HttpUtils();
                videsoListhttp.configCurrentHttpCacheExpiry(1000L);

                RequestParams videoListParams = RequestUtils.getRequestParams();
                videoListParams.addBodyParameter("title", title);
                videoListParams.addBodyParameter("pageNo", String.valueOf(pageNo));
                videoListParams.addBodyParameter("pageRows", String.valueOf(20));
                videsoListhttp.send(HttpRequest.HttpMethod.POST, "https://api.example/story/storyList.do", videoListParams, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(videoListParams, "https://api.example/story/storyList.do"));
                break;
        }

    }

    /** 视频结果处理 */
    private void videosResultHandle() {
        try {
            // Only a top refresh sends 105. The initial load, keyboard searches and load-more
            // replies all send 106. The flags are cleared before parsing, so a parsing exception
            // does not leave them set for the next reply.
            if (isRefresh && isRefreshTop) {//顶部刷新
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;


            if (videosResult != null && !"".equals(videosResult)) {
                Object code = videosResult.get("code");
                // The code is compared as the string "200"; any other value, including a number,
                // takes the failure branch.
                if ("200".equals(code)) {

                    Map<String, Object> data = (Map<String, Object>) videosResult.get("data");
                    // Only page 1 replaces the list; later pages append to it, so rows accumulate
                    // across load-more calls.
                    if (pageNo == 1 && videosList != null && videosList.size() > 0) {
                        videosList.clear();
                    }

                    // Total is compared below with the accumulated row count. When it is zero, the
                    // empty placeholder is shown, but any rows in storyList are still appended.
                    int total = StringUtils.toInt(data.get("Total"));
                    if (total == 0) {
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    } else {
                        layout_empty.setVisibility(View.GONE);
                    }

                    List<Map<String, Object>> storyList = (List<Map<String, Object>>) data.get("storyList");
                    for (int i = 0; i < storyList.size(); i++) {
                        Map<String, Object> map = storyList.get(i);
                        VideoEntity video = new VideoEntity();
                        video.setId(StringUtils.toInt(map.get("ID")) + "");
                        video.setTitle(StringUtils.toString(map.get("TITLE")));
                        video.setDescript(StringUtils.toString(map.get("DESCRIPT")));
                        video.setVideoicon(StringUtils.toString(map.get("ICON")));
                        videosList.add(video);
                    }

                    LogUtil.i(TAG, "当前页数据条数：" + videosList.size());
                    // Example: with Total 45 and 20 rows per page, pages 1 and 2 leave 20 and 40
                    // rows, so isMore stays true. Page 3 brings the count to 45 and isMore becomes
                    // false, so the next pull-up only closes the footer.
                    isMore = !(videosList.size() >= total);
                    hotListAdapter.updateData(videosList);
                } else {
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                    // Rolling back undoes the increment made before a load-more request, so the
                    // next pull-up asks for the same page again. Page 1 is never decremented.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            } else {
                // A null reply shows the no-network image and leaves the placeholder text as it
                // was.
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
    protected void onDestroy() {
        super.onDestroy();
        // Removes messages and runnables still queued on the handler, so none of them touches the
        // views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

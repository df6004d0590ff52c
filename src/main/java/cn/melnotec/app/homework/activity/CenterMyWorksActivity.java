/*
 * Shows a paged list of one user's works. setData reads the user code, sizes list rows from the
 * screen width and requests page 1. loadData posts the query with a callback holding the handler,
 * and the handler's list case stores the reply and calls videosResultHandle, which rebuilds
 * videosList and refreshes the adapter. Pull-to-refresh resets to page 1, while load-more advances
 * pageNo only when isMore says items remain. pageNo, isMore and the refresh flags are shared
 * between the listeners, the parser and the handler, which also ends the header or footer
 * animation.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.CenterMyWorkAdapter;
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
 * 个人中心-我的作品
 */
public class CenterMyWorksActivity extends BaseBackActivity {
    private static final String TAG = "CenterMyWorksActivity";

    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    @ViewInject(R.id.gv_hot)
    private ListView gv_hot;
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;
    @ViewInject(R.id.empty_img)
    private ImageView empty_img;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;

    private CenterMyWorkAdapter adapter;

    private Map<String, Object> videosResult;
    /**
     * The same list object is given to the adapter at construction and passed again through
     * updateData after each reply.
     */
    private List<VideoEntity> videosList;

    private int screenWidth;
    /**
     * Set to screenWidth * 3 / 8 with integer division, so a 1080 px wide screen gives 405. The
     * value is handed to CenterMyWorkAdapter.
     */
    private int heightTop;

    private String hisUcode;

    private DialogLoad progressDialog;
    private boolean operateLimitFlag;

    // 定义是否下拉刷新动作
    private boolean isRefresh = false;
    /**
     * Marks a pull-down refresh, as opposed to load-more, so videosResultHandle knows whether to
     * finish the header (105) or the footer (106).
     */
    private boolean isRefreshTop = false;
    /**
     * Stays false until a reply shows fewer loaded items than Total. While it is false, load-more
     * only ends the footer and requests nothing.
     */
    private boolean isMore = false;

    /**
     * The 1-based page sent as currentPage. It is raised before a load-more request and stepped
     * back when that request fails.
     */
    private int pageNo = 1;

    /**
     * Serves both as loadData's flag and as the message code under which the handler processes
     * list replies.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_center_my_works);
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
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("hisucode")) {
                    // hisUcode stays null if the bundle or its "hisucode" key is missing.
                    hisUcode = bundle.getString("hisucode");
                }
            }

            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            // 屏幕宽度（像素）
            screenWidth = metric.widthPixels;
            heightTop = screenWidth * 3 / 8;

            tv_title.setText("我的作品");

            // Created before the first request, because the handler's 101 and 102 cases show and
            // dismiss this dialog.
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50f);
            smartRefreshLayout.setFooterHeight(50f);
            videosList = new ArrayList<>();
            adapter = new CenterMyWorkAdapter(context, videosList, heightTop);
            gv_hot.setAdapter(adapter);

            // Starting at page 1 makes videosResultHandle clear the list before adding the first
            // reply.
            pageNo = 1;
            loadData(1);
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

            adapter.setOnItemClickListener(new CenterMyWorkAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, VideoEntity video) {
                    // Skipped when isSoFastClick() reports true. Otherwise the tapped item's
                    // storyid and title go to ChangJingDetailActivity2 as "id" and "title".
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", video.getStoryid());
                        bundle.putString("title", video.getTitle());
                        enterPage(ChangJingDetailActivity2.class, bundle);
                    }
                }
            });

            // 下拉刷新控件// 刷新事件
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                    // Resetting pageNo to 1 makes the reply replace the list instead of appending
                    // to it, and isRefreshTop makes that reply finish the header.
                    isRefresh = true;
                    isRefreshTop = true;
                    pageNo = 1;
                    loadData(1);
                }
            });

            // 加上拉控件
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                    // Posted to the main-thread handler, so the paging flags are only touched on
                    // the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;

                            // 加载更多
                            if (isMore) {
                                // pageNo is raised before the request so that currentPage names
                                // the next page. A failed reply steps it back.
                                pageNo++;
                                loadData(1);
                            } else {
                                // No more items remain, so only the footer's loading state is
                                // ended.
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

    private void loadData(int flag) {
        // Only REQUEST_LIST_RESULT_HANDLE is handled, and any other flag sends nothing. Each
        // request asks for 20 items of page pageNo for user hisUcode.
        switch (flag) {
            case REQUEST_LIST_RESULT_HANDLE://查询列表请求
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("ucode", hisUcode);
                params.addBodyParameter("currentPage", String.valueOf(pageNo));
                params.addBodyParameter("showCount", String.valueOf(20));
                http.send(HttpRequest.HttpMethod.POST,  "https://api.example/story/userStroylist.do", params, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/story/userStroylist.do"));
                break;
        }
    }

    /**
     * 视频列表请求结果处理
     */
    private void videosResultHandle() {
        try {
            // Only a pull-down refresh finishes the header. The initial load and load-more replies
            // both end the footer.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                // 停止刷新
                handler.sendEmptyMessage(106);
            }
            // The flags are cleared before parsing, so an exception thrown while parsing still
            // leaves them reset.
            isRefresh = false;
            isRefreshTop = false;

            if (videosResult != null && !"".equals(videosResult)) {
                if ("200".equals(videosResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) videosResult.get("data");
                    // On page 1 the old items are dropped so the reply replaces them, while later
                    // pages append.
                    if (pageNo == 1) {
                        if (videosList != null && videosList.size() > 0) {
                            videosList.clear();
                        }
                    }
                    // Total is the server's overall item count. It decides both the empty-state
                    // view and isMore.
                    int total = StringUtils.toInt(data.get("Total"));
                    if (total == 0) {
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    } else {
                        layout_empty.setVisibility(View.GONE);
                    }

                    List<Map<String, Object>> videos = (List<Map<String, Object>>) data.get("userStoryLst");
                    // Each item map becomes a VideoEntity. Numeric fields pass through
                    // StringUtils.toInt and back to strings, and the server key "story_id" fills
                    // storyid, which item taps send as the detail id.
                    for (int i = 0; i < videos.size(); i++) {
                        Map<String, Object> item = videos.get(i);
                        VideoEntity video = new VideoEntity();
                        video.setShare_num(StringUtils.toInt(item.get("share_num")) + "");
                        video.setIcon(StringUtils.toString(item.get("icon")));
                        video.setObjtype(StringUtils.toInt(item.get("objtype")) + "");
                        video.setObjid(StringUtils.toInt(item.get("objid")) + "");
                        video.setRole_id(StringUtils.toInt(item.get("role_id")) + "");
                        video.setUserid(StringUtils.toInt(item.get("userid")) + "");
                        video.setSicon(StringUtils.toString(item.get("sicon")));
                        video.setType(StringUtils.toInt(item.get("type")) + "");
                        video.setBrown_num(StringUtils.toInt(item.get("brown_num")) + "");
                        video.setCretetime(StringUtils.toString(item.get("createtime")));
                        video.setId(StringUtils.toInt(item.get("id")) + "");
                        video.setCollection_num(StringUtils.toInt(item.get("collection_num")) + "");
                        video.setStoryid(StringUtils.toInt(item.get("story_id")) + "");
                        video.setTitle(StringUtils.toString(item.get("title")));
                        video.setDescript(StringUtils.toString(item.get("descript")));
                        video.setIsshow(StringUtils.toInt(item.get("isshow")) + "");
                        video.setFromapp(StringUtils.toInt(item.get("fromapp")) + "");
                        video.setRole_name(StringUtils.toString(item.get("role_name")));
                        video.setVideo(StringUtils.toString(item.get("video")));
                        video.setVideoicon(StringUtils.toString(item.get("videoicon")));

                        videosList.add(video);
                    }
                    LogUtil.i(TAG, "当前页数据条数："+videosList.size());
                    // With Total 45 and 20 items per page, page 1 leaves 20 < 45, so isMore is
                    // true. Page 2 reaches 40, and page 3 reaches 45, which turns isMore false.
                    if (videosList.size() >= total) {
                        //已全部加载，不允许加载更多
                        isMore = false;
                    } else {
                        isMore = true;
                    }
                    adapter.updateData(videosList);
                } else {
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                    // Rolls back the pageNo++ of a failed load-more, so the next attempt asks for
                    // the same page again.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            } else {
                // A null reply shows the no-network image, and empty_text keeps whatever text it
                // had before.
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

    /**
     * Runs on the main thread. Code 1 stores the reply and parses it, 101 shows the progress
     * dialog, 102 dismisses it, 105 finishes the refresh header and 106 finishes the load-more
     * footer. Returning false lets Handler.handleMessage see the message as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_LIST_RESULT_HANDLE:
                        videosResult = (Map<String, Object>) msg.obj;
                        if (videosResult != null) {
                            LogUtil.i(TAG, "列表数据：" + videosResult.toString());
                        }

                        videosResultHandle();
                        break;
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
    protected void onDestroy() {
        super.onDestroy();
        // Drops any messages and posted runnables still queued, so none of them runs against this
        // screen's views after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}

/*
 * Shows a category's stories as a paged list that can be pulled down to refresh or pulled up to
 * load more. setData reads the two category codes from the fragment arguments, builds the adapter
 * over dataList and requests page 1. The two refresh listeners reset or advance pageNo and send
 * the request again. Each reply comes back to handler as message REQUEST_LIST_RESULT_HANDLE.
 * dataResultHandle then stops the header or footer animation, merges the parsed stories into
 * dataList, and sets isMore and the empty view. The flags and pageNo are shared between the
 * listeners and this reply handling.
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
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.MainScenarioListAdapter;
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
 * 描述     分类下场景列表
 */

public class MainScenarioListActivity extends BaseFragment {
    private static final String TAG = "MainScenarioListActivity";
    /**
     * Code that the request callback receives, so each reply reaches the matching handler case. It
     * must differ from 101, 102, 105 and 106, which the handler also switches on.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;
    private DialogLoad progressDialog;
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.list_View)
    private ListView list_View;
    /**
     * Backing list shared with listAdapter and holding every page loaded so far. A page-1 reply
     * clears it and later pages append to it.
     */
    private List<VideoEntity> dataList;
    /**
     * Latest parsed reply, stored by the handler just before dataResultHandle reads it.
     */
    private Map<String, Object> dataResult;
    private MainScenarioListAdapter listAdapter;
    private int screenWidth;
    /**
     * Image height passed to the adapter: four ninths of the screen width.
     */
    private int heightImg;
    private boolean operateLimitFlag;
    private String pcode;
    private String ccode;
    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;
    @ViewInject(R.id.empty_img)
    private ImageView empty_img;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;
    /**
     * isRefresh and isRefreshTop are set by the listeners and tell dataResultHandle which
     * animation to finish. Both true means a pull-down refresh, and isRefresh alone means
     * load-more.
     */
    private boolean isRefresh = false;
    private boolean isRefreshTop = false;
    /**
     * True while fewer stories are held than the server's Total. Load-more only sends a request
     * while it is set.
     */
    private boolean isMore = false;
    /**
     * Page sent as currentPage, starting at 1. Load-more raises it before its request, and a
     * failed reply lowers it again.
     */
    private int pageNo = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.activity_main_scenario_list_layout, container, false);
            // setData must run before addListeners, because addListeners registers on listAdapter,
            // which setData creates. Any exception goes to ExceptionUtil and the view is still
            // returned.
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
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            screenWidth = metric.widthPixels;
            // Example: a 1080-pixel-wide screen gives 1080 * 4 / 9 = 480 pixels, with integer
            // division dropping any remainder.
            heightImg = screenWidth * 4 / 9;
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);
            Bundle bundle = getArguments();
            // Either code stays null when there are no arguments or the key is absent.
            if(bundle!=null){
                if(bundle.containsKey("pcode")){
                    pcode = bundle.getString("pcode");
                }
                if(bundle.containsKey("ccode")){
                    ccode = bundle.getString("ccode");
                }
            }
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            dataList = new ArrayList<>();
            listAdapter = new MainScenarioListAdapter(context, dataList, heightImg);
            list_View.setAdapter(listAdapter);
            // On this first load both refresh flags are false, so its reply closes the footer
            // rather than the header.
            pageNo = 1;
            loadData(1);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            listAdapter.setOnItemClickListener(new MainScenarioListAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, VideoEntity video) {
                    // Taps rejected by isSoFastClick open nothing. Otherwise the story's id and
                    // title go to the detail page.
                    if(!isSoFastClick()){
                        Bundle bundle = new Bundle();
                        bundle.putString("id",video.getId());
                        bundle.putString("title", video.getTitle());
                        enterPage(ChangJingDetailActivity2.class,bundle);
                    }
                }
            });
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    isRefresh = true;
                    isRefreshTop = true;
                    // Pull-down restarts at page 1, so the reply replaces dataList instead of
                    // appending to it.
                    pageNo = 1;
                    loadData(1);
                }
            });
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // The work runs as a Runnable posted to handler, on a later pass of its queue
                    // rather than inside the listener callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            // When nothing more is available, no request is sent and message 106
                            // just closes the footer.
                            if (isMore) {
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
     * 发送请求加载数据
     */
    private void loadData(int loadType){
        // Only loadType 1 is handled; any other value sends nothing.
        switch (loadType) {
            case 1:
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("categorypcode",pcode);
                params.addBodyParameter("categoryccode",ccode);
                // pageNo is sent as currentPage, so callers must set it before calling here.
                params.addBodyParameter("currentPage",pageNo+"");
                params.addBodyParameter("showCount",20+"");
                // The callback is given handler and REQUEST_LIST_RESULT_HANDLE, and that handler
                // case reads the reply from msg.obj.
                http.send(HttpRequest.HttpMethod.POST, "https://api.example/story/storyList.do", params, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params,"https://api.example/story/storyList.do"));
                break;
        }
    }

    /**
     * 列表数据处理
     */
    protected void dataResultHandle() {
        try {
            // The animation is finished before parsing, so the header or footer stops even when
            // the reply fails or parsing throws. Example: pull-down sets both flags, so 105
            // finishes the refresh; load-more and the first load send 106 to finish load-more.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            // Clearing both flags makes the next reply close the footer unless a pull-down sets
            // them again.
            isRefresh = false;
            isRefreshTop = false;
            if ((dataResult != null && !"".equals(dataResult))) {
                // code is compared with the string "200", so any other value, including a number,
                // takes the failure branch.
                if ("200".equals(dataResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
                    // Only page 1 clears the list, so a refresh replaces it while later pages
                    // append.
                    if (pageNo == 1 && dataResult != null && dataResult.size()>0) {
                        dataList.clear();
                    }
                    int total = StringUtils.toInt(data.get("Total"));
                    // A Total of 0 shows the no-data view. Any other Total hides the view, even if
                    // this page's storyList is empty.
                    if(total == 0){
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    }else{
                        layout_empty.setVisibility(View.GONE);
                    }
                    List list = (List) data.get("storyList");
                    for (int index=0;index<list.size();index++) {
                        Map<String, Object> item = (Map<String, Object>) list.get(index);
                        VideoEntity video = new VideoEntity();
                        // ID is passed through toInt and then stored as text.
                        video.setId(StringUtils.toInt(item.get("ID"))+"");
                        video.setTitle(StringUtils.toString(item.get("TITLE")));
                        video.setDescript(StringUtils.toString(item.get("DESCRIPT")));
                        video.setVideoicon(StringUtils.toString(item.get("ICON")));
                        dataList.add(video);
                    }
                    LogUtil.i(TAG,"当前页数据条数："+dataList.size());
                    // Example: with Total 45 and 20 stories per page, the list holds 20 and then
                    // 40, so isMore stays true. Page 3 brings it to 45, which turns isMore off.
                    if (dataList.size()>=total) {
                        isMore = false;
                    } else {
                        isMore = true;
                    }
                    listAdapter.updateData(dataList);
                } else {
                    // A failed page undoes the load-more increment, so the next load-more asks for
                    // the same page again. pageNo never drops below 1, and stories already held
                    // stay in the list.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                }
            } else {
                // A null reply shows the no-network image but leaves empty_text as it was.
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

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_LIST_RESULT_HANDLE:
                        // The reply replaces dataResult even when it is null, and dataResultHandle
                        // then takes its no-network branch.
                        dataResult = (Map<String, Object>) msg.obj;
                        if(dataResult!=null){
                            LogUtil.i(TAG,"列表："+dataResult.toString());
                        }
                        dataResultHandle();
                        break;

                    // 101 and 102 show or hide progressDialog only when it is not already in that
                    // state.
                    case 101:
                        if (!progressDialog.isShowing())
                            progressDialog.show();
                        break;
                    case 102:
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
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
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every queued message and posted Runnable, so pending replies and
        // load-more work are not run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows a paged list of story entries fetched by POST, with pull-to-refresh and load-more. Each
 * request goes through loadData, which hands its callback the handler and
 * REQUEST_LIST_RESULT_HANDLE. The handler stores the returned map in dataResult and calls
 * dataResultHandle on the main thread. That method closes the header or footer, turns the map into
 * StoryEntity objects in dataList and pushes the list to the adapter. pageNo, isMore and the two
 * refresh flags are shared between the listeners and the result handler, so a listener must set
 * them before it calls loadData. Tapping an item opens MyStoryCardActivity with the item's objid.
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
import cn.melnotec.app.homework.adapter.CrazyStoryFragment2tAdapter;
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

public class CrazyStoryFragment2 extends BaseFragment {

    private static final String TAG = "CrazyStoryFragment2";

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

    /**
     * isRefresh and isRefreshTop are set by the listeners and read and cleared by
     * dataResultHandle. Both true means a pull-down refresh, so the header is closed; any other
     * mix closes the footer.
     */
    private boolean isRefresh = false;
    private boolean isRefreshTop = false;
    /**
     * Set after each successful page as dataList.size() < Total. While false, a load-more gesture
     * only closes the footer and sends no request.
     */
    private boolean isMore = false;
    private boolean operateLimitFlag;

    /**
     * One-based page index sent as currentPage. It goes back to 1 on refresh, initial load and
     * updatelist, and rises by one on each load-more.
     */
    private int pageNo = 1;

    private DialogLoad progressDialog;

    /**
     * Holds the last response map, so dataResultHandle can read it after the handler stores it.
     */
    private Map<String, Object> dataResult;
    /**
     * The same list instance is given to the adapter in setData and filled in place by
     * dataResultHandle. It must not be replaced, or the adapter would keep the old list.
     */
    private List<StoryEntity> dataList;
    private CrazyStoryFragment2tAdapter listAdapter;


    private static final int REQUEST_LIST_RESULT_HANDLE = 1;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Codes 101 and 102 show and hide the loading dialog, and 105 and 106 close
                    // the pull-down header and the load-more footer. The show or dismiss only runs
                    // when the dialog is not already in that state.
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
                    case REQUEST_LIST_RESULT_HANDLE:
                        // msg.obj is cast to a map without a check; a null result still reaches
                        // dataResultHandle, which shows the no-network view.
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "列表：" + dataResult.toString());
                        }
                        dataResultHandle();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_friends_attention_list, container, false);
            // setData builds listAdapter, which addListeners then uses, so this order must hold.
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
            getArguments();
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);
            dataList = new ArrayList<>();
            // The adapter takes the empty dataList here, and later results are added to this same
            // list.
            listAdapter = new CrazyStoryFragment2tAdapter(context, dataList);
            list_View.setAdapter(listAdapter);
            pageNo = 1;
            // The first load runs without the refresh flags set, so its result closes the footer
            // instead of the header.
            loadData(1);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            listAdapter.setOnItemClickListener(new CrazyStoryFragment2tAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, StoryEntity story) {
                    // Taps that isSoFastClick reports as too quick are ignored, so the card page
                    // is not opened twice by one double tap.
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", story.getObjid());
                        enterPage(MyStoryCardActivity.class, bundle);
                    }
                }
            });

            //刷新监听
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    isRefresh = true;
                    isRefreshTop = true;
                    // Resetting to page 1 makes dataResultHandle clear dataList before adding, so
                    // a refresh replaces rows instead of appending duplicates.
                    pageNo = 1;
                    loadData(1);

                }
            });
            //加载更多
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                    // This runs on the main thread via the handler. When no further page exists,
                    // only the footer is closed and no request is sent.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            if (isMore) {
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

    /**
     * 加载数据
     */
    private void loadData(int type) {
        // Only type 1 sends a request; any other value does nothing.
        switch (type) {
            case 1:
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000L);
                RequestParams params = RequestUtils.getRequestParams();
                // ucode is sent only when the user has a non-empty one; otherwise the request goes
                // without it.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("objtype", "5");
                params.addBodyParameter("currentPage", pageNo + "");
                // Ten rows per page. isMore compares the rows gathered so far with Total, not with
                // this page size.
                params.addBodyParameter("showCount", "10");
                http.send(HttpRequest.HttpMethod.POST, "https://api.example/crazystory/crazyStorydublist.do",
                        params, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/crazystory/crazyStorydublist.do"));

                break;
            default:
                break;
        }
    }

    protected void dataResultHandle() {
        try {
            // Runs before parsing so the header or footer closes even if parsing later throws into
            // the catch.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            if ((null != dataResult) && (!"".equals(dataResult))) {
                if ("200".equals(dataResult.get("code"))) {
                    Map<String, Object> dataMap = (Map<String, Object>) dataResult.get("data");
                    // Only page 1 clears the list; later pages are appended after the rows already
                    // shown.
                    if (pageNo == 1) {
                        if (dataList != null && dataList.size() > 0) {
                            dataList.clear();
                        }
                    }

                    // Total is the count across all pages reported under data. Zero shows the
                    // empty view with the no-data image, and parsing still goes on over crazylst.
                    int Total = StringUtils.toInt(dataMap.get("Total"));
                    if (Total == 0) {
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    } else {
                        layout_empty.setVisibility(View.GONE);
                    }

                    List<Map<String, Object>> mList = (List<Map<String, Object>>) dataMap.get("crazylst");
                    for (int i = 0; i < mList.size(); i++) {
                        Map<String, Object> map = mList.get(i);
                        StoryEntity item = new StoryEntity();

                        // Numeric fields are read with StringUtils.toInt and turned back into
                        // strings, so values such as ids are stored as text on the entity.
                        item.setCollection_num(StringUtils.toInt(map.get("collection_num")) + "");
                        item.setIscollection(StringUtils.toString(map.get("iscollection")));
                        item.setObjid(StringUtils.toInt(map.get("objid")) + "");
                        item.setUserId(StringUtils.toInt(map.get("userId")) + "");
                        item.setUserSchool(StringUtils.toString(map.get("userSchool")));
                        item.setDubid(StringUtils.toInt(map.get("dubid")) + "");
                        item.setUserIcon(StringUtils.toString(map.get("userIcon")));
                        item.setCrazy_story_id(StringUtils.toString(map.get("crazy_story_id")));
                        item.setUsernickname(StringUtils.toString(map.get("userNickname")));
                        item.setCREATETIME(StringUtils.toString(map.get("CREATETIME")));

                        List<Map<String, Object>> crazyStorylst = (List<Map<String, Object>>) map.get("crazyStorylst");
                        // The nested list is attached only when it has entries; otherwise the
                        // item's storydub list is left unset.
                        if (crazyStorylst != null && crazyStorylst.size() > 0) {
                            List<Storydubpd> mStorydubpdList = new ArrayList<>();
                            for (int j = 0; j < crazyStorylst.size(); j++) {
                                Map<String, Object> thumbMap = crazyStorylst.get(j);
                                Storydubpd mStorydubpd = new Storydubpd();
                                mStorydubpd.setICON(StringUtils.toString(thumbMap.get("ICON")));
                                mStorydubpd.setCREATEID(StringUtils.toInt(thumbMap.get("CREATEID")) + "");
                                mStorydubpd.setID(StringUtils.toInt(thumbMap.get("ID")) + "");
                                mStorydubpd.setCREATETIME(StringUtils.toString(thumbMap.get("CREATETIME")));
                                mStorydubpd.setISDEL(StringUtils.toInt(thumbMap.get("ISDEL")) + "");
                                mStorydubpd.setTYPE(StringUtils.toInt(thumbMap.get("TYPE")) + "");
                                mStorydubpd.setTITLE(StringUtils.toString(thumbMap.get("TITLE")));

                                mStorydubpdList.add(mStorydubpd);

                            }
                            item.setStorydubpdList(mStorydubpdList);
                        }

                        dataList.add(item);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
                    // Example: Total 25 with ten rows per page gives 10 < 25 after page 1 and 20 <
                    // 25 after page 2, so isMore stays true. After page 3 there are 25 rows, so
                    // isMore becomes false and the next load-more only closes the footer.
                    isMore = dataList.size() < Total;
                    listAdapter.updateData(dataList);

                } else {
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                    // Undoes the load-more step on a failed page. For example, load-more raises
                    // pageNo to 3, the reply code is not 200, pageNo goes back to 2, and the next
                    // load-more asks for page 3 again.
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                }
            } else {
                // A null result shows the no-network image. The empty text is left as it was, and
                // pageNo is rolled back the same way as for a failed code.
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_network);
                if (pageNo > 1) {
                    pageNo = pageNo - 1;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages and runnables, such as pending 105 or 106 codes, so they do not
        // touch views after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reloads from page 1 without setting the refresh flags, so the result clears the list and
     * closes the footer instead of the header.
     */
    public void updatelist() {
        pageNo = 1;
        loadData(1);
    }

}

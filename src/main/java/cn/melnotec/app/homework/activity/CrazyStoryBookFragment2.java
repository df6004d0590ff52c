/*
 * Shows a paged list of story cards fetched from a server, with pull-down refresh, pull-up
 * load-more and an empty-state panel, and reloads the list after a login broadcast or a successful
 * card creation. Each reload path sets pageNo and calls loadData. loadData posts a request, and
 * the response comes back to the handler as message 1, which stores it in dataResult and runs
 * dataResultHandle. dataResultHandle closes the matching refresh header or footer, rebuilds
 * StoryEntity objects into dataList and updates the adapter. The fields pageNo, isMore, isRefresh
 * and isRefreshTop are shared between the listeners and that result handler.
 */
package cn.melnotec.app.homework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.Element;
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

import org.json.JSONObject;

public class CrazyStoryBookFragment2 extends BaseFragment {
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;
    private SDKReceiver mReceiver;
    private static final String TAG = "CrazyStoryBookFragment2";
    /**
     * Latest response map, written only by the handler's case 1 and read by dataResultHandle,
     * which treats null as a network failure.
     */
    private Map<String, Object> dataResult;
    @ViewInject(R.id.list_View)
    private ListView list_View;
    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;
    @ViewInject(R.id.empty_img)
    private ImageView empty_img;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;
    @ViewInject(R.id.btn_creat)
    private Button btn_creat;
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    private DialogLoad progressDialog;
    private List<StoryEntity> dataList;
    private CrazyStoryBookListAdapter listAdapter;
    private boolean operateLimitFlag;
    /**
     * Together with isRefreshTop, selects which spinner the next result closes. Both true means a
     * pull-down refresh (message 105); any other combination closes the load-more footer (message
     * 106). Both are cleared once each result is handled.
     */
    private boolean isRefresh = false;
    private boolean isRefreshTop = false;
    /**
     * Whether the server holds more rows than dataList, recomputed after every successful
     * response; the load-more listener only requests a further page while this is true.
     */
    private boolean isMore = false;
    /**
     * One-based page number sent as currentPage. Every reload path resets it to 1, and only
     * load-more increments it.
     */
    private int pageNo = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_crazy_story_book2, container, false);
            // The order matters: setData creates listAdapter, and addListeners calls
            // setOnItemClickListener on it, so swapping the two calls would use a null adapter.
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
            //注册登录广播
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("cn.melnotec.traindd.login");
            // Registers at most once per fragment instance, so a repeated setData call does not
            // add a second receiver that onDestroy would leave registered.
            if (mReceiver == null) {
                mReceiver = new SDKReceiver();
                // With this overload, only broadcasters holding the given permission can deliver
                // to the receiver; the null scheduler means onReceive runs on the main thread.
                context.registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);
            }
            getArguments();
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);
            dataList = new ArrayList<>();
            listAdapter = new CrazyStoryBookListAdapter(context, dataList);
            list_View.setAdapter(listAdapter);
            // A logged-out user gets the login prompt instead of a request, so the list stays
            // empty until the login broadcast arrives.
            if (StringUtils.isNotEmpty(biz.getUcode())) {
                layout_empty.setVisibility(View.GONE);
                pageNo = 1;
                loadData(1);
            } else {
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_data);
                empty_text.setText("请先登录哦!");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btn_creat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            // Request code 4097 is matched in onActivityResult, which reloads page
                            // 1 only when the activity returns 4098.
                            enterPageForResult(CreateStoryCardActivity.class, 4097);
                        }
                    }
                }
            });
            listAdapter.setOnItemClickListener(new CrazyStoryBookListAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, StoryEntity entity) {
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", entity.getID());
                        enterPage(MyStoryCardActivity.class, bundle);
                    }
                }
            });
            /**
             * 监听列表的下拉刷新
             */
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                    // Setting both flags makes dataResultHandle send 105 (finishRefresh) rather
                    // than 106 for this response.
                    isRefresh = true;
                    isRefreshTop = true;
                    pageNo = 1;
                    loadData(1);
                }
            });
            /**
             * 监听列表的上拉加载更多
             */
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull final RefreshLayout refreshlayout) {
                    // This runs on the handler's thread, which also processes 106, so the footer
                    // is closed there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            // When isMore is false, no request goes out and only the footer is
                            // closed. Sending 106 is needed here, because no response will arrive
                            // to close it.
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
     * 数据请求
     */
    private void loadData(int flag) {
        switch (flag) {
            case 1:
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000L);
                RequestParams params = RequestUtils.getRequestParams();
                // ucode is sent only when logged in. A logged-out request carries just objtype and
                // the page.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("objtype", "5");
                // Pages hold 10 rows. Page n asks for rows 10*(n-1)+1 onward, and the results of
                // each page are appended to dataList.
                params.addBodyParameter("currentPage", pageNo + "");
                params.addBodyParameter("showCount", "10");
                // The 1 given to MyHttpRequestCallBack, alongside this handler, is the same value
                // as the handler's case 1 that consumes the response.
                http.send(HttpRequest.HttpMethod.POST, "https://storyapi.example/crazystory/crazyCardlist.do", params, new MyHttpRequestCallBack(handler, 1));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://storyapi.example/crazystory/crazyCardlist.do"));
                break;
        }
    }

    /**
     * 处理请求返回数据
     */
    protected void dataResultHandle() {
        try {
            // Example: the first load from setData leaves both flags false, so 106 is sent. A
            // pull-down sets both true, so 105 is sent. Load-more sets only isRefresh, so 106 is
            // sent.
            if (!isRefresh || !isRefreshTop) {
                handler.sendEmptyMessage(106);
            } else {
                handler.sendEmptyMessage(105);
            }
            // The flags are cleared before parsing so a later exception in this method cannot
            // leave them set for the next response.
            isRefresh = false;
            isRefreshTop = false;
            if (dataResult != null && !"".equals(dataResult)) {
                if ("200".equals(dataResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
                    // Page 1 replaces the list; later pages append to it. A refresh, therefore,
                    // never duplicates rows already shown.
                    if (pageNo == 1) {
                        if (dataList != null && dataList.size() > 0) {
                            dataList.clear();
                        }
                    }
                    // Total is the server's count of all cards, not the size of this page. Zero
                    // shows the empty panel even though the list itself is kept.
                    int total = StringUtils.toInt(data.get("Total"));
                    if (total == 0) {
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    } else {
                        layout_empty.setVisibility(View.GONE);
                    }
                    List<Map<String, Object>> crazyCradlist = (List<Map<String, Object>>) data.get("crazyCradlist");
                    if (crazyCradlist != null && crazyCradlist.size() > 0) {
                        for (int i = 0; i < crazyCradlist.size(); i++) {
                            Map<String, Object> map = (Map<String, Object>) crazyCradlist.get(i);
                            StoryEntity entity = new StoryEntity();
                            // Ids, types and counts go through StringUtils.toInt before being
                            // turned into text, while names, icons and times go through
                            // StringUtils.toString.
                            entity.setObjid("" + StringUtils.toInt(map.get("objid")));
                            entity.setObjtype("" + StringUtils.toInt(map.get("objtype")));
                            entity.setIscollection("" + StringUtils.toString(map.get("iscollection")));
                            entity.setCREATEID("" + StringUtils.toInt(map.get("CREATEID")));
                            entity.setUserSchool("" + StringUtils.toString(map.get("userSchool")));
                            entity.setUserId(StringUtils.toString(map.get("userId")));
                            entity.setUserIcon("" + StringUtils.toString(map.get("userIcon")));
                            entity.setID("" + StringUtils.toInt(map.get("ID")));
                            entity.setCREATETIME("" + StringUtils.toString(map.get("CREATETIME")));
                            entity.setISDEL("" + StringUtils.toInt(map.get("ISDEL")));
                            entity.setUsernickname("" + StringUtils.toString(map.get("userNickname")));
                            entity.setCollection_num("" + StringUtils.toInt(map.get("collection_num")));
                            String ELEMENT = StringUtils.toString(map.get("ELEMENT"));
                            // The card elements arrive as a JSON string and are parsed only when
                            // non-empty. A missing key is read through opt as null, so it does
                            // not end this pass.
                            if (ELEMENT != null && ELEMENT.length() > 0) {
                                // Malformed ELEMENT text makes the JSONObject constructor throw.
                                // The catch at the end of the method takes it, so later cards, the
                                // isMore update and updateData are skipped for this response.
                                JSONObject jsonObject = new JSONObject(ELEMENT);
                                Element element = new Element();
                                element.setAreaicon(StringUtils.toString(jsonObject.opt("areaicon")));
                                element.setAreaname(StringUtils.toString(jsonObject.opt("areaname")));
                                element.setFigurename1(StringUtils.toString(jsonObject.opt("figurename1")));
                                element.setFigureicon1(StringUtils.toString(jsonObject.opt("figureicon1")));
                                element.setFigurename2(StringUtils.toString(jsonObject.opt("figurename2")));
                                element.setFigureicon2(StringUtils.toString(jsonObject.opt("figureicon2")));
                                element.setFigurename3(StringUtils.toString(jsonObject.opt("figurename3")));
                                element.setFigureicon3(StringUtils.toString(jsonObject.opt("figureicon3")));
                                entity.setElement(element);
                                // The list adapter draws a row's four slots from the storydubpd
                                // list: the place, then the three figures.
                                String[] titles = {element.getAreaname(), element.getFigurename1(), element.getFigurename2(), element.getFigurename3()};
                                String[] icons = {element.getAreaicon(), element.getFigureicon1(), element.getFigureicon2(), element.getFigureicon3()};
                                List<Storydubpd> storydubpdList = new ArrayList<Storydubpd>();
                                for (int s = 0; s < titles.length; s++) {
                                    Storydubpd storydubpd = new Storydubpd();
                                    storydubpd.setTITLE(titles[s]);
                                    storydubpd.setICON(icons[s]);
                                    storydubpdList.add(storydubpd);
                                }
                                entity.setStorydubpdList(storydubpdList);
                            }
                            // A card is added even when ELEMENT is empty; it then has no Element
                            // and no storydubpd list.
                            dataList.add(entity);
                        }
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
                    // Example with Total 23: page 1 gives 10 rows (isMore true), page 2 gives 20
                    // rows (true), and page 3 gives 23 rows, so isMore turns false and further
                    // pulls only close the footer.
                    if (dataList.size() >= total) {
                        isMore = false;
                    } else {
                        isMore = true;
                    }
                    // dataList is the same list the adapter was built with in setData, and it is
                    // passed back so the adapter can redraw.
                    listAdapter.updateData(dataList);
                } else {
                    // A response whose code is anything other than the text "200" keeps the rows
                    // already in dataList and only shows the failure panel over them.
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                }
            } else {
                // A null response swaps the image to no_network but leaves whatever text the panel
                // last held.
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_network);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 获取Activity传递回来的参数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code leaves the list as it is.
        if (requestCode == 4097) {
            if (resultCode == 4098) {
                pageNo = 1;
                loadData(1);
            }
        }
    }

    /**
     * 处理消息事件
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    /** 显示等待对话框 */
                    case 101:
                        // The isShowing checks make repeated show or dismiss messages harmless.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    /** 取消等待对话框 */
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    // Messages 105 and 106 come from dataResultHandle and the load-more listener,
                    // closing the header and the footer respectively.
                    case 105:
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:
                        smartRefreshLayout.finishLoadMore();
                        break;
                    case 1:
                        // The unchecked cast assumes the callback sends the parsed response as a
                        // map in msg.obj. Anything else throws ClassCastException, which the catch
                        // below absorbs without calling dataResultHandle.
                        dataResult = (Map<String, Object>) msg.obj;
                        if (null != dataResult) {
                            LogUtil.i(TAG, "列表：" + dataResult.toString());
                        }
                        dataResultHandle();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets the Handler fall through to its own handleMessage, which this
            // anonymous Handler does not override.
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued messages and posted runnables keeps a late response or load-more
        // runnable from touching views after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (mReceiver != null) {
            // This pairs with the single registration in setData; without it, the context would
            // keep delivering login broadcasts to a destroyed fragment.
            context.unregisterReceiver(mReceiver);
        }
    }

    /**
     * 监听登录广播，登录后刷新列表
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is the same string as the one registered in setData.
            if(intent.getAction().equals("cn.melnotec.traindd.login")) {
                // A page-1 reload only happens if the user code is now non-empty; otherwise the
                // empty panel stays as it is.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    layout_empty.setVisibility(View.GONE);
                    pageNo = 1;
                    loadData(1);
                }
            }
        }
    }
}

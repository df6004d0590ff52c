/*
 * Shows a paged ranking list, loaded from a server, with the first three entries repeated in a
 * header block. onCreateView inflates the layout and calls init, setData and addListeners in that
 * order. setData reads the "type" argument, binds the adapter to rankList and starts the first
 * load. load_data posts a page request whose reply reaches handler as message 200, and
 * resultHandle merges that page into rankList and moves the paging state forward. It then posts
 * message 250 so the header block is redrawn from the first three list entries.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.Rank;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.MainTodayBoboListItemActivity;
import cn.melnotec.app.homework.adapter.MainTodayBoboListdapter;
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
import cn.melnotec.app.view.NoScrollListView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainTodayBoboListFragment extends BaseFragment {
    private static final String TAG ="MainTodayBoboListFragment" ;
    /**
     * Backing list for the adapter and the header block; the field keeps the same list object, so
     * both always read the same contents.
     */
    private List<Rank> rankList = new ArrayList<>();
    private MainTodayBoboListdapter adapter;
    private String type;
    /**
     * Page to request next; it is reset to 1 on pull-to-refresh and only increased after a page
     * parses successfully, so a failed load asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * False once the number of loaded entries reaches the server's reported total; load-more then
     * skips the request.
     */
    private Boolean isMore = true;
    private DialogLoad progressDialog;
    private boolean operateLimitFlag;
    /**
     * Last response map taken from message 200; resultHandle reads it right after handleMessage
     * stores it.
     */
    private Map<String, Object> rankResult;

    @ViewInject(R.id.img_icon1)
    private ImageView img_icon1;
    @ViewInject(R.id.img_icon2)
    private ImageView img_icon2;
    @ViewInject(R.id.img_icon3)
    private ImageView img_icon3;
    @ViewInject(R.id.tv_name1)
    private TextView tv_name1;
    @ViewInject(R.id.tv_name2)
    private TextView tv_name2;
    @ViewInject(R.id.tv_name3)
    private TextView tv_name3;
    @ViewInject(R.id.tv_school1)
    private TextView tv_school1;
    @ViewInject(R.id.tv_school2)
    private TextView tv_school2;
    @ViewInject(R.id.tv_school3)
    private TextView tv_school3;
    @ViewInject(R.id.tv_Num1)
    private TextView tv_num1;
    @ViewInject(R.id.tv_Num2)
    private TextView tv_num2;
    @ViewInject(R.id.tv_Num3)
    private TextView tv_num3;
    @ViewInject(R.id.listView)
    private NoScrollListView listView;

    @ViewInject(R.id.layout_top)
    private LinearLayout layout_top;
    @ViewInject(R.id.ll_layout1)
    private LinearLayout ll_layout1;
    @ViewInject(R.id.ll_layout2)
    private LinearLayout ll_layout2;
    @ViewInject(R.id.ll_layout3)
    private LinearLayout ll_layout3;

    @ViewInject(R.id.SmartRefreshLayout)
    private SmartRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_main_taday_bobo_list, container, false);
            init();
            // setData must run before addListeners because it creates the adapter that
            // addListeners attaches the item click listener to; any exception in these steps goes
            // to ExceptionUtil.handle and the view is still returned.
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
            // Without a "type" argument the field stays null and the request is sent with that
            // null value.
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("type")) {
                type = bundle.getString("type");
            }
            refreshLayout.setHeaderHeight(50);
            refreshLayout.setFooterHeight(50);
            adapter = new MainTodayBoboListdapter(rankList);
            listView.setAdapter(adapter);
            // The first page is requested here, before the refresh listeners are registered, so
            // the first load does not depend on a swipe.
            load_data();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            adapter.setOnItemClickListener(new MainTodayBoboListdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, Rank rank) {
                    // isSoFastClick debounces repeated taps so one tap opens one detail page; the
                    // header slots below do not use this check.
                    if (!isSoFastClick()) {
                        Bundle bundle= new Bundle();
                        bundle.putSerializable("rank",rank);
                        enterPage(MainTodayBoboListItemActivity.class,bundle);
                    }
                }
            });
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Resetting to page 1 makes resultHandle clear the list before adding the
                    // reply, so a refresh replaces the contents rather than appending to them.
                    pageNo = 1;
                    load_data();
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    if (isMore) {
                        load_data();
                    } else {
                        // When no more pages exist, the footer indicator is closed here because no
                        // reply will arrive to close it.
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    public void load_data() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        // The user code is sent only when it is non-empty; the other three parameters are always
        // sent.
        if (StringUtils.isNotEmpty(biz.getUcode())) {
            params.addBodyParameter("ucode", biz.getUcode());
        }
        params.addBodyParameter("type", type);
        params.addBodyParameter("currentPage", pageNo + "");
        // Pages are 20 entries each, which the paging arithmetic in resultHandle relies on only
        // through the server's Total.
        params.addBodyParameter("showCount", "20");
        LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.sample-host.example/common/starlist.do"));
        // The callback is given this handler and the code 200, which handleMessage matches to take
        // the response map from msg.obj.
        http.send(HttpRequest.HttpMethod.POST, "https://api.sample-host.example/common/starlist.do", params, new MyHttpRequestCallBack(handler, 200));
    }

    /**
     * Built with a Callback, so it runs on the looper of the thread that constructs the fragment;
     * returning false lets Handler's own handleMessage run afterwards.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 200) {
                rankResult = (Map<String, Object>) msg.obj;
                if (rankResult != null) {
                    // Type "1" and every other type differ here only in the label used in the log
                    // line.
                    if("1".equals(type)){
                        LogUtil.i(TAG,"人气榜："+rankResult.toString()+"");
                    }else{
                        LogUtil.i(TAG,"主播榜："+rankResult.toString()+"");
                    }
                }
                resultHandle();
            }
            // 250: list loaded, refresh the top three entries
            if (msg.what == 250) {
                // Fills up to three header slots, one per available entry. With two entries, slots
                // 1 and 2 are shown and slot 3 is set INVISIBLE, which keeps its space in the row.
                // With no entries, the whole header is GONE.
                if(rankList!=null&&rankList.size()>0){
                    layout_top.setVisibility(View.VISIBLE);
                    ll_layout1.setVisibility(View.VISIBLE);
                    Glide.with(context).load(StringUtils.getImgUrl(rankList.get(0).getUserIcon())).override(88,90).into(img_icon1);
                    tv_name1.setText(rankList.get(0).getUserNickname());
                    tv_school1.setText(rankList.get(0).getUserSchool());
                    tv_num1.setText(rankList.get(0).getCollection_num());
                    ll_layout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // rankList.get(0) is read when the slot is clicked, not when the
                            // listener is set, so it opens whatever entry is first at that moment.
                            Bundle bundle= new Bundle();
                            bundle.putSerializable("rank",rankList.get(0));
                            enterPage(MainTodayBoboListItemActivity.class,bundle);
                        }
                    });
                    if(rankList.size()>1){
                        ll_layout2.setVisibility(View.VISIBLE);
                        // The second slot is loaded at a larger size than slots 1 and 3.
                        Glide.with(context).load(StringUtils.getImgUrl(rankList.get(1).getUserIcon())).override(110,112).into(img_icon2);
                        tv_name2.setText(rankList.get(1).getUserNickname());
                        tv_school2.setText(rankList.get(1).getUserSchool());
                        tv_num2.setText(rankList.get(1).getCollection_num());
                        ll_layout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle= new Bundle();
                                bundle.putSerializable("rank",rankList.get(1));
                                enterPage(MainTodayBoboListItemActivity.class,bundle);
                            }
                        });
                        if(rankList.size()>2){
                            ll_layout3.setVisibility(View.VISIBLE);
                            Glide.with(context).load(StringUtils.getImgUrl(rankList.get(2).getUserIcon())).override(88,90).into(img_icon3);
                            tv_name3.setText(rankList.get(2).getUserNickname());
                            tv_school3.setText(rankList.get(2).getUserSchool());
                            tv_num3.setText(rankList.get(2).getCollection_num());
                            ll_layout3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle= new Bundle();
                                    bundle.putSerializable("rank",rankList.get(2));
                                    enterPage(MainTodayBoboListItemActivity.class,bundle);
                                }
                            });
                        }else{
                            ll_layout3.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        ll_layout2.setVisibility(View.INVISIBLE);
                        ll_layout3.setVisibility(View.INVISIBLE);
                    }
                }else{
                    layout_top.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    @SuppressWarnings("unchecked")
    private void resultHandle() {
        try {
            // Both indicators are closed because the reply may answer either a refresh or a
            // load-more, and this happens before any checks so failures close them too.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            if (rankResult != null && !"".equals(rankResult)) {
                // Only the string code "200" counts as success; any other code or a null response
                // shows a short toast and leaves the list and paging unchanged.
                if ("200".equals(rankResult.get("code"))) {
                    Map<String, Object> map = (Map<String, Object>) rankResult.get("data");
                    // Page 1 means a first load or a refresh, so older entries are dropped before
                    // the new ones are added.
                    if (pageNo == 1 && rankList != null && rankList.size() > 0) {
                        rankList.clear();
                    }
                    int totle = StringUtils.toInt(map.get("Total"));
                    List<Map<String, Object>> rankObj = (List<Map<String, Object>>) map.get("starlist");
                    for (int i = 0; i < rankObj.size(); i++) {
                        Map<String, Object> rid = rankObj.get(i);
                        Rank info = new Rank();
                        // collection_num and userid pass through toInt and back to text, so they
                        // are stored as integer strings.
                        info.setCollection_num(StringUtils.toInt(rid.get("collection_num")) + "");
                        info.setUserUcode(StringUtils.toString(rid.get("userUcode")));
                        info.setUserIcon(StringUtils.toString(rid.get("userIcon")));
                        info.setUserId(StringUtils.toInt(rid.get("userid")) + "");
                        info.setUserNickname(StringUtils.toString(rid.get("userNickname")));
                        info.setUserSchool(StringUtils.toString(rid.get("userSchool")));
                        rankList.add(info);
                    }
                    // Example with Total 45: page 1 gives 20 < 45, so pageNo becomes 2; page 2
                    // gives 40 < 45, so pageNo becomes 3; page 3 gives 45, so isMore turns false
                    // and further load-more swipes send no request.
                    if (rankList.size() < totle) {
                        isMore = true;
                        pageNo += 1;
                    } else {
                        isMore = false;
                    }
                    adapter.notifyDataSetChanged();
                    // The header is updated through a separate message 250, which runs after the
                    // current message has been handled.
                    handler.sendEmptyMessage(250);
                } else {
                    Toast.makeText(context,"失败",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context,"失败",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A reply without a data map or starlist throws while parsing and ends here after the
            // indicators are already closed.
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages, such as a pending 250, so they are not handled after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}

/*
 * Shows a paged member ranking: the first three entries fill a header of three slots and the rest
 * appear in a list, with pull-to-refresh and load-more. Each load sends a request whose callback
 * posts message 200 to the handler. The handler parses the reply in resultHandle, which rebuilds
 * rankList, advances pageNo and isMore, and then sends message 250 so the header is redrawn from
 * the same list. rankList, pageNo and isMore are shared by the listeners, the handler and
 * load_data. After onDestroy the destroyed flag makes the handler drop any late reply.
 */
package cn.melnotec.app.homework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.Rank;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.HisCenterActivity;
import cn.melnotec.app.homework.adapter.caina_bang_adapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.view.NoScrollListView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class caina_bang extends BaseFragment {
    /**
     * Root view inflated in onCreateView; every findViewById in initView reads from it, so it must
     * be set first.
     */
    View thisView;
    NoScrollListView listView;
    SmartRefreshLayout refreshLayout;
    caina_bang_adapter adapter;
    /**
     * layout_top holds the three header slots; ll_layout1, ll_layout2 and ll_layout3 show rankList
     * entries 0, 1 and 2.
     */
    LinearLayout layout_top,ll_layout1,ll_layout2,ll_layout3;
    TextView tv_name1,tv_name2,tv_name3,tv_num1,tv_num2,tv_num3;
    ImageView img_icon1,img_icon2,img_icon3;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.caina_bang_layout, null);
        // The calls run in this order because initView needs thisView, setData needs listView and
        // sends the first request, and addListeners needs refreshLayout.
        init();
        initView();
        setData();
        addListeners();

        return thisView;
    }

    private void initView(){
        refreshLayout = (SmartRefreshLayout)thisView.findViewById(R.id.SmartRefreshLayout);
        refreshLayout.setHeaderHeight(50);
        refreshLayout.setFooterHeight(50);
        listView = (NoScrollListView)thisView.findViewById(R.id.listView);
        ll_layout1 = (LinearLayout)thisView.findViewById(R.id.ll_layout1);
        ll_layout2 = (LinearLayout)thisView.findViewById(R.id.ll_layout2);
        ll_layout3 = (LinearLayout)thisView.findViewById(R.id.ll_layout3);
        img_icon1 = (ImageView)thisView.findViewById(R.id.img_icon1);
        img_icon2 = (ImageView)thisView.findViewById(R.id.img_icon2);
        img_icon3 = (ImageView)thisView.findViewById(R.id.img_icon3);
        tv_name1 = (TextView)thisView.findViewById(R.id.tv_name1);
        tv_name2 = (TextView)thisView.findViewById(R.id.tv_name2);
        tv_name3 = (TextView)thisView.findViewById(R.id.tv_name3);
        tv_num1 = (TextView)thisView.findViewById(R.id.tv_Num1);
        tv_num2 = (TextView)thisView.findViewById(R.id.tv_Num2);
        tv_num3 = (TextView)thisView.findViewById(R.id.tv_Num3);
        layout_top = (LinearLayout)thisView.findViewById(R.id.layout_top);
    }

    @Override
    protected void setData() {
        // The adapter wraps rankList itself, so later changes to the list show up after
        // notifyDataSetChanged; the first request goes out here, once per created view.
        adapter = new caina_bang_adapter(rankList);
        listView.setAdapter(adapter);
        load_data();
    }

    @Override
    protected void addListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isSoFastClick()){
                    Bundle bundle = new Bundle();
                    // The row position is shifted by three: tapping row 0 opens rankList entry 3,
                    // the first entry after the three drawn in the header; the user id and ucode
                    // go to HisCenterActivity under hisuserid and hisucode.
                    bundle.putString("hisuserid", rankList.get(position + 3).getUserId());
                    bundle.putString("hisucode", rankList.get(position + 3).getUcode());
                    enterPage(HisCenterActivity.class, bundle);
                }
            }
        });
        //刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts at page 1, which makes resultHandle clear rankList before
                // adding the reply, so the list is replaced instead of appended.
                pageNo = 1;
                load_data();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // When isMore is false the last page has already been read, so the footer is
                // closed without sending a request.
                if (isMore) {
                    load_data();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Latest parsed reply, written by message 200 and read only by resultHandle.
     */
    Map<String, Object> rankResult;
    /**
     * Set in onDestroy and checked first in the handler, so a reply that arrives after destruction
     * touches no views.
     */
    private boolean destroyed = false;

    /**
     * Message 200 carries the parsed response map in obj, posted by MyHttpRequestCallBack. Message
     * 250 is sent by resultHandle after rankList is rebuilt and redraws the header.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks the message as handled and skips both branches below.
            if (destroyed) {
                return true;
            }
            if (msg.what == 200) {
                rankResult = (Map<String, Object>) msg.obj;
                if (rankResult != null) {
                    LogUtil.i("采纳榜", rankResult.toString());
                }
                resultHandle();
            }

            if (msg.what == 250){
                // An empty list hides the whole header with GONE; with one or two entries the
                // unused slots become INVISIBLE, so they keep their space and the filled slots
                // stay in place, e.g. with two entries only ll_layout3 is INVISIBLE.
                if(rankList != null && rankList.size() > 0){
                    layout_top.setVisibility(View.VISIBLE);
                    ll_layout1.setVisibility(View.VISIBLE);
                    Glide.with(context).load(StringUtils.getImgUrl(rankList.get(0).getUserIcon())).override(88,90).into(img_icon1);
                    tv_name1.setText(rankList.get(0).getNickname());
                    tv_num1.setText(rankList.get(0).getUserNum());
                    // Each click listener reads rankList when tapped, not when set, so it opens
                    // whoever holds that rank after the latest reload.
                    ll_layout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("hisuserid", rankList.get(0).getUserId());
                            bundle.putString("hisucode", rankList.get(0).getUcode());
                            enterPage(HisCenterActivity.class,bundle);
                        }
                    });
                    if(rankList.size()>1){
                        ll_layout2.setVisibility(View.VISIBLE);
                        // Entry 1 loads its icon at 110x112, larger than the 88x90 used for
                        // entries 0 and 2.
                        Glide.with(context).load(StringUtils.getImgUrl(rankList.get(1).getUserIcon())).override(110,112).into(img_icon2);
                        tv_name2.setText(rankList.get(1).getNickname());
                        tv_num2.setText(rankList.get(1).getUserNum());
                        ll_layout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("hisuserid", rankList.get(1).getUserId());
                                bundle.putString("hisucode", rankList.get(1).getUcode());
                                enterPage(HisCenterActivity.class,bundle);
                            }
                        });
                        if(rankList.size()>2){
                            ll_layout3.setVisibility(View.VISIBLE);
                            Glide.with(context).load(StringUtils.getImgUrl(rankList.get(2).getUserIcon())).override(88,90).into(img_icon3);
                            tv_name3.setText(rankList.get(2).getNickname());
                            tv_num3.setText(rankList.get(2).getUserNum());
                            ll_layout3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("hisuserid", rankList.get(2).getUserId());
                                    bundle.putString("hisucode", rankList.get(2).getUcode());
                                    enterPage(HisCenterActivity.class,bundle);
                                }
                            });
                        }else {
                            ll_layout3.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        ll_layout2.setVisibility(View.INVISIBLE);
                        ll_layout3.setVisibility(View.INVISIBLE);
                    }
                }else {
                    layout_top.setVisibility(View.GONE);
                }
            }
            // Returning false for handled messages lets the Handler pass the message on to its own
            // handleMessage as well.
            return false;
        }
    });


    /**
     * Next page to request; starts at 1 and is advanced only after a successful reply.
     */
    int pageNo = 1;
    /**
     * True while the rows received so far are fewer than the server's Total.
     */
    Boolean isMore = true;
    /**
     * Every row loaded so far, in the order received; the adapter, the header and the click
     * listeners all read it.
     */
    List<Rank> rankList = new ArrayList<>();

    public void load_data() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        // 参数
        RequestParams params = RequestUtils.getRequestParams();
        // The body asks for ranking type "2", page pageNo and 20 rows per page; pageNo is read
        // here, so a refresh must reset it before calling.
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("type", "2");
        params.addBodyParameter("pageNo", "" + pageNo);
        params.addBodyParameter("pageRows", "20");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/members2/findMemberRankList.do"));
        // Nothing is returned here; the reply arrives later as message 200 on handler.
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/members2/findMemberRankList.do",
                params, new MyHttpRequestCallBack(handler, 200));
    }

    private void resultHandle() {
        try {
            // Both indicators are closed first, so they stop even when the reply is a failure or
            // parsing throws.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            // 解析接口返回的结果
            if (rankResult != null && !"".equals(rankResult)) {
                // 1为成功
                if ("1".equals(rankResult.get("code"))) {
                    // Reached only when code equals the String "1"; data is expected to hold Total
                    // and Rows.
                    Map<String, Object> data = (Map<String, Object>) rankResult.get("data");
                    // On page 1 the old rows are dropped, so a refresh replaces the list.
                    if (pageNo == 1) {
                        if (rankList != null && rankList.size() > 0) {
                            rankList.clear();
                        }
                    }
                    // Total is the row count across all pages and is compared below with the
                    // accumulated size of rankList.
                    int total = StringUtils.toInt(data.get("Total"));
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> map = list.get(i);
                        Rank rank = new Rank();
                        // goldnum goes through toInt before being stored as text, while the other
                        // fields are copied with toString; userNum, shown beside each header name,
                        // comes from buyanswers.
                        rank.setGoldnum(""+StringUtils.toInt(map.get("goldnum")));
                        rank.setUserId(StringUtils.toString(map.get("id")));
                        rank.setUserIcon(StringUtils.toString(map.get("icon")));
                        rank.setUserSex(StringUtils.toString(map.get("sex")));
                        rank.setUserNum(StringUtils.toString(map.get("buyanswers")));
                        rank.setNickname(StringUtils.toString(map.get("nickname")));
                        rank.setStatus(StringUtils.toString(map.get("status")));
                        rank.setUcode(StringUtils.toString(map.get("ucode")));
                        rankList.add(rank);
                    }
                    // Example with 20 rows per page and Total 45: after page 1 the size 20 is
                    // below 45, so pageNo becomes 2; after page 2 it is 40 and pageNo becomes 3;
                    // after page 3 it is 45, isMore turns false and later load-more calls only
                    // close the footer.
                    if (rankList.size() < total) {
                        isMore = true;
                        pageNo++;
                    } else {
                        isMore = false;
                    }
                    adapter.notifyDataSetChanged();
                    // The header update runs in a separate message, after this one has
                    // finished.
                    handler.sendEmptyMessage(250);
                } else {
                    // A reply whose code is not "1" leaves rankList, pageNo and isMore unchanged
                    // and only shows a short failure toast.
                    Toast.makeText(getContext(), "失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), "失败", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            // Any exception while parsing, such as a missing data or Rows entry, ends up here;
            // rows added before the failure stay in rankList.
            ExceptionUtil.handle(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) clears messages already queued, and the flag covers a
        // reply posted later by a request still in flight.
        destroyed = true;

        //释放Handler消息
        handler.removeCallbacksAndMessages(null);
    }
}

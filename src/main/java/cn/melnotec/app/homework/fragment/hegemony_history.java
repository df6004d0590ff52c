/*
 * Lists past activity entries page by page, with pull-to-refresh, load-more and an empty-state
 * panel. load_data sends a request whose reply arrives as message 200. list_resultHandle turns
 * each row of act_list into an entity in list_data, sets the empty panel and updates pageNo and
 * isMore, while message 250 tells the adapter to redraw. Tapping a row opens the detail screen for
 * that entry's ID.
 */
package cn.melnotec.app.homework.fragment;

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
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.hegemony_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.Champion_hegemony_detail;
import cn.melnotec.app.homework.adapter.hegemony_history_adapter;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class hegemony_history extends BaseFragment {
    View thisView;
    ListView listView;
    SmartRefreshLayout refreshLayout;
    hegemony_history_adapter adapter;
    /**
     * Empty-state panel used both for no data and for a failed load; only its text differs.
     */
    LinearLayout layout_empty;
    ImageView empty_img;
    TextView empty_text;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.hegemony_history_layout, null);
        init();
        // initView must run before setData, which needs listView and sends the first request, and
        // before addListeners, which needs refreshLayout.
        initView();
        setData();
        addListeners();
        return thisView;
    }

    private void initView(){
        layout_empty = (LinearLayout)thisView.findViewById(R.id.layout_empty);
        empty_img = (ImageView)thisView.findViewById(R.id.empty_img);
        empty_text = (TextView)thisView.findViewById(R.id.empty_text);
        refreshLayout = (SmartRefreshLayout)thisView.findViewById(R.id.SmartRefreshLayout);
        refreshLayout.setHeaderHeight(50);
        refreshLayout.setFooterHeight(50);
        listView = (ListView)thisView.findViewById(R.id.listView);
    }

    @Override
    protected void setData() {
        // The adapter wraps list_data itself, so rows added later appear once message 250 calls
        // notifyDataSetChanged.
        adapter = new hegemony_history_adapter(list_data);
        listView.setAdapter(adapter);
        load_data();
    }

    @Override
    protected void addListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // There is no offset here: row i maps to list_data entry i, and its int ID is sent
                // as text under zbid.
                bundle.putString("zbid", "" + list_data.get(i).getID());
                enterPage(Champion_hegemony_detail.class, bundle);
            }
        });
        //刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Back to page 1 so the reply replaces list_data instead of being appended to it.
                pageNo = 1;
                load_data();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Once every row has been read, load-more only closes the footer.
                if (isMore) {
                    load_data();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Latest parsed reply, written by message 200 and read by list_resultHandle.
     */
    Map<String, Object> list_result;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 200) {
                list_result = (Map<String, Object>) msg.obj;
                if (list_result != null) {
                    LogUtil.i("历史列表数据", list_result.toString());
                }
                list_resultHandle();
            }

            if (msg.what == 250){
                // Redraws the list after list_data has changed; the message is sent by
                // list_resultHandle.
                adapter.notifyDataSetChanged();
            }

            // Returning false lets the Handler also run its own handleMessage for the message.
            return false;
        }
    });

    /**
     * Page to request next; starts at 1 and is advanced only after a successful reply.
     */
    int pageNo = 1;
    /**
     * True while list_data holds fewer rows than the server's Total.
     */
    Boolean isMore = true;
    /**
     * All rows loaded so far; shared by the adapter, the click listener and the reply parser.
     */
    List<hegemony_entity> list_data = new ArrayList<>();

    public void load_data() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        // 参数
        RequestParams params = RequestUtils.getRequestParams();
        // This endpoint pages with currentPage and showCount; opttype is fixed at "1" and 20 rows
        // are asked for per page.
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("opttype", "1");
        params.addBodyParameter("currentPage", "" + pageNo);
        params.addBodyParameter("showCount", "20");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://activity-api.example/activities/list.do"));
        // The reply returns later as message 200; pageNo is read when the request is built.
        http.send(HttpRequest.HttpMethod.POST, "https://activity-api.example/activities/list.do",
                params, new MyHttpRequestCallBack(handler, 200));
    }

    public void list_resultHandle() {
        // Indicators close before parsing, so they stop on a failed reply too.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // 解析接口返回的结果
        if (list_result != null && !"".equals(list_result)) {
            // 200为成功
            if("200".equals(list_result.get("code"))){
                // Reached only when code equals the String "200"; data must hold act_list and
                // Total.
                Map<String, Object> data = (Map<String, Object>) list_result.get("data");
                List<Map<String, Object>> list = (List<Map<String, Object>>)data.get("act_list");
                // Page 1 clears the earlier rows so a refresh replaces them.
                if (pageNo == 1) {
                    if (list_data != null && list_data.size() > 0) {
                        list_data.clear();
                    }
                }
                int total = StringUtils.toInt(data.get("Total"));
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    hegemony_entity item = new hegemony_entity();
                    // CREATETIME, ID and REVIEW_NUM go through toInt; the other fields are copied
                    // as text.
                    item.setCREATETIME(StringUtils.toInt(map.get("CREATETIME")));
                    item.setDAYS(StringUtils.toString(map.get("DAYS")));
                    item.setDESCRIPT(StringUtils.toString(map.get("DESCRIPT")));
                    item.setEND_TIME(StringUtils.toString(map.get("END_TIME")));
                    item.setSTART_TIME(StringUtils.toString(map.get("START_TIME")));
                    item.setICON(StringUtils.toString(map.get("ICON")));
                    item.setID(StringUtils.toInt(map.get("ID")));
                    item.setREVIEW_NUM(StringUtils.toInt(map.get("REVIEW_NUM")));
                    item.setSICON(StringUtils.toString(map.get("SICON")));
                    item.setTITLE(StringUtils.toString(map.get("TITLE")));
                    item.setVOICE(StringUtils.toString(map.get("VOICE")));
                    list_data.add(item);
                }
                // The panel depends on the accumulated list, so a later page with no rows keeps
                // the rows already loaded visible.
                if(list_data.size() == 0){
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("当前还没有数据哦!");
                }else{
                    layout_empty.setVisibility(View.GONE);
                }
                // The redraw is queued as message 250 and runs after this handler call returns;
                // pageNo and isMore are updated before then, in the same call.
                handler.sendEmptyMessage(250);
                // Example with 20 per page and Total 30: page 1 gives 20, below 30, so pageNo
                // becomes 2; page 2 brings the size to 30, isMore turns false and load-more stops
                // requesting.
                if (list_data.size() < total) {
                    pageNo++;
                    isMore = true;
                } else {
                    isMore = false;
                }
            }else{
                // A reply with any other code keeps list_data, pageNo and isMore as they were and
                // shows the panel with the failure text over the existing rows.
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_data);
                empty_text.setText("加载失败!");
            }
        } else {
            // A null reply is shown the same way as a non-success code.
            layout_empty.setVisibility(View.VISIBLE);
            empty_img.setBackgroundResource(R.drawable.no_data);
            empty_text.setText("加载失败!");
        }
    }
}

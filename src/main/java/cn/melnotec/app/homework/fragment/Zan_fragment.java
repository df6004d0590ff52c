/*
 * Lists the users who liked one object, identified by the "id" fragment argument, and opens a
 * user's page when their icon is tapped. load_data asks for the whole list in a single request
 * (page 1, up to 10000 rows), so there is no paging state. The response returns through the
 * handler as message 200, and zan_resultHandle rebuilds list_data, the list Zan_adapter displays.
 * A "load_zan" EventBus event repeats the request, and each response replaces the list instead of
 * appending to it.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.dongtai_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.HisCenterActivity;
import cn.melnotec.app.homework.adapter.Zan_adapter;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Zan_fragment extends BaseFragment {
    View thisview;


    /**
     * Looked up before setData runs, because setData attaches the adapter to it.
     */
    NoScrollListView listView;
    Zan_adapter adapter;
    /**
     * Read from the arguments in setData and sent as objid.
     */
    int id;
    Map<String, Object> zan_result;

    // 200: like list response arrived, 250: refresh the list view
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Code 200 matches the one passed to MyHttpRequestCallBack in load_data.
            if (message.what == 200) {
                zan_result = (Map<String, Object>) message.obj;
                if (zan_result != null) {
                    LogUtil.i("详情数据", zan_result.toString());
                }
                zan_resultHandle();
            }
            if (message.what == 250) {
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thisview = inflater.inflate(R.layout.zan_fragment_layout, null);

        listView = (NoScrollListView) thisview.findViewById(R.id.NoScrollListView);

        init();
        setData();
        addListeners();
        return thisview;
    }


    /**
     * Shared with Zan_adapter, so changes here show up after notifyDataSetChanged. Icon_click
     * indexes into it by row position.
     */
    List<dongtai_entity> list_data = new ArrayList<>();

    @Override
    protected void setData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The fragment must be created with arguments, because getArguments is dereferenced
        // directly. A missing "id" key yields 0.
        id = getArguments().getInt("id");
        adapter = new Zan_adapter(list_data);
        listView.setAdapter(adapter);
        load_data();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent event) {
        // Reloads the whole list, because zan_resultHandle clears list_data before adding rows.
        if (event.getMessage_type().equals("load_zan")) {
            load_data();
        }
    }

    @Override
    protected void addListeners() {

        adapter.click(new Zan_adapter.Adapter_Click() {
            @Override
            public void Icon_click(int po) {

                Bundle bundle = new Bundle();
                // The int USERID is turned into a string for HisCenterActivity.
                bundle.putString("hisuserid", list_data.get(po).getUSERID() + "");
                bundle.putString("hisucode", list_data.get(po).getCreateUcode());
                enterPage(HisCenterActivity.class, bundle);

            }
        });
    }

    public void load_data() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000L);
        String requestUrl = "https://upapi.example/dongtai/zanDongtaiList.do";

        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("objtype", 1 + "");
        params.addBodyParameter("objid", id + "");
        // Page 1 with a showCount of 10000 fetches every like in one response.
        params.addBodyParameter("currentPage", 1 + "");
        params.addBodyParameter("showCount", 10000 + "");
        LogUtil.i("http", Tools.getRequstUrl(params, requestUrl));
        http.send(HttpRequest.HttpMethod.POST,
                requestUrl, params,
                new MyHttpRequestCallBack(handler, 200));
    }

    public void zan_resultHandle() {
        // The list is cleared and redrawn before the result is checked, so a null or failed
        // response leaves an empty list instead of stale rows.
        list_data.clear();
        adapter.notifyDataSetChanged();
        if (zan_result == null || "".equals(zan_result)) {
            return;
        }
        // Success here is the string "200". Other codes leave the list empty.
        if ("200".equals(zan_result.get("code"))) {
            Map<String, Object> map = (Map<String, Object>) zan_result.get("data");
            List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("zanList");
            for (int i = 0; i < rows.size(); i++) {
                Map<String, Object> rowsMap = rows.get(i);
                dongtai_entity entity = new dongtai_entity();
                entity.setNAME(StringUtils.toString(rowsMap.get("nickname")));
                // CREATEID is parsed to an int and stored as the entity's USERID.
                entity.setUSERID(StringUtils.toInt(rowsMap.get("CREATEID")));
                entity.setUSERICON(StringUtils.toString(rowsMap.get("icon")));
                entity.setCreateUcode(StringUtils.toString(rowsMap.get("ucode")));

                list_data.add(entity);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops EventBus from delivering "load_zan" events to a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

}

/*
 * Shows every review of one object, whose id arrives in the "id" argument, in a NoScrollListView.
 * load_data fetches the whole list in one request. The handler's 200 branch calls
 * list_resultHandle, which rebuilds list_data in place; each review keeps at most its first reply
 * as a child entity. An EventBus "load_replay" event triggers the same reload, and tapping a row
 * opens Replay_detail with that review's entity.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.Replay_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.Replay_detail;
import cn.melnotec.app.homework.adapter.Replay_adapter;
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

/**
 * 回复列表
 */
public class Replay_fragment extends BaseFragment {
    View thisview;
    NoScrollListView listView;
    Replay_adapter adapter;
    Map<String, Object> list_result;
    /**
     * Created with the field so the adapter built in setData holds this same list;
     * list_resultHandle only clears and refills it.
     */
    List<Replay_entity> list_data = new ArrayList<>();

    /**
     * Object id taken from the arguments; getInt gives 0 if the key is missing.
     */
    int id;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thisview = inflater.inflate(R.layout.replay_fragment_layout, null);
        // The list view is looked up before setData, because setData attaches the adapter to it.
        listView = (NoScrollListView) thisview.findViewById(R.id.NoScrollListView);
        init();
        setData();
        addListeners();
        return thisview;
    }

    @Override
    protected void setData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        id = getArguments().getInt("id");
        adapter = new Replay_adapter(list_data);
        listView.setAdapter(adapter);
        load_data();
    }
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent event) {
        // Reloads the whole review list, replacing all current rows.
        if (event.getMessage_type().equals("load_replay")) {
            load_data();
        }
    }

    @Override
    protected void addListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // The entity is passed whole; putSerializable accepts it because Replay_entity is
                // Serializable.
                bundle.putSerializable("data",list_data.get(i));
                enterPage(Replay_detail.class,bundle);
            }
        });
    }

    /**
     * Message 200 carries the reply map for list_resultHandle, and 250 only redraws the list.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 200) {
                list_result = (Map<String, Object>) msg.obj;
                if (list_result != null) {
                    LogUtil.i("回复列表", list_result.toString());
                }
                list_resultHandle();
            }

            if (msg.what == 250) {
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    public void load_data() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("objtype", "1");
        params.addBodyParameter("type", "0");
        params.addBodyParameter("objid", id + "");
        // Page 1 with 10000 rows per page asks for everything at once, so this screen has no
        // paging.
        params.addBodyParameter("pageNo", "1");
        params.addBodyParameter("pageRows", "10000");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://review.example/questions2/findReviewList.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://review.example/questions2/findReviewList.do",
                params, new MyHttpRequestCallBack(handler, 200));
    }

    public void list_resultHandle() {
        // Clearing first means a null reply or a code other than the String "1" leaves an empty
        // list, which is then redrawn.
        list_data.clear();
        if (null == list_result || "".equals(list_result)||!"1".equals(list_result.get("code"))) {
            adapter.notifyDataSetChanged();
            return;
        }
        Map<String, Object> data = (Map<String, Object>) list_result.get("data");
        List lists = (List) data.get("Rows");
        StringUtils.toInt(data.get("Total"));
        for (int i = 0; i < lists.size(); i++) {
            List<Replay_entity> entityList_child = new ArrayList<>();
            Map<String, Object> users = (Map<String, Object>) lists.get(i);
            List list_replay = (List) users.get("replylist");
            if (list_replay != null && list_replay.size() > 0) {
                // Only index 0 of replylist is read, so each review carries at most one child
                // reply. Its fields sit under the reply's "properties" map.
                for (int m = 0; m < 1; m++) {
                    Map<String, Object> data_replay = (Map<String, Object>) ((Map<String, Object>) list_replay.get(m)).get("properties");
                    Replay_entity entity_child = new Replay_entity();
                    entity_child.setContent(StringUtils.toString(data_replay.get("content")));
                    entity_child.setReviewunickname(StringUtils.toString(data_replay.get("replyunickname")));
                    entityList_child.add(entity_child);
                }
            }
            //解析主评价
            Replay_entity entity = new Replay_entity();
            entity.setChalluserid(StringUtils.toString(users.get("challuserid")));
            entity.setContent(StringUtils.toString(users.get("content")));
            entity.setCreatetime(StringUtils.toString(users.get("createtime")));
            entity.setIcon(StringUtils.toString(users.get("icon")));
            entity.setId(StringUtils.toString(users.get("id")));
            entity.setIsread(StringUtils.toString(users.get("isread")));
            entity.setObjid(StringUtils.toString(users.get("objid")));
            entity.setObjtype(StringUtils.toString(users.get("objtype")));
            entity.setReplays(StringUtils.toString(users.get("replays")));
            entity.setReviewuicon(StringUtils.toString(users.get("reviewuicon")));
            entity.setReviewunickname(StringUtils.toString(users.get("reviewunickname")));
            entity.setReviewuserid(StringUtils.toString(users.get("reviewuserid")));
            entity.setReviewusicon(StringUtils.toString(users.get("reviewusicon")));
            entity.setScore(StringUtils.toString(users.get("score")));
            entity.setSicon(StringUtils.toString(users.get("sicon")));
            entity.setType(StringUtils.toString(users.get("type")));
            entity.setUserid(StringUtils.toString(users.get("userid")));
            entity.setZannum(StringUtils.toString(users.get("zannum")));
            // Reviews with no replies get an empty child list, never null.
            entity.setChild_replaylist(entityList_child);
            list_data.add(entity);
        }
        adapter.notifyDataSetChanged();
    }

}

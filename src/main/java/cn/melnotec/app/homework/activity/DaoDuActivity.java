/*
 * Shows a list of reading-guide entries for one story, fetched from a server. onCreate sets up the
 * views and binds the adapter to the shared dataList. It then reads the "initValues" bundle; when
 * that carries an "id", it posts a request with that story id. The HTTP callback hands the parsed
 * response map to the handler. The handler stores it in dataResult and calls daoResultHandle,
 * which rebuilds dataList from "storyReadlist" and refreshes the adapter. Tapping an entry opens
 * Introduction_detail with that entry.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.Introduction_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ChangJingDaoDuListAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DaoDuActivity extends BaseBackActivity {

    /**
     * Message code that the request callback posts to the handler for the list response; the
     * handler switches on it.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 0;

    ImageView img_back;

    ListView listView;

    private ChangJingDaoDuListAdapter loveListAdapter;
    private Map<String, Object> dataResult;
    /**
     * Handler(Callback) binds to the looper of the thread that builds the activity, which is the
     * main thread, so handleMessage can touch the adapter and list views.
     */
    Handler handler = new Handler(new Handler.Callback() {


        @Override
        public boolean handleMessage(Message message) {
            try {
                switch (message.what) {
                    case REQUEST_LIST_RESULT_HANDLE:
                        // message.obj is cast to a Map; a different type throws
                        // ClassCastException, which the catch below hands to ExceptionUtil.
                        dataResult = (Map<String, Object>) message.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "导读：" + dataResult.toString());
                        }
                        daoResultHandle();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing by
            // default.
            return false;
        }
    });


    private String TAG = "DaoDuActivity";
    private List<Introduction_entity> dataList = new ArrayList<Introduction_entity>();
    /**
     * The request is only sent once setData replaces this with the bundle's "id", so this default
     * never reaches the server.
     */
    private String CJ_id = "0";
    List<String> questions = new ArrayList<String>();
    List<String> questionVoices = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dao_du);
        init();
        // The order matters: initView must set listView before setData attaches the adapter, and
        // setData must create loveListAdapter before addListeners registers the item listener on
        // it.
        initView();
        setData();
        addListeners();

    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);

        listView = (ListView) findViewById(R.id.listview);


    }

    @Override
    protected void setData() {

        // The adapter wraps the same dataList instance that daoResultHandle clears and refills, so
        // both share one list.
        loveListAdapter = new ChangJingDaoDuListAdapter(context, dataList);
        listView.setAdapter(loveListAdapter);

        // A bundle without "id" leaves the list empty, because no request is made.
        Bundle bundle = getIntent().getBundleExtra("initValues");
        if (bundle != null) {
            if (bundle.containsKey("id")) {
                CJ_id = bundle.getString("id");
                loadData(0);
            }

            if (bundle.containsKey("questions")) {
                // These are unchecked casts, so the sender must store a Serializable List<String>
                // under each key, or later reads fail.
                questions = (List<String>) bundle.getSerializable("questions");
            }

            if (bundle.containsKey("questionVoices")) {
                questionVoices = (List<String>) bundle.getSerializable("questionVoices");
            }
        }

    }

    @Override
    protected void addListeners() {

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DaoDuActivity.this.finish();
            }
        });

        // The tapped entity is passed on as a Serializable under "entity", so Introduction_entity
        // must stay serializable.
        loveListAdapter.setOnItemClickListener(new ChangJingDaoDuListAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(int position, Introduction_entity entity) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("entity", entity);
                enterPage(Introduction_detail.class, bundle);
            }
        });


    }

    /**
     * flag chooses the request; only 0 is handled, and any other value sends nothing.
     */
    private void loadData(int flag) {
        switch (flag) {
            case 0: {
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);// 设置缓存时间1秒钟
                RequestParams params = RequestUtils.getRequestParams();
                // ucode is only sent when the user has a non-empty one, while storyid is always
                // sent.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("storyid", CJ_id);
                // MyHttpRequestCallBack posts the result to handler with
                // REQUEST_LIST_RESULT_HANDLE, so the response is processed by daoResultHandle on
                // the main thread.
                http.send(HttpRequest.HttpMethod.POST,
                        "https://story-api.example/story/storyDetailRead.do", params,
                        new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://story-api.example/story/storyDetailRead.do"));
            }
            break;

        }
    }

    protected void daoResultHandle() {
        try {
            if (dataResult != null && !"".equals(dataResult)) {
                // Success is the String "200"; equals compares a String with the stored object, so
                // an Integer 200 would not match and the list would stay unchanged.
                if ("200".equals(dataResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
                    if (dataResult != null && dataResult.size() > 0) {
                        // Clearing before refilling makes each response replace the list instead
                        // of appending to it: two responses of 3 items leave 3 entries, not 6.
                        dataList.clear();
                    }
                    StringUtils.toInt(data.get("Total"));
                    List<Map<String, Object>> dataValue = (List<Map<String, Object>>) data.get("storyReadlist");
                    // Each server map becomes one entity; text fields go through
                    // StringUtils.toString and numeric ones through StringUtils.toInt.
                    for (int i = 0; i < dataValue.size(); i++) {
                        Map<String, Object> stringObjectMap = dataValue.get(i);
                        Introduction_entity introduction_entity = new Introduction_entity();
                        introduction_entity.setCreatetime(StringUtils.toString(stringObjectMap.get("createtime")));
                        introduction_entity.setId(StringUtils.toInt(stringObjectMap.get("id")));
                        introduction_entity.setIcon(StringUtils.toString(stringObjectMap.get("icon")));
                        introduction_entity.setStory_id(StringUtils.toInt(stringObjectMap.get("story_id")));
                        introduction_entity.setTitle(StringUtils.toString(stringObjectMap.get("title")));
                        introduction_entity.setSort(StringUtils.toInt(stringObjectMap.get("sort")));
                        introduction_entity.setVoice(StringUtils.toString(stringObjectMap.get("voice")));
                        introduction_entity.setCreateid(StringUtils.toInt(stringObjectMap.get("createid")));
                        introduction_entity.setDescript(StringUtils.toString(stringObjectMap.get("descript")));
                        introduction_entity.setIsdel(StringUtils.toInt(stringObjectMap.get("isdel")));
                        introduction_entity.setReadtime(StringUtils.toString(stringObjectMap.get("readtime")));
                        introduction_entity.setBrown_num(StringUtils.toInt(stringObjectMap.get("brown_num")));
                        dataList.add(introduction_entity);
                    }
                    LogUtil.i(TAG, "当前页导读条数：" + dataList.size());
                    // The adapter is given the same list it already holds, so this call mainly
                    // serves to refresh the display.
                    loveListAdapter.updateData(dataList);
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

}

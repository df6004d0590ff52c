/*
 * Lists topics, either the first 100 or those matching a search title typed into the box, and
 * opens a topic's details when it is tapped. Both requests send their callback to the handler
 * under code 200, so the same list_resultHandle replaces the list contents from either reply.
 * Parsing clears list_data at once and then, on success, sends code 250 so the adapter redraws
 * with the new rows.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.dongtai_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.Hot_topic_adapter;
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

/**
 * 热门主题列表
 */
public class Hot_topic extends BaseBackActivity {
    Hot_topic_adapter adapter;
    ImageView img_back;
    ListView listView;
    Map<String, Object> list_result;
    EditText editText;
    /**
     * Code 200 carries a network reply in msg.obj; code 250 only asks the adapter to refresh.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 200) {
                list_result = (Map<String, Object>) msg.obj;
                if (list_result != null) {
                    LogUtil.i("列表数据", list_result.toString());
                }
                list_resultHandle();
            }
            if (msg.what == 250) {
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });
    /**
     * Shared with the adapter, so its contents must change in place and then be followed by
     * notifyDataSetChanged.
     */
    List<dongtai_entity> list_data = new ArrayList<dongtai_entity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topic);
        init();
        initView();
        setData();
        addListeners();
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        editText = (EditText) findViewById(R.id.editText);
        listView = (ListView) findViewById(R.id.ListView);
    }

    @Override
    protected void setData() {
        adapter = new Hot_topic_adapter(list_data);
        listView.setAdapter(adapter);
        load_data();
    }

    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the keyboard's search action triggers a query, and blank input shows a prompt
        // instead. Returning true consumes every editor action, including ones that are not
        // searches.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String string = editText.getText().toString();
                    if (StringUtils.isEmpty(string)) {
                        Tools.showInfo(getApplicationContext(), "请输入要搜索的内容");
                    } else {
                        hiddenKeyBoard();
                        load_data_search();
                    }
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Passes the tapped topic entity itself to Topic_detail under the key "data".
                bundle.putSerializable("data", list_data.get(position));
                enterPage(Topic_detail.class, bundle);
            }
        });
    }

    //主题列表
    public void load_data() {
        HttpUtils http_classdetail = new HttpUtils();
        http_classdetail.configCurrentHttpCacheExpiry(1000 * 1);
        RequestParams params_classdetail = RequestUtils.getRequestParams();
        params_classdetail.addBodyParameter("ucode", biz.getUcode());
        // Always requests page 1 with up to 100 rows; the list has no paging.
        params_classdetail.addBodyParameter("currentPage", "1");
        params_classdetail.addBodyParameter("showCount", "100");
        LogUtil.i("http", Tools.getRequstUrl(params_classdetail, "https://api.app.example/dongtai/topicList.do"));
        http_classdetail.send(HttpRequest.HttpMethod.POST,
                "https://api.app.example/dongtai/topicList.do", params_classdetail,
                new MyHttpRequestCallBack(handler, 200));
    }

    //搜索主题
    public void load_data_search() {
        HttpUtils http_classdetail = new HttpUtils();
        http_classdetail.configCurrentHttpCacheExpiry(1000 * 1);
        RequestParams params_classdetail = RequestUtils.getRequestParams();
        params_classdetail.addBodyParameter("ucode", biz.getUcode());
        // The search replaces the paging fields with the trimmed title, and its result goes
        // through the same parsing path as the full list.
        params_classdetail.addBodyParameter("title", editText.getText().toString().trim());
        LogUtil.i("http", Tools.getRequstUrl(params_classdetail, "https://api.app.example/dongtai/topicList.do"));
        http_classdetail.send(HttpRequest.HttpMethod.POST,
                "https://api.app.example/dongtai/topicList.do", params_classdetail, new MyHttpRequestCallBack(
                handler, 200));
    }

    public void list_resultHandle() {
        // Cleared and redrawn before the reply is checked, so a failed or non-200 reply leaves the
        // list empty.
        list_data.clear();
        adapter.notifyDataSetChanged();
        if ((list_result != null) && !"".equals(list_result)) {
            if ("200".equals(list_result.get("code"))) {
                // The rows come from data.topicList; the topic icon is read from the "sicon"
                // field.
                List<Map<String, Object>> list_data2 = (List<Map<String, Object>>) ((Map<String, Object>) list_result
                        .get("data")).get("topicList");
                for (int i = 0; i < list_data2.size(); i++) {
                    Map<String, Object> jsonObject2 = list_data2.get(i);
                    dongtai_entity item = new dongtai_entity();
                    item.setCONTENT(StringUtils.toString(jsonObject2.get("content")));
                    item.setCREATETIME(StringUtils.toString(jsonObject2.get("createtime")));
                    item.setTitle(StringUtils.toString(jsonObject2.get("title")));
                    item.setID(StringUtils.toInt(jsonObject2.get("id")));
                    item.setICON(StringUtils.toString(jsonObject2.get("sicon")));
                    list_data.add(item);
                }
                // The redraw happens through the handler as a separate message, after all rows
                // have been added.
                handler.sendEmptyMessage(250);
            }
        }
    }
}

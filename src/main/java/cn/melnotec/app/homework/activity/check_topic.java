/*
 * Lets the user pick a topic and returns it to the calling screen with result code 20. setData
 * fetches the first 100 topics, and the keyboard's search action fetches topics matching the typed
 * title. Both replies reach handler as message 200, and list_resultHandle rebuilds list_data from
 * them. Tapping a row finishes the page with that dongtai_entity as the "data" extra, while the
 * back key or the back icon finishes with the dongtaiEntity field instead.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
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
import cn.melnotec.app.homework.adapter.check_topic_adapter;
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
 * 选择话题页面
 */
public class check_topic extends BaseBackActivity {

    ImageView img_back;
    EditText editText;
    ListView listView;
    /**数据*/
    List<dongtai_entity> list_data = new ArrayList<dongtai_entity>();
    check_topic_adapter adapter;
    Map<String, Object> list_result;
    /**
     * Sent as the "data" result by both the back icon and the back key.
     */
    dongtai_entity dongtaiEntity;
    /**
     * 消息句柄
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message 200 carries a list or search reply; message 250 only tells the adapter the
            // list changed.
            if (msg.what == 200) {
                list_result = (Map<String, Object>) msg.obj;
                if (null != list_result) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_topic);
        init();
        hiddenKeyBoard();
        initView();
        setData();
        addListeners();
    }


    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        editText = (EditText) findViewById(R.id.editText);
        listView = (ListView) findViewById(R.id.ListView);
    }

    /**
     * 设置数据
     */
    @Override
    protected void setData() {
        // The adapter holds list_data itself, so list_resultHandle refills that same instance and
        // then notifies.
        adapter = new check_topic_adapter(list_data);
        listView.setAdapter(adapter);
        load_data();
    }

    /**
     * 事件处理
     */
    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon returns the same result code 20 as a row pick, carrying the
                // dongtaiEntity field as the data extra.
                Intent intent = new Intent();
                intent.putExtra("data", dongtaiEntity);
                setResult(20, intent);
                finish();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a search; other editor actions are still reported as
                // handled because true is returned.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search = editText.getText().toString();
                    // Empty input shows a hint and sends nothing.
                    if (StringUtils.isEmpty(search)) {
                        Tools.showInfo(getApplicationContext(),
                                "请输入要搜索的内容");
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();

                // i indexes list_data directly, which lines up with the rows because the adapter
                // uses the same list.
                intent.putExtra("data", list_data.get(i));
                setResult(20, intent);
                finish();
            }
        });
    }

    /**
     * 网络请求
     */
    public void load_data() {

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        // The initial list asks for a single page of up to 100 topics.
        params.addBodyParameter("currentPage", "1");
        params.addBodyParameter("showCount", "100");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/dongtai/topicList.do"));
        http.send(HttpRequest.HttpMethod.POST,
                "https://api.example/dongtai/topicList.do", params,
                new MyHttpRequestCallBack(handler, 200));
    }
    public void load_data_search() {

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        // A search sends only the trimmed title, with no page parameters, to the same endpoint.
        params.addBodyParameter("title", editText.getText().toString().trim());
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/dongtai/topicList.do"));
        http.send(HttpRequest.HttpMethod.POST,
                "https://api.example/dongtai/topicList.do", params,
                new MyHttpRequestCallBack(handler, 200));
    }

    /**
     * 处理请求返回的数据
     */
    public void list_resultHandle() {
        // The list is emptied before the reply is checked, so a failed or non-"200" reply leaves
        // an empty list on screen.
        list_data.clear();
        // A success refreshes the view through message 250 on the handler; a failure notifies the
        // adapter directly.
        if (null != list_result && !"".equals(list_result) && "200".equals(list_result.get("code"))) {
            Map<String, Object> data = (Map<String, Object>) list_result.get("data");
            List<Map<String, Object>> topicList = (List<Map<String, Object>>) data.get("topicList");
            for (int i = 0; i < topicList.size(); i++) {
                Map<String, Object> item = topicList.get(i);
                dongtai_entity entity = new dongtai_entity();
                entity.setCONTENT(StringUtils.toString(item.get("content")));
                entity.setCREATETIME(StringUtils.toString(item.get("createtime")));
                entity.setTitle(StringUtils.toString(item.get("title")));
                entity.setID(StringUtils.toInt(item.get("id")));
                entity.setICON(StringUtils.toString(item.get("sicon")));
                list_data.add(entity);
            }
            handler.sendEmptyMessage(250);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**返回键事件监听*/
    @Override
    public void onBackPressed() {
        // The back key returns the same result as the back icon before the default back handling
        // finishes the page.
        Intent intent = new Intent();
        intent.putExtra("data", dongtaiEntity);
        setResult(20, intent);
        super.onBackPressed();
    }
}

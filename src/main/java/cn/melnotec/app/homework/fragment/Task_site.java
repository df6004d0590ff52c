/*
 * Shows a paged list of questions loaded by POST requests and lets the user open a question, view
 * its picture, open its author's page or go to upload. Each response reaches the shared handler as
 * message 200 and is parsed by questionResultHandle into the questions list, which the adapter
 * reads directly; message 250 then redraws the list. The fields pageNo and isMore carry paging
 * state between pull-to-refresh, load-more and the "load_task" EventBus event. onCreateView must
 * run initView before setData, because setData attaches the adapter to listView. It must run
 * setData before addListeners, because addListeners registers picture callbacks on that adapter.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.Question;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.BigPicture_check;
import cn.melnotec.app.homework.activity.HisCenterActivity;
import cn.melnotec.app.homework.activity.Task_detail;
import cn.melnotec.app.homework.activity.task_upload;
import cn.melnotec.app.homework.adapter.Task_site_adapter;
import cn.melnotec.app.utils.ExceptionUtil;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Task_site extends BaseFragment {
    View thisView;
    LinearLayout layout_empty;
    ImageView empty_img;
    TextView empty_text;
    SmartRefreshLayout refreshLayout;
    ListView listView;
    ImageView img_upload;
    Map<String, Object> questionResult;
    Task_site_adapter adapter;
    // 200: question list response arrived, 250: refresh the list view
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Code 200 is the one handed to MyHttpRequestCallBack in load_data. obj may be null,
            // and questionResultHandle turns that into the failure panel.
            if (message.what == 200) {
                questionResult = (Map<String, Object>) message.obj;
                if (questionResult != null) {
                    LogUtil.i("作业场", questionResult.toString());
                }
                questionResultHandle();
            }
            // Sent by questionResultHandle once questions has been rebuilt, so the redraw runs in
            // a later handler pass.
            if (message.what == 250) {
                adapter.notifyDataSetChanged();
            }
            // Returning false passes the message on to the Handler's own handleMessage, which this
            // plain Handler does not override.
            return false;
        }
    });

    int screenWidth = 0;
    /**
     * Holds the page the next load_data call requests. Refresh and the "load_task" event reset it
     * to 1, and it goes up only after a successful page that still leaves fewer rows than the
     * server total.
     */
    int pageNo = 1;
    /**
     * Decides whether load-more sends a request or just closes the footer.
     */
    Boolean isMore = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setData needs listView from initView, and addListeners needs the adapter that setData
        // creates, so these calls must stay in this order.
        thisView = inflater.inflate(R.layout.task_site_layout, null);
        init();
        initView();
        setData();
        addListeners();
        return thisView;
    }


    private void initView() {
        layout_empty = (LinearLayout) thisView.findViewById(R.id.layout_empty);
        empty_img = (ImageView) thisView.findViewById(R.id.empty_img);
        empty_text = (TextView) thisView.findViewById(R.id.empty_text);
        refreshLayout = (SmartRefreshLayout) thisView.findViewById(R.id.SmartRefreshLayout);
        refreshLayout.setHeaderHeight(50);
        refreshLayout.setFooterHeight(50);
        listView = (ListView) thisView.findViewById(R.id.listView);
        img_upload = (ImageView) thisView.findViewById(R.id.img_upload);

    }


    /**
     * The same list instance is given to Task_site_adapter, so clearing or adding here changes
     * what the list shows once it is notified. The click callbacks index into it by row position.
     */
    private List<Question> questions = new ArrayList<>();

    @Override
    protected void setData() {
        // The check keeps a second setData call from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The screen width in pixels is passed to the adapter.
        screenWidth = dm.widthPixels;

        adapter = new Task_site_adapter(screenWidth, questions);
        listView.setAdapter(adapter);
        load_data();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent event) {
        // Resets to page 1, so the next successful response clears and replaces every row instead
        // of appending.
        if (event.getMessage_type().equals("load_task")) {
            pageNo = 1;
            load_data();
        }
    }

    @Override
    protected void addListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Bundle bundle = new Bundle();
                // The whole Question is passed under "data", and the cast requires Question to be
                // Serializable.
                bundle.putSerializable("data", (Serializable) questions.get(i));

                enterPage(Task_detail.class, bundle);

            }
        });

        img_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When biz reports an empty ucode, the tap goes to login instead of the upload
                // page.
                if (biz.getUcode().equals("")) {
                    toLogin();
                } else {
                    enterPage(task_upload.class);
                }
            }
        });


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Old rows stay visible until the response arrives, because the list is cleared
                // only in questionResultHandle when pageNo is 1.
                pageNo = 1;
                load_data();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // When isMore is false, no request is sent, and finishLoadMore just stops the
                // footer spinner.
                if (isMore) {
                    load_data();
                } else {
                    refreshLayout.finishLoadMore();
                }

            }
        });


        adapter.PicClick(new Task_site_adapter.Pic_click() {
            @Override
            public void pic_click(int po) {
                if (!isSoFastClick()) {
                    // The viewer gets this row's sicon path as a one-item list, opened at index 0.
                    // Taps are ignored while isSoFastClick returns true.
                    String pic_path = questions.get(po).getSicon();
                    ArrayList<String> arrayList = new ArrayList<>();

                    arrayList.add(pic_path);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("path", arrayList);
                    bundle.putInt("index", 0);
                    enterPage(BigPicture_check.class, bundle);
                }

            }

            @Override
            public void usericon_click(int po) {
                if (!isSoFastClick()) {
                    Bundle bundle = new Bundle();
                    // The author's userid and ucode go to HisCenterActivity as hisuserid and
                    // hisucode.
                    bundle.putString("hisuserid", questions.get(po).getUserid());
                    bundle.putString("hisucode", questions.get(po).getUcode());
                    enterPage(HisCenterActivity.class, bundle);
                }

            }
        });
    }


    public void load_data() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000L);
        String requestUrl = "https://api.example/questions2/findQuestionList.do";
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("userid", "0");
        params.addBodyParameter("opttype", "4");
        // Pages hold 20 rows. With a Total of 45, page 1 gives 20 rows, and since 20 < 45 pageNo
        // becomes 2. Page 2 gives 40 rows, and since 40 < 45 pageNo becomes 3. Page 3 gives 45
        // rows, which is not below 45, so isMore turns false.
        params.addBodyParameter("pageNo", "" + pageNo);
        params.addBodyParameter("pageRows", 20 + "");
        LogUtil.i("http", Tools.getRequstUrl(params, requestUrl));
        // The callback posts the parsed response map to handler as message 200.
        http.send(HttpRequest.HttpMethod.POST,
                requestUrl, params,
                new MyHttpRequestCallBack(handler, 200));
    }

    private void questionResultHandle() {
        try {
            // Both indicators are stopped first, whichever one started the request, so neither
            // keeps spinning after an early return or an exception.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            // A null result shows the failure panel and leaves questions and paging state
            // untouched.
            if (questionResult == null || "".equals(questionResult)) {
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_data);
                empty_text.setText("加载失败!");
                return;
            }
            // Only a code equal to the string "1" counts as success. Any other value shows the
            // failure panel.
            if ("1".equals(questionResult.get("code"))) {
                Map<String, Object> map = (Map<String, Object>) questionResult.get("data");
                // Total is the server's overall row count, compared below with the rows held so
                // far to decide on paging.
                int total = StringUtils.toInt(map.get("Total"));
                // Page 1 replaces the list and later pages append to it. A refresh therefore swaps
                // the rows in one step instead of leaving the list empty while waiting.
                if (pageNo == 1) {
                    questions.clear();
                }
                List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("Rows");
                for (int i = 0; i < rows.size(); i++) {
                    Map<String, Object> rowsMap = rows.get(i);
                    Question question = new Question();
                    question.setUsersex(StringUtils.toString(rowsMap.get("sex")));
                    question.setGrade(StringUtils.toString(rowsMap.get("gradenames")));
                    question.setReward(StringUtils.toString(rowsMap.get("reward")));
                    question.setBuyNum(StringUtils.toString(rowsMap.get("buyanswers")));
                    question.setUsername(StringUtils.toString(rowsMap.get("nickname")));
                    question.setUserid(StringUtils.toString(rowsMap.get("userid")));
                    question.setAnswerNum(StringUtils.toString(rowsMap.get("answers")));
                    question.setIcon(StringUtils.toString(rowsMap.get("qicon")));
                    question.setId(StringUtils.toString(rowsMap.get("id")));
                    question.setCreateTime(StringUtils.toString(rowsMap.get("createtime")));
                    question.setIsbuy(StringUtils.toString(rowsMap.get("isbuy")));
                    question.setContent(StringUtils.toString(rowsMap.get("title")));
                    question.setSubject(StringUtils.toString(rowsMap.get("subjectnames")));
                    question.setUsericon(StringUtils.toString(rowsMap.get("uicon")));
                    question.setGrade(StringUtils.toString(rowsMap.get("ugnames")));
                    question.setUcode(StringUtils.toString(rowsMap.get("ucode")));
                    question.setSicon(StringUtils.toString(rowsMap.get("qsicon")));
                    questions.add(question);
                }
                // The empty panel shows only when no rows are held at all, even after appending.
                if (questions.size() == 0) {
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("当前还没有数据哦!");
                } else {
                    layout_empty.setVisibility(View.GONE);
                }
                // pageNo moves forward only while rows remain, so a load-more after the last page
                // is never sent.
                if (questions.size() < total) {
                    isMore = true;
                    pageNo++;
                } else {
                    isMore = false;
                }
                // The redraw goes through the handler as message 250 instead of calling the
                // adapter here.
                handler.sendEmptyMessage(250);
            } else {
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_data);
                empty_text.setText("加载失败!");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops any queued 200 or 250 messages so they are not handled after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

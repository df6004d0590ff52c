/*
 * Shows a member's answered questions as a paged pull-to-refresh list. setData reads memberid from
 * the "initValues" bundle, chooses the title by comparing it with the current user, and requests
 * page 1. loadData runs the HTTP call on a pooled thread and posts the result map to the handler,
 * which runs questionResultHandle on the UI thread. That method turns "Rows" into Question
 * objects, then replaces or extends the list and sets isMore from "Total". The pull listeners and
 * the result handler share pageNo and isMore: a pull-down resets pageNo to 1, a pull-up raises it
 * while isMore is true, and a failed response lowers it again.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.UserAnswerQuestionListViewAdapter;
import cn.melnotec.app.homework.entity.Question;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用户回答的问题
 */
public class UserAnswerQuestionListActivity extends BaseActivity {
    private static final String TAG = "UserAnswerQuestionListActivity";
    private Button btnGoback;
    private TextView tvTitle;
    private ListView lvQuestion;
    private View emptyView;
    private ImageView ivEmpty;

    private String memberid;

    private List<Question> questions;

    private UserAnswerQuestionListViewAdapter questionAdapter;

    /**
     * This value is used as Message.what, so it must not clash with the handler's other codes 101,
     * 102 and 104.
     */
    private static final int FLAG_REQUEST_ANSWER_QUESTION_LIST = 11;
    private Map<String, Object> questionResult;
    /**
     * The page number starts at 1. It is raised before a "more" request and lowered if that
     * request fails, so after a failure it points back at the last page that loaded.
     */
    private int pageNo;
    /**
     * isMore is true until the first response arrives; after each successful response it is set
     * again from Total.
     */
    private boolean isMore = true;
    private PullToRefreshListView pullList;

    /**
     * The handler is created while the activity is built on the main thread, so handleMessage, and
     * the list updates it triggers, run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case FLAG_REQUEST_ANSWER_QUESTION_LIST:
                        // msg.obj is null when HttpUtil returns no result; questionResultHandle
                        // treats that as a network failure.
                        questionResult = (Map<String, Object>) msg.obj;
                        if (questionResult != null) {
                            LogUtil.i(TAG, questionResult.toString());
                        }
                        questionResultHandle();
                        break;
                    case 101: // before loading
                        progressDialog.show();
                        break;
                    case 102: // after loading
                        progressDialog.dismiss();
                        break;
                    // Code 104 only ends the pull animation; it is used when a pull makes no
                    // request, so no response will arrive to end it.
                    case 104: // pull list complete
                        pullList.onRefreshComplete();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "用户回答的问题页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "用户回答的问题页面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_answer_question_list);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void init() {
        try {
            btnGoback = (Button) findViewById(R.id.btn_go_back);
            tvTitle = (TextView) this.findViewById(R.id.tv_answer_question_list_title);
            pullList = (PullToRefreshListView) this.findViewById(R.id.lv_question_list);
            lvQuestion = pullList.getRefreshableView();
            // The empty view is inflated with no parent and is attached to the list only when
            // there is no data or no response.
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
            ivEmpty = (ImageView) this.emptyView.findViewById(R.id.iv_empty_view);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {

            Bundle initValues = getIntent().getBundleExtra("initValues");
            assert initValues != null;
            if (initValues.containsKey("memberid")) {
                memberid = initValues.getString("memberid");
            }
            String userid=biz.getUserid();
            // The title depends on whose answers are shown: if the viewer's own id equals memberid
            // the title is my_answer_question, otherwise ta_answer_question.
            if(userid.equals(memberid)){
                tvTitle.setText(R.string.my_answer_question);
            }else{
                tvTitle.setText(R.string.ta_answer_question);
            }

            questions = new ArrayList<Question>();
            questionAdapter = new UserAnswerQuestionListViewAdapter(context, questions);
            lvQuestion.setAdapter(questionAdapter);
            // No refresh listener is registered yet, because addListeners runs after setData. This
            // call only shows the refreshing state, and the loadData call below fetches page 1.
            pullList.setRefreshing(false);
            this.pageNo = 1;
            this.loadData(FLAG_REQUEST_ANSWER_QUESTION_LIST);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btnGoback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG, "上拉刷新");
                        // Resetting to page 1 makes questionResultHandle clear the list before
                        // adding the new rows.
                        pageNo = 1;
                        loadData(FLAG_REQUEST_ANSWER_QUESTION_LIST);
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // 更多
                    try {
                        LogUtil.i(TAG, "下拉更多");

                        // When isMore is false no request is sent, so message 104 is posted to end
                        // the pull animation that a response would otherwise end.
                        if (isMore) {
                            pageNo++;
                            loadData(FLAG_REQUEST_ANSWER_QUESTION_LIST);
                        } else {
                            Tools.showInfo(context, R.string.no_more);
                            handler.sendEmptyMessage(104);
                        }
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }
            });

            lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                    Bundle initValues = new Bundle();
                    // questions is the list the adapter shows, so the position matches it; the
                    // cast requires Question to be Serializable.
                    initValues.putSerializable("question", (Serializable) questions.get(position));
                    intent.putExtra("initValues", initValues);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    // load data
    private void loadData(int flag) {
        // The Thread is handed to the pool as a Runnable, not started on its own. pageNo and
        // memberid are read when it runs, not when it is queued.
        Thread loadDataThread = new Thread() {
            @Override
            public void run() {
                try {
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    // 公共参数
                    params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    String timestamp = StringUtils.createTimestamp();
                    params.add(new BasicNameValuePair("timestamp", timestamp));
                    params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
                    Message msg = new Message();
                    switch (flag) {
                        case FLAG_REQUEST_ANSWER_QUESTION_LIST:
                            params.add(new BasicNameValuePair("userid", memberid));
                            params.add(new BasicNameValuePair("pageNo", "" + pageNo));
                            // Pages hold 20 rows: with a Total of 45, pages 1, 2 and 3 return 20,
                            // 20 and 5 rows.
                            params.add(new BasicNameValuePair("pageRows", "20"));
                            Map<String, Object> result = HttpUtil.getResult(
                                    "https://api.example/questions2/findAnswerQuestionList.do", params,
                                    2);
                            msg.what = FLAG_REQUEST_ANSWER_QUESTION_LIST;
                            msg.obj = result;
                            break;
                    }
                    // The message is sent even when the flag matches no case; its what is then 0,
                    // which the handler ignores.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        };
        ThreadPollUtil.getInstance().execute(loadDataThread);
    }

    /**
     * 问题列表
     */
    @SuppressWarnings("unchecked")
    private void questionResultHandle() {
        try {
            // The refresh is completed first, so the pull animation stops on every outcome,
            // including a failed or empty response.
            pullList.onRefreshComplete();
            if (questionResult != null && !"".equals(questionResult)) {
                // The code is compared as the string "1"; any other value takes the failure
                // branch.
                if ("1".equals(questionResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) questionResult.get("data");
                    int total = StringUtils.toInt(data.get("Total"));
                    // A Total of 0 sets the no-data image, and the list shows the empty view
                    // because the adapter has no rows.
                    if (total == 0) {
                        ivEmpty.setImageResource(R.drawable.no_data);
                        pullList.setEmptyView(emptyView);
                    }
                    // Page 1 replaces the list; later pages are appended to it.
                    if (pageNo == 1) {
                        questions.clear();
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");
                    Map<String, Object> item = null;
                    Question question = null;
                    for (int i = 0; i < list.size(); i++) {
                        item = list.get(i);
                        question = new Question();
                        question.setId(StringUtils.toString(item.get("id")));
                        question.setContent(StringUtils.toString(item.get("title")));
                        question.setIcon(StringUtils.toString(item.get("icon")));
                        question.setSicon(StringUtils.toString(item.get("sicon")));
                        question.setGrade(StringUtils.toString(item.get("gradenames")));
                        question.setSubject(StringUtils.toString(item.get("subjectnames")));
                        question.setAnswerNum(StringUtils.toString(item.get("answers")));
                        question.setReward(StringUtils.toString(item.get("reward")));
                        question.setCreateTime(StringUtils.toString(item.get("createtime")));
                        question.setBuyNum(StringUtils.toString(item.get("answerbuys")));
                        question.setAnswerid(StringUtils.toString(item.get("answersid")));
                        question.setAnswerCreateTime(StringUtils.toString(item.get("answerscreatetime")));
                        question.setAnswerContent(StringUtils.toString(item.get("content")));
                        question.setAnswerIcon(StringUtils.toString(item.get("answersicon")));
                        question.setAnswerFlowersnum(StringUtils.toString(item.get("flowersnum")));
                        question.setAnswerSicon(StringUtils.toString(item.get("asicon")));
                        question.setIsbuy(StringUtils.toString(item.get("isbuy")));
                        question.setUserid(StringUtils.toString(item.get("quserid")));
                        question.setUsername(StringUtils.toString(item.get("nickname")));
                        question.setUsericon(StringUtils.toString(item.get("micon")));
                        question.setUsersex(StringUtils.toString(item.get("sex")));
                        questions.add(question);
                    }
                    LogUtil.i(TAG, "问题列表数量：" + questions.size());
                    // For example, with a Total of 45, after page 2 the list holds 40, so isMore
                    // stays true; after page 3 it holds 45 and isMore becomes false.
                    if (questions.size() < total) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    questionAdapter.updateData(questions);
                } else {
                    Tools.showInfo(context, R.string.load_question_list_failed);
                    // Rolling back pageNo makes the next pull-up ask for the same page again; page
                    // 1 is never lowered below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            } else {
                // A missing response gets the same page rollback as a failure code, but shows the
                // no-network image instead of a message.
                if (pageNo > 1) {
                    pageNo--;
                }
                ivEmpty.setImageResource(R.drawable.no_network);
                pullList.setEmptyView(emptyView);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This uses the same reverse slide as the back button's handler.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

/*
 * Shows the signed-in user's homework answer messages as a paged list with pull-to-refresh,
 * load-more and per-row voice playback. Two POST requests start when the page opens: one fetches
 * page 1 of the list and one marks the messages as read. Each request's callback is built with the
 * shared handler and a message code, and handleMessage sends list results to dataResultHandle,
 * which closes the refresh header or footer, rebuilds or appends rows and recomputes isMore.
 * pageNo, isRefresh, isRefreshTop and isMore are shared by the refresh listeners, loadData and
 * dataResultHandle, so paging depends on these flags being set before each request.
 */
package cn.melnotec.app.homework.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEntity;
import cn.melnotec.app.entity.Question;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.CommunityMessageListAdapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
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
import cn.melnotec.app.view.MarqueeView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 作业消息列表
 */
public class HomeworkMessageListActivity extends BaseBackActivity {

    private static final String TAG = HomeworkMessageListActivity.class.getSimpleName();

    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;

    @ViewInject(R.id.empty_img)
    private ImageView empty_img;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;
    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;

    // 下拉刷新布局
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.list_View)
    private ListView list_View;
    AnimationDrawable animationDrawable; // 动画
    /**
     * Row icon that the current playback animates; set in voice_click before play, then used by
     * addAudioAnimation and removeAudioAnimation.
     */
    ImageView img_voice;
    AudioPlayer audioPlayer; // 播放音频
    private CommunityMessageListAdapter messageListAdapter;
    private DialogLoad progressDialog;

    /**
     * Last list response, read by dataResultHandle; a null here is treated as a network failure.
     */
    private Map<String, Object> dataResult;

    // 刷新或加载更多标识
    private boolean isRefresh = false;
    // 是否下拉刷新数据
    private boolean isRefreshTop = false;
    // 是否还有更多条目
    private boolean isMore = false;
    // 加载数据第几页
    private int pageNo = 1;

    private Map<String, Object> statusResult;
    /**
     * Rows backing the adapter; page 1 replaces its contents and later pages append to it.
     */
    private List<MessageEntity> dataList;
    /**
     * 请求列表数据 REQUEST_LIST_RESULT_HANDLE
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;
    /**
     * 改变未读状态 REQUEST_UNREAD_STATUS_HANDLE
     */
    private static final int REQUEST_UNREAD_STATUS_HANDLE = 2;
    private boolean operateLimitFlag;

    /**
     * Runs on the thread that created the activity, so network results and view updates arrive
     * here in order; returning false lets the message fall through to the Handler's own
     * handleMessage, and any exception is passed to ExceptionUtil instead of crashing the page.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case REQUEST_LIST_RESULT_HANDLE:
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "作业消息列表：" + dataResult.toString());
                        }
                        dataResultHandle();
                        break;

                    // The read-status reply is only stored and logged; no view depends on it.
                    case REQUEST_UNREAD_STATUS_HANDLE:
                        statusResult = (Map<String, Object>) msg.obj;
                        if (statusResult != null) {
                            LogUtil.i(TAG, "作业消息列表改变未读状态：" + statusResult.toString());
                        }
                        break;

                    // Codes 101 and 102 show and hide the loading dialog, and each checks
                    // isShowing first, so repeated messages do nothing.
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;

                    case 101:
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;

                    // Codes 105 and 106 close the pull-to-refresh header and the load-more footer;
                    // dataResultHandle and onLoadMore pick which one.
                    case 105:
                        smartRefreshLayout.finishRefresh();
                        break;

                    case 106:
                        smartRefreshLayout.finishLoadMore();
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_homework_message_list);
            init();
            setTranslucentStatusAndDarkText(true);
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        // Created before addListeners, which registers a playback listener on it and would fail if
        // it were null.
        audioPlayer = new AudioPlayer();
        try {
            getIntent().getBundleExtra("initValues");

            tv_title.setText("作业消息");
            progressDialog = new DialogLoad(context, R.style.CustomDialog);

            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);

            dataList = new ArrayList<MessageEntity>();
            messageListAdapter = new CommunityMessageListAdapter(context, dataList, 2);
            list_View.setAdapter(messageListAdapter);

            // The first load has isRefresh false, so dataResultHandle will send 106 rather than
            // 105.
            pageNo = 1;
            loadData(REQUEST_LIST_RESULT_HANDLE); // 加载数据
            loadData(REQUEST_UNREAD_STATUS_HANDLE); // 改变未读状态
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btn_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // Row taps are ignored while isSoFastClick reports a repeated tap; otherwise any
            // playing voice is stopped first, then the row's fields are copied into a Question and
            // passed to Task_detail under the key "data".
            messageListAdapter.setOnItemClickListener(new CommunityMessageListAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int p, MessageEntity data, int type) {
                    if (isSoFastClick() == false) {
                        if ((audioPlayer != null) && audioPlayer.isPlaying()) {
                            audioPlayer.stop();
                            removeAudioAnimation();
                        }
                        Bundle bundle = new Bundle();

                        Question question = new Question();
                        question.setContent(dataList.get(p).getTitle());
                        question.setUsername(dataList.get(p).getQuserNickname());
                        question.setCreateTime(dataList.get(p).getAnswerscreatetime());
                        question.setSicon(dataList.get(p).getQuestionicon());
                        question.setUserid(dataList.get(p).getQuestionuserid() + "");
                        question.setId(dataList.get(p).getId());
                        question.setReward(dataList.get(p).getReward());

                        bundle.putSerializable("data", question);
                        enterPage(Task_detail.class, bundle);
                    }

                }

                // A tap while audio plays only stops it. Otherwise the tapped icon is stored for
                // the animation, and an empty voice address shows a failure toast instead of
                // starting playback.
                @Override
                public void voice_click(ImageView img, int p) {
                    if ((audioPlayer != null) && audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                        removeAudioAnimation();
                    } else if (audioPlayer != null) {
                        img_voice = img;
                        try {
                            if (!audioPlayer.isPlaying()) {
                                if (dataList.get(p).getDtvoice().equals("")) {
                                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    audioPlayer.play(dataList.get(p).getDtvoice());
                                }
                            } else {
                                removeAudioAnimation();
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handle(e);
                        }
                    }
                }
            });

            // The animation starts on onStart and stops on onCompletion, so the icon state tracks
            // the player rather than the tap.
            audioPlayer.setOnCompletionPlayListener(new AudioPlayer.OnCompletionPlayListner() {

                @Override
                public void onStart() {
                    addAudioAnimation();
                }

                @Override
                public void onCompletion() {
                    removeAudioAnimation();
                }

                @Override
                public void onError() {
                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                }
            });

            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Pull-to-refresh resets to page 1, so dataResultHandle clears the old rows
                    // and closes the header with 105.
                    isRefresh = true;
                    isRefreshTop = true;
                    pageNo = 1;
                    loadData(REQUEST_LIST_RESULT_HANDLE);

                }
            });

            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Posted so the page change runs later on the handler's thread, after the
                    // current listener call has returned.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            // When the last reply showed every row already loaded, the footer is
                            // closed at once with 106 and no request is sent.
                            if (isMore) {
                                pageNo++;
                                loadData(REQUEST_LIST_RESULT_HANDLE);
                            } else {
                                handler.sendEmptyMessage(106);
                            }
                        }
                    });

                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Each request uses a new HttpUtils with a one-second cache expiry and the same handler, so
     * replies reach handleMessage under the matching code.
     */
    private void loadData(int requestType) {
        switch (requestType) {
            case REQUEST_LIST_RESULT_HANDLE:
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000 * 1);
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("ucode", biz.getUcode());
                // Pages are 20 rows; currentPage starts at 1 and is advanced by onLoadMore.
                params.addBodyParameter("currentPage", String.valueOf(pageNo));
                params.addBodyParameter("showCount", String.valueOf(20));
                http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/answer/answerInfoList.do", params, new MyHttpRequestCallBack(handler,
                        REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.app.example/answer/answerInfoList.do"));
                break;
            case REQUEST_UNREAD_STATUS_HANDLE:
                HttpUtils http_status = new HttpUtils();
                http_status.configCurrentHttpCacheExpiry(1000 * 1);
                RequestParams params_status = RequestUtils.getRequestParams();
                params_status.addBodyParameter("ucode", biz.getUcode());
                // objtype "1" is the only value sent here when marking messages read.
                params_status.addBodyParameter("objtype", "1");
                http_status.send(HttpRequest.HttpMethod.POST, "https://api.app.example/answer/editAnswerIsread.do", params_status, new MyHttpRequestCallBack(handler,
                        REQUEST_UNREAD_STATUS_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params_status, "https://api.app.example/answer/editAnswerIsread.do"));
                break;

            default:
                break;
        }

    }

    /**
     * Always closes one of the refresh widgets first, so the spinner stops whether parsing
     * succeeds or fails. The flags are then cleared so the next reply starts from the initial-load
     * state.
     */
    protected void dataResultHandle() {
        try {
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            if ((dataResult != null) && !"".equals(dataResult)) {
                // The code field is compared as the string "200"; any other value, including a
                // number, takes the failure branch.
                if ("200".equals(dataResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
                    // 除第一页外，其它页数的数据需加到前一页数据后,防止刷新和 加载更多显示原来数据
                    if ((pageNo == 1) && (dataList != null) && (dataList.size() > 0)) {
                        dataList.clear();
                    }
                    // Total is the server-side row count across all pages and decides both the
                    // empty view and isMore.
                    int count = StringUtils.toInt(data.get("Total"));
                    if (count == 0) {
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    } else {
                        layout_empty.setVisibility(View.GONE);
                    }
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("answerlst");
                    // Each map in answerlst becomes one MessageEntity; numeric fields go through
                    // StringUtils.toInt and are then turned back into strings.
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> jsonObject = (Map<String, Object>) list
                                .get(i);
                        MessageEntity entity = new MessageEntity();
                        entity.setGradenames(StringUtils.toString(jsonObject.get("gradenames")));
                        entity.setReward("" + StringUtils.toInt(jsonObject.get("reward")));
                        entity.setAnswer_userid("" + StringUtils.toInt(jsonObject.get("answer_userid")));
                        entity.setUserIcon(StringUtils.toString(jsonObject.get("userIcon")));
                        entity.setAnswers("" + StringUtils.toInt(jsonObject.get("answers")));
                        entity.setUserNickname(StringUtils.toString(jsonObject.get("userNickname")));
                        entity.setId("" + StringUtils.toInt(jsonObject.get("id")));
                        entity.setCreatetime(StringUtils.toString(jsonObject.get("answerscreatetime")));
                        entity.setAnswerscreatetime(StringUtils.toString(jsonObject.get("createtime")));
                        entity.setContent(StringUtils.toString(jsonObject.get("content")));
                        entity.setTitle(StringUtils.toString(jsonObject.get("title")));
                        entity.setAnswersid("" + StringUtils.toInt(jsonObject.get("answersid")));
                        entity.setSubjectnames(StringUtils.toString(jsonObject.get("subjectnames")));
                        entity.setQuestionicon(StringUtils.toString(jsonObject.get("questionicon")));
                        entity.setDeadline("" + StringUtils.toInt(jsonObject.get("deadline")));
                        entity.setAnswersicon(StringUtils.toString(jsonObject.get("answersicon")));
                        entity.setDtvoice(StringUtils.toString(jsonObject.get("voice")));
                        entity.setQuestionuserid(StringUtils.toInt(jsonObject.get("questionuserid")));
                        entity.setQuserNickname(StringUtils.toString(jsonObject.get("quserNickname")));
                        entity.setReward("" + StringUtils.toInt(jsonObject.get("reward")));

                        dataList.add(entity);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
                    // More pages remain while fewer rows are held than Total. For example, with
                    // Total 45 the three page loads give 20, 40 and 45 rows, so isMore becomes
                    // true, true, then false.
                    isMore = dataList.size() >= count ? false : true;
                    messageListAdapter.updateData(dataList);
                } else {
                    // Stepping pageNo back after a failed page load makes the next load-more
                    // request the same page again; page 1 is never decremented.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                }
            } else {
                // A null reply shows the no-network image but keeps the previous text in
                // empty_text.
                if (pageNo > 1) {
                    pageNo--;
                }
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_network);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Replaces the icon with the playing animation and starts it; removeAudioAnimation depends on
     * this having set animationDrawable and img_voice.
     */
    protected void addAudioAnimation() {
        img_voice.setImageResource(R.drawable.audio_playing_animation);
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();
    }

    /**
     * Stops the animation, restores the still icon and also stops the player, so callers don't
     * need to stop it separately.
     */
    protected void removeAudioAnimation() {
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voice1);
        audioPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        // The player is released and nulled before the base class is destroyed; the handler is
        // then cleared so late network replies cannot reach views.
        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
            audioPlayer = null;
        }
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}

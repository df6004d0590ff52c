/*
 * Shows a paged rank list of dubbing entries for one story and lets each row play its voice track
 * through VoicePlayService. setData reads the story id and title from the "initValues" bundle,
 * builds the adapter and calls loadData for page 1. The POST reply comes back through the handler
 * as message REQUEST_LIST_RESULT_HANDLE, and dataResultHandle turns it into VideoEntity rows, ends
 * the refresh or load-more animation and updates the empty view. Playback is a loop: a row tap
 * sends intents to the service, and the service's EventBus VoiceEvent and VoiceEvent2 posts update
 * the bound row's icon, seek bar and times. The is_bf, bf_state, now_progress and voice_path
 * fields carry that playback state between taps and events.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.entity.VoiceEvent;
import cn.melnotec.app.entity.VoiceEvent2;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ChangJingPaoRankListAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.VoicePlayService;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 场景跑排行榜
 */
public class ChangJingPaoRankListActivity extends BaseBackActivity {

    private final static String TAG = "ChangJingPaoRankListActivity";
    /**
     * Serves both as the request flag passed to loadData and as the handler message code for the
     * list reply; loadData's switch acts only on this value.
     */
    private final static int REQUEST_LIST_RESULT_HANDLE = 1;
    private boolean operateLimitFlag;
    private DialogLoad progressDialog;
    /**
     * Last list reply, taken from msg.obj; dataResultHandle reads it, and a null value is treated
     * as a network failure and shows the no_network image.
     */
    private Map<String, Object> dataResult;
    /**
     * Backing list shared with listAdapter; page 1 replies clear it and later pages append to it.
     */
    private List<VideoEntity> dataList;
    @ViewInject(R.id.list_View)
    private ListView list_View;
    private ChangJingPaoRankListAdapter listAdapter;
    @ViewInject(R.id.empty_img)
    private ImageView empty_img;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;
    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * isRefresh and isRefreshTop are both true only for pull-to-refresh, which makes
     * dataResultHandle end the header with message 105; any other reply ends the footer with 106.
     * Both flags are reset after every reply.
     */
    private boolean isRefresh = false;
    private boolean isRefreshTop = false; // 是否下拉刷新顶部
    /**
     * Set only by a successful reply; while false, load-more requests no further page.
     */
    private boolean isMore = false;
    /**
     * 1-based page number sent as currentPage; incremented before a load-more request and stepped
     * back on a failed reply, so the next load-more asks for the same page again.
     */
    private int pageNo = 1;
    /**
     * Story id from the launch bundle, sent as storyid; it stays null if the bundle lacks the key.
     */
    private String id;
    private String title;

    /**
     * True from a row tap until the service reports a status change or a progress above zero;
     * while true, further play taps only show the loading toast.
     */
    private Boolean is_bf = false;
    /**
     * Views of the row currently bound to playback; each tap rebinds them and the EventBus
     * handlers write to them.
     */
    private ImageView img_bf;
    private SeekBar seekBar;
    private TextView tv_Nowtime, tv_Alltime;
    private int all_timea = 0; // 总时长

    /**
     * Last progress reported by the service, sent back as seekbar_position in every start or stop
     * intent; reset to 0 when a track finishes or fails.
     */
    private int now_progress = 0; // 当前进度
    /**
     * Last player state reported by the service; passed as bf_state when the first track or the
     * same track is requested.
     */
    private int bf_state = 0;
    /**
     * Row whose voice is bound to playback; VoiceEvent posts are compared against its voice, and
     * posts for any other URL are ignored.
     */
    private VideoEntity videoEntity;
    /**
     * Voice path of the last requested track; the empty string means nothing has been requested
     * yet, which selects the first-play branch in the tap handler.
     */
    private String voice_path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chang_jing_pao_rank_list);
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
        try {
            // EventBus rejects a second registration of the same subscriber, so the check lets
            // setData run more than once without that failure.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // A missing bundle or missing keys leave id and title null; the title then falls back
            // to the default rank-list text.
            Bundle bundle = getIntent().getBundleExtra("initValues");

            if (bundle != null) {
                if (bundle.containsKey("id")) {
                    id = bundle.getString("id");
                }
                if (bundle.containsKey("title")) {
                    title = bundle.getString("title");
                }
            }
            if (StringUtils.isNotEmpty(title)) {
                tv_title.setText(title);
            } else {
                tv_title.setText("排行榜");
            }

            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);
            dataList = new ArrayList<>();
            listAdapter = new ChangJingPaoRankListAdapter(context, dataList);
            list_View.setAdapter(listAdapter);

            // The initial load takes the same path as pull-to-refresh except that isRefresh stays
            // false, so its reply ends the footer (106) rather than the header.
            pageNo = 1;
            loadData(REQUEST_LIST_RESULT_HANDLE);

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

            listAdapter.setOnItemClickListener(new ChangJingPaoRankListAdapter.OnItemClickListener() {

                @Override
                public void itemIvClickListener(int position, VideoEntity videoEntity, ImageView mIvVoice, SeekBar mSeekbar, TextView mTvCurrentPosition, TextView mTvTotalTime) {
                    // Row voice tap, split by voice_path: empty (first play), equal to this row's
                    // voice (same track again), or another track. The first two cases bind this
                    // row's views and send the stored progress and state; the third resets the
                    // previous row first.
                    if (!isSoFastClick()) {
                        if (is_bf) {
                            Toast.makeText(context, "正在加载", Toast.LENGTH_SHORT).show();
                        } else {
                            // Set before any intent is sent, so a second tap made before the
                            // service answers is refused.
                            is_bf = true;
                            if (!voice_path.equals("")) {
                                // Same track again: the stored now_progress and bf_state go back
                                // unchanged, so the service receives the position and state it
                                // last reported.
                                if (voice_path.equals(videoEntity.getVoice())) {
                                    ChangJingPaoRankListActivity.this.videoEntity = videoEntity;
                                    img_bf = mIvVoice;
                                    seekBar = mSeekbar;
                                    tv_Nowtime = mTvCurrentPosition;
                                    tv_Alltime = mTvTotalTime;

                                    Intent intent = new Intent(ChangJingPaoRankListActivity.this, VoicePlayService.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("path", ChangJingPaoRankListActivity.this.videoEntity.getVoice());
                                    bundle.putInt("seekbar_position", now_progress);
                                    bundle.putInt("bf_state", bf_state);
                                    intent.putExtras(bundle);

                                    voice_path = ChangJingPaoRankListActivity.this.videoEntity.getVoice();
                                    startService(intent);

                                } else {
                                    //  先暂停之前正在播放的
                                    img_bf.setBackgroundResource(R.drawable.green_zt);
                                    seekBar.setProgress(0);
                                    tv_Nowtime.setText("00:00");

                                    // Rebinding must come after the reset above, because the reset
                                    // writes to the previous row's views through these same
                                    // fields.
                                    ChangJingPaoRankListActivity.this.videoEntity = videoEntity;
                                    img_bf = mIvVoice;
                                    seekBar = mSeekbar;
                                    tv_Nowtime = mTvCurrentPosition;
                                    tv_Alltime = mTvTotalTime;

                                    // A request with no path and state 4, the same value onDestroy
                                    // and the finish handler send, goes out before the new track
                                    // is requested.
                                    Intent stop_intent = new Intent(ChangJingPaoRankListActivity.this, VoicePlayService.class);
                                    Bundle stop_bundle = new Bundle();
                                    stop_bundle.putInt("seekbar_position", now_progress);
                                    stop_bundle.putInt("bf_state", 4);
                                    stop_intent.putExtras(stop_bundle);
                                    startService(stop_intent);

                                    // The new track is requested with state 0 instead of the
                                    // stored bf_state, which was reported for the previous track.
                                    Intent intent = new Intent(ChangJingPaoRankListActivity.this, VoicePlayService.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("path", ChangJingPaoRankListActivity.this.videoEntity.getVoice());
                                    bundle.putInt("seekbar_position", now_progress);
                                    bundle.putInt("bf_state", 0);
                                    intent.putExtras(bundle);
                                    voice_path = ChangJingPaoRankListActivity.this.videoEntity.getVoice();
                                    startService(intent);
                                }
                            } else {
                                // First play: nothing is bound yet, so the previous-row reset is
                                // skipped; img_bf, seekBar and the time views are still null at
                                // this point.
                                ChangJingPaoRankListActivity.this.videoEntity = videoEntity;
                                img_bf = mIvVoice;
                                seekBar = mSeekbar;
                                tv_Nowtime = mTvCurrentPosition;
                                tv_Alltime = mTvTotalTime;

                                Intent intent = new Intent(ChangJingPaoRankListActivity.this, VoicePlayService.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("path", ChangJingPaoRankListActivity.this.videoEntity.getVoice());
                                bundle.putInt("seekbar_position", now_progress);
                                bundle.putInt("bf_state", bf_state);
                                intent.putExtras(bundle);

                                voice_path = ChangJingPaoRankListActivity.this.videoEntity.getVoice();
                                startService(intent);
                            }
                        }
                    }
                }

                @Override
                public void itemClickListener(int position, VideoEntity videoEntity) {
                    // Opens the detail page with the row's id and this page's title; isSoFastClick
                    // filters repeated taps.
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", videoEntity.getId());
                        bundle.putString("title", title);
                        enterPage(ChangJingPaoDetailActivity.class, bundle);
                    }
                }
            });

            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Pull-to-refresh resets pageNo to 1, so dataResultHandle clears the list
                    // before adding the new rows.
                    isRefresh = true;
                    isRefreshTop = true;
                    pageNo = 1;
                    loadData(REQUEST_LIST_RESULT_HANDLE);
                }
            });
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                    // isMore gates further pages. When it is false, only the footer animation is
                    // ended through message 106. Posted to the main-thread handler, so the paging
                    // flags are only touched on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            // Example: page 1 returns 20 rows, so isMore is true and this pull
                            // requests page 2; if page 2 returns 7 rows, isMore becomes false and
                            // the next pull only ends the footer.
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

    // 回调处理
    private Handler handler = new Handler(new Handler.Callback() {

        // Main-thread dispatcher: 101 and 102 show and hide the progress dialog, 105 and 106 end
        // the header and footer animations, and REQUEST_LIST_RESULT_HANDLE stores the reply map
        // and processes it. Returning false lets the Handler's own handleMessage run as well.
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case 101:
                        // 显示进度框
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    case 102:
                        // 消除进度框
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 105:
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:
                        smartRefreshLayout.finishLoadMore();
                        break;
                    case REQUEST_LIST_RESULT_HANDLE:
                        // A null obj is still passed on, and dataResultHandle treats it as a
                        // network failure.
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "列表：" + dataResult.toString());
                        }
                        dataResultHandle();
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

    /**
     * 请求业务数据，flag：请求标志
     */
    private void loadData(final int flag) {
        switch (flag) {
            case REQUEST_LIST_RESULT_HANDLE:
                HttpUtils http = new HttpUtils();
                //设置缓存
                http.configCurrentHttpCacheExpiry(1000 * 1);
                // Shared base parameters come from RequestUtils; ucode is added only when the user
                // code is non-empty.
                RequestParams params1 = RequestUtils.getRequestParams();
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params1.addBodyParameter("ucode", biz.getUcode());
                }
                // objtype 3 and opttype 1 are sent as given; showCount 20 is the page size that
                // dataResultHandle compares against when it sets isMore.
                params1.addBodyParameter("storyid", id);
                params1.addBodyParameter("objtype", "3");
                params1.addBodyParameter("opttype", "1");
                params1.addBodyParameter("currentPage", pageNo + "");
                params1.addBodyParameter("showCount", "20");
                // The callback is given the handler and the flag, and the
                // REQUEST_LIST_RESULT_HANDLE case in the handler reads the reply map from msg.obj.
                http.send(HttpRequest.HttpMethod.POST, "https://api.dubbing.example/story/storydubList.do", params1, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params1, "https://api.dubbing.example/story/storydubList.do"));
                break;
        }
    }

    /**
     * 业务数据处理
     */
    protected void dataResultHandle() {
        try {
            // The animation end and the dialog dismissal are queued as messages before the reply
            // is examined, so they still run if parsing below throws.
            operateLimitFlag = false;
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;

            // 操作 加载框
            if (progressDialog != null && progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }

            if (dataResult != null && !"".equals(dataResult)) {
                // Only code "200" counts as success; any other code shows the failure text and
                // steps pageNo back.
                if ("200".equals(dataResult.get("code"))) {
                    Map<String, Object> m1 = (Map<String, Object>) dataResult.get("data");
                    // Clearing happens only for page 1, so a refresh replaces the rows while later
                    // pages append.
                    if (pageNo == 1 && dataList != null && dataList.size() > 0) {
                        dataList.clear();
                    }
                    // Total decides only the empty view; the storydubList rows are read even when
                    // it is 0.
                    int total = StringUtils.toInt(m1.get("Total"));
                    if (total == 0) {
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    } else {
                        layout_empty.setVisibility(View.GONE);
                    }

                    // Each row map becomes a VideoEntity; numeric fields pass through
                    // StringUtils.toInt and back to String, and text fields through
                    // StringUtils.toString.
                    List<Map<String, Object>> list = (List<Map<String, Object>>) m1.get("storydubList");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> m = list.get(i);
                        VideoEntity video = new VideoEntity();
                        video.setIscollection(StringUtils.toString(m.get("iscollection")));
                        video.setObjid(StringUtils.toInt(m.get("OBJID")) + "");
                        video.setIstop(StringUtils.toInt(m.get("ISTOP")) + "");
                        video.setStoryid(StringUtils.toInt(m.get("STORY_ID")) + "");
                        video.setUsericon(StringUtils.toString(m.get("userIcon")));
                        video.setSicon(StringUtils.toString(m.get("SICON")));
                        video.setVideo(StringUtils.toString(m.get("VIDEO")));
                        video.setCretetime(StringUtils.toString(m.get("CREATETIME")));
                        video.setRole_id(StringUtils.toInt(m.get("ROLE_ID")) + "");
                        video.setIcon(StringUtils.toString(m.get("ICON")));
                        video.setContent(StringUtils.toString(m.get("CONTENT")));
                        video.setShare_num(StringUtils.toInt(m.get("SHARE_NUM")) + "");
                        video.setId(StringUtils.toInt(m.get("ID")) + "");
                        video.setBrown_num(StringUtils.toInt(m.get("BROWN_NUM")) + "");
                        video.setType(StringUtils.toInt(m.get("TYPE")) + "");
                        video.setUserschool(StringUtils.toString(m.get("userSchool")));
                        video.setVoice(StringUtils.toString(m.get("VOICE")));
                        video.setRole_name(StringUtils.toString(m.get("ROLE_NAME")));
                        video.setUsernickname(StringUtils.toString(m.get("userNickname")));
                        video.setObjtype(StringUtils.toInt(m.get("OBJTYPE")) + "");
                        video.setFromapp(StringUtils.toInt(m.get("FROMAPP")) + "");
                        video.setIsshow(StringUtils.toInt(m.get("ISSHOW")) + "");
                        video.setCollection_num(StringUtils.toInt(m.get("COLLECTION_NUM")) + "");
                        video.setUserid(StringUtils.toInt(m.get("USERID")) + "");
                        video.setTitle(StringUtils.toString(m.get("TITLE")));
                        dataList.add(video);
                    }
                    // A full page of 20 rows means another page may follow.
                    isMore = list.size() >= 20;
                    LogUtil.i(TAG, "当前页排行榜数据条数：" + dataList.size());
                    // updateData receives the same list object the adapter was built with.
                    listAdapter.updateData(dataList);

                } else {
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                    // Undoes the load-more increment so the failed page is requested again next
                    // time; the guard keeps pageNo from going below 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }

            } else {
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_network);
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // Removes every message and runnable already queued on the handler, so none of them runs
        // against the destroyed views.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Only when a track was ever bound: the state-4 intent is sent first, then stopService
        // ends the service.
        if (videoEntity != null) {
            Intent intent = new Intent(ChangJingPaoRankListActivity.this, VoicePlayService.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", videoEntity.getVoice());
            bundle.putInt("seekbar_position", now_progress);
            bundle.putInt("bf_state", 4);
            intent.putExtras(bundle);
            startService(intent);
            Intent intent2 = new Intent(ChangJingPaoRankListActivity.this, VoicePlayService.class);
            stopService(intent2);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent messageEvent) {
        if (messageEvent.getMessage_type().equals("ChangJingPaoRankListActivity")) {
        }
    }

    // 这就是音频
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent messageEvent) {
        // Events for any other voice URL are ignored; a progress above 0 also clears is_bf, which
        // ends the tap block once playback moves.
        if (messageEvent.getVoiceUrl().equals(videoEntity.getVoice())) {

            bf_state = messageEvent.getBf_state();
            if (messageEvent.getProgressbar() > 0) {
                is_bf = false;
            }
            now_progress = messageEvent.getProgressbar();
            all_timea = messageEvent.getAllTime();
            tv_Nowtime.setText(messageEvent.getStrTime());
            tv_Alltime.setText(messageEvent.getEndTime());

            seekBar.setProgress(messageEvent.getProgressbar());

            // On finish the bar is pinned to 100 and now_progress is reset, so the next tap on the
            // same row sends position 0; the service also receives the state-4 request.
            if (messageEvent.getIsfinish()) {
                seekBar.setProgress(100);
                now_progress = 0;
                Intent intent = new Intent(ChangJingPaoRankListActivity.this, VoicePlayService.class);
                Bundle bundle = new Bundle();
                bundle.putString("path", videoEntity.getVoice());
                bundle.putInt("seekbar_position", now_progress);
                bundle.putInt("bf_state", 4);
                intent.putExtras(bundle);
                startService(intent);
            }
        }
    }

    // 这是状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent2 messageEvent) {
        // Status posts from the service: each one clears is_bf and stores its state; play_start
        // shows green_bf and the others show green_zt.
        if (messageEvent.getMessage().equals("play_start")) {
            is_bf = false;
            bf_state = messageEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_bf);
        } else if (messageEvent.getMessage().equals("play_pause")) {
            is_bf = false;
            bf_state = messageEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);

        } else if (messageEvent.getMessage().equals("play_finish")) {
            now_progress = 0;
            is_bf = false;
            bf_state = messageEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);

            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");
        } else if (messageEvent.getMessage().equals("play_error")) {
            // play_error also zeroes both times and stops the service, so the next tap starts the
            // service again with a new intent.
            Toast.makeText(getApplication(), "播放失败", Toast.LENGTH_SHORT).show();

            now_progress = 0;
            is_bf = false;
            bf_state = messageEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");

            tv_Alltime.setText("00:00");

            Intent intent = new Intent(ChangJingPaoRankListActivity.this, VoicePlayService.class);
            stopService(intent);
        }
    }
}

/*
 * Plays a story's guided-reading audio tracks and lists the story's questions. setData reads the
 * entry passed in the intent and sends three POST requests. Their replies reach the handler as
 * maps keyed by msg.what, and the parse methods fill in the current track's text and picture,
 * build the track list in list_data, and build the question list. Track playback is driven by
 * intents to VoicePlayService that carry a path, a seek position and a bf_state code, while
 * VoiceEvent and VoiceEvent2 bus events update the seek bar, times and play button and can move on
 * to the next track. Question clips play separately through the local AudioPlayer, and the flags
 * is_bf, bf_state, bf_po and voice are shared by all these paths.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.Introduction_entity;
import cn.melnotec.app.entity.VoiceEvent;
import cn.melnotec.app.entity.VoiceEvent2;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ChangJPQuestionsAdapter;
import cn.melnotec.app.homework.adapter.Introduction_adapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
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
import cn.melnotec.app.view.NoScrollListView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 导读详情
 */
public class Introduction_detail extends BaseBackActivity {
    private String TAG = "Introduction_detail";
    /**
     * img_voice holds the play icon of the question row whose clip was last started, and stays
     * null until such a row is tapped; every other view here is bound in initView.
     */
    private ImageView img_back, img_voice, img_pic, img_time, img_left, img_bf, img_right, img_list;
    /**
     * Local player used only for question clips; the reading tracks themselves are played through
     * VoicePlayService intents.
     */
    private AudioPlayer audioPlayer2;
    /**
     * Tracks of the story, filled by daodu_resultHandle; bf_po indexes into this list.
     */
    private List<Introduction_entity> list_data = new ArrayList<>();
    /**
     * Index of the current track in list_data: 0 by default, set to the entry matching entityget
     * when the list arrives, then moved by the left and right buttons and by auto-advance on
     * finish.
     */
    private int bf_po;
    private TextView tv_text, tv_start_time, tv_end_time;
    /**
     * Entry passed in through the intent; its id and story id are put into every request, so it
     * must be set before setData sends them.
     */
    private Introduction_entity entityget;
    private BottomSheetDialog dialog_list;
    private ListView listView;
    /**
     * These three codes tie each request in loadData to one branch of the handler; any other what
     * value, such as the 3000 used by addBrowser, matches no branch and is ignored.
     */
    private static final int REQUEST_DAODU_DETAIL_HANDLE = 1;//导读详情返回
    private static final int REQUEST_SCENARIO_DAODU_HANDLE = 2;//导读列表返回
    private static final int REQUEST_SCENARIO_DETAIL_HANDLE = 3;//问题数据返回
    private Map<String, Object> daoresult;
    private Map<String, Object> daodu_result;
    private Map<String, Object> detailResult;
    /**
     * voice is the URL of the track currently chosen; VoiceEvent updates are applied only when
     * their URL equals it, and an empty value means there is nothing to play, which the play
     * button checks.
     */
    private String voice = "", icon, descript;
    private NoScrollListView lv_questions;
    /**
     * questions and questionVoices are parallel lists: a row's position indexes both.
     */
    private List<String> questions = new ArrayList<>();
    private List<String> questionVoices = new ArrayList<>();
    private ChangJPQuestionsAdapter questionsAdapter;
    /**
     * URL of the question clip last started on audioPlayer2, compared on each tap to tell a second
     * tap on the same row from a tap on another row.
     */
    private String new_voice = "";
    /**
     * Loading guard: set when a play request is sent and cleared when progress or a state change
     * is reported; while set, further play requests only show a toast, so rapid taps do not send
     * several starts.
     */
    private Boolean is_bf = false;
    private SeekBar seekBar;
    /**
     * Total duration last reported by VoiceEvent, used to turn a seek-bar percentage into a seek
     * position.
     */
    private int all_timea = 0;
    /**
     * Progress last reported, on the seek bar's 0 to 100 scale; sent back as seekbar_position when
     * resuming or exiting, and reset to 0 on finish or error.
     */
    private int now_progress = 0;
    /**
     * Last playback state code (meanings are listed in the VoiceEvent handler); the play button
     * sends it back with each request.
     */
    private int bf_state = 0;
    /**
     * The handler is created during construction on the main thread with no Looper argument, so
     * its callback runs there and may touch views. Each branch stores msg.obj in its field before
     * calling the matching parse method, which reads that field; a null obj is still passed on,
     * and each parse method checks for it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == REQUEST_DAODU_DETAIL_HANDLE) {
                daoresult = (Map<String, Object>) msg.obj;
                if (daoresult != null) {
                    LogUtil.i(TAG, "导读详情：" + daoresult.toString());
                }
                daoresultHandle();
            }
            if (msg.what == REQUEST_SCENARIO_DAODU_HANDLE) {
                daodu_result = (Map<String, Object>) msg.obj;
                if (daodu_result != null) {
                    LogUtil.i(TAG, "导读列表：" + daodu_result.toString());
                }
                daodu_resultHandle();
            }
            if (msg.what == REQUEST_SCENARIO_DETAIL_HANDLE) {
                detailResult = (Map<String, Object>) msg.obj;
                if (detailResult != null) {
                    LogUtil.i(TAG, "问题列表：" + detailResult.toString());
                }
                dataResultHandle();
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction_detail);
        // Views must be bound before setData and addListeners use them, and setData must run
        // before addListeners because it creates audioPlayer2, whose listener addListeners sets.
        init();
        initView();
        setData();
        addListeners();
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_pic = (ImageView) findViewById(R.id.img_pic);
        seekBar = (SeekBar) findViewById(R.id.SeekBar);
        img_time = (ImageView) findViewById(R.id.img_time);
        img_left = (ImageView) findViewById(R.id.img_left);
        img_bf = (ImageView) findViewById(R.id.img_bf);
        img_right = (ImageView) findViewById(R.id.img_right);
        img_list = (ImageView) findViewById(R.id.img_list);
        tv_text = (TextView) findViewById(R.id.tv_text);
        lv_questions = (NoScrollListView) findViewById(R.id.lv_questions);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
    }

    @Override
    protected void setData() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The entry comes from the "initValues" bundle; if the bundle or key is absent, entityget
        // stays null.
        Bundle bundle = getIntent().getBundleExtra("initValues");
        if (bundle != null && bundle.containsKey("entity")) {
            entityget = (Introduction_entity) bundle.getSerializable("entity");
        }
        audioPlayer2 = new AudioPlayer();
        // The three requests and addBrowser are sent one after another without waiting; each reply
        // is handled on its own when it reaches the handler.
        loadData(1);//导读详情
        loadData(2);//导读列表
        loadData(3);//问题
        addBrowser();
    }

    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom sheet and its list are built anew on each tap, so the adapter always
                // shows the current list_data.
                dialog_list = new BottomSheetDialog(Introduction_detail.this);
                View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.introduction_list, null);
                listView = (ListView) thisview.findViewById(R.id.listview);
                listView.setAdapter(new Introduction_adapter(list_data));//设置列表数据
                //加载ListView布局到对话框中
                dialog_list.setContentView(thisview);
                dialog_list.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A question clip playing on the local player is stopped first so it does
                        // not overlap the track.
                        if (audioPlayer2 != null) {
                            if (audioPlayer2.isPlaying()) {
                                audioPlayer2.stop();
                                img_voice.setImageResource(R.drawable.icon_question_play1);
                            }
                        }
                        if (is_bf) {
                            Toast.makeText(context, "正在加载", Toast.LENGTH_SHORT).show();
                        } else {
                            // Text, picture and voice switch to the picked entry before the
                            // intents are sent; since voice changes first, later events still
                            // tagged with the old track's URL no longer match.
                            tv_text.setText(list_data.get(position).getDescript());
                            Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(list_data.get(position).getIcon()))).override(400, 400).into(img_pic);
                            is_bf = true;
                            voice = list_data.get(position).getVoice();
                            bf_po = position;

                            // Switching sends two intents in order: first bf_state 5 (exit) with
                            // the current progress to end the old track, then bf_state 0 with the
                            // new path from position 0.
                            Intent intent1 = new Intent(Introduction_detail.this, VoicePlayService.class);
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("seekbar_position", now_progress);
                            bundle1.putInt("bf_state", 5);
                            intent1.putExtras(bundle1);
                            startService(intent1);

                            Intent intent = new Intent(Introduction_detail.this, VoicePlayService.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("path", voice);
                            bundle.putInt("seekbar_position", 0);
                            bundle.putInt("bf_state", 0);
                            intent.putExtras(bundle);
                            startService(intent);

                            dialog_list.dismiss();
                        }
                    }
                });
            }
        });

        // Consuming every touch keeps the user from dragging the bar, so its progress is set only
        // from code.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The same intent serves for play and pause; only the saved progress and the bf_state sent
        // with it differ between calls.
        img_bf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayer2 != null) {
                    if (audioPlayer2.isPlaying()) {
                        audioPlayer2.stop();
                        img_voice.setImageResource(R.drawable.icon_question_play1);
                    }
                }
                // voice is empty until the detail reply or a track switch sets it.
                if (voice.equals("")) {
                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                } else {
                    if (is_bf) {
                        Toast.makeText(context, "正在加载", Toast.LENGTH_SHORT).show();
                    } else {
                        is_bf = true;
                        Intent intent = new Intent(Introduction_detail.this, VoicePlayService.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("path", voice);
                        bundle.putInt("seekbar_position", now_progress);
                        bundle.putInt("bf_state", bf_state);
                        intent.putExtras(bundle);
                        startService(intent);
                    }
                }
            }
        });
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayer2 != null) {
                    if (audioPlayer2.isPlaying()) {
                        audioPlayer2.stop();
                        img_voice.setImageResource(R.drawable.icon_question_play1);
                    }
                }
                // At the first track the index stays put and a toast is shown instead of going
                // below 0.
                if (bf_po == 0) {
                    Toast.makeText(context, "最后一个", Toast.LENGTH_SHORT).show();
                } else {
                    // Stepping back repeats the list-pick sequence: update text and picture, end
                    // the old track with state 5, then start the new one at position 0.
                    bf_po -= 1;
                    tv_text.setText(list_data.get(bf_po).getDescript());
                    Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(list_data.get(bf_po).getIcon()))).override(400, 400).into(img_pic);

                    is_bf = true;

                    Intent intent1 = new Intent(Introduction_detail.this, VoicePlayService.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("seekbar_position", now_progress);
                    bundle1.putInt("bf_state", 5);
                    intent1.putExtras(bundle1);
                    startService(intent1);

                    voice = list_data.get(bf_po).getVoice();
                    Intent intent = new Intent(Introduction_detail.this, VoicePlayService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", voice);
                    bundle.putInt("seekbar_position", 0);
                    bundle.putInt("bf_state", 0);
                    intent.putExtras(bundle);
                    startService(intent);
                }
            }
        });
        img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayer2 != null) {
                    if (audioPlayer2.isPlaying()) {
                        audioPlayer2.stop();
                        img_voice.setImageResource(R.drawable.icon_question_play1);
                    }
                }
                // Comparing bf_po + 1 with the size keeps the index inside the list: with 3 tracks
                // and bf_po 2, 3 >= 3, so nothing moves; an empty list also stops here.
                if (bf_po + 1 >= list_data.size()) {
                    Toast.makeText(context, "最后一个", Toast.LENGTH_SHORT).show();
                } else {
                    bf_po += 1;
                    tv_text.setText(list_data.get(bf_po).getDescript());
                    Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(list_data.get(bf_po).getIcon()))).override(400, 400).into(img_pic);

                    is_bf = true;

                    Intent intent1 = new Intent(Introduction_detail.this, VoicePlayService.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("seekbar_position", now_progress);
                    bundle1.putInt("bf_state", 5);
                    intent1.putExtras(bundle1);
                    startService(intent1);

                    voice = list_data.get(bf_po).getVoice();
                    Intent intent = new Intent(Introduction_detail.this, VoicePlayService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", voice);
                    bundle.putInt("seekbar_position", 0);
                    bundle.putInt("bf_state", 0);
                    intent.putExtras(bundle);
                    startService(intent);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek is sent only after playback has reported progress. The position is
                // all_timea * progress / 100 in integer math, e.g. all_timea 180000 and progress
                // 25 give 45000, and it goes out with bf_state 3 for the track at bf_po, which
                // needs list_data loaded.
                if (now_progress > 0) {
                    int i = seekBar.getProgress();
                    int seekbar_po = (all_timea * i) / 100;
                    Intent intent = new Intent(Introduction_detail.this, VoicePlayService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", list_data.get(bf_po).getVoice());
                    bundle.putInt("seekbar_position", seekbar_po);
                    bundle.putInt("bf_state", 3);
                    intent.putExtras(bundle);
                    startService(intent);
                }
            }
        });

        // Callbacks for question clips: start shows the playing icon on img_voice, completion
        // restores the icon and stops the player, and an error shows a toast.
        audioPlayer2.setOnCompletionPlayListener(new AudioPlayer.OnCompletionPlayListner() {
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
                Toast.makeText(context, "播放失败1", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Applies progress updates, but only for events whose URL is the current track, so updates
     * about a track just left are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent event) {
        if (event.getVoiceUrl().equals(voice)) {
            // bf_state = 1 播放中  0第一次点击按钮  3移动播放点  2暂停  4播放完毕  5退出
            bf_state = event.getBf_state();
            // The loading guard is cleared only once progress is above 0, so a zero-progress event
            // does not end it early.
            if (event.getProgressbar() > 0) {
                is_bf = false;
            }
            now_progress = event.getProgressbar();
            all_timea = event.getAllTime();
            tv_start_time.setText(event.getStrTime());
            tv_end_time.setText(event.getEndTime());
            seekBar.setProgress(event.getProgressbar());
            // On finish the bar is pinned to 100, progress is reset and bf_state 4 (finished) is
            // sent for the same path.
            if (event.getIsfinish()) {
                seekBar.setProgress(100);
                now_progress = 0;
                Intent intent = new Intent(Introduction_detail.this, VoicePlayService.class);
                Bundle bundle = new Bundle();
                bundle.putString("path", voice);
                bundle.putInt("seekbar_position", now_progress);
                bundle.putInt("bf_state", 4);
                intent.putExtras(bundle);
                startService(intent);
            }
        }
    }

    /**
     * State changes arrive as message strings; each known branch clears the loading guard and
     * stores the state, and any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent2 event) {
        if (event.getMessage().equals("play_start")) {
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.daodu_bf2);
        } else if (event.getMessage().equals("play_pause")) {
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.daodu_zt2);
        } else if (event.getMessage().equals("play_finish")) {
            now_progress = 0;
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.daodu_zt2);
            seekBar.setProgress(0);
            tv_start_time.setText("00:00");
            if (bf_po + 1 < list_data.size()) {
                bf_po += 1;
                tv_text.setText(list_data.get(bf_po).getDescript());
                Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(list_data.get(bf_po).getIcon()))).override(400, 400).into(img_pic);
                is_bf = true;
                voice = list_data.get(bf_po).getVoice();
                Intent intent = new Intent(Introduction_detail.this, VoicePlayService.class);
                Bundle bundle = new Bundle();
                bundle.putString("path", voice);
                bundle.putInt("seekbar_position", 0);
                bundle.putInt("bf_state", 0);
                intent.putExtras(bundle);
                startService(intent);
            }
        } else if (event.getMessage().equals("play_error")) {
            Toast.makeText(getApplication(), "播放失败", Toast.LENGTH_SHORT).show();
            now_progress = 0;
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.daodu_zt2);
            seekBar.setProgress(0);
            tv_start_time.setText("00:00");
            tv_end_time.setText("00:00");

            Intent intent2 = new Intent(Introduction_detail.this, VoicePlayService.class);
            stopService(intent2);

        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps bus events from reaching views that are being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The exit state 5 with the last progress is sent before stopService; both intents target
        // the same service.
        Intent intent1 = new Intent(Introduction_detail.this, VoicePlayService.class);
        Bundle bundle1 = new Bundle();
        bundle1.putInt("seekbar_position", now_progress);
        bundle1.putInt("bf_state", 5);
        intent1.putExtras(bundle1);
        startService(intent1);

        Intent intent2 = new Intent(Introduction_detail.this, VoicePlayService.class);
        stopService(intent2);

        if (audioPlayer2 != null) {
            audioPlayer2.stop();
        }

        // Pending handler messages are dropped so late replies do not update a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 请求数据
     */
    private void loadData(int tag) {
        // Each call builds its own HttpUtils and params; tag picks the endpoint and the handler
        // code, and a tag outside 1 to 3 sends nothing.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        String url = "";
        switch (tag) {
            case 1://导读详情
                url = "https://story-api.example/story/readDetail.do";
                params.addBodyParameter("readid", entityget.getId() + "");
                LogUtil.i(TAG, Tools.getRequstUrl(params, url));
                http.send(HttpRequest.HttpMethod.POST, url, params, new MyHttpRequestCallBack(this.handler, REQUEST_DAODU_DETAIL_HANDLE));
                break;
            case 2://导读作品列表
                url = "https://story-api.example/story/storyDetailRead.do";
                // ucode is always sent for the track list, whereas the question request adds it
                // only when it is non-empty.
                params.addBodyParameter("ucode", biz.getUcode());
                params.addBodyParameter("storyid", entityget.getStory_id() + "");
                LogUtil.i(TAG, Tools.getRequstUrl(params, url));
                http.send(HttpRequest.HttpMethod.POST, url, params, new MyHttpRequestCallBack(this.handler, REQUEST_SCENARIO_DAODU_HANDLE));
                break;
            case 3://情景详情
                url = "https://story-api.example/story/storyDetails.do";
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("storyid", entityget.getStory_id() + "");
                // The question request always asks with objtype "2".
                params.addBodyParameter("objtype", "2");
                http.send(HttpRequest.HttpMethod.POST, url, params, new MyHttpRequestCallBack(this.handler, REQUEST_SCENARIO_DETAIL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, url));
                break;
        }
    }

    /**
     * Reports a view of this entry; its reply is tagged 3000, for which the handler has no branch,
     * so it is dropped.
     */
    private void addBrowser() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        String url = "https://main-api.example/questions2/addBrowseCount.do";
        // userid is added only when ucode is non-empty.
        if (StringUtils.isNotEmpty(biz.getUcode())) {
            params.addBodyParameter("userid", biz.getUserid());
        }
        params.addBodyParameter("objid", entityget.getId() + "");
        params.addBodyParameter("opttype", "7");
        http.send(HttpRequest.HttpMethod.POST, url, params, new MyHttpRequestCallBack(this.handler, 3000));
        LogUtil.i(TAG, Tools.getRequstUrl(params, url));
    }

    /**
     * Accepts only code "200", then reads voice, icon and descript from data.storyReadpd. Playback
     * starts at position 0 unless the loading guard is set, and text and picture are shown whether
     * or not a voice was found.
     */
    public void daoresultHandle() {
        if (daoresult != null && !"".equals(daoresult)) {
            if ("200".equals(daoresult.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) daoresult
                        .get("data");
                Map<String, Object> storyReadpd = (Map<String, Object>) data.get("storyReadpd");
                voice = StringUtils.toString(storyReadpd.get("voice"));
                icon = StringUtils.toString(storyReadpd.get("icon"));
                descript = StringUtils.toString(storyReadpd.get("descript"));

                // With an empty voice nothing starts, and a later tap on the play button shows a
                // toast.
                if (StringUtils.isNotEmpty(voice)) {
                    if (is_bf) {
                        Toast.makeText(context, "正在加载", Toast.LENGTH_SHORT).show();
                    } else {
                        is_bf = true;
                        Intent intent = new Intent(Introduction_detail.this, VoicePlayService.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("path", voice);
                        bundle.putInt("seekbar_position", 0);
                        bundle.putInt("bf_state", 0);
                        intent.putExtras(bundle);
                        startService(intent);
                    }
                }

                tv_text.setText(descript);
                Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(icon))).override(400, 400).into(img_pic);
            }
        }
    }

    /**
     * Builds one Introduction_entity per entry of data.storyReadlist and appends it to list_data
     * without clearing it first.
     */
    public void daodu_resultHandle() {
        if (daodu_result != null && !"".equals(daodu_result)) {
            if ("200".equals(daodu_result.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) daodu_result
                        .get("data");
                List<Map<String, Object>> storyReadlist = (List<Map<String, Object>>) data
                        .get("storyReadlist");
                for (int i = 0; i < storyReadlist.size(); i++) {
                    Map<String, Object> hashMap = storyReadlist.get(i);
                    Introduction_entity entity = new Introduction_entity();
                    entity.setBrown_num(StringUtils.toInt(hashMap.get("brown_num")));
                    entity.setCreateid(StringUtils.toInt(hashMap.get("createid")));
                    entity.setCreatetime(StringUtils.toString(hashMap.get("createtime")));
                    entity.setDescript(StringUtils.toString(hashMap.get("descript")));
                    entity.setIcon(StringUtils.toString(hashMap.get("icon")));//icon
                    int id = StringUtils.toInt(hashMap.get("id"));
                    // The entry whose id matches entityget becomes the current track; with no
                    // match bf_po keeps its value, which is 0 at first.
                    if (id == entityget.getId()) {
                        bf_po = i;
                    }
                    entity.setId(id);
                    entity.setIsdel(StringUtils.toInt(hashMap.get("isdel")));
                    entity.setReadtime(StringUtils.toString(hashMap.get("readtime")));
                    entity.setSort(StringUtils.toInt(hashMap.get("sort")));
                    entity.setStory_id(StringUtils.toInt(hashMap.get("story_id")));
                    entity.setTitle(StringUtils.toString(hashMap.get("title")));
                    entity.setVoice(StringUtils.toString(hashMap.get("voice")));//voice

                    list_data.add(entity);
                }

                // The list button is made visible only when there is at least one track.
                if (list_data.size() > 0) {
                    img_list.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Parses the question reply; exceptions, such as a cast failing on an unexpected shape, are
     * passed to ExceptionUtil.handle.
     */
    protected void dataResultHandle() {
        try {
            if (detailResult != null && !"".equals(detailResult)) {
                if ("200".equals(detailResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) detailResult
                            .get("data");

                    Map<String, Object> storypd = (Map<String, Object>) data
                            .get("storypd");
                    if (storypd != null) {
                        //问题
                        String QUESTION = StringUtils.toString(storypd.get("CONTENT"));
                        if (StringUtils.isNotEmpty(QUESTION)) {
                            // split without a limit drops trailing empty strings: "q1|q2|" gives
                            // ["q1","q2"].
                            String[] spli = QUESTION.split("\\|");
                            for (int i = 0; i < spli.length; i++) {
                                questions.add(spli[i]);
                            }
                        }

                        //问题语音
                        String dadavoice = StringUtils.toString(storypd.get("DADAVOICE"));
                        if (StringUtils.isNotEmpty(dadavoice)) {
                            // A limit of -1 keeps trailing empty strings so every slot keeps its
                            // index: "v1||" gives ["v1","",""]; tapping a row with an empty voice
                            // shows a toast.
                            String[] voice = dadavoice.split("\\|", -1);
                            for (int i = 0; i < voice.length; i++) {
                                questionVoices.add(voice[i]);
                            }
                        }
                        questionsAdapter = new ChangJPQuestionsAdapter(context, questions, questionVoices);
                        lv_questions.setAdapter(questionsAdapter);
                        questionsAdapter.setOnItemClickListener(new ChangJPQuestionsAdapter.OnItemClickListener() {
                            @Override
                            public void itemIvClickListener(int position, String answer,
                                                            String voiceId, ImageView iv_play) {
                                // When the main track is paused (state 2), the tapped clip's URL
                                // is also sent to the service with state 2 and the saved progress,
                                // before the local player is handled.
                                if (bf_state == 2) {
                                    is_bf = true;
                                    Intent intent = new Intent(Introduction_detail.this, VoicePlayService.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("path", voiceId);
                                    bundle.putInt("seekbar_position", now_progress);
                                    bundle.putInt("bf_state", bf_state);
                                    intent.putExtras(bundle);
                                    startService(intent);
                                }

                                // Local toggle: tapping the clip that is playing stops it; tapping
                                // another row stops the player, resets the old row's icon and
                                // starts the new clip. img_voice follows the tapped row so the
                                // player callbacks change the right icon.
                                if (audioPlayer2 != null) {
                                    if (audioPlayer2.isPlaying()) {
                                        if (new_voice.equals(questionVoices.get(position))) {
                                            audioPlayer2.stop();
                                            if (img_voice != null)
                                                img_voice.setImageResource(R.drawable.daodu_zt);
                                        } else {
                                            audioPlayer2.stop();

                                            if (img_voice != null)
                                                img_voice.setImageResource(R.drawable.daodu_zt);
                                            img_voice = iv_play;
                                            try {
                                                if (questionVoices.get(position).equals("")) {
                                                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    new_voice = questionVoices.get(position);
                                                    audioPlayer2.play(questionVoices.get(position));
                                                }
                                            } catch (Exception e) {
                                                ExceptionUtil.handle(e);
                                            }
                                        }
                                    } else {
                                        if (audioPlayer2 != null) {
                                            img_voice = iv_play;
                                            try {
                                                // isPlaying is checked again here; if the player is
                                                // playing by now, removeAudioAnimation resets the
                                                // icon and stops it.
                                                if (!audioPlayer2.isPlaying()) {
                                                    if (questionVoices.get(position).equals("")) {
                                                        Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        new_voice = questionVoices.get(position);
                                                        audioPlayer2.play(questionVoices.get(position));
                                                    }
                                                } else {
                                                    removeAudioAnimation();
                                                }
                                            } catch (Exception e) {
                                                ExceptionUtil.handle(e);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void itemClickListener(int position, String answer, String voiceId) {
                                Bundle bundle = new Bundle();
                                bundle.putString("question", answer);
                                bundle.putString("title", (position + 1) + "");
                                enterPage(ChangJingQuestionDetailActivity.class, bundle);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 开启音频播放动画
     */
    protected void addAudioAnimation() {
        // Runs from the player's onStart; with no row icon set, nothing changes.
        if (img_voice != null) {
            img_voice.setImageResource(R.drawable.daodu_bf);
        }
    }

    /**
     * 关闭音频播放动画
     */
    protected void removeAudioAnimation() {
        // Runs on completion and from the question toggle; it always stops audioPlayer2, even when
        // no row icon is set.
        if (img_voice != null) {
            img_voice.setImageResource(R.drawable.daodu_zt);
        }
        audioPlayer2.stop();
    }
}

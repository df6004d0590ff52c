/*
 * Shows one work in detail. It fetches the work by the id of the entity passed in the "initValues"
 * bundle, renders the author, like count, text and a voice player, and pages the work's comments
 * underneath. Every network call goes through HttpUtils with a MyHttpRequestCallBack that hands
 * the response map to the shared handler under a what-code: 50 detail, 150 upload token, 200 reply
 * result, 300 comment page, 500 like. The handler stores the map in a field and calls the matching
 * method. Playback runs in VoicePlayService, driven by intents carrying path, seekbar_position and
 * bf_state, and its state comes back as EventBus VoiceEvent and VoiceEvent2 posts. Replying opens
 * a bottom sheet that posts text alone, or records audio, uploads it with a fetched token and
 * posts it as a "hash,key" voice field together with the text.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.Replay_entity;
import cn.melnotec.app.entity.VoiceEvent;
import cn.melnotec.app.entity.VoiceEvent2;
import cn.melnotec.app.entity.works_ranking_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.Champion_hegemony_detail_adapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.qiniu.QiNiuUpload;
import cn.melnotec.app.qiniu.http.ResponseInfo;
import cn.melnotec.app.qiniu.storage.UpCancellationSignal;
import cn.melnotec.app.qiniu.storage.UpCompletionHandler;
import cn.melnotec.app.qiniu.storage.UpProgressHandler;
import cn.melnotec.app.qiniu.storage.UploadOptions;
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
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.NoScrollListView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * context, biz (read for ucode and userid), enterPage, toLogin, isSoFastClick, hideSoftKeyboard
 * and hiddenKeyBoard are not declared here and come from BaseBackActivity, whose setData and
 * addListeners are overridden below.
 */
public class works_detail extends BaseBackActivity {
    ImageView img_back;
    ImageView img_icon;
    TextView tv_name;
    TextView tv_school;
    ImageView img_guanzhu;
    TextView tv_guanzhu;
    ImageView img_love;
    TextView tv_loveNum;
    RelativeLayout layout_voice;
    ImageView img_bf;
    SeekBar seekBar;
    TextView tv_start_time;
    TextView tv_end_time;
    TextView tv_bfNum;
    TextView tv_time;
    TextView tv_text;
    TextView tv_comment;
    ImageView img_moreComment;
    NoScrollListView listView;
    TextView tv_replay;
    LinearLayout layout_love;
    SmartRefreshLayout refreshLayout;
    LinearLayout layout_replay;
    LinearLayout layout_all;

    /**
     * Raw response maps from MyHttpRequestCallBack, one per request kind. Each is overwritten by
     * the next response of its kind and then read by the matching handler method, so they only
     * hold the latest result.
     */
    Map<String, Object> detail_result;
    Map<String, Object> recordTokenResult;
    Map<String, Object> replay_result;
    Map<String, Object> list_result;
    Map<String, Object> zan_result;

    //回复弹窗bottomsheetdialog中的控件
    EditText editText;
    /**
     * Rebound each time the reply sheet is built; add_pinglun reads editText, so it relies on a
     * sheet having been opened at least once.
     */
    TextView tv_send;

    /**
     * Shown by what 101 and dismissed by what 102, both routed through the handler so that callers
     * on any thread can toggle it.
     */
    private DialogLoad progressDialog;
    //音频播放类
    AudioPlayer audioPlayer;
    //回复的bottomsheetdialog
    BottomSheetDialog dialog;

    /**
     * Created while the activity is constructed on the main thread, so the callback runs there and
     * may touch views. Each what-code is tested in its own if, and messages with codes that match
     * no branch pass through untouched.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                // The checks on isShowing make repeated 101 or 102 messages harmless, for example
                // one sent on a button press and another from a retry.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
            if (msg.what == 102) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (msg.what == 50) {
                // The callback's obj is cast unchecked to a map and may be null; detailHandle
                // treats null as a failed load and only stops the refresh indicators.
                detail_result = (Map<String, Object>) msg.obj;
                if (detail_result != null) {
                    LogUtil.i("详情数据", detail_result.toString());
                }
                detailHandle();
            }
            if (msg.what == 150) {
                // A null or token-less map makes RecordSignResultHandle dismiss the progress
                // dialog and report the upload as failed.
                recordTokenResult = (Map<String, Object>) msg.obj;
                RecordSignResultHandle();
            }
            if (msg.what == 200) {
                replay_result = (Map<String, Object>) msg.obj;
                if (replay_result != null) {
                    LogUtil.i("回复结果", replay_result.toString());
                }

                // Dismissal is queued as a 102 message rather than done inline, so it runs after
                // this branch finishes.
                if (progressDialog != null && progressDialog.isShowing()) {
                    handler.sendEmptyMessage(102);
                }

                if (replay_result != null && !"".equals(replay_result)) {
                    // The comment endpoints signal success with code "1", while the detail and
                    // like endpoints use "200". Any other code leaves the sheet open with its text
                    // intact.
                    if ("1".equals(replay_result.get("code"))) {
                        Toast.makeText(getApplication(), "回复成功", Toast.LENGTH_SHORT).show();
                        // On success the sheet is closed and the text and both audio fields are
                        // cleared, so the next reply starts empty. pageNo goes back to 1 so that
                        // list_resultHandle clears the list and shows the new comment on the first
                        // page.
                        dialog.dismiss();
                        hiddenKeyBoard();
                        editText.setText("");
                        audioPath = "";
                        // add_pinglun attaches a voice field whenever audio_url is non-empty, so
                        // clearing it stops a later text-only reply from reusing this recording.
                        audio_url = "";
                        pageNo = 1;
                        load_replay();
                    }
                }
            }
            if (msg.what == 300) {
                list_result = (Map<String, Object>) msg.obj;
                if (list_result != null) {
                    LogUtil.i("回复列表", list_result.toString());
                }
                list_resultHandle();
            }

            if (msg.what == 500) {
                zan_result = (Map<String, Object>) msg.obj;
                if (zan_result != null) {
                    LogUtil.i("点赞结果", zan_result.toString());
                }

                if (zan_result != null && !"".equals(zan_result)) {
                    // On success the count is bumped locally from the cached zan_num instead of
                    // refetching, so a cached 7 shows 8. iszan becomes "1", so the layout_love
                    // click then only says the work is already liked.
                    if ("200".equals(zan_result.get("code"))) {
                        img_love.setBackgroundResource(R.drawable.love_green);
                        tv_loveNum.setTextColor(0xff20d228);
                        tv_loveNum.setText("" + (list_detail.get(0).getZan_num() + 1));
                        list_detail.get(0).setIszan("1");
                        Toast.makeText(getApplication(), "点赞成功", Toast.LENGTH_SHORT).show();
                        // Tells other EventBus subscribers that listen for this message type that
                        // the like state has changed.
                        EventBus.getDefault().post(new MessageEvent("Champion_hegemony_detail"));
                    } else {
                        Toast.makeText(getApplication(), "点赞失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for a Handler built only with a callback.
            return false;
        }
    });

    /**
     * Total duration reported by the latest VoiceEvent, in the event's own unit;
     * onStopTrackingTouch scales it by the seekbar percent to get a seek position.
     */
    int all_timea = 0;
    //当前seekbar进度
    int now_progress = 0;
    //当前那种播放状态
    int bf_state = 0;
    //是否加载音频中
    Boolean is_bf = false;
    //录制状态
    int record_state = 0;
    //录音文件路径
    String audioPath = "";
    //上传录音返回地址
    String audio_url = "";
    /**
     * Upload key generated in getRecordSign and reused by RecordSignResultHandle, so the token
     * request and the upload name the same file.
     */
    String fileName_yuyin = "";

    /**
     * Next comment page to request. list_resultHandle increments it after a page arrives while
     * more comments remain, and resets elsewhere set it back to 1.
     */
    int pageNo = 1;
    Boolean isMore = true;

    /**
     * Backing list handed by reference to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    List<Replay_entity> list_data = new ArrayList<>();
    Champion_hegemony_detail_adapter adapter;

    /**
     * The work passed in through the intent; only its id is used, by load_detail, so refreshes
     * keep fetching the same work.
     */
    works_ranking_entity entity;

    /**
     * Holds at most one entry, the fetched detail, which detailHandle replaces on each response.
     * Most actions read index 0 of it.
     */
    List<works_ranking_entity> list_detail = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must bind the views before setData gives listView its adapter and before
        // addListeners registers adapter.click, so this order matters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_detail);
        init();
        initView();
        setData();
        addListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent event) {
        // Other screens post "load_worksreplay" to have this page reload its comments from the
        // first page.
        if (event.getMessage_type().equals("load_worksreplay")) {
            pageNo = 1;
            load_replay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent event) {
        // Progress events for other audio are ignored by comparing URLs with this work's voice,
        // and the isEmpty check avoids reading index 0 before the detail has loaded.
        if (!list_detail.isEmpty() && event.getVoiceUrl().equals(list_detail.get(0).getVoice())) {
            bf_state = event.getBf_state();
            // Any progress above zero means playback has started, which ends the loading state
            // that blocks further play taps.
            if (event.getProgressbar() > 0) {
                is_bf = false;
            }
            now_progress = event.getProgressbar();
            all_timea = event.getAllTime();
            tv_start_time.setText(event.getStrTime());
            tv_end_time.setText(event.getEndTime());
            seekBar.setProgress(event.getProgressbar());
            // On finish the bar is pinned to 100 and now_progress is reset to 0, and bf_state 4
            // with position 0 is sent so the service rewinds this path; the next play tap then
            // starts from the beginning.
            if (event.getIsfinish()) {
                seekBar.setProgress(100);
                now_progress = 0;
                Intent intent = new Intent(works_detail.this, VoicePlayService.class);
                Bundle bundle = new Bundle();
                bundle.putString("path", list_detail.get(0).getVoice());
                bundle.putInt("seekbar_position", now_progress);
                bundle.putInt("bf_state", 4);
                intent.putExtras(bundle);
                startService(intent);
            }
        }
    }

    /**
     * State changes from the service switch the play icon and clear the loading flag. Unlike
     * VoiceEvent, these events are not filtered by URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent2 event) {
        if (event.getMessage().equals("play_start")) {
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.green_bf);
        } else if (event.getMessage().equals("play_pause")) {
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
        } else if (event.getMessage().equals("play_finish")) {
            now_progress = 0;
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            //更改seekbar进度
            seekBar.setProgress(0);
            tv_start_time.setText("00:00");
        } else if (event.getMessage().equals("play_error")) {
            Toast.makeText(getApplication(), "播放失败", Toast.LENGTH_SHORT).show();
            now_progress = 0;
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            //更改seekbar进度
            seekBar.setProgress(0);
            tv_start_time.setText("00:00");
            tv_end_time.setText("00:00");

            Intent intent2 = new Intent(works_detail.this, VoicePlayService.class);
            stopService(intent2);
        }
    }


    private void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.SmartRefreshLayout);
        // Fixed heights for the pull-to-refresh header and the load-more footer.
        refreshLayout.setHeaderHeight(50);
        refreshLayout.setFooterHeight(50);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_icon = (ImageView) findViewById(R.id.img_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_school = (TextView) findViewById(R.id.tv_school);
        img_guanzhu = (ImageView) findViewById(R.id.img_guanzhu);
        tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
        img_love = (ImageView) findViewById(R.id.img_love);
        tv_loveNum = (TextView) findViewById(R.id.tv_loveNum);
        layout_voice = (RelativeLayout) findViewById(R.id.layout_voice);
        img_bf = (ImageView) findViewById(R.id.img_bf);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_bfNum = (TextView) findViewById(R.id.tv_bfNum);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        img_moreComment = (ImageView) findViewById(R.id.img_moreComment);
        listView = (NoScrollListView) findViewById(R.id.NoScrollListView);
        tv_replay = (TextView) findViewById(R.id.tv_replay);
        layout_love = (LinearLayout) findViewById(R.id.layout_love);
        layout_replay = (LinearLayout) findViewById(R.id.layout_replay);
        layout_all = (LinearLayout) findViewById(R.id.layout_all);
    }

    @Override
    protected void setData() {
        // The guard avoids registering twice, because EventBus rejects a second registration of
        // the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        progressDialog = new DialogLoad(context, R.style.CustomDialog);
        //实例化录音类
        audioPlayer = new AudioPlayer();

        // Without the bundle or its "data" entry no request is sent and the page stays as the
        // layout first draws it.
        Bundle bundle = getIntent().getBundleExtra("initValues");
        if (bundle != null && bundle.containsKey("data")) {
            entity = (works_ranking_entity) bundle.getSerializable("data");
            if (entity != null) {
                load_detail();
            }
        }
        // The adapter is created after load_detail is sent, but its response arrives later as a
        // handler message on the main thread, so the adapter exists before any comment page fills
        // it.
        adapter = new Champion_hegemony_detail_adapter(context, list_data);
        listView.setAdapter(adapter);
    }

    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty ucode means nobody is logged in, so the user is sent to log in first.
                if (biz.getUcode().equals("")){
                    toLogin();
                }else if (list_detail.get(0).getIszan().equals("0")) {
                    addZan();
                } else {
                    Toast.makeText(getApplication(), "已点赞", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opens the comment thread page with the tapped Replay_entity passed in as "data".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", list_data.get(position));
                enterPage(hegemony_comment_detail.class, bundle);
            }
        });

        img_bf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat requests until a service event clears is_bf.
                if (is_bf) {
                    Toast.makeText(context, "正在加载", Toast.LENGTH_SHORT).show();
                } else {
                    is_bf = true;
                    //进行播放操作
                    Intent intent = new Intent(works_detail.this, VoicePlayService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", list_detail.get(0).getVoice());
                    bundle.putInt("seekbar_position", now_progress);
                    bundle.putInt("bf_state", bf_state);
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
                // Seeking only works once playback has reported progress. The percent is scaled by
                // integer arithmetic: with all_timea 90 and the bar at 33, 90 * 33 / 100 = 29;
                // multiplying before dividing keeps that precision.
                if (now_progress > 0) {
                    int i = seekBar.getProgress();
                    int seekbar_po = all_timea * i / 100;
                    Intent intent = new Intent(works_detail.this, VoicePlayService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", list_detail.get(0).getVoice());
                    bundle.putInt("seekbar_position", seekbar_po);
                    bundle.putInt("bf_state", 3);
                    intent.putExtras(bundle);
                    startService(intent);
                }
            }
        });
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the bar cannot be dragged until playback
                // has progressed; returning false hands touches to the SeekBar.
                if (now_progress > 0) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        tv_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止多次点击
                if (isSoFastClick()) {
                    return;
                }
                if (StringUtils.isEmpty(biz.getUcode())) {
                    toLogin();
                } else {
                    // A new sheet and view are built on every tap, which is why editText and
                    // tv_send are reassigned here.
                    dialog = new BottomSheetDialog(works_detail.this);
                    View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_dialog_layout2, null);
                    //绑定需要用到的控件
                    final Button btn_cancle = (Button) thisview.findViewById(R.id.btn_cancle);
                    final Button btn_stoprecord = (Button) thisview.findViewById(R.id.btn_stoprecord);
                    final LinearLayout layout_luyin = (LinearLayout) thisview.findViewById(R.id.layout_luyin);
                    final ImageView img_luyin = (ImageView) thisview.findViewById(R.id.img_luyin);
                    editText = (EditText) thisview.findViewById(R.id.EditText);
                    tv_send = (TextView) thisview.findViewById(R.id.tv_send);
                    final TextView tv_hint = (TextView) thisview.findViewById(R.id.tv_hint);
                    final ImageView img_record = (ImageView) thisview.findViewById(R.id.img_record);
                    dialog.setContentView(thisview);
                    dialog.show();
                    btn_stoprecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        // Pressing stop before recording starts only shows a toast.
                        if (record_state == 0) {
                            Toast.makeText(getApplication(), "录制还未开始", Toast.LENGTH_SHORT).show();
                        } else {
                            if (audioPlayer != null) {
                                // stopRecord returns the recorded file's path. An empty path
                                // resets the state and keeps the sheet open.
                                audioPath = audioPlayer.stopRecord();
                            }
                            if (StringUtils.isEmpty(audioPath)) {
                                record_state = 0;
                                tv_hint.setText("");
                                Toast.makeText(getApplication(), "未获取到录音文件", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Dismissing fires the dismiss listener, which resets record_state;
                            // audioPath has already been captured. The progress dialog then covers
                            // the token fetch, upload and post.
                            dialog.dismiss();
                            //开启进度条
                            handler.sendEmptyMessage(101);
                            getRecordSign();
                        }
                        }
                    });
                    btn_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    img_record.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts only from idle. audioPath is cleared first so an earlier
                            // recording cannot be uploaded by mistake, and any exception from
                            // record is passed to ExceptionUtil.
                            if (record_state == 0) {
                                //图片背景更改
                                audioPath = "";
                                img_record.setBackgroundResource(R.drawable.startrecord);
                                record_state = 1;
                                if (audioPlayer == null) {
                                    audioPlayer = new AudioPlayer();
                                }
                                tv_hint.setText("正在通过麦克风录音...");

                                try {
                                    audioPlayer.record();
                                } catch (Exception e) {
                                    ExceptionUtil.handle(e);
                                }
                            }
                        }
                    });
                    //弹窗消失时重置录制状态并停止录音
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            record_state = 0;
                            if (audioPlayer != null) {
                                audioPlayer.stopRecord();
                            }
                        }
                    });

                    img_luyin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Permissions are requested in a chain, audio with code 1 and then
                            // storage with code 2; the answers arrive in
                            // onRequestPermissionsResult. The recording panel is revealed only
                            // when both are granted and the text is valid, because the text is
                            // posted together with the audio.
                            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(works_detail.this, new
                                        String[]{Manifest.permission.RECORD_AUDIO}, 1);
                            } else {
                                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(works_detail.this, new
                                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                } else {
                                    if (editText.getText().toString().trim().equals("")) {
                                        Toast.makeText(getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                            Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                                        } else {
                                            ArrayList<View> arrayList=new ArrayList<>();
                                            arrayList.add(editText);
                                            hideSoftKeyboard(context,arrayList);
                                            layout_luyin.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    tv_send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Text-only sending is refused while recording. It posts no voice
                            // unless audio_url is already set.
                            if (record_state != 0) {
                                Toast.makeText(getApplication(), "正在录音", Toast.LENGTH_SHORT).show();
                            } else {
                                if (editText.getText().toString().trim().equals("")) {
                                    Toast.makeText(getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                        Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                                    } else {
                                        //开启进度条
                                        handler.sendEmptyMessage(101);
                                        add_pinglun();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull reloads the detail. Its response reaches showView, which then reloads
                // comments from page 1 and clears the list.
                pageNo = 1;
                load_detail();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Loads the next page only when more remain and the detail is present; otherwise
                // the footer is closed at once so it does not spin.
                if (isMore && !list_detail.isEmpty()) {
                    load_replay();
                } else {
                    refreshlayout.finishLoadMore();
                }
            }
        });
        adapter.click(new Champion_hegemony_detail_adapter.Adapter_Click() {
            @Override
            public void Voice_click(ImageView img, int po) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", list_data.get(po));
                enterPage(hegemony_comment_detail.class, bundle);
            }
        });
    }
    /**
     * Likes the work shown at index 0 (objtype "4"). The response comes back as what 500.
     */
    public void addZan() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("objid", "" + list_detail.get(0).getId());
        params.addBodyParameter("objtype", "4");
        params.addBodyParameter("opttype", "0");
        params.addBodyParameter("fromapp", "1");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://mainapi.example/zan/addZan.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://mainapi.example/zan/addZan.do", params, new MyHttpRequestCallBack(handler, 500));
    }
    //获取七牛录音上传签名
    private void getRecordSign() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = RequestUtils.getRequestParams();
        String url = "https://apitest.example/token/qn_audio_upload.do";
        fileName_yuyin = "android_" + System.currentTimeMillis() + ".mp3";
        params.addQueryStringParameter("fileName", fileName_yuyin);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new MyHttpRequestCallBack(handler, 150));
    }
    //获取七牛录音签名的结果处理
    protected void RecordSignResultHandle() {

        if (recordTokenResult != null && !"".equals(recordTokenResult)) {
            Map<String, Object> data = (Map<String, Object>) recordTokenResult.get("data");
            if (data != null && !"".equals(data)) {
                String RecordSign = (String) data.get("upload_token");
                QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign, new MyUpCompletionHandler(), new UploadOptions(null, null, false, new MyUpProgressHandler2(), new MyUpCancellationSignal()));
                return;
            }
        }
        handler.sendEmptyMessage(102);
        Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
    }
    //七牛上传进度回调
    private class MyUpProgressHandler2 implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {
            int percentsProgress = (int) (percent * 100);
            //把上传进度发送给handler
            if (percentsProgress == 100) {
                Message message2 = handler.obtainMessage();
                message2.what = 600;
                handler.sendMessage(message2);
            } else {
                Message message = handler.obtainMessage();
                message.arg1 = percentsProgress;
                message.what = 700;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * When true, the uploader's cancellation check stops the transfer and the completion handler
     * skips posting the comment.
     */
    private boolean isCancelToQiNiu = false;

    private class MyUpCancellationSignal implements UpCancellationSignal {
        @Override
        public boolean isCancelled() {
            LogUtil.i("","-----------------------------------------------q");
            return isCancelToQiNiu ? true : false;
        }
    }


    private class MyUpCompletionHandler implements UpCompletionHandler {
        @Override
        public void complete(final String key, ResponseInfo info, final JSONObject response) {
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new HttpUtils();
                        //判断是否取消上传
                        if (isCancelToQiNiu) {
                            LogUtil.i("", "取消上传---------------------------");
                            return;
                        }
                        if (response == null) {
                            handler.sendEmptyMessage(102);
                            return;
                        }
                        LogUtil.i("", response.toString());
                        String hash = null;
                        try {
                            if (isCancelToQiNiu) {
                                return;
                            }
                            hash = (String) response.get("hash");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(102);
                            return;
                        }
                        //上传后得到的hash和文件名
                        audio_url = hash + "," + key;
                        add_pinglun();
                    }
                });
                thread.start();
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    }
    /**
     * Asks for the work whose id came in through the intent, sending zantype "4" and the current
     * ucode. The response is handled as what 50 by detailHandle.
     */
    public void load_detail() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("zantype", "4");
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("storydub_id", "" + entity.getId());
        LogUtil.i("http", Tools.getRequstUrl(params, "https://mainapi.example/activities/actWorkDetails.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://mainapi.example/activities/actWorkDetails.do", params, new MyHttpRequestCallBack(handler, 50));
    }
    /**
     * Stops both indicators before checking the result, so a failed load still ends the spinners.
     * On code "200" it maps data.storyDubpd field by field into a new works_ranking_entity through
     * the StringUtils converters. If storyDubpd is absent, any previous entry is shown again.
     */
    public void detailHandle(){
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (detail_result != null && !"".equals(detail_result)) {
            if ("200".equals(detail_result.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) detail_result.get("data");
                Map<String, Object> storyDubpd = (Map<String, Object>) data.get("storyDubpd");
                if (storyDubpd != null) {
                    // This local shadows the entity field, so the intent's entity, and the id
                    // later refreshes use, stays unchanged.
                    works_ranking_entity entity = new works_ranking_entity();
                    entity.setBrown_num(StringUtils.toInt(storyDubpd.get("brown_num")));
                    entity.setCollection_num(StringUtils.toInt(storyDubpd.get("collection_num")));
                    entity.setContent(StringUtils.toString(storyDubpd.get("content")));
                    entity.setCreatetime(StringUtils.toString(storyDubpd.get("createtime")));
                    entity.setDescript(StringUtils.toString(storyDubpd.get("descript")));
                    entity.setFromapp(StringUtils.toInt(storyDubpd.get("fromapp")));
                    entity.setIcon(StringUtils.toString(storyDubpd.get("icon")));
                    entity.setId(StringUtils.toInt(storyDubpd.get("id")));
                    entity.setIsshow(StringUtils.toInt(storyDubpd.get("isshow")));
                    entity.setIszan(StringUtils.toString(storyDubpd.get("iszan")));
                    entity.setRole_id(StringUtils.toInt(storyDubpd.get("role_id")));
                    entity.setRole_name(StringUtils.toString(storyDubpd.get("role_name")));
                    entity.setShare_num(StringUtils.toInt(storyDubpd.get("share_num")));
                    entity.setSicon(StringUtils.toString(storyDubpd.get("sicon")));
                    entity.setStory_id(StringUtils.toInt(storyDubpd.get("story_id")));
                    entity.setTitle(StringUtils.toString(storyDubpd.get("title")));
                    entity.setType(StringUtils.toInt(storyDubpd.get("type")));
                    entity.setUserIcon(StringUtils.toString(storyDubpd.get("userIcon")));
                    entity.setUserid(StringUtils.toInt(storyDubpd.get("userid")));
                    entity.setUserNickname(StringUtils.toString(storyDubpd.get("userNickname")));
                    entity.setUserSchool(StringUtils.toString(storyDubpd.get("userSchool")));
                    entity.setVideo(StringUtils.toString(storyDubpd.get("video")));
                    entity.setZan_num(StringUtils.toInt(storyDubpd.get("zan_num")));
                    entity.setVoice(StringUtils.toString(storyDubpd.get("voice")));
                    //刷新时替换旧的详情数据
                    list_detail.clear();
                    list_detail.add(entity);
                }
                if (list_detail.size()!=0){
                    showView();
                }
            }
        }
    }
    /**
     * Loads the avatar circle-cropped with a fallback image and hides the voice row or text when
     * that field is empty. It colours the like icon for iszan "0" or "1"; any other value leaves
     * the icon as it was. The reply area and the whole body are made visible only here, once data
     * exists.
     */
    public void showView() {
        works_ranking_entity entity = list_detail.get(0);
        if (entity != null) {
            Glide
                    .with(context)
                    .load(StringUtils.getImgUrl(StringUtils.toString(entity.getUserIcon())))
                    .error(R.drawable.user)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .crossFade(200)
                    .into(img_icon);
            tv_name.setText(entity.getUserNickname());//姓名
            tv_school.setText(entity.getUserSchool());//学校
            if (entity.getVoice().equals("")) {
                layout_voice.setVisibility(View.GONE);
            } else {
                layout_voice.setVisibility(View.VISIBLE);
            }
            if (entity.getContent().equals("")) {
                tv_text.setVisibility(View.GONE);
            } else {
                tv_text.setVisibility(View.VISIBLE);
                tv_text.setText(entity.getContent());
            }
            tv_loveNum.setText("" + entity.getZan_num());
            if (entity.getIszan().equals("0")) {
                img_love.setBackgroundResource(R.drawable.love);
                tv_loveNum.setTextColor(0xff999999);
            } else if (entity.getIszan().equals("1")) {
                img_love.setBackgroundResource(R.drawable.love_green);
                tv_loveNum.setTextColor(0xff20d228);
            }
            tv_time.setText(entity.getCreatetime());
            tv_bfNum.setText("浏览量:" + entity.getBrown_num());
            layout_replay.setVisibility(View.VISIBLE);
            layout_all.setVisibility(View.VISIBLE);
            // Uses the current pageNo; the refresh path sets it to 1 beforehand.
            load_replay();

            // Runs on every showView, so each refresh also sends another browse count.
            add_reviewNum();
        }
    }

    /**
     * Posts a reply on this work (objtype "2") addressed to the author's userid, and adds the
     * uploaded voice only when audio_url is set. The text comes from the most recent sheet. It is
     * called from the send button on the main thread and from the upload thread, and its result
     * returns as what 200.
     */
    public void add_pinglun() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("userid", biz.getUserid());
        works_ranking_entity entity =  list_detail.get(0);
        if (entity != null) {
            params.addBodyParameter("challuserid", entity.getUserid()+"");
        }
        params.addBodyParameter("objid", list_detail.get(0).getId()+"");
        params.addBodyParameter("content", editText.getText().toString().trim());
        params.addBodyParameter("opttype", "0");
        params.addBodyParameter("objtype", "2");
        if (!audio_url.equals("")) {
            params.addBodyParameter("voice", audio_url);
        }
        LogUtil.i("http", Tools.getRequstUrl(params, "https://commentapi.example/questions2/addRaidersReview.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://commentapi.example/questions2/addRaidersReview.do", params, new MyHttpRequestCallBack(handler, 200));
    }

    /**
     * Requests page pageNo of the work's comments at 20 rows per page; the page arrives as what
     * 300.
     */
    public void load_replay() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("objtype","2");
        params.addBodyParameter("type","0");
        params.addBodyParameter("objid", "" + list_detail.get(0).getId());
        params.addBodyParameter("pageNo", pageNo+"");
        params.addBodyParameter("pageRows","20");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://commentapi.example/questions2/findReviewList.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://commentapi.example/questions2/findReviewList.do", params, new MyHttpRequestCallBack(handler, 300));
    }

    /**
     * Records a browse of this work (opttype "4") for the current user; the response arrives as
     * what 3000.
     */
    public void add_reviewNum() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("opttype","4");
        params.addBodyParameter("userid",biz.getUserid());
        params.addBodyParameter("objid", "" + list_detail.get(0).getId());
        LogUtil.i("http", Tools.getRequstUrl(params, "https://commentapi.example/questions2/addBrowseCount.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://commentapi.example/questions2/addBrowseCount.do", params, new MyHttpRequestCallBack(handler, 3000));
    }


    /**
     * Stops both indicators, then on code "1" reads data.Rows and data.Total. Page 1 clears the
     * list so that a refresh or a new reply does not duplicate rows, and the header shows Total.
     */
    public void list_resultHandle() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (list_result != null && !"".equals(list_result)) {
            if ("1".equals(list_result.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) list_result.get("data");
                List maplist = (List) data.get("Rows");
                if (pageNo == 1) {
                    if (list_data != null && list_data.size() > 0) {
                        list_data.clear();
                    }
                }
                int total = StringUtils.toInt(data.get("Total"));
                tv_comment.setText("精彩评论(" + total + ")");

                for (int i = 0; i < maplist.size(); i++) {
                    List<Replay_entity> entityList_child = new ArrayList<>();

                    Map<String, Object> stringObjectMap = (Map<String, Object>) maplist.get(i);
                    List replaylist = (List) stringObjectMap.get("replylist");
                    if (replaylist != null && replaylist.size() > 0) {
                        // Only the first entry of each row's replylist becomes a child, keeping
                        // its content and replyunickname as a one-item preview.
                        for (int j = 0; j < 1; j++) {
                            Map<String, Object> properties = (Map<String, Object>) ((Map<String, Object>) replaylist.get(j)).get("properties");
                            Replay_entity entity = new Replay_entity();
                            entity.setContent(StringUtils.toString(properties.get("content")));
                            entity.setReviewunickname(StringUtils.toString(properties.get("replyunickname")));
                            entityList_child.add(entity);
                        }
                    }
                    Replay_entity entity_db = new Replay_entity();
                    entity_db.setChalluserid(StringUtils.toString(stringObjectMap.get("challuserid")));
                    entity_db.setContent(StringUtils.toString(stringObjectMap.get("content")));
                    entity_db.setVoice(StringUtils.toString(stringObjectMap.get("voice")));
                    entity_db.setCreatetime(StringUtils.toString(stringObjectMap.get("createtime")));
                    entity_db.setIcon(StringUtils.toString(stringObjectMap.get("icon")));
                    entity_db.setId(StringUtils.toString(stringObjectMap.get("id")));
                    entity_db.setIsread(StringUtils.toString(stringObjectMap.get("isread")));
                    entity_db.setObjid(StringUtils.toString(stringObjectMap.get("objid")));
                    entity_db.setObjtype(StringUtils.toString(stringObjectMap.get("objtype")));
                    entity_db.setReplays(StringUtils.toString(stringObjectMap.get("replays")));
                    entity_db.setReviewuicon(StringUtils.toString(stringObjectMap.get("reviewuicon")));
                    entity_db.setReviewunickname(StringUtils.toString(stringObjectMap.get("reviewunickname")));
                    entity_db.setReviewuserid(StringUtils.toString(stringObjectMap.get("reviewuserid")));
                    entity_db.setReviewusicon(StringUtils.toString(stringObjectMap.get("reviewusicon")));
                    entity_db.setScore(StringUtils.toString(stringObjectMap.get("score")));
                    entity_db.setSicon(StringUtils.toString(stringObjectMap.get("sicon")));
                    entity_db.setType(StringUtils.toString(stringObjectMap.get("type")));
                    entity_db.setUserid(StringUtils.toString(stringObjectMap.get("userid")));
                    entity_db.setZannum(StringUtils.toString(stringObjectMap.get("zannum")));
                    entity_db.setChild_replaylist(entityList_child);
                    list_data.add(entity_db);
                }
                // With Total 45 and 20 rows per page, sizes 20 and 40 advance pageNo to 2 and 3,
                // and the third page reaches 45 and sets isMore false, so load-more then just
                // closes the footer.
                if (list_data.size() < total) {
                    ++pageNo;
                    isMore = true;
                } else {
                    isMore = false;
                }
                adapter.notifyDataSetChanged();
            } else {
                // Both a non-"1" code and a missing response land in a failure toast with the list
                // left unchanged.
                Toast.makeText(getApplicationContext(), "加载评论失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "加载评论失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the audio request and code 2 the storage request, both from the record button.
        // A denial opens this app's system settings page by its action string and a package URI.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With audio granted, storage is requested next if still missing. The user
                    // then taps the record button again to open the panel.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(works_detail.this, new
                                String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    //进入到这里代表没有权限
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //获取到权限操作
                } else {
                    //进入到这里代表没有权限
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps service events from reaching views that are being destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Sends bf_state 4 with the current position and no path, then asks the service to stop,
        // so audio from this page does not go on playing after it closes.
        Intent intent = new Intent(works_detail.this, VoicePlayService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("seekbar_position", now_progress);
        bundle.putInt("bf_state", 4);
        intent.putExtras(bundle);
        startService(intent);
        Intent intent2 = new Intent(works_detail.this, VoicePlayService.class);
        stopService(intent2);
        super.onDestroy();
    }
}

/*
 * Shows one question passed in through the "initValues" bundle, pages its answers from the server
 * into a list adapter, and lets a user who is not the question's author record a voice answer. A
 * start click begins recording and a one-second Timer. A stop click, or the countdown reaching
 * zero, stops recording and requests an upload token. The file is then sent through QiNiuUpload,
 * and on completion the answer is posted with the returned hash and key. Every server reply comes
 * back as a Map on the shared handler, keyed by message.what, and fields such as pageNo,
 * list_data, record_state and RecordTime are shared between the click listeners, the timer thread
 * and that handler.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.Question;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.Task_detail_adapter;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_detail extends BaseBackActivity {

    ImageView img_back;
    Button btn_share;
    TextView tv_text;
    ImageView img_pic;
    TextView tv_name;
    TextView tv_time;
    LinearLayout layout_voice;
    LinearLayout layout_pic;
    RelativeLayout layout;
    LinearLayout layout_record;
    /**
     * Set by Add_caina to the tapped view, so the reply to caina can restyle that same view.
     */
    TextView tv_caina;

    LinearLayout layout_startRecord, layout_stopRecord;

    NoScrollListView listView;
    Task_detail_adapter adapter;

    /**
     * Shown on message 101 and dismissed on message 102; it stays up from the end of recording
     * until the answer is posted or a step fails.
     */
    private DialogLoad progressDialog;
    AudioPlayer audioPlayer;
    /**
     * The icon of the answer being played, stored by Voice_click so that addAudioAnimation and
     * removeAudioAnimation act on the right row.
     */
    ImageView img_voice;
    AnimationDrawable animationDrawable;
    TextView tv_Recordtime;

    /**
     * Only assigned when the bundle holds a "data" entry; the click listeners and requests all
     * read it.
     */
    Question question;
    /**
     * Recreated on each recording by startTime and cancelled on stop, on countdown end and in
     * onDestroy, so no further tick messages are posted.
     */
    Timer timer;
    TimerTask timerTask;
    Map<String, Object> requestResult, UploadResult;
    Map<String, Object> recordTokenResult;
    Map<String, Object> caian_Result;

    SmartRefreshLayout refreshLayout;

    /**
     * The Handler is built in a field initializer during activity construction, so its callback
     * runs on the main thread. This lets the timer thread and the upload thread touch views only
     * through posted messages. Returning false leaves each message to any default handling.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Checking isShowing keeps repeated 101 or 102 messages from showing or dismissing the
            // dialog twice.
            if (msg.what == 101 && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            if (msg.what == 102 && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            //录音计时，倒计时结束时自动停止录音并上传
            if (msg.what == 20) {
                // Each tick formats RecordTime as mm:ss with a fixed minute of 00. For example, 59
                // gives "00:59" through the else branch, and 9 takes the inner branch and gives
                // "00:09" because of the padded zero.
                if (RecordTime < 10) {
                    // At zero this branch mirrors the stop click: it resets the panel and counter,
                    // stops the recorder, cancels the timer, shows the dialog and starts the token
                    // request.
                    if (RecordTime <= 0) {
                        if (timer != null) {
                            layout_record.setVisibility(View.GONE);
                            layout_startRecord.setVisibility(View.VISIBLE);
                            layout_stopRecord.setVisibility(View.GONE);
                            tv_Recordtime.setText("00:00");
                            RecordTime = 60;
                            if (audioPlayer != null) {
                                // stopRecord must run before getRecordSign, because
                                // RecordSignResultHandle uploads whatever file path audioPath
                                // holds at that moment.
                                audioPath = audioPlayer.stopRecord();
                                record_state = 0;
                                timer.cancel();
                                handler.sendEmptyMessage(101);
                                getRecordSign();
                            }
                        }
                    } else {
                        tv_Recordtime.setText("00:0" + RecordTime);
                    }

                } else {
                    tv_Recordtime.setText("00:" + RecordTime);
                }
            }

            if (msg.what == 150) {
                // The token reply is kept in a field because RecordSignResultHandle reads it from
                // there rather than from a parameter.
                recordTokenResult = (Map<String, Object>) msg.obj;
                RecordSignResultHandle();
            }

            if (msg.what == 200) {
                requestResult = (Map<String, Object>) msg.obj;
                if (requestResult != null)
                    LogUtil.i("答案列表", requestResult.toString());
                resultHandle();
            }

            // Posted by resultHandle after list_data has been refilled, so the adapter redraws
            // from the list it shares with this activity.
            if (msg.what == 250) {
                adapter.notifyDataSetChanged();
            }
            if (msg.what == 400) {

                UploadResult = (Map<String, Object>) msg.obj;
                if (UploadResult != null)
                    LogUtil.i("提问结果", UploadResult.toString());
                Upload_resultHandle();
            }
            if (msg.what == 500) {
                caian_Result = (Map<String, Object>) msg.obj;
                if (caian_Result != null)
                    LogUtil.i("采纳结果", caian_Result.toString());

                try {
                    // A "1" code marks success; otherwise the data value picks one of several
                    // server-specific messages. If the data entry is missing, equals is called on
                    // null, and the thrown exception lands in the catch below.
                    if (caian_Result != null && !"".equals(caian_Result)) {

                        if ("1".equals(caian_Result.get("code"))) {
                            Tools.showInfo(context,"采纳成功");
                            tv_caina.setBackgroundResource(R.drawable.round2_bbbbbb);
                        } else {
                            if (caian_Result.get("data").equals("203")) {
                                Tools.showInfo(context,"学币数不够");
                            }
                            else if (caian_Result.get("data").equals("205")) {
                                Tools.showInfo(context,"已经采纳");
                            }
                            else if (caian_Result.get("data").equals("109")) {
                                Tools.showInfo(context,"学币数为空");
                            }
                            else{
                                Tools.showInfo(context,"失败");
                            }
                        }
                    } else {
                        Tools.showInfo(context, R.string.network_not_work);
                    }
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
            return false;
        }
    });
    String TAG = "Task_detail";

    /**
     * Read from the display metrics in setData and passed to the adapter.
     */
    int screenWidth = 0;
    /**
     * 0 means idle and 1 means recording; the start listener checks it so that a second tap cannot
     * start another recorder or timer.
     */
    int record_state = 0;
    /**
     * The object key for the current recording, rebuilt with the current time on each
     * getRecordSign call.
     */
    String fileName_yuyin = "";
    String audioPath = "";
    /**
     * Set on the upload thread to "hash,key" once the file is stored; upload only sends a voice
     * parameter when this is non-empty.
     */
    String audio_url = "";
    /**
     * Seconds left in the recording countdown; the timer thread decrements it, and it is reset to
     * 60 whenever recording stops.
     */
    int RecordTime = 60;


    List<Question> list_data = new ArrayList<Question>();
    /**
     * The next page to request. It is reset to 1 for a full reload and advanced by resultHandle
     * while more rows remain.
     */
    int pageNo = 1;
    Boolean isMore = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        // The order matters: initView binds the views that setData fills and uses to create the
        // adapter, and addListeners then registers callbacks on that adapter and on audioPlayer.
        init();
        initView();
        setData();
        addListeners();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent event) {

        // An event of this type, posted through EventBus from elsewhere, reloads the answers from
        // the first page.
        if (event.getMessage_type().equals("load_daan")) {
            pageNo = 1;
            load_data();
        }
    }

    private void initView() {

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.SmartRefreshLayout);
        refreshLayout.setHeaderHeight(50f);
        refreshLayout.setFooterHeight(50f);

        img_back = (ImageView) findViewById(R.id.img_back);
        btn_share = (Button) findViewById(R.id.btn_share);

        tv_text = (TextView) findViewById(R.id.tv_text);
        img_pic = (ImageView) findViewById(R.id.img_pic);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);

        layout_voice = (LinearLayout) findViewById(R.id.layout_voice);
        layout_pic = (LinearLayout) findViewById(R.id.layout_pic);
        layout = (RelativeLayout) findViewById(R.id.layout);
        layout_record = (LinearLayout) findViewById(R.id.layout_record);


        layout_startRecord = (LinearLayout) findViewById(R.id.layout_startRecord);
        layout_stopRecord = (LinearLayout) findViewById(R.id.layout_stopRecord);

        listView = (NoScrollListView) findViewById(R.id.NoScrollListView);

        tv_Recordtime = (TextView) findViewById(R.id.tv_Recordtime);

    }

    @Override
    protected void setData() {

        // The isRegistered check keeps the subscriber from being registered twice; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        progressDialog = new DialogLoad(context, R.style.CustomDialog);

        audioPlayer = new AudioPlayer();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        Bundle bundle = getIntent().getBundleExtra("initValues");
        if (bundle != null) {

            if (bundle.containsKey("data")) {
                question = (Question) bundle.getSerializable("data");

                tv_text.setText(question.getContent());
                tv_name.setText("昵称:" + question.getUsername());
                tv_time.setText("发布时间:" + StringUtils.showTime(question.getCreateTime()));

                // A sicon of five characters or fewer is treated as no picture, and the image view
                // is hidden.
                if (question.getSicon().length() > 5) {
                    img_pic.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(StringUtils.getImgUrl(question.getSicon()))
                            .error(R.drawable.em_empty_photo)
                            .override(200, 200)
                            .into(img_pic);

                } else {
                    img_pic.setVisibility(View.GONE);
                }

                // The request is only sent here; its rows are added to list_data when message 200
                // arrives, and the adapter built below shows them after message 250.
                load_data();

                // The adapter's boolean is true only when the logged-in user wrote the question.
                // The same author check gates answering and the action in Add_caina.
                if (question.getUserid().equals(biz.getUserid())) {
                    adapter = new Task_detail_adapter(screenWidth, list_data, true);
                    listView.setAdapter(adapter);
                } else {
                    adapter = new Task_detail_adapter(screenWidth, list_data, false);
                    listView.setAdapter(adapter);
                }
            }
        }
    }


    /**
     * 绑定监听
     */
    @Override
    protected void addListeners() {

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the outer layout changes visibility only. A recording in progress and its timer
        // keep running.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layout_record.setVisibility(View.GONE);
                layout_startRecord.setVisibility(View.VISIBLE);
                layout_stopRecord.setVisibility(View.GONE);
            }
        });

        layout_startRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_startRecord.setVisibility(View.GONE);
                layout_stopRecord.setVisibility(View.VISIBLE);

                // The buttons swap before the guard, and the catch swaps them back if record or
                // startTime throws, so the panel shows start again with record_state back at 0.
                if (record_state == 0) {
                    record_state = 1;

                    if (audioPlayer == null) {
                        audioPlayer = new AudioPlayer();
                    }
                    try {
                        audioPlayer.record();
                        //开始计时
                        startTime();
                    } catch (Exception e) {
                        record_state = 0;
                        layout_startRecord.setVisibility(View.VISIBLE);
                        layout_stopRecord.setVisibility(View.GONE);
                        ExceptionUtil.handle(e);
                    }
                }
            }
        });

        layout_stopRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layout_record.setVisibility(View.GONE);
                layout_startRecord.setVisibility(View.VISIBLE);
                layout_stopRecord.setVisibility(View.GONE);
                tv_Recordtime.setText("00:00");
                RecordTime = 60;

                if (audioPlayer != null) {
                    audioPath = audioPlayer.stopRecord();
                    record_state = 0;
                    if (timer != null) {
                        timer.cancel();
                    }
                    // The dialog is shown before the token request and stays up through the file
                    // upload and the answer post, until message 102.
                    handler.sendEmptyMessage(101);
                    getRecordSign();
                }
            }
        });

        layout_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap asks for at most one permission: recording audio first (request code
                // 1), then storage (code 2). The panel opens only once both are granted, the user
                // is logged in (non-empty ucode) and is not the question's author.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Task_detail.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Task_detail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    if (biz.getUcode().equals("")) {
                        toLogin();
                    } else {
                        if (question.getUserid().equals(biz.getUserid())) {
                            Toast.makeText(context, "自己的问题不能回答", Toast.LENGTH_SHORT).show();
                        } else {
                            layout_record.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        layout_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the same login and author checks as the voice button, then opens the
                // picture answer page with the question.
                if (biz.getUcode().equals("")) {
                    toLogin();
                } else {
                    if (question.getUserid().equals(biz.getUserid())) {
                        Toast.makeText(context, "自己的问题不能回答", Toast.LENGTH_SHORT).show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", question);
                        enterPage(Graphic_explanation.class, bundle);
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pageNo = 1;
                load_data();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // When the last page has already been loaded, finishLoadMore is called right away
                // so the footer does not keep spinning.
                if (isMore) {
                    load_data();
                } else {
                    refreshlayout.finishLoadMore();
                }
            }
        });

        adapter.click(new Task_detail_adapter.Adapter_Click() {
            @Override
            public void icon_click(int po) {

                Bundle bundle = new Bundle();
                // Passes the userid and ucode of the answer in row po to the other user's page.
                bundle.putString("hisuserid", list_data.get(po).getUserid() + "");
                bundle.putString("hisucode", list_data.get(po).getUcode());
                enterPage(HisCenterActivity.class, bundle);
            }

            @Override
            public void Voice_click(ImageView img, int po) {

                // While anything is playing, a new tap only shows a toast. Otherwise the row's
                // icon is stored first, so the player's onStart callback animates this row.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    Toast.makeText(context, "正在播放", Toast.LENGTH_SHORT).show();
                } else {
                    if (audioPlayer != null) {
                        img_voice = img;

                        try {
                            if (!audioPlayer.isPlaying()) {

                                // An answer with an empty voice address shows a failure toast
                                // instead of calling play.
                                if (list_data.get(po).getVoice().equals("")) {
                                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    audioPlayer.play(list_data.get(po).getVoice());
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

            @Override
            public void Pic_click(int po, int i) {

                // sicon holds comma-separated paths. For example, "a.jpg,b.jpg" becomes two
                // entries, and the index i picks which one the viewer opens on.
                List<String> result = Arrays.asList(list_data.get(po).getSicon().split(","));

                ArrayList<String> arrayList = new ArrayList<>();
                for (int ii = 0; ii < result.size(); ii++) {
                    arrayList.add(result.get(ii));
                }

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("path", arrayList);
                bundle.putInt("index", i);

                enterPage(BigPicture_check.class, bundle);
            }

            @Override
            public void Add_caina(TextView tv_cai, int po) {

                if (biz.getUcode().equals("")) {
                    toLogin();
                } else {
                    // Only the question's author may run caina. The tapped view is saved first so
                    // that the reply to message 500 can change its background.
                    if (question.getUserid().equals(biz.getUserid())) {

                        tv_caina = tv_cai;
                        caina(po);

                    } else {
                        Toast.makeText(getApplicationContext(), "只有发题人可以采纳", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The player's start and completion callbacks drive the playing animation on img_voice,
        // and removeAudioAnimation also stops the player.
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

        img_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The question's whole sicon string is passed as a single path with index 0,
                // unlike Pic_click, which splits answer pictures on commas.
                String pic_path = question.getSicon();

                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(pic_path);

                Bundle bundle = new Bundle();
                bundle.putStringArrayList("path", arrayList);
                bundle.putInt("index", 0);

                enterPage(BigPicture_check.class, bundle);
            }
        });
    }


    private void startTime() {
        // A new Timer per recording, because a cancelled Timer cannot schedule again.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's own thread. It changes the counter there and leaves
                // all view updates to message 20 on the main thread. The first run comes at once,
                // so the first tick shows 59.
                RecordTime--;
                handler.sendEmptyMessage(20);
            }
        };
        //立即启动一个定时器，执行周期为1s
        timer.schedule(timerTask, 0, 1000);
    }

    public void load_data() {

        //异步获取数据
        HttpUtils http = new HttpUtils();
        // The cache expiry is 1000 ms, so repeated reloads within a second may reuse a cached
        // reply.
        http.configCurrentHttpCacheExpiry(1000L);
        RequestParams params = RequestUtils.getRequestParams();

        params.addBodyParameter("userid", biz.getUserid());
        params.addBodyParameter("qid", question.getId());
        params.addBodyParameter("isbuy", "0");
        params.addBodyParameter("pageNo", pageNo + "");
        // Pages hold 20 rows, and resultHandle uses this size together with the server's Total to
        // decide whether more pages remain.
        params.addBodyParameter("pageRows", "20");

        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.app.example/questions2/findAnswerList.do"));
        // The reply is delivered to the handler as message 200 and handled in resultHandle.
        http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/questions2/findAnswerList.do", params, new MyHttpRequestCallBack(handler, 200));
    }

    /**
     * 获取语音七牛签名
     */
    private void getRecordSign() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = RequestUtils.getRequestParams();
        String url = "https://apitest.app.example/token/qn_audio_upload.do";
        // Appending the current milliseconds gives each recording its own key, which is used both
        // for the token request and as the upload key.
        fileName_yuyin = "android_dadagrowth_" + System.currentTimeMillis() + ".mp3";
        params.addQueryStringParameter("fileName", fileName_yuyin);
        // The reply comes back as message 150 and is handled in RecordSignResultHandle.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new MyHttpRequestCallBack(handler, 150));
    }

    /**
     * 获取七牛签名回调
     */
    protected void RecordSignResultHandle() {
        // On success this returns before the code below, leaving the dialog up while the upload
        // runs. A missing reply, missing data or any other path falls through, hides the dialog
        // and shows the network message.
        if (recordTokenResult != null && !"".equals(recordTokenResult)) {
            Map<String, Object> data = (Map<String, Object>) recordTokenResult.get("data");
            if (data != null && !"".equals(data)) {
                String RecordSign = (String) data.get("upload_token");//上传凭证
                // The upload uses fileName_yuyin as the key and audioPath as the local file. The
                // progress and cancellation handlers go in through UploadOptions, and
                // MyUpCompletionHandler continues the flow.
                QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign, new MyUpCompletionHandler(), new UploadOptions(null, null, false, new MyUpProgressHandler2(), new MyUpCancellationSignal()));
                return;
            }
        }
        handler.sendEmptyMessage(102);
        Tools.showInfo(context, R.string.network_not_work);
    }

    private void caina(int po) {

        //异步获取数据
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000L);
        RequestParams params = RequestUtils.getRequestParams();

        params.addBodyParameter("userid", biz.getUserid());
        // Identifies both sides: the answer's user and id from row po, and the question's user and
        // id. The question's reward is sent as gold, and the reply is handled as message 500.
        params.addBodyParameter("auserid", list_data.get(po).getUserid());
        params.addBodyParameter("quserid", question.getUserid());
        params.addBodyParameter("aid", list_data.get(po).getId());
        params.addBodyParameter("qid", question.getId());
        params.addBodyParameter("gold", question.getReward());

        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.app.example/questions2/buyAnswer.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/questions2/buyAnswer.do", params, new MyHttpRequestCallBack(handler, 500));
    }

    /**
     * Called from the background thread started in MyUpCompletionHandler, after audio_url has been
     * set on that same thread.
     */
    public void upload() {

        //异步获取数据
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000L);
        RequestParams params = RequestUtils.getRequestParams();

        params.addBodyParameter("cuserid", biz.getUserid());//答者用户ID
        params.addBodyParameter("quserid", question.getUserid());//题主用户ID
        params.addBodyParameter("questionid", question.getId());//问题ID
        params.addBodyParameter("fromapp", "1");//平台

        if (!audio_url.equals("")) {
            params.addBodyParameter("voice", audio_url);//语音地址
        }

        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.app.example/questions2/answerQuestionNew.do"));
        // The reply arrives as message 400 and is handled in Upload_resultHandle.
        http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/questions2/answerQuestionNew.do", params, new MyHttpRequestCallBack(handler, 400));
    }

    /**
     * 处理返回参数
     */
    @SuppressWarnings("unchecked")
    private void resultHandle() {
        try {
            // The refresh and load-more states are finished before any checks, so the header and
            // footer stop even when the request failed.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();

            if (requestResult != null && !"".equals(requestResult)) {
                if ("1".equals(requestResult.get("code"))) {

                    Map<String, Object> data = (Map<String, Object>) requestResult.get("data");
                    List<Object> lists = (List<Object>) data.get("Rows");

                    // Clearing on page 1 makes a refresh replace the list rather than append to
                    // it.
                    if (pageNo == 1 && (list_data != null && list_data.size() > 0)) {
                        list_data.clear();
                    }

                    int total = StringUtils.toInt(data.get("Total"));

                    // Each row becomes a Question with the answer's fields. aicon, asicon, micon
                    // and the other keys map onto the setters shown, and each value is converted
                    // to a string.
                    for (int i = 0; i < lists.size(); i++) {

                        Map<String, Object> item = (Map<String, Object>) lists.get(i);

                        Question question = new Question();
                        question.setIcon(StringUtils.toString(item.get("aicon")));
                        question.setSicon(StringUtils.toString(item.get("asicon")));
                        question.setUsericon(StringUtils.toString(item.get("micon")));
                        question.setUsername(StringUtils.toString(item.get("nickname")));
                        question.setUserid(StringUtils.toString(item.get("userid")));
                        question.setUsersex(StringUtils.toString(item.get("sex")));
                        question.setGrade(StringUtils.toString(item.get("gradenames")));
                        question.setCreateTime(StringUtils.toString(item.get("createtime")));
                        question.setContent(StringUtils.toString(item.get("content")));
                        question.setVoice(StringUtils.toString(item.get("voice")));
                        question.setIsbuy(StringUtils.toString(item.get("isbuy")));
                        question.setId(StringUtils.toString(item.get("id")));
                        question.setUcode(StringUtils.toString(item.get("ucode")));

                        list_data.add(question);
                    }

                    // Example with Total 45: page 1 leaves 20 rows and pageNo becomes 2, page 2
                    // leaves 40 and pageNo becomes 3, and page 3 leaves 45, so isMore turns false
                    // and load-more stops requesting.
                    if (list_data.size() < total) {
                        pageNo++;
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    // Redrawing goes through message 250 instead of calling the adapter here,
                    // which keeps the notification on the handler's thread.
                    handler.sendEmptyMessage(250);

                } else {
                    Tools.showInfo(context, "失败");
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void Upload_resultHandle() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                // The dialog is closed through message 102, which repeats the isShowing check
                // itself.
                handler.sendEmptyMessage(102);
            }
            if (UploadResult != null && !"".equals(UploadResult)) {
                if ("1".equals(UploadResult.get("code"))) {
                    Tools.showInfo(context, "讲解成功");

                    // After a successful post the list reloads from page 1, so the new answer
                    // appears.
                    pageNo = 1;
                    load_data();

                } else {
                    Tools.showInfo(context, "失败");
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    protected void addAudioAnimation() {
        // The cast below requires that this resource loads as an AnimationDrawable. img_voice must
        // already have been set by Voice_click.
        img_voice.setImageResource(R.drawable.audio_playing_animation2);
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();
    }

    protected void removeAudioAnimation() {
        // Stops the frame animation, puts back the still icon and stops the player, so the next
        // tap in Voice_click can play again.
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voiceha1);
        audioPlayer.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If audio is granted, the storage permission is requested next, matching the
                // order used by the voice button. If it is denied, the app's system settings page
                // opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Task_detail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }

                } else {

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            case 2:
                // A grant for code 2 does nothing more; the user taps the voice button again to
                // open the panel. A denial opens the app's settings page.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            default:
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 七牛取消上传回调
     */
    private boolean isCancelToQiNiu = false;
    private class MyUpCancellationSignal implements UpCancellationSignal {

        @Override
        public boolean isCancelled() {
            LogUtil.i("", "-----------------------------------------------q");
            // Reports the value of isCancelToQiNiu to the upload, which polls it through
            // UploadOptions. The same flag is checked again in MyUpCompletionHandler.
            return isCancelToQiNiu;
        }
    }

    /**
     * 七牛进度回调
     */
    private class MyUpProgressHandler2 implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {
            // percent is scaled to a whole number. For example, 0.456 becomes 45 and is posted as
            // message 700 with arg1 set, while exactly 1.0 becomes 100 and is posted as message
            // 600.
            int percentsProgress = (int) (percent * 100);
            if (percentsProgress == 100) {
                Message msg = handler.obtainMessage();
                msg.what = 600;
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage();
                msg.arg1 = percentsProgress;
                msg.what = 700;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 七牛上传回调
     */
    private class MyUpCompletionHandler implements UpCompletionHandler {

        @Override
        public void complete(final String key, ResponseInfo info, final JSONObject response) {
            try {
                // The follow-up work runs on a new thread, and from there it only posts messages
                // or starts HTTP requests.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        HttpUtils httpUtils = new HttpUtils();

                            // A cancel flag skips the rest. A null response is treated as a failed
                            // upload and only hides the dialog.
                            if (isCancelToQiNiu) {
                                LogUtil.i(TAG, "取消上传---------------------------");
                            } else if (response == null) {
                                handler.sendEmptyMessage(102);
                            } else {
                                LogUtil.i(TAG, response.toString());
                                String hash = null;
                                try {

                                    if (isCancelToQiNiu) {
                                        return;
                                    }

                                    // If "hash" is missing from the response, the JSONException
                                    // path hides the dialog and returns without posting the
                                    // answer.
                                    hash = (String) response.get("hash");


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(102);
                                    return;
                                }

                                // For example, with hash "abc" and key "k1", audio_url becomes
                                // "abc,k1", which upload sends as the voice parameter.
                                audio_url = hash + "," + key;// 语音地址
                                upload();
                            }

                    }
                });

                thread.start();
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops any recording before the player is destroyed and the field is nulled.
        if (audioPlayer != null) {
            audioPlayer.stopRecord();
        }

        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
            audioPlayer = null;
        }

        // Cancelling the timer ends the tick messages, so no ticks reach the handler after the
        // activity is gone.
        if (timer != null)
            timer.cancel();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroy();
    }


}

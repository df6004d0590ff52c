/*
 * Shows one story work's detail page. It loads the work and its comments, plays the work's audio
 * through VoicePlayService, and lets a logged-in user follow the author, like the work, post text
 * or voice comments, and record a story of their own. Each network call starts in loadData with a
 * flag; its reply comes back to the main-thread handler under that same flag and is routed to a
 * matching *Handle method that updates fields and views. A recording goes through three steps in
 * order: getRecordSign fetches an upload token, QiNiuUpload sends the file, then the completion
 * handler submits a comment or story request, with isStoryLu choosing which. Playback state comes
 * back as EventBus events, and most actions read the entity built from the detail reply, so they
 * need that reply to have arrived first.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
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
import android.view.Window;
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
import cn.melnotec.app.entity.StoryEntity;
import cn.melnotec.app.entity.Storydubpd;
import cn.melnotec.app.entity.VoiceEvent;
import cn.melnotec.app.entity.VoiceEvent2;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ScenarioWorkDetailCommentAdapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.qiniu.QiNiuUpload;
import cn.melnotec.app.qiniu.http.ResponseInfo;
import cn.melnotec.app.qiniu.storage.UpCancellationSignal;
import cn.melnotec.app.qiniu.storage.UpCompletionHandler;
import cn.melnotec.app.qiniu.storage.UpProgressHandler;
import cn.melnotec.app.qiniu.storage.UploadOptions;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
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
import cn.melnotec.app.view.NoScrollListView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动作品详情 页面处理类
 * 疯狂故事  作品
 */
public class CrazyStoryWorkActivity extends BaseBackActivity {
    private static final String TAG = "CrazyStoryWorkActivity";
    /**
     * Work id taken from the "initValues" bundle. It is sent as storydub_id for the detail request
     * and as objid for the comment list, new comments and the browse count, and it is put into the
     * share link.
     */
    private String id;
    // 作品详情 请求标识,已读
    private static final int REQUEST_SCENARIO_DETAIL_HANDLE = 1;
    // 评论列表 请求标识,已读
    private static final int REQUEST_COMMONLIST_URL_HANDEL = 2;

    // 是否关注请求标识
    private static final int FLAG_REQUEST_CHECK_ATTENTION = 3;
    // 关注请求标识
    private static final int FLAG_REQUEST_ATTENTION = 4;
    // 获取语音签名,已读
    public static final int REQUEST_VOICE_SIGN_RESULT_HANDLE = 5;
    //添加评论请求标识
    public static final int REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE = 6;

    // 添加喜欢请求标识
    public static final int REQUEST_WORK_LOVE_URL_HANDLE = 7;
    // 提交故事数据请求标识
    private static final int REQUEST_ADD_STORY_URL_HANDLE = 9;

    /**
     * Shown by handler message 101 and hidden by 102, so code running off the main thread can
     * toggle it by posting a message instead of touching the dialog itself.
     */
    private DialogLoad progressDialog;// 对话框

    /**
     * Each result map holds the last reply for one request flag. handleMessage writes the map just
     * before calling the matching handler method, which then reads it from the field.
     */
    private Map<String, Object> loveResult;
    private Map<String, Object> detailResult;// 详情请求结果
    private Map<String, Object> checkAttentionResult;// 检查关注 请求结果
    private Map<String, Object> audioTokenResult;// 语音token 请求结果
    private Map<String, Object> attentionResult;// 关注结果
    private Map<String, Object> addResult;// 添加评论
    private Map<String, Object> addResultlu;// 添加故事 录制
    private Map<String, Object> list_result;// 首页评论请求结果

    /**
     * Together with isRefreshTop, tells dataResultHandle whether to close the pull-down header
     * (message 105) or the load-more footer (message 106). A pull-down sets both to true,
     * load-more sets only this one, and dataResultHandle resets both to false after reading them.
     */
    private boolean isRefresh = false;
    private boolean isRefreshTop = false;// 刷新
    /**
     * The same list instance is handed to commentAdapter in setData. list_resultHandle clears and
     * refills it in place, so a call to notifyDataSetChanged is enough for the adapter to show the
     * new rows.
     */
    private List<Replay_entity> list_data;

    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    //分享
    @ViewInject(R.id.tv_scenario_share)
    private TextView btn_share;

    @ViewInject(R.id.iv_bicon)
    private ImageView iv_bicon;
    @ViewInject(R.id.tv_bname)
    private TextView tv_bname;
    @ViewInject(R.id.tv_bschool)
    private TextView tv_bschool;
    @ViewInject(R.id.tv_heart)
    private TextView tv_heart;
    @ViewInject(R.id.tv_bonum)
    private TextView tv_bonum;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.ll_attention)
    private LinearLayout ll_attention;
    @ViewInject(R.id.iv_attention)
    private ImageView iv_attention;
    @ViewInject(R.id.tv_attention)
    private TextView tv_attention;
    @ViewInject(R.id.rl_bg1)
    private RelativeLayout rl_bg1;
    @ViewInject(R.id.iv_add1)
    private ImageView iv_add1;
    @ViewInject(R.id.tv_add1)
    private TextView tv_add1;
    @ViewInject(R.id.rl_bg2)
    private RelativeLayout rl_bg2;
    @ViewInject(R.id.iv_add2)
    private ImageView iv_add2;
    @ViewInject(R.id.tv_add2)
    private TextView tv_add2;
    @ViewInject(R.id.rl_bg3)
    private RelativeLayout rl_bg3;
    @ViewInject(R.id.iv_add3)
    private ImageView iv_add3;
    @ViewInject(R.id.tv_add3)
    private TextView tv_add3;
    @ViewInject(R.id.rl_bg4)
    private RelativeLayout rl_bg4;
    @ViewInject(R.id.iv_add4)
    private ImageView iv_add4;
    @ViewInject(R.id.tv_add4)
    private TextView tv_add4;
    @ViewInject(R.id.img_bf)
    private ImageView img_bf;
    @ViewInject(R.id.tv_Nowtime)
    private TextView tv_Nowtime;
    @ViewInject(R.id.tv_Alltime)
    private TextView tv_Alltime;
    @ViewInject(R.id.SeekBar)
    private SeekBar seekBar;
    @ViewInject(R.id.layout_voice)
    private RelativeLayout layout_voice;
    @ViewInject(R.id.ll_comments)
    private LinearLayout ll_comments;
    @ViewInject(R.id.tv_comment_num)
    private TextView tv_comment_num;
    @ViewInject(R.id.tv_scenario_comm)
    private TextView tv_scenario_comm;
    @ViewInject(R.id.iv_scenario)
    private ImageView iv_scenario;
    @ViewInject(R.id.lv_comments)
    private NoScrollListView lv_comments;
    /**
     * Created in setData. addListeners attaches its item listener, so setData must run first.
     */
    private ScenarioWorkDetailCommentAdapter commentAdapter;
    /**
     * Local view of whether the viewer follows the author. It decides whether tapping follow opens
     * the unfollow confirmation or sends a follow request, and loadData turns it into opttype 1
     * (unfollow) or 0 (follow).
     */
    private boolean isAttention = false;// 是否关注
    private String nickname;
    /**
     * Raw isattentioned value from the check reply. Only "1" is treated as already following.
     */
    private String isAttentioned;// 是否关注的结果
    /**
     * Rebuilt from scratch on each successful detail reply. Playback, following, liking,
     * commenting, story submission and the login receiver all read it, so they assume the detail
     * has loaded.
     */
    private StoryEntity entity;
    private DisplayImageOptions options;
    /**
     * Set to true when play is tapped and cleared by the first playback event from the service.
     * While it is true, further play taps only show a "loading" toast.
     */
    private Boolean is_bf = false;//是否播放
    /**
     * Total length reported by the last VoiceEvent. The seekbar listener uses it to turn a 0–100
     * percentage into a position.
     */
    private int all_timea = 0;
    /**
     * Last progress reported by the service. It is 0 before playback and after finish or error,
     * and while it is 0 the seekbar swallows touches and seeking is skipped.
     */
    private int now_progress = 0;
    /**
     * Last state reported by the service. It is sent back unchanged the next time play is tapped.
     */
    private int bf_state = 0;
    /**
     * Comment bottom sheet, built anew on every tap of the comment button. Its editText and
     * tv_send replace the previous sheet's.
     */
    private BottomSheetDialog dialog;
    private ImageView img_voice;
    private AnimationDrawable animationDrawable;
    private EditText editText;
    private TextView tv_send;
    /**
     * Recording state for the comment sheet: 0 means idle and 1 means recording.
     */
    private int record_state = 0;//录制状态
    private String audioPath = "";//录音文件播
    /**
     * One recorder shared by the comment sheet and the story sheet. It is created on the first
     * recording and reused afterwards.
     */
    private AudioPlayer audioPlayer;
    /**
     * Recreated by each startTime call and cancelled on every stop path of the story sheet, so at
     * most one counter should tick at a time.
     */
    private Timer timerLu;
    private TimerTask timerTaskLu;

    private BottomSheetDialog dialogLu;
    /**
     * Seconds counted by the story timer. The finish button requires at least 5, and MSG_SHOW_TIME
     * shows the value in tv_timeLu.
     */
    private int timeFlagLu = 0;
    private AnimationDrawable animationDrawableLu;
    private ImageView iv_timeLu;
    private TextView tv_timeLu;
    /**
     * Recording state for the story sheet: 0 means idle and 1 means recording. Unlike
     * record_state, tapping the record button while this is 1 stops and discards the recording.
     */
    private int record_stateLu = 0;//录制状态
    private String audioPathLu = "";//录音文件播
    /**
     * Set just before getRecordSign. RecordSignResultHandle uses it to choose which file to
     * upload, and the completion handler uses it to choose between a story submit and a comment
     * submit.
     */
    private boolean isStoryLu = false;
    /**
     * Set to true before a follow or like request and cleared by every result handler, so repeated
     * taps cannot start a second request while one is in flight.
     */
    private boolean operateLimitFlag;// 操作频繁限制

    //消息
    public static final int MSG_SHOW_TIME = 8;
    /**
     * Upload key built in getRecordSign and read again in RecordSignResultHandle. A second token
     * request started before the first upload would overwrite it.
     */
    private String fileName_yuyin = "";
    /**
     * Holds "hash,key" from a finished upload. The next comment or story request sends it as the
     * voice parameter and then clears it, so an empty value means a text-only comment.
     */
    private String audio_url = "";

    /**
     * Main-thread dispatcher for every request reply, plus internal codes: 101 shows the loading
     * dialog, 102 hides it, 105 and 106 close refresh or load-more, and MSG_SHOW_TIME shows the
     * timer.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // A failure in any case, such as a cast error from a reply with an unexpected shape,
            // goes to ExceptionUtil so the handler keeps working.
            try {
                switch (msg.what) {
                    // 详情
                    case REQUEST_SCENARIO_DETAIL_HANDLE:

                        detailResult = (Map<String, Object>) msg.obj;
                        if (detailResult != null) {
                            LogUtil.i(TAG, "详情数据：" + detailResult.toString());
                        }
                        dataResultHandle();
                        break;
                    // 校验关注
                    case FLAG_REQUEST_CHECK_ATTENTION:

                        checkAttentionResult = (Map<String, Object>) msg.obj;
                        if (checkAttentionResult != null) {
                            LogUtil.i(TAG, "检查关注：" + checkAttentionResult.toString());
                        }
                        checkAttentionResultHandle();
                        break;
                    // 评论列表
                    case REQUEST_COMMONLIST_URL_HANDEL:
                        list_result = (Map<String, Object>) msg.obj;
                        if (list_result != null) {
                            LogUtil.i("评论列表", list_result.toString());
                        }
                        list_resultHandle();
                        break;
                    // 添加喜欢
                    case REQUEST_WORK_LOVE_URL_HANDLE:

                        loveResult = (Map<String, Object>) msg.obj;
                        if (loveResult != null) {
                            LogUtil.i(TAG, "喜欢：" + loveResult.toString());
                        }
                        loveResultHandle();
                        break;
                    // 关注
                    case FLAG_REQUEST_ATTENTION:
                        attentionResult = (Map<String, Object>) msg.obj;
                        if (attentionResult != null) {
                            LogUtil.i(TAG, "关注：" + attentionResult.toString());
                        }
                        attentionResultHandle();
                        break;
                    // 获取录音签名,已读
                    case REQUEST_VOICE_SIGN_RESULT_HANDLE: {

                        audioTokenResult = (Map<String, Object>) msg.obj;
                        if (audioTokenResult != null) {
                            LogUtil.i(TAG, "语音token数据已返回");
                        }
                        RecordSignResultHandle();
                    }
                    break;

                    // 提交 添加评论数据,已读
                    case REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE: {
                        addResult = (Map<String, Object>) msg.obj;
                        if (addResult != null) {
                            LogUtil.i(TAG, "添加评论" + addResult.toString());
                        }

                        // Cleared here as in the other result handlers, whether or not the request
                        // succeeded.
                        operateLimitFlag = false;

                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            handler.sendEmptyMessage(102);
                        }

                        // The comment service reports success with code "1", while the detail and
                        // story services use "200".
                        if (addResult != null && (!"".equals(addResult))) {
                            if ("1".equals(addResult.get("code"))) {

                                Toast.makeText(getApplication(), "评论成功", Toast.LENGTH_SHORT).show();

                                // Dismissing fires the sheet's dismiss listener, which resets
                                // record_state and stops the recorder.
                                dialog.dismiss();
                                hiddenKeyBoard();

                                // 重置
                                editText.setText("");

                                // Reloads comment page 1 so the new comment appears. The detail is
                                // not reloaded.
                                loadData(REQUEST_COMMONLIST_URL_HANDEL);

                            } else {
                                Toast.makeText(getApplication(), "评论失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                    // 提交 故事数据,已读
                    case REQUEST_ADD_STORY_URL_HANDLE: {
                        addResultlu = (Map<String, Object>) msg.obj;
                        if (addResultlu != null) {
                            LogUtil.i(TAG, "添加故事：" + addResultlu.toString());
                        }

                        operateLimitFlag = false;

                        if ((progressDialog != null) && progressDialog.isShowing()) {
                            handler.sendEmptyMessage(102);
                        }

                        // Success needs code "200". On success the data map's dub_id goes through
                        // StringUtils.toInt and is passed on as a string.
                        if (addResultlu != null && (!"".equals(addResultlu))) {
                            if ("200".equals(addResultlu.get("code"))) {

                                Map<String, Object> data = (Map<String, Object>) addResultlu.get("data");
                                String dub_id = "" + StringUtils.toInt(data.get("dub_id"));

                                Toast.makeText(context, "录演成功", Toast.LENGTH_SHORT).show();

                                // Hides the follow button before moving on to the recording
                                // screen.
                                ll_attention.setVisibility(View.GONE);

                                dialogLu.dismiss();
                                hiddenKeyBoard();

                                // The next screen receives the current entity, the local story
                                // file path and the dub_id from the reply. The "frompage" value
                                // marks this screen as the caller.
                                Bundle b = new Bundle();
                                b.putSerializable("entity", entity);
                                b.putString("audioPath", audioPathLu);
                                b.putString("dub_id", dub_id);
                                b.putString("frompage", "2");// 配音作品详情页
                                enterPage(CrazyStoryRecodingActivity.class, b);

                            } else {
                                Toast.makeText(context, "录演失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                    case MSG_SHOW_TIME:
                        // Runs on the main thread, so the timer thread can refresh the seconds
                        // label by posting this message.
                        tv_timeLu.setText(timeFlagLu + "s");
                        break;
                    case 101:
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }

                        break;
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        break;
                    case 105: {
                        // Sent by dataResultHandle when a pull-down refresh finishes.
                        smartRefreshLayout.finishRefresh();//传入false表示刷新失败
                        break;
                    }
                    case 106: {
                        smartRefreshLayout.finishLoadMore();
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }

            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    /**
     * Read by the cancellation signal the uploader polls and by the completion handler. While it
     * is false, uploads run to the end and their completion goes on to the submit request.
     */
    private boolean isCancelToQiNiu = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // setData needs the inflated layout. addListeners must come after setData because it
            // attaches to commentAdapter, which setData creates.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_crazy_story_work_layout);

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
            // Guarded so that calling setData again cannot register the activity twice, which
            // EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            //---------------------注册广播-------------------------------
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("cn.melnotec.traindd.login");
            mReceiver = new SDKReceiver();
            // Listens for the login action. Because of the permission argument, only senders
            // holding the app's broadcast permission are delivered; onDestroy unregisters the
            // receiver.
            context.registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);
            //---------------------注册广播-------------------------------
            Bundle b = getIntent().getBundleExtra("initValues");
            // With no bundle, or no "id" key, id stays null and the requests go out without a work
            // id.
            if (null != b) {

                if (b.containsKey("id")) {
                    id = b.getString("id");
                }
                if (b.containsKey("nickname")) {
                    nickname = b.getString("nickname");
                }

            }
            tv_title.setText("作品");

            // 对话框
            progressDialog = new DialogLoad(context, R.style.CustomDialog);

            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);

            // Rounded corners of 5 dp, converted to pixels for the current screen. The default
            // image covers loading, empty and failed states.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default) //设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.img_default) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.img_default) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转)
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5)))
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //设置图片以如何的编码方式显示
                    .build(); //构建完成

            list_data = new ArrayList<>();
            commentAdapter = new ScenarioWorkDetailCommentAdapter(context, list_data);
            lv_comments.setAdapter(commentAdapter);

            // Starts the detail and comment requests together. Their replies can arrive in either
            // order because each has its own flag and handler.
            loadData(REQUEST_SCENARIO_DETAIL_HANDLE);
            loadData(REQUEST_COMMONLIST_URL_HANDEL);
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
            // 关注
            ll_attention.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // isSoFastClick filters rapid repeat taps. A user without a ucode is sent to
                    // login before anything else.
                    if (!isSoFastClick()) {

                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            // Following opens a confirmation first, while not following sends the
                            // follow request at once, guarded by operateLimitFlag.
                            if (isAttention) {
                                cancleAttentionDialog();
                            } else {
                                if (!operateLimitFlag) {
                                    operateLimitFlag = true;
                                    loadData(FLAG_REQUEST_ATTENTION);
                                }
                            }

                        }
                    }
                }
            });
            // 喜欢
            tv_heart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {

                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            if (!operateLimitFlag) {
                                operateLimitFlag = true;
                                loadData(REQUEST_WORK_LOVE_URL_HANDLE);
                            }
                        }
                    }
                }
            });

            //播放
            img_bf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        // is_bf stays true until the service reports playback, so a second tap
                        // before then does not start another service command.
                        if (is_bf) {//状态加载中
                            Toast.makeText(context, "正在加载", Toast.LENGTH_SHORT).show();
                        } else {
                            is_bf = true;
                            // The service receives the work's voice path, the last known progress
                            // and bf_state. The browse-count request is sent on every play tap,
                            // not only the first.
                            Intent intent = new Intent(CrazyStoryWorkActivity.this, VoicePlayService.class);
                            Bundle b = new Bundle();
                            b.putString("path", entity.getVoice());
                            b.putInt("seekbar_position", now_progress);
                            b.putInt("bf_state", bf_state);
                            intent.putExtras(b);
                            startService(intent);
                            addBrowser();
                        }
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

                    // Seeking is done only once playback has reported progress. Example: all_timea
                    // 120000 and the thumb released at 25 gives a position of 120000 * 25 / 100 =
                    // 30000, sent with bf_state 3.
                    if (now_progress > 0) {
                        int i = seekBar.getProgress();
                        int seekbar_po = all_timea * i / 100;
                        Intent intent = new Intent(CrazyStoryWorkActivity.this, VoicePlayService.class);
                        Bundle b = new Bundle();
                        b.putString("path", entity.getVoice());
                        b.putInt("seekbar_position", seekbar_po);
                        b.putInt("bf_state", 3);
                        intent.putExtras(b);
                        startService(intent);
                    }
                }
            });

            seekBar.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    // Returning true consumes the touch, so the seekbar cannot be dragged until
                    // progress is above 0.
                    return now_progress > 0 ? false : true;
                }
            });

            // All three callbacks do the same thing: open the comment detail screen with the
            // tapped comment from list_data.
            commentAdapter.setOnItemClickListener(new ScenarioWorkDetailCommentAdapter.OnItemClickListener() {
                @Override
                public void item_click(ImageView img, int po) {
                    if (!isSoFastClick()) {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) list_data.get(po));
                        enterPage(hegemony_comment_detail.class, bundle);
                    }
                }

                @Override
                public void icon_click(Replay_entity entity, int po) {
                    if (!isSoFastClick()) {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) list_data.get(po));
                        enterPage(hegemony_comment_detail.class, bundle);
                    }
                }

                @Override
                public void Voice_click(ImageView img, int po) {

                    if (!isSoFastClick()) {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) list_data.get(po));
                        enterPage(hegemony_comment_detail.class, bundle);
                    }
                }
            });

            //评论
            tv_scenario_comm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!isSoFastClick()) {

                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            // Each tap builds a new sheet with its own listeners. The editText and
                            // tv_send fields then point at this sheet's views, which loadData
                            // reads later.
                            dialog = new BottomSheetDialog(CrazyStoryWorkActivity.this);
                            View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_dialog_layout2, null);
                            Button btn_cancle = (Button) thisview.findViewById(R.id.btn_cancle);
                            Button btn_stoprecord = (Button) thisview.findViewById(R.id.btn_stoprecord);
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
                                    // Stop only acts after recording has started. Otherwise it
                                    // shows a toast and leaves the sheet open.
                                    if (record_state == 0) {
                                        Toast.makeText(getApplication(), "录制还未开始", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (audioPlayer != null) {
                                            audioPath = audioPlayer.stopRecord();
                                        }
                                        // If the recorder returns no file path, recording resets
                                        // to idle and the sheet stays open so the user can try
                                        // again.
                                        if (StringUtils.isEmpty(audioPath)) {
                                            record_state = 0;
                                            tv_hint.setText("");
                                            Toast.makeText(getApplication(), "未获取到录音文件", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Order matters: the sheet closes first, which fires its
                                        // dismiss listener and resets record_state to 0. Then
                                        // isStoryLu is set to false so the upload chooses
                                        // audioPath and the comment request. The loading dialog
                                        // stays up until the reply or a failure path hides it.
                                        dialog.dismiss();
                                        isStoryLu = false;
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

                                    if (!isSoFastClick()) {

                                        // Each tap asks for at most one permission: audio first,
                                        // then storage. Recording starts only on a tap when both
                                        // are already granted, and onRequestPermissionsResult
                                        // chains the second request after the first is granted.
                                        if (ContextCompat.checkSelfPermission(context,
                                                android.Manifest.permission.RECORD_AUDIO)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(CrazyStoryWorkActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
                                        } else if (ContextCompat.checkSelfPermission(context,
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(CrazyStoryWorkActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                        } else {
                                            //你已经有权限了
                                            if (record_state == 0) {//未在录制，开始录制
                                                audioPath = "";
                                                img_record.setBackgroundResource(R.drawable.startrecord);

                                                record_state = 1;

                                                // If record() throws, record_state is already 1, so
                                                // the stop button still tries to stop and reads back
                                                // an empty path.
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
                                    }
                                }
                            });

                            // Closing the sheet by any route resets record_state and stops the
                            // recorder. After a successful stop, that second stopRecord call has
                            // its result ignored.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    record_state = 0;
                                    if (audioPlayer != null) {
                                        audioPlayer.stopRecord();
                                    }
                                }
                            });

                            // The voice panel opens only after a non-empty, emoji-free text has
                            // been typed, because a voice comment sends that text as its content
                            // too.
                            img_luyin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (editText.getText().toString().trim().equals("")) {
                                        Toast.makeText(getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                            Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                                        } else {
                                            ArrayList<EditText> editTexts = new ArrayList<EditText>();
                                            editTexts.add(editText);
                                            hideSoftKeyboard(context, editTexts);
                                            layout_luyin.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });

                            tv_send.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A text-only comment is blocked while recording and has to
                                    // pass the same empty and emoji checks. audio_url is normally
                                    // empty at this point, so no voice is attached.
                                    if (record_state != 0) {
                                        Toast.makeText(getApplication(), "正在录音", Toast.LENGTH_SHORT).show();
                                    } else if (editText.getText().toString().trim().equals("")) {
                                        Toast.makeText(getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
                                    } else if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                        Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                                    } else {

                                        handler.sendEmptyMessage(101);

                                        loadData(REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE);
                                    }
                                }
                            });
                        }

                    }
                }
            });

            //疯狂故事
            iv_scenario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            // Story sheet, rebuilt on every tap. iv_timeLu and tv_timeLu are
                            // replaced with this sheet's views, which the timer label and the
                            // animation helpers use.
                            dialogLu = new BottomSheetDialog(context);
                            View thisview = LayoutInflater.from(context).inflate(R.layout.record_dialog_layout3, null);
                            ImageView iv_dismiss = (ImageView) thisview.findViewById(R.id.iv_dismiss);
                            iv_timeLu = (ImageView) thisview.findViewById(R.id.iv_time);
                            tv_timeLu = (TextView) thisview.findViewById(R.id.tv_time);
                            final TextView tv_chonglu = (TextView) thisview.findViewById(R.id.tv_chonglu);
                            final ImageView tv_lu = (ImageView) thisview.findViewById(R.id.tv_lu);
                            final TextView tv_luok = (TextView) thisview.findViewById(R.id.tv_luok);

                            dialogLu.setContentView(thisview);
                            dialogLu.show();

                            tv_luok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Finish needs an active recording of at least 5 counted
                                    // seconds. Example: with timeFlagLu at 4 the toast asks the
                                    // user to keep recording and nothing stops; at 5 the recording
                                    // stops, the counter resets, and upload begins.
                                    if (record_stateLu == 0) {
                                        Toast.makeText(context, "录制还未开始", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (timeFlagLu < 5) {
                                            Toast.makeText(context, "录音时间太短，请继续录音", Toast.LENGTH_SHORT).show();
                                        } else {
                                            record_stateLu = 0;
                                            removeAudioAnimationLu();
                                            if (timerLu != null) {
                                                timerLu.cancel();
                                            }
                                            timeFlagLu = 0;
                                            handler.sendEmptyMessage(MSG_SHOW_TIME);

                                            tv_lu.setImageResource(R.drawable.green_zt);
                                            if (audioPlayer != null) {
                                                audioPathLu = audioPlayer.stopRecord();
                                            }
                                            // An empty path leaves the sheet open and isStoryLu
                                            // unchanged, so no upload starts.
                                            if (StringUtils.isEmpty(audioPathLu)) {
                                                Toast.makeText(context, "未获取到录音文件", Toast.LENGTH_SHORT).show();
                                                return;
                                            }

                                            // The sheet is closed before isStoryLu is set. Its
                                            // dismiss listener does nothing because record_stateLu
                                            // is already 0.
                                            dialogLu.dismiss();
                                            isStoryLu = true;
                                            handler.sendEmptyMessage(101);
                                            getRecordSign();
                                        }
                                    }
                                }
                            });

                            // Re-record stops and throws away the current take without uploading.
                            // It resets the button, the animation and the counter, so the next tap
                            // on tv_lu starts fresh.
                            tv_chonglu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (record_stateLu == 0) {
                                        Toast.makeText(context, "录制还未开始", Toast.LENGTH_SHORT).show();
                                    } else {
                                        record_stateLu = 0;
                                        if (audioPlayer != null) {
                                            audioPlayer.stopRecord();
                                        }
                                        tv_lu.setImageResource(R.drawable.green_zt);

                                        removeAudioAnimationLu();

                                        if (timerLu != null) {
                                            timerLu.cancel();
                                        }
                                        timeFlagLu = 0;
                                        handler.sendEmptyMessage(MSG_SHOW_TIME);
                                    }
                                }
                            });

                            // tv_lu toggles: from idle it starts recording, the timer and the
                            // animation; while recording it stops and discards, just like
                            // re-record.
                            tv_lu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (!isSoFastClick()) {

                                        if (ContextCompat.checkSelfPermission(context,
                                                android.Manifest.permission.RECORD_AUDIO)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(CrazyStoryWorkActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
                                        } else if (ContextCompat.checkSelfPermission(context,
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(CrazyStoryWorkActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                        } else {
                                            //你已经有权限了
                                            if (record_stateLu == 0) {//未在录制，开始录制
                                                audioPathLu = "";

                                                record_stateLu = 1;

                                                if (audioPlayer == null) {
                                                    audioPlayer = new AudioPlayer();
                                                }
                                                tv_lu.setImageResource(R.drawable.green_bf);

                                                try {
                                                    audioPlayer.record();

                                                    //开始计时
                                                    startTime();
                                                    addAudioAnimationLu();
                                                } catch (Exception e) {
                                                    ExceptionUtil.handle(e);
                                                }
                                            } else {
                                                record_stateLu = 0;
                                                if (audioPlayer != null) {
                                                    audioPlayer.stopRecord();
                                                }
                                                tv_lu.setImageResource(R.drawable.green_zt);
                                                removeAudioAnimationLu();

                                                if (timerLu != null) {
                                                    timerLu.cancel();
                                                }
                                                timeFlagLu = 0;
                                                handler.sendEmptyMessage(MSG_SHOW_TIME);
                                            }
                                        }
                                    }
                                }
                            });

                            iv_dismiss.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogLu.dismiss();
                                }
                            });

                            // Cleanup runs only if a recording is still active. A sheet closed
                            // mid-recording drops the take and stops the timer, so it does not
                            // keep ticking.
                            dialogLu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (record_stateLu != 0) {
                                        record_stateLu = 0;
                                        if (audioPlayer != null) {
                                            audioPlayer.stopRecord();
                                        }
                                        tv_lu.setImageResource(R.drawable.green_zt);
                                        removeAudioAnimationLu();

                                        if (timerLu != null) {
                                            timerLu.cancel();
                                        }
                                        timeFlagLu = 0;
                                        handler.sendEmptyMessage(MSG_SHOW_TIME);
                                    }
                                }
                            });

                        }
                    }
                }
            });

            // 刷新加载

            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                    // Marks this as a top refresh so dataResultHandle closes the header, then
                    // reloads both the detail and the comments.
                    isRefresh = true;
                    isRefreshTop = true;

                    loadData(REQUEST_SCENARIO_DETAIL_HANDLE);
                    loadData(REQUEST_COMMONLIST_URL_HANDEL);

                }
            });

            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Load-more only flags the state and closes the footer. The comment list
                    // always stays at page 1 of 20 rows.
                    handler.post(
                            new Runnable() {
                                public void run() {

                                    isRefresh = true;
                                    isRefreshTop = false;

                                    handler.sendEmptyMessage(106);
                                }
                            }
                    );
                }
            });

            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing needs a non-empty ucode. shareImage starts empty, so the fallback
                    // logo is always used.
                    if (biz.getUcode().equals("")) {
                        toLogin();
                    } else {
                        String shareImage = "";
                        if (StringUtils.isEmpty(shareImage)) {
                            shareImage = "http://static-test.example/views/default/images/ic_logo.png";
                        }

                        String shareTitle = StringUtils.toString("疯狂故事");
                        // The share link carries the work id and the current user's ucode. The
                        // text goes through StringUtils.getSubString with a limit of 40.
                        String shareurl = "https://share.example/index.php?c=taskanswer&m=story_detail_h5&id=" + id + "&ucode=" + biz.getUcode();

                        String shareText = StringUtils.getSubString("快来听一听我演绎的小故事吧！和我一起加入疯狂故事汇，你就是嗒嗒小主播", 40);
                        ShareUtils.showShare(false, null, getApplicationContext(), handler, shareTitle, shareText, shareImage, shareurl);
                    }
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Each case builds a fresh HttpUtils with a 1000 ms cache expiry on top of the common params
     * from RequestUtils. The MyHttpRequestCallBack is given the same flag, so the reply lands in
     * the matching handleMessage case. Only the detail, follow and like requests show the loading
     * dialog here; the comment and story paths show it earlier, before the token fetch or the
     * send.
     */
    private void loadData(int loadingDataId) {
        switch (loadingDataId) {
            // 详情
            case REQUEST_SCENARIO_DETAIL_HANDLE: {

                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                //请求参数
                RequestParams params = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);

                // ucode is added only for a logged-in user. Anonymous viewers still get the
                // detail, without user-specific fields.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }

                params.addBodyParameter("storydub_id", id);

                params.addBodyParameter("objtype", "5");

                http.send(HttpRequest.HttpMethod.POST, "https://service-a.example/crazystory/crazydubDetails.do", params, new MyHttpRequestCallBack(handler, REQUEST_SCENARIO_DETAIL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://service-a.example/crazystory/crazydubDetails.do"));
            }
            break;

            // 评论列表
            case REQUEST_COMMONLIST_URL_HANDEL: {
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();

                params.addBodyParameter("objid", id);
                params.addBodyParameter("type", "0");
                params.addBodyParameter("objtype", "5");
                // Always asks for page 1 with 20 rows. The total count shown comes from the reply,
                // not from this page size.
                params.addBodyParameter("pageNo", "1");
                params.addBodyParameter("pageRows", "20");

                http.send(HttpRequest.HttpMethod.POST, "https://service-b.example/questions2/findReviewList.do", params, new MyHttpRequestCallBack(handler, REQUEST_COMMONLIST_URL_HANDEL));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://service-b.example/questions2/findReviewList.do"));
            }
            break;
            // 检查是否关注
            case FLAG_REQUEST_CHECK_ATTENTION: {
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("userid", biz.getUserid());
                // Needs entity from a loaded detail, because the followed user's id comes from
                // entity.getUserId().
                params.addBodyParameter("objid", entity.getUserId());
                params.addBodyParameter("objtype", "0");
                http.send(HttpRequest.HttpMethod.POST, "https://service-b.example/common2/checkIsAttentioned.do", params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_CHECK_ATTENTION));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://service-b.example/common2/checkIsAttentioned.do"));
            }
            break;
            // 关注
            case FLAG_REQUEST_ATTENTION: {

                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                //请求参数
                RequestParams params = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);

                params.addBodyParameter("userid", biz.getUserid());
                params.addBodyParameter("objid", entity.getUserId());
                params.addBodyParameter("objtype", "0");

                // Sends the opposite of the current state: while following it sends 1 to unfollow,
                // otherwise 0 to follow. attentionResultHandle flips isAttention only after the
                // reply.
                if (isAttention) {
                    params.addBodyParameter("opttype", "1");// 0关注，1取消
                } else {
                    params.addBodyParameter("opttype", "0");// 0关注，1取消
                }
                http.send(HttpRequest.HttpMethod.POST, "https://service-b.example/common2/addAttention.do", params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_ATTENTION));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://service-b.example/common2/addAttention.do"));
            }
            break;
            // 添加评论
            case REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE: {
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();

                params.addBodyParameter("userid", biz.getUserid());
                params.addBodyParameter("objid", id);
                // Reads the text from the most recently built comment sheet. For a voice comment
                // this can run on the upload completion thread.
                params.addBodyParameter("content", editText.getText().toString().trim());
                params.addBodyParameter("challuserid", entity.getUserId());
                params.addBodyParameter("opttype", "0");
                params.addBodyParameter("objtype", "5");

                // Consumes audio_url, so a later text-only comment from the same screen does not
                // reuse the earlier voice.
                if (!audio_url.equals("")) {
                    params.addBodyParameter("voice", audio_url);
                    audio_url = "";
                }
                http.send(HttpRequest.HttpMethod.POST, "https://service-b.example/questions2/addRaidersReview.do", params, new MyHttpRequestCallBack(handler, REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://service-b.example/questions2/addRaidersReview.do"));
            }
            break;
            // 添加喜欢
            case REQUEST_WORK_LOVE_URL_HANDLE: {
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);

                params.addBodyParameter("userid", biz.getUserid());
                params.addBodyParameter("objid", entity.getID());
                params.addBodyParameter("objtype", "5");
                // Sends the current iscollection value as opttype. loveResultHandle flips the
                // local state and count only when the reply reports success.
                params.addBodyParameter("opttype", entity.getIscollection());
                http.send(HttpRequest.HttpMethod.POST, "https://service-b.example/common2/addCollection.do", params, new MyHttpRequestCallBack(handler, REQUEST_WORK_LOVE_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://service-b.example/common2/addCollection.do"));
            }
            break;
            // 提交疯狂故事
            case REQUEST_ADD_STORY_URL_HANDLE: {
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();

                params.addBodyParameter("ucode", biz.getUcode());
                // Needs at least four items in the story list. Example: items with IDs 11, 12, 13,
                // 14 give objid "11,12,13,14", and the titles are joined the same way.
                String objid = entity.getStorydubpdList().get(0).getID() + "," + entity.getStorydubpdList().get(1).getID() + "," + entity.getStorydubpdList().get(2).getID() + "," + entity.getStorydubpdList().get(3).getID();
                params.addBodyParameter("objid", objid);

                String title = entity.getStorydubpdList().get(0).getTITLE() + "," + entity.getStorydubpdList().get(1).getTITLE() + "," + entity.getStorydubpdList().get(2).getTITLE() + "," + entity.getStorydubpdList().get(3).getTITLE();
                params.addBodyParameter("title", title);

                params.addBodyParameter("objtype", "3");

                params.addBodyParameter("fromapp", "1");
                // Always expected here, since this case runs from the upload completion. The value
                // is cleared after being added.
                if (!audio_url.equals("")) {
                    params.addBodyParameter("voice", audio_url);
                    audio_url = "";
                }

                http.send(HttpRequest.HttpMethod.POST, "https://service-a.example/activities/saveActWorks.do", params, new MyHttpRequestCallBack(handler, REQUEST_ADD_STORY_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://service-a.example/activities/saveActWorks.do"));
            }
            break;

            default:
                break;
        }

    }

    //---------------------计时器 开始-------------------------------
    private void startTime() {
        // The delay of 0 means the first tick runs at once. Example: starting at t=0 gives 1, and
        // t=4 s gives 5, the minimum the finish button accepts. The counter is incremented on the
        // Timer thread, so the label is updated through MSG_SHOW_TIME on the main thread.
        timerLu = new Timer();
        timerTaskLu = new TimerTask() {
            public void run() {
                timeFlagLu++;
                LogUtil.i(TAG, "录音时间------：" + timeFlagLu);
                handler.sendEmptyMessage(MSG_SHOW_TIME);
            }
        };
        timerLu.schedule(timerTaskLu, 0, 1000);

    }

    //---------------------计时器 结束-------------------------------

    /**
     * 添加浏览量
     */
    private void addBrowser() {
        // Counts one view of the work. userid is included only for a logged-in user, and opttype
        // is fixed at 5.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        if (StringUtils.isNotEmpty(biz.getUcode())) {
            params.addBodyParameter("userid", biz.getUserid());
        }
        params.addBodyParameter("objid", id);
        params.addBodyParameter("opttype", "5");
        http.send(HttpRequest.HttpMethod.POST, "https://service-b.example/questions2/addBrowseCount.do", params, new MyHttpRequestCallBack(handler,
                3000));
        LogUtil.i(TAG, Tools.getRequstUrl(params, "https://service-b.example/questions2/addBrowseCount.do"));
    }


    /**
     * 详情数据请求
     */
    protected void dataResultHandle() {
        try {

            // Closes whichever refresh UI was active. On the first load both flags are false, so
            // the footer close (106) is sent.
            operateLimitFlag = false;
            // ListView停止刷新
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            }
            // ListView停止刷新
            else {
                handler.sendEmptyMessage(106);
            }

            isRefresh = false;
            isRefreshTop = false;

            if ((progressDialog != null) && progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }

            // Success is code "200". The work record is read from data.crazyDubpd, and number
            // fields go through StringUtils.toInt and string concatenation, so the entity keeps
            // them as decimal strings.
            if (detailResult != null && (!"".equals(detailResult))) {
                if ("200".equals(detailResult.get("code"))) {
                    // Replaces the entity instead of updating it in place, so fields missing from
                    // this reply do not carry over from an earlier one.
                    entity = null;
                    entity = new StoryEntity();

                    Map<String, Object> data = (Map<String, Object>) detailResult.get("data");
                    Map<String, Object> storypd = (Map<String, Object>) data.get("crazyDubpd");
                    entity.setIstop("" + StringUtils.toInt(storypd.get("istop")));
                    entity.setIscollection(StringUtils.toString(storypd.get("iscollection")));//是否收藏
                    entity.setRole_id("" + StringUtils.toInt(storypd.get("role_id")));
                    entity.setVoice(StringUtils.toString(storypd.get("voice")));
                    entity.setUserId("" + StringUtils.toInt(storypd.get("userid")));
                    entity.setUserIcon(StringUtils.toString(storypd.get("userIcon")));
                    entity.setType("" + StringUtils.toInt(storypd.get("type")));
                    entity.setBrown_num("" + StringUtils.toInt(storypd.get("brown_num")));
                    entity.setCollection_num("" + StringUtils.toInt(storypd.get("collection_num")));
                    entity.setID("" + StringUtils.toInt(storypd.get("id")));
                    entity.setCREATETIME(StringUtils.toString(storypd.get("createtime")));
                    entity.setStory_id("" + StringUtils.toInt(storypd.get("story_id")));
                    entity.setTitle(StringUtils.toString(storypd.get("title")));
                    entity.setIsshow("" + StringUtils.toInt(storypd.get("isshow")));
                    entity.setZan_num("" + StringUtils.toInt(storypd.get("zan_num")));
                    entity.setVideo(StringUtils.toString(storypd.get("video")));
                    entity.setShare_num("" + StringUtils.toInt(storypd.get("share_num")));
                    entity.setIcon(StringUtils.toString(storypd.get("icon")));
                    entity.setObjid("" + StringUtils.toInt(storypd.get("objid")));
                    entity.setObjtype("" + StringUtils.toInt(storypd.get("objtype")));
                    entity.setUserSchool(StringUtils.toString(storypd.get("userSchool")));
                    entity.setSicon(StringUtils.toString(storypd.get("sicon")));
                    entity.setUsernickname(StringUtils.toString(storypd.get("userNickname")));
                    entity.setIsfollow(StringUtils.toString(storypd.get("isfollow")));
                    entity.setFromapp("" + StringUtils.toInt(storypd.get("fromapp")));
                    entity.setRole_name(StringUtils.toString(storypd.get("role_name")));
                    entity.setIsvoice(StringUtils.toString(storypd.get("isvoice")));

                    // The crazyStorlst items become the four story parts that showDetail and the
                    // story submit read by index. When the list is absent or empty,
                    // setStorydubpdList is not called.
                    List<Map<String, Object>> item = (List<Map<String, Object>>) storypd.get("crazyStorlst");
                    if (item != null && item.size() > 0) {
                        List<Storydubpd> storydubpdList = new ArrayList<>();
                        for (int ca = 0; ca < item.size(); ca++) {
                            Map<String, Object> item2 = (Map<String, Object>) item.get(ca);
                            Storydubpd storydubpd = new Storydubpd();

                            storydubpd.setICON(StringUtils.toString(item2.get("ICON")));
                            storydubpd.setCREATEID("" + StringUtils.toInt(item2.get("CREATEID")));
                            storydubpd.setID("" + StringUtils.toInt(item2.get("ID")));
                            storydubpd.setCREATETIME(StringUtils.toString(item2.get("CREATETIME")));
                            storydubpd.setISDEL("" + StringUtils.toInt(item2.get("ISDEL")));
                            storydubpd.setTYPE("" + StringUtils.toInt(item2.get("TYPE")));
                            storydubpd.setTITLE(StringUtils.toString(item2.get("TITLE")));
                            storydubpdList.add(storydubpd);
                        }

                        entity.setStorydubpdList(storydubpdList);
                    }
                    // Any exception in parsing or in showDetail is caught below and passed to
                    // ExceptionUtil, which leaves the views partly filled.
                    showDetail();

                } else {
                    Tools.showInfo(context, "请求详情信息失败");
                }
            } else {
                Tools.showInfo(context, "请求检查网络");
            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * Fills the four story slots from indexes 0 to 3, so it expects at least four parts. A slot
     * whose ICON is empty becomes INVISIBLE, not GONE, so the other slots keep their positions.
     */
    private void showDetail() {
        if (StringUtils.isNotEmpty(entity.getStorydubpdList().get(0).getICON())) {
            rl_bg1.setVisibility(View.VISIBLE);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(0).getICON()), iv_add1, options);
            tv_add1.setText(entity.getStorydubpdList().get(0).getTITLE());
        } else {
            rl_bg1.setVisibility(View.INVISIBLE);
        }

        if (StringUtils.isNotEmpty(entity.getStorydubpdList().get(1).getICON())) {
            rl_bg2.setVisibility(View.VISIBLE);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(1).getICON()), iv_add2, options);
            tv_add2.setText(entity.getStorydubpdList().get(1).getTITLE());
        } else {
            rl_bg2.setVisibility(View.INVISIBLE);
        }

        if (StringUtils.isNotEmpty(entity.getStorydubpdList().get(2).getICON())) {
            rl_bg3.setVisibility(View.VISIBLE);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(2).getICON()), iv_add3, options);
            tv_add3.setText(entity.getStorydubpdList().get(2).getTITLE());
        } else {
            rl_bg3.setVisibility(View.INVISIBLE);
        }

        if (StringUtils.isNotEmpty(entity.getStorydubpdList().get(3).getICON())) {
            rl_bg4.setVisibility(View.VISIBLE);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(3).getICON()), iv_add4, options);
            tv_add4.setText(entity.getStorydubpdList().get(3).getTITLE());
        } else {
            rl_bg4.setVisibility(View.INVISIBLE);
        }

        // The user icon is cropped to a circle, and the default user drawable appears if loading
        // fails.
        Glide.with(context)
                .load(StringUtils.getImgUrl(StringUtils.toString(entity.getUserIcon())))
                .error(R.drawable.user)
                .bitmapTransform(new CropCircleTransformation(context))
                .crossFade(200)
                .into(iv_bicon);

        tv_bname.setText(entity.getUsernickname());
        tv_bschool.setText("学校：" + entity.getUserSchool());
        tv_heart.setText(entity.getCollection_num());
        // Only "1" shows the green heart. Any other value, including an empty one, shows grey,
        // matching the toggle in loveResultHandle.
        if ("1".equals(entity.getIscollection())) {
            tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
        } else {
            tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
        }
        tv_bonum.setText("播放量：" + entity.getBrown_num());
        tv_time.setText(entity.getCREATETIME());
        // The follow button and its check request are used only for a logged-in viewer who is not
        // the author. For an anonymous viewer the button keeps its layout visibility, and
        // SDKReceiver repeats this check after login.
        if (StringUtils.isNotEmpty(biz.getUcode())) {
            if (biz.getUserid().equals(entity.getUserId())) {
                ll_attention.setVisibility(View.GONE);
            } else {
                ll_attention.setVisibility(View.VISIBLE);
                loadData(FLAG_REQUEST_CHECK_ATTENTION);
            }
        }

        // The record-story button is shown only when isvoice is "0".
        if ("0".equals(entity.getIsvoice())) {
            iv_scenario.setVisibility(View.VISIBLE);
        } else {
            iv_scenario.setVisibility(View.GONE);
        }
    }

    /**
     * 是否关注 请求数据
     */
    private void checkAttentionResultHandle() {
        // Runs for the check sent from showDetail or from SDKReceiver, and only updates the follow
        // button and isAttention.
        try {

            operateLimitFlag = false;

            if ((progressDialog != null) & progressDialog.isShowing() == true) {
                handler.sendEmptyMessage(102);
            }

            if (checkAttentionResult != null && (!"".equals(checkAttentionResult))) {

                // Success is code "1". The answer is read from the first row of data.Rows, so an
                // empty Rows list throws and goes to the catch.
                if ("1".equals(checkAttentionResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) checkAttentionResult.get("data");
                    List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Rows");

                    isAttentioned = StringUtils.toString(list.get(0).get("isattentioned"));

                    LogUtil.i(TAG, "是否关注：" + isAttentioned);

                    // Both branches set isAttention together with the button look, so that later
                    // taps choose between the confirmation dialog and a direct follow to match
                    // what is shown.
                    if ("1".equals(isAttentioned)) {
                        isAttention = true;
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                        iv_attention.setVisibility(View.GONE);
                        tv_attention.setText("已关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                    } else {
                        isAttention = false;
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                        iv_attention.setVisibility(View.VISIBLE);
                        tv_attention.setText("关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                    }
                } else {
                    String s = (String) checkAttentionResult.get("data");

                    Tools.showInfo(context, "操作失败");
                }

            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 请求关注或取消关注结果信息
     */
    private void attentionResultHandle() {
        // Example: not following (isAttention false), the request sent opttype 0. With code "1"
        // and data "true", isAttention flips to true, the button shows the followed look, and the
        // update broadcast goes out.
        try {

            operateLimitFlag = false;

            if ((progressDialog != null) & progressDialog.isShowing() == true) {
                handler.sendEmptyMessage(102);
            }

            if (attentionResult != null && (!"".equals(attentionResult))) {

                if ("1".equals(attentionResult.get("code"))) {

                    String data = StringUtils.toString(attentionResult.get("data"));

                    // The state is flipped before data is checked. In the failure branch below,
                    // isAttention therefore holds the intended new state, which is how the code
                    // tells a failed follow from a failed unfollow before rolling back.
                    isAttention = isAttention ? false : true;

                    if ("true".equals(data)) {
                        if (isAttention) { //关注
                            isAttention = true;

                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                            iv_attention.setVisibility(View.GONE);
                            tv_attention.setText("已关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                        } else {
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                            iv_attention.setVisibility(View.VISIBLE);
                            tv_attention.setText("关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                        }

                        // Sent only when the server confirms the change with data "true".
                        Intent intent = new Intent();
                        // 设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播
                        intent.setAction("cn.melnotec.traindd.city.ACTION_ABOUT_ATTENTION_UPDATE_MESSAGE");
                        // 发送广播
                        context.sendBroadcast(intent);

                    } else {

                        if (isAttention) {//应该关注，则告诉关注失败;
                            Tools.showInfo(context, "关注失败");
                            isAttention = false;
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                            iv_attention.setVisibility(View.VISIBLE);
                            tv_attention.setText("关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));

                        } else {
                            Tools.showInfo(context, "取消关注失败");
                            isAttention = true;
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                            iv_attention.setVisibility(View.GONE);
                            tv_attention.setText("已关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));

                        }
                    }

                } else {
                    // Non-"1" codes also flip the state first. Then data "208" restores the
                    // not-followed look without resetting isAttention, "209" forces the followed
                    // state and look, and any other value keeps the flipped state and shows a
                    // failure toast.
                    isAttention = isAttention ? false : true;

                    String error = (String) attentionResult.get("data");

                    if ("208".equals(error)) {
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                        iv_attention.setVisibility(View.VISIBLE);
                        tv_attention.setText("关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                    } else if ("209".equals(error)) {
                        isAttention = true;
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                        iv_attention.setVisibility(View.GONE);
                        tv_attention.setText("已关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                    } else {
                        Tools.showInfo(context, "操作失败");
                    }
                }

            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 首页评论 请求数据
     */
    public void list_resultHandle() {

        // Replaces the whole list on every successful reply, so it always shows just the latest
        // page 1.
        operateLimitFlag = false;

        if (list_result != null && (!"".equals(list_result))) {

            if ("1".equals(list_result.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) list_result.get("data");
                List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("Rows");

                if (list_data != null && list_data.size() > 0) {
                    list_data.clear();
                }

                // The header count uses the server's Total, which can be larger than the up to 20
                // rows shown.
                int total = StringUtils.toInt(data.get("Total"));
                tv_comment_num.setText("精彩评论(" + total + ")");

                for (int index = 0; index < lists.size(); index++) {
                    List<Replay_entity> entityList_child = new ArrayList<>();
                    Map<String, Object> item = lists.get(index);

                    List<Map<String, Object>> list_replay = (List<Map<String, Object>>) item.get("replylist");
                    if (list_replay != null && list_replay.size() > 0) {
                        // The loop bound of 1 keeps only the first reply of each comment as its
                        // child preview.
                        for (int i = 0; i < 1; i++) {
                            Map<String, Object> data_replay = (Map<String, Object>) list_replay.get(i).get("properties");

                            Replay_entity entity_child = new Replay_entity();
                            entity_child.setContent(StringUtils.toString(data_replay.get("content")));
                            entity_child.setReviewunickname(StringUtils.toString(data_replay.get("replyunickname")));

                            entityList_child.add(entity_child);

                        }
                    }

                    // This local entity shadows the activity field of the same name inside the
                    // loop; the story entity is not changed.
                    Replay_entity entity = new Replay_entity();
                    entity.setChalluserid(StringUtils.toString(item.get("challuserid")));
                    entity.setContent(StringUtils.toString(item.get("content")));
                    entity.setVoice(StringUtils.toString(item.get("voice")));
                    entity.setCreatetime(StringUtils.toString(item.get("createtime")));
                    entity.setIcon(StringUtils.toString(item.get("icon")));
                    entity.setId(StringUtils.toString(item.get("id")));
                    entity.setIsread(StringUtils.toString(item.get("isread")));
                    entity.setObjid(StringUtils.toString(item.get("objid")));
                    entity.setObjtype(StringUtils.toString(item.get("objtype")));
                    entity.setReplays(StringUtils.toString(item.get("replays")));
                    entity.setReviewuicon(StringUtils.toString(item.get("reviewuicon")));
                    entity.setReviewunickname(StringUtils.toString(item.get("reviewunickname")));
                    entity.setReviewuserid(StringUtils.toString(item.get("reviewuserid")));
                    entity.setReviewusicon(StringUtils.toString(item.get("reviewusicon")));
                    entity.setScore(StringUtils.toString(item.get("score")));
                    entity.setSicon(StringUtils.toString(item.get("sicon")));
                    entity.setType(StringUtils.toString(item.get("type")));
                    entity.setUserid(StringUtils.toString(item.get("userid")));
                    entity.setZannum(StringUtils.toString(item.get("zannum")));

                    entity.setChild_replaylist(entityList_child);
                    list_data.add(entity);
                }

                // The adapter already holds list_data, so notifying it is enough to redraw.
                commentAdapter.notifyDataSetChanged();

            } else {
                Toast.makeText(getApplicationContext(), "加载评论失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "加载评论失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 语音签名
     */

    private void getRecordSign() {
        // Step one of a recording upload: fetches an upload token from the server. The reply
        // arrives under REQUEST_VOICE_SIGN_RESULT_HANDLE and goes on to RecordSignResultHandle.
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = RequestUtils.getRequestParams();

        String url = "https://service-test.example/token/qn_audio_upload.do";

        handler.sendEmptyMessage(101);

        // 七牛云上的文件名：前缀 + 时间毫秒
        fileName_yuyin = "android_dadagrowth_" + System.currentTimeMillis() + ".mp3";

        params.addQueryStringParameter("fileName", fileName_yuyin);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new MyHttpRequestCallBack(handler, REQUEST_VOICE_SIGN_RESULT_HANDLE));

    }


    /**
     * 签名结果
     */

    protected void RecordSignResultHandle() {
        // 获取到签名后开始上传七牛云

        if (audioTokenResult != null && (!"".equals(audioTokenResult))) {

            // Step two: uploads using data.upload_token. isStoryLu picks the story file or the
            // comment file under the same key. When the reply or its data is missing, the loading
            // dialog is hidden and nothing is uploaded or submitted.
            Map<String, Object> data = (Map<String, Object>) audioTokenResult.get("data");

            if (data != null && (!"".equals(data))) {

                String RecordSign = (String) data.get("upload_token");

                LogUtil.i(TAG, "语音token获取成功");
                if (isStoryLu) {//录演
                    QiNiuUpload.upload(fileName_yuyin, audioPathLu, RecordSign, new MyUpCompletionHandler(), new UploadOptions(null, null, false, new MyUpProgressHandler(), new MyUpCancellationSignal()));
                } else {
                    QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign, new MyUpCompletionHandler(), new UploadOptions(null, null, false, new MyUpProgressHandler(), new MyUpCancellationSignal()));
                }
            } else {
                if ((progressDialog != null) & progressDialog.isShowing() == true) {
                    handler.sendEmptyMessage(102);
                }
            }
        } else {
            if ((progressDialog != null) & progressDialog.isShowing() == true) {
                handler.sendEmptyMessage(102);
            }
        }
    }

    /*--------------------------七牛云 签名-----------开始--------------------*/
    private class MyUpProgressHandler implements UpProgressHandler {

        @Override
        public void progress(String key, double percent) {
            // Converts the uploader's 0–1 fraction to a whole percent. Example: 0.457 becomes 45
            // and is posted as what 700 with arg1 45, while a full 1.0 is posted as what 600.
            int percentsProgress = (int) (percent * 100);

            if (percentsProgress == 100) {
                Message message = handler.obtainMessage();
                message.what = 600;
                handler.sendMessage(message);
            } else {
                Message message = handler.obtainMessage();
                message.arg1 = percentsProgress;
                message.what = 700;
                handler.sendMessage(message);
            }
        }
    }

    private class MyUpCompletionHandler implements UpCompletionHandler {
        @Override
        public void complete(final String key, ResponseInfo info, final JSONObject response) {
            try {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCancelToQiNiu) {
                            LogUtil.i(TAG, "取消上传");
                        } else if (response == null) {
                            handler.sendEmptyMessage(102);
                        } else {
                            String hash = null;
                            try {
                                hash = (String) response.get("hash");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(102);
                                return;
                            }

                            // Example: hash h and key k give audio_url "h,k". Then isStoryLu
                            // chooses the story submit or the comment submit, and either request
                            // consumes audio_url.
                            audio_url = hash + "," + key;
                            if (StringUtils.isNotEmpty(audio_url)) {

                                if (isStoryLu) {//录演
                                    //提交疯狂故事
                                    loadData(REQUEST_ADD_STORY_URL_HANDLE);
                                } else {
                                    loadData(REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE);
                                }
                            }
                        }
                    }
                });
                t.start();
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    }

    // 直接取消签名的回调
    private class MyUpCancellationSignal implements UpCancellationSignal {
        @Override
        public boolean isCancelled() {
            // Polled by the uploader while it runs. Returning true would stop the upload, and the
            // completion handler also checks the same flag.
            LogUtil.i(TAG, "--------------------qnc--process");
            return isCancelToQiNiu;
        }
    }
    /*--------------------------七牛云 签名-----------结束--------------------*/

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in setData. Then the handler queue is cleared so
        // that pending replies and timer messages cannot reach views after destruction.
        super.onDestroy();

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        handler.removeCallbacksAndMessages(null);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        //关闭voicePlayservice
        if (entity != null) {
            // When a work was loaded, the service is first sent bf_state 4 with the current
            // position, and then stopped.
            Intent intent = new Intent(CrazyStoryWorkActivity.this, VoicePlayService.class);
            Bundle b = new Bundle();
            b.putString("path", entity.getVoice());
            b.putInt("seekbar_position", now_progress);
            b.putInt("bf_state", 4);
            intent.putExtras(b);
            startService(intent);
        }

        //关闭voicePlayservice
        Intent intent2 = new Intent(CrazyStoryWorkActivity.this, VoicePlayService.class);
        stopService(intent2);
    }

    /**
     * 取消关注弹出框
     */
    private void cancleAttentionDialog() {
        // Confirmation before unfollowing. On confirm, the request goes out under the same
        // operateLimitFlag guard, and isAttention, still true, makes loadData send opttype 1.
        final AlertDialog dlg = new AlertDialog.Builder(context, R.style.CustomDialog).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口里的内容
        window.setContentView(R.layout.his_center_cancle_attention_dialog);
        Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dlg.dismiss();

                if (!operateLimitFlag) {
                    operateLimitFlag = true;
                    loadData(FLAG_REQUEST_ATTENTION);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dlg.dismiss();

            }
        });

    }


    /**
     * 请求喜欢数据
     */
    private void loveResultHandle() {
        // Example: iscollection "0" and collection_num "5". With a code "1" reply, iscollection
        // becomes "1", the heart turns green and the count shows 6. Liking again moves it back to
        // 5, with a grey heart.
        try {

            operateLimitFlag = false;

            if ((progressDialog != null) & progressDialog.isShowing() == true) {
                handler.sendEmptyMessage(102);
            }

            if (loveResult != null && (!"".equals(loveResult))) {

                if ("1".equals(loveResult.get("code"))) {

                    if ("1".equals(entity.getIscollection())) {
                        entity.setIscollection("0");

                        Tools.showInfo(context, "已取消喜欢");

                        tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);

                        int collection_num = StringUtils.toInt(entity.getCollection_num());
                        entity.setCollection_num("" + (collection_num - 1));
                        tv_heart.setText("" + (collection_num - 1));

                        // The result code 4102 is set only when a like is removed, not when one is
                        // added.
                        setResult(4102);
                    } else {
                        entity.setIscollection("1");
                        Tools.showInfo(context, "喜欢成功");

                        tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);

                        int collection_num = StringUtils.toInt(entity.getCollection_num());
                        entity.setCollection_num("" + (collection_num + 1));
                        tv_heart.setText("" + (collection_num + 1));
                    }

                } else {
                    Tools.showInfo(context, "操作失败");
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 接收订阅方法
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent event) {

        if (event.getMessage_type().equals("ScenarioDetailActivity")) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent event) {

        // Only events for this work's voice URL are used. The first event with progress above 0
        // clears is_bf, which lets play taps through again.
        if (event.getVoiceUrl().equals(entity.getVoice())) {
            bf_state = event.getBf_state();
            if (event.getProgressbar() > 0) {
                is_bf = false;
            }
            now_progress = event.getProgressbar();
            all_timea = event.getAllTime();
            tv_Nowtime.setText(event.getStrTime());
            tv_Alltime.setText(event.getEndTime());

            seekBar.setProgress(event.getProgressbar());

            // On finish the bar is shown full and now_progress resets to 0, which disables
            // seeking. The service is then sent bf_state 4.
            if (event.getIsfinish()) {//播放完成，设置为0
                seekBar.setProgress(100);
                now_progress = 0;

                //关闭voicePlayservice
                Intent intent = new Intent(CrazyStoryWorkActivity.this, VoicePlayService.class);
                Bundle b = new Bundle();
                b.putString("path", entity.getVoice());
                b.putInt("seekbar_position", now_progress);
                b.putInt("bf_state", 4);
                intent.putExtras(b);
                startService(intent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent2 event) {

        // Each message sets the play button's image and clears is_bf. Finish and error also reset
        // the bar, progress and time labels, and error additionally stops the service.
        if (event.getMessage().equals("play_start")) {//开始播放
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.green_bf);
        } else if (event.getMessage().equals("play_pause")) {//暂停播放
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
        } else if (event.getMessage().equals("play_finish")) {//播放结束
            now_progress = 0;
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");
        } else if (event.getMessage().equals("play_error")) {//播放失败
            Toast.makeText(getApplication(), "播放失败", Toast.LENGTH_SHORT).show();
            now_progress = 0;
            is_bf = false;
            bf_state = event.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");
            tv_Alltime.setText("00:00");

            //关闭voicePlayservice
            Intent intent = new Intent(CrazyStoryWorkActivity.this, VoicePlayService.class);
            stopService(intent);
        }
    }

    //开始动画
    protected void addAudioAnimation() {
        img_voice.setImageResource(R.drawable.audio_playing_animation2);
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();

    }

    //结束动画
    protected void removeAudioAnimation() {
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voiceha1);

        audioPlayer.stop();
    }

    //开始动画
    protected void addAudioAnimationLu() {
        // Must run before removeAudioAnimationLu, which stops the drawable stored here.
        iv_timeLu.setImageResource(R.drawable.audio_luing_animation1);
        animationDrawableLu = (AnimationDrawable) iv_timeLu.getDrawable();
        animationDrawableLu.start();

    }

    //结束动画
    protected void removeAudioAnimationLu() {
        // Also stops audioPlayer. It is called only on story stop paths, where recording has
        // already created the player.
        animationDrawableLu.stop();
        iv_timeLu.setImageResource(R.drawable.icon_lu_dong);

        audioPlayer.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 1 (audio) chains to request 2 (storage) when granted. Denying either request
        // opens the app's system settings page. The user then taps record again to start.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(context,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            case 2:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            default:
                break;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 接受广播
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a login broadcast, repeats the follow-button decision from showDetail for the
            // newly logged-in user. It reads entity, so it assumes the detail has loaded.
            if (intent.getAction().equals("cn.melnotec.traindd.login")) {
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    if (biz.getUserid().equals(entity.getUserId())) {
                        ll_attention.setVisibility(View.GONE);
                    } else {
                        ll_attention.setVisibility(View.VISIBLE);

                        loadData(FLAG_REQUEST_CHECK_ATTENTION);
                    }
                }


            }
        }
    }

    /**
     * Set in setData. onDestroy unregisters it only when it is not null.
     */
    private SDKReceiver mReceiver;

}

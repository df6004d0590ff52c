/*
 * Shows the detail screen for one item fetched by its id: the author's card, like and play counts,
 * a voice player, and a comment list. The user can also follow the author, like the item, and post
 * text or recorded voice comments. Every network reply comes back through handler under its
 * request code, and handler also drives the loading dialog (101/102) and the refresh header and
 * footer (105/106). Playback runs in VoicePlayService, which this activity drives with
 * startService intents and which reports back through EventBus events. videoEntity is built from
 * the detail reply, and following, liking, commenting and playback all read it, so the detail
 * reply must arrive before they can work.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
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
import android.provider.Settings;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.Replay_entity;
import cn.melnotec.app.entity.VideoEntity;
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

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses context, biz, isSoFastClick, toLogin, enterPage and hideSoftKeyboard without declaring
 * them, so they come from BaseBackActivity; a user counts as logged in whenever biz.getUcode() is
 * not empty.
 */
public class ChangJingPaoDetailActivity extends BaseBackActivity{
    private static final String TAG = "ChangJingPaoDetailActivity";
    private AnimationDrawable animationDrawable;
    @ViewInject(R.id.img_bf)
    private ImageView img_bf;
    @ViewInject(R.id.SeekBar)
    private SeekBar seekBar;
    @ViewInject(R.id.tv_Nowtime)
    private TextView tv_Nowtime;
    @ViewInject(R.id.tv_Alltime)
    private TextView tv_Alltime;
    /**
     * Total length from the latest matching VoiceEvent, in whatever unit the service reports;
     * onStopTrackingTouch scales it by the seek bar percentage to get a seek position.
     */
    private int all_timea = 0;
    /**
     * Progress percentage (0 to 100) from the latest VoiceEvent. Zero means playback has not
     * started or has just finished; seeking is blocked while it is zero, and a play tap sends it
     * as the start position.
     */
    private int now_progress = 0;
    /**
     * Playback state code copied from service events and sent back unchanged on the next play tap,
     * so the service can resume or restart.
     */
    private int bf_state = 0;
    /**
     * Counts play taps that reported a view. It becomes 1 on the first successful tap and never
     * resets, so addBrowser runs at most once per activity instance.
     */
    private int browserLimit = 0;
    /**
     * Set to 1 when recording starts, and reset to 0 by stop, by a failed stop and by the sheet's
     * onDismiss; sending text is refused while it is non-zero.
     */
    private int record_state = 0;//0=未录制；1=录制中
    @ViewInject(R.id.iv_scenario)
    private ImageView iv_scenario;
    @ViewInject(R.id.tv_scenario_comm)
    private TextView tv_scenario_comm;
    @ViewInject(R.id.ll_attention)
    private LinearLayout ll_attention;
    @ViewInject(R.id.iv_attention)
    private ImageView iv_attention;
    @ViewInject(R.id.tv_attention)
    private TextView tv_attention;
    @ViewInject(R.id.tv_scenario_share)
    private TextView tv_scenario_share;
    @ViewInject(R.id.ll_comments)
    private LinearLayout ll_comments;
    @ViewInject(R.id.tv_comment_num)
    private TextView tv_comment_num;
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * In-flight guard for follow, unfollow and like requests. It is set just before loadData and
     * cleared at the top of every result handler, so a second tap while a request is pending sends
     * nothing.
     */
    private boolean operateLimitFlag;
    /**
     * Local file path returned by audioPlayer.stopRecord(). It is reset to "" when a new recording
     * starts, and RecordSignResultHandle uploads from it.
     */
    private String audioPath = "";
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    private DialogLoad progressDialog;
    /**
     * The request codes double as Message.what values that handler switches on, so each must stay
     * distinct from the others and from the UI codes 101, 102, 105 and 106.
     */
    private static final int REQUEST_SCENARIO_DETAIL_HANDLE = 1;
    private Map<String, Object> detailResult;
    private SDKReceiver mReceiver;
    private static final int REQUEST_COMMONLIST_URL_HANDEL = 2;
    private Map<String, Object> list_result;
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
    private VideoEntity videoEntity;
    private BottomSheetDialog dialog;
    private TextView tv_send;
    private EditText editText;
    private static final int FLAG_REQUEST_CHECK_ATTENTION = 0x03;
    private Map<String, Object> checkAttentionResult;
    /**
     * Raw "isattentioned" value from the check-follow reply; only the string "1" counts as
     * followed.
     */
    private String isAttentioned;
    private static final int FLAG_REQUEST_ATTENTION = 0x04;
    private Map<String, Object> attentionResult;
    /**
     * Local view of whether the current user follows the author. It decides whether a tap on
     * ll_attention follows at once or first asks to unfollow, and it chooses the opttype sent by
     * FLAG_REQUEST_ATTENTION.
     */
    private boolean isAttention = false;
    private AudioPlayer audioPlayer;//音频播放器
    private List<Replay_entity> list_data; //列表数据
    private ScenarioWorkDetailCommentAdapter commentAdapter; //适配器
    /**
     * Both flags are set by pull-to-refresh and read, then cleared, by dataResultHandle. Both true
     * means a pull-down refresh is ending; any other mix ends the footer instead.
     */
    private boolean isRefresh = false;
    private boolean isRefreshTop = false;
    @ViewInject(R.id.lv_comments)
    private NoScrollListView lv_comments;
    public static final int REQUEST_VOICE_SIGN_RESULT_HANDLE = 5;
    private Map<String, Object> audioTokenResult;
    /**
     * Upload key chosen by getRecordSign. It is sent when asking for the token and reused as the
     * key when uploading, so both steps refer to the same file name.
     */
    private String fileName_yuyin = "";
    public static final int REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE = 6;
    private Map<String, Object> addResult;
    /**
     * Holds "hash,key" after a voice upload. The add-comment request sends it as "voice" and
     * empties it, so a later text comment does not carry the old voice.
     */
    private String audio_url = "";
    public static final int REQUEST_WORK_LOVE_URL_HANDLE = 7;
    private Map<String, Object> loveResult;
    /**
     * True from a play tap until the service reports a state change or progress. While true,
     * further play taps only show a toast, so the service is not started twice.
     */
    private Boolean is_bf = false;
    private ImageView img_voice;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    /**
     * Item id read from the "initValues" bundle; sent as storydub_id for the detail and as objid
     * for comments, likes and views.
     */
    private String id;
    private String title;
    private DisplayImageOptions optionsStar;

    /**
     * Runs on the main thread because it is built there with no explicit Looper. Network callbacks
     * post here under their request codes, and code paths post 101/102/105/106 here to touch the
     * dialog and refresh layout from any thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // One try around the whole switch keeps a bad cast or missing key in any reply from
            // crashing the activity; ExceptionUtil receives the error instead.
            try {
                switch (msg.what) {
                    case REQUEST_SCENARIO_DETAIL_HANDLE:
                        detailResult = (Map<String, Object>) msg.obj;
                        if (detailResult != null) {
                            LogUtil.i(TAG, "详情数据：" + detailResult.toString());
                        }
                        dataResultHandle();
                        break;
                    case REQUEST_COMMONLIST_URL_HANDEL:
                        list_result = (Map<String, Object>) msg.obj;
                        if (list_result != null) {
                            LogUtil.i("评论列表", list_result.toString());
                        }
                        list_resultHandle();
                        break;
                    case FLAG_REQUEST_CHECK_ATTENTION:
                        checkAttentionResult = (Map<String, Object>) msg.obj;
                        if (checkAttentionResult != null) {
                            LogUtil.i(TAG, "检查关注：" + checkAttentionResult.toString());
                        }
                        checkAttentionResultHandle();
                        break;
                    case FLAG_REQUEST_ATTENTION:
                        attentionResult = (Map<String, Object>) msg.obj;
                        if (attentionResult != null) {
                            LogUtil.i(TAG, "关注：" + attentionResult.toString());
                        }
                        attentionResultHandle();
                        break;
                    case REQUEST_VOICE_SIGN_RESULT_HANDLE:
                        audioTokenResult = (Map<String, Object>) msg.obj;
                        RecordSignResultHandle();
                        break;
                    case REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE:
                        addResult = (Map<String, Object>) msg.obj;
                        if (addResult != null) {
                            LogUtil.i(TAG, "添加评论" + addResult.toString());
                        }
                        // The add-comment reply is handled inline. It clears the guard and hides
                        // the spinner, then on code "1" closes the comment sheet, hides the
                        // keyboard, empties the input and reloads the first page of comments.
                        operateLimitFlag = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            handler.sendEmptyMessage(102);
                        }
                        if (addResult != null && !"".equals(addResult)) {
                            if ("1".equals(addResult.get("code"))) {
                                Toast.makeText(getApplication(), "评论成功", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                hiddenKeyBoard();
                                editText.setText("");
                                // The reload replaces list_data wholesale through
                                // list_resultHandle, so the new comment appears only if the server
                                // returns it within the first 20 rows.
                                loadData(REQUEST_COMMONLIST_URL_HANDEL);//刷新列表
                            } else {
                                Toast.makeText(getApplication(), "评论失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case REQUEST_WORK_LOVE_URL_HANDLE:
                        loveResult = (Map<String, Object>) msg.obj;
                        if (loveResult != null) {
                            LogUtil.i(TAG, "喜欢：" + loveResult.toString());
                        }
                        loveResultHandle();
                        break;
                    // UI codes: 101 shows the loading dialog and 102 hides it, each checking
                    // isShowing so repeated sends are harmless; 105 ends a pull-down refresh and
                    // 106 ends a load-more.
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
                    case 105:
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:
                        smartRefreshLayout.finishLoadMore();
                        break;
                    default:
                        break;
                }
            } catch (Exception error) { ExceptionUtil.handle(error); }
            // Returning false lets the Handler run its own handleMessage after this callback.
            return false;
        }
    });

    /**
     * Reacts to the login broadcast by reloading the detail. When a user is now logged in, it
     * hides the follow button on the user's own item and otherwise asks whether the author is
     * already followed.
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            if(intent.getAction().equals("cn.melnotec.traindd.login")){
                loadData(REQUEST_SCENARIO_DETAIL_HANDLE);
                if(StringUtils.isNotEmpty(biz.getUcode())){
                    // Reads videoEntity.getUserid(), so this branch expects the detail to have
                    // loaded at least once before the login broadcast arrives.
                    if(biz.getUserid().equals(videoEntity.getUserid())){
                        ll_attention.setVisibility(View.GONE);
                    }else {
                        ll_attention.setVisibility(View.VISIBLE);
                        loadData(FLAG_REQUEST_CHECK_ATTENTION);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chang_jing_pao_detail);
            init();//初始化View控件
            setTranslucentStatusAndDarkText(true);
            setData(); //设置数据
            addListeners();//添加监听器
        }catch (Exception error) { ExceptionUtil.handle(error); }
    }
    @Override
    protected void setData(){
        try {
            // Registers with a permission string, so only senders holding that permission can
            // deliver the login action; onDestroy unregisters the same receiver.
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("cn.melnotec.traindd.login");
            mReceiver = new SDKReceiver();
            registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);
            // The isRegistered check keeps setData from registering twice if it runs again, which
            // EventBus would reject.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
            // Both keys are optional. A missing id leaves it null in every request, and a missing
            // or empty title falls back to "详情".
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if(bundle != null ){
                if(bundle.containsKey("id")){
                    id = bundle.getString("id");
                }
                if(bundle.containsKey("title")){
                    title = bundle.getString("title");
                }
            }
            if (StringUtils.isNotEmpty(title)) {
                tv_title.setText(title);
            }else{
                tv_title.setText("详情");
            }
            // Created before the first loadData call because the 101 and 102 messages call
            // progressDialog methods directly.
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);
            optionsStar = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_center_user_default)          //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.icon_center_user_default)        //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.icon_center_user_default)             //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)                                  //设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)                                     //设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)                              //是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 40)))             //设置成圆角图片
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();                                              // 构建完成
            // The adapter keeps this very list, so list_resultHandle clears and refills it in
            // place and then calls notifyDataSetChanged; assigning a new list here would leave the
            // adapter showing the old one.
            list_data = new ArrayList<>();
            commentAdapter = new ScenarioWorkDetailCommentAdapter(context, list_data);
            lv_comments.setAdapter(commentAdapter);
            // Detail and comments are requested together, and their replies may arrive in either
            // order; only the detail reply sets videoEntity.
            loadData(REQUEST_SCENARIO_DETAIL_HANDLE);
            loadData(REQUEST_COMMONLIST_URL_HANDEL);
        }catch(Exception e){ ExceptionUtil.handle(e); }
    }
    @Override
    protected void addListeners(){
        try {
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            //当播放器播放或暂停时
            img_bf.setOnClickListener(new View.OnClickListener() {//点击播放
                @Override
                public void onClick(View v) {
                    // A tap does nothing until the detail has loaded. After that it starts the
                    // service with the stored position and state, unless a start is already
                    // pending.
                    if (isSoFastClick() == false) {
                        if (videoEntity != null) {
                            if (is_bf) {//正在播放
                                Toast.makeText(context, "正在播放", Toast.LENGTH_SHORT).show();
                            }else{
                                is_bf = true;
                                Intent intent = new Intent(ChangJingPaoDetailActivity.this, VoicePlayService.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("path", videoEntity.getVoice());
                                bundle.putInt("seekbar_position", now_progress);
                                bundle.putInt("bf_state", bf_state);
                                intent.putExtras(bundle);
                                startService(intent);
                                // The first successful play tap on this screen also reports a view
                                // through addBrowser.
                                if (browserLimit == 0) {
                                    browserLimit = browserLimit+1;
                                    addBrowser();
                                }
                            }
                        }else{
                            Toast.makeText(context, "无法播放", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Only the end of a drag seeks, and only while playback has progress; the percentage
            // becomes a position and goes to the service with state 3.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (now_progress > 0) {
                        int i = seekBar.getProgress();
                        // With all_timea = 200000 and a drop at 25%, seekbar_po = 200000 * 25 /
                        // 100 = 50000. Multiplying before dividing keeps integer precision, so the
                        // product must fit in an int.
                        int seekbar_po = all_timea * i / 100;
                        Intent intent = new Intent(ChangJingPaoDetailActivity.this, VoicePlayService.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("path", videoEntity.getVoice());
                        bundle.putInt("seekbar_position", seekbar_po);
                        bundle.putInt("bf_state", 3);
                        intent.putExtras(bundle);
                        startService(intent);
                    }
                }
            });
            // Returning true consumes the touch, so the bar cannot be dragged while now_progress
            // is 0 (before playback or after it finishes); once progress is positive, touches
            // reach the SeekBar normally.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return now_progress<=0;
                }
            });
            // A logged-out tap goes to login. A followed author gets a confirm dialog first, while
            // a follow goes straight out, guarded by operateLimitFlag.
            ll_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSoFastClick() == false) {
                        if(StringUtils.isEmpty(biz.getUcode())){
                            toLogin();
                        }else{
                            if(isAttention){
                                cancleAttentionDialog();
                            }else{
                                if(!operateLimitFlag){
                                    operateLimitFlag = true;
                                    loadData(FLAG_REQUEST_ATTENTION);
                                }
                            }
                        }
                    }
                }
            });
            // Like toggling goes through the same in-flight guard as follow, so a like and a
            // follow cannot be in flight together.
            tv_heart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSoFastClick() == false) {
                        if(StringUtils.isEmpty(biz.getUcode())){
                            toLogin();
                        }else{
                            if(!operateLimitFlag){
                                operateLimitFlag = true;
                                loadData(REQUEST_WORK_LOVE_URL_HANDLE);
                            }
                        }
                    }
                }
            });
            // All three adapter callbacks do the same thing: each opens the comment detail page
            // with the tapped Replay_entity passed as Serializable under "data".
            commentAdapter.setOnItemClickListener(new ScenarioWorkDetailCommentAdapter.OnItemClickListener() {
                @Override
                public void item_click(ImageView voice_iv, int position) {
                    if (isSoFastClick() == false) {//点击进入评论详情
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) list_data.get(position));
                        enterPage(hegemony_comment_detail.class, bundle);
                    }
                }
                @Override
                public void icon_click(Replay_entity replay_entity, int position) {
                    if (isSoFastClick() == false) {//点击进入评论详情
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) list_data.get(position));
                        enterPage(hegemony_comment_detail.class, bundle);
                    }
                }
                @Override
                public void Voice_click(ImageView iv, int position) {
                    if (isSoFastClick() == false) {//点击进入评论详情
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) list_data.get(position));
                        enterPage(hegemony_comment_detail.class, bundle);
                    }
                }
            });

            // Opens a new bottom sheet for text or voice comments on every tap. The dialog,
            // editText and tv_send fields are overwritten, so later code always works on the
            // latest sheet.
            tv_scenario_comm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSoFastClick() == false) {
                        if(StringUtils.isEmpty(biz.getUcode())){
                            toLogin();
                        }else{
                            dialog = new BottomSheetDialog(ChangJingPaoDetailActivity.this);
                            View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_dialog_layout2, null);//获取布局
                            final Button btn_cancle = (Button) thisview.findViewById(R.id.btn_cancle);//获取取消按钮
                            final Button btn_stoprecord = (Button) thisview.findViewById(R.id.btn_stoprecord);//获取停止录音按钮
                            final LinearLayout layout_luyin = (LinearLayout) thisview.findViewById(R.id.layout_luyin);
                            ImageView img_luyin = (ImageView) thisview.findViewById(R.id.img_luyin);
                            editText = (EditText) thisview.findViewById(R.id.EditText);
                            tv_send = (TextView) thisview.findViewById(R.id.tv_send);
                            final TextView tv_hint = (TextView) thisview.findViewById(R.id.tv_hint);
                            final ImageView img_record = (ImageView) thisview.findViewById(R.id.img_record);
                            dialog.setContentView(thisview);//填充
                            dialog.show();//显示Dialog

                            // Stopping returns the recording's path. An empty path resets the
                            // state and keeps the sheet open; a path closes the sheet and starts
                            // the token, upload and comment chain.
                            btn_stoprecord.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (record_state == 0) {
                                        Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "录制还未开始", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (audioPlayer != null) {
                                            audioPath = audioPlayer.stopRecord();
                                        }
                                        if (StringUtils.isEmpty(audioPath)) {
                                            record_state = 0;
                                            tv_hint.setText("");
                                            Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "未获取到录音文件", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Dismissing runs onDismiss, which resets record_state to
                                        // 0 and calls stopRecord a second time; audioPath was
                                        // captured beforehand, so it is not lost.
                                        dialog.dismiss();
                                        handler.sendEmptyMessage(101);//开启动画
                                        getRecordSign();
                                    }
                                }
                            });
                            /**dialog取消*/
                            btn_cancle.setOnClickListener(new View.OnClickListener() {// 点击取消
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            /**开始录音*/
                            img_record.setOnClickListener(new View.OnClickListener() {// 点击语音录制(判断手机是否可以录制)
                                // Each tap requests at most one missing permission, microphone
                                // before storage, and records only once both are granted;
                                // onRequestPermissionsResult chains the storage request after the
                                // microphone is granted.
                                @Override
                                public void onClick(View v) {
                                    if (isSoFastClick() == false) {
                                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(ChangJingPaoDetailActivity.this,
                                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                                    1);
                                        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            // 申请WRITE_EXTERNAL_STORAGE权限
                                            ActivityCompat.requestPermissions(ChangJingPaoDetailActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    2);
                                        } else {
                                            // Recording starts only from state 0, so a second tap
                                            // while recording changes nothing. Errors thrown by
                                            // record() are handed to ExceptionUtil, and
                                            // record_state stays 1.
                                            if (record_state == 0) {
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
                                    }
                                }
                            });
                            // Any way of closing the sheet (cancel, stop or back) leaves recording
                            // off and record_state at 0, so the next sheet starts clean.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface widget) {
                                    record_state = 0;
                                    if (audioPlayer != null) {
                                        audioPlayer.stopRecord();
                                    }
                                }
                            });
                            // Checks the typed text for blank or emoji content before hiding the
                            // keyboard and showing layout_luyin; nothing is sent from here.
                            img_luyin.setOnClickListener(new View.OnClickListener() {// 文字录制
                                @Override
                                public void onClick(View v) {
                                    if (editText.getText().toString().trim().equals("")) {
                                        Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                            Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                                        } else {
                                            List<EditText> editTextList = new ArrayList<>();
                                            editTextList.add(editText);
                                            BaseBackActivity.hideSoftKeyboard(context, editTextList);
                                            layout_luyin.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                            // Sending plain text is refused while recording. It also requires
                            // trimmed, non-empty text without emoji, then shows the spinner and
                            // posts the add-comment request with whatever audio_url holds.
                            tv_send.setOnClickListener(new View.OnClickListener() {// 发送
                                @Override
                                public void onClick(View v) {
                                    if (record_state != 0) {
                                        Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "正在录音", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (editText.getText().toString().trim().equals("")) {
                                            Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                                Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                                            } else {
                                                handler.sendEmptyMessage(101);
                                                loadData(REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
            // Opens the same comment sheet as tv_scenario_comm with the same listeners; in this
            // copy the record button has no fast-click check.
            iv_scenario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSoFastClick() == false) {
                        if(StringUtils.isEmpty(biz.getUcode())){
                            toLogin();
                        }else{
                            dialog = new BottomSheetDialog(ChangJingPaoDetailActivity.this);
                            View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_dialog_layout2, null);//获取布局
                            final Button btn_cancle = (Button) thisview.findViewById(R.id.btn_cancle);//获取取消按钮
                            final Button btn_stoprecord = (Button) thisview.findViewById(R.id.btn_stoprecord);//获取停止录音按钮
                            final LinearLayout layout_luyin = (LinearLayout) thisview.findViewById(R.id.layout_luyin);
                            ImageView img_luyin = (ImageView) thisview.findViewById(R.id.img_luyin);
                            editText = (EditText) thisview.findViewById(R.id.EditText);
                            tv_send = (TextView) thisview.findViewById(R.id.tv_send);
                            final TextView tv_hint = (TextView) thisview.findViewById(R.id.tv_hint);
                            final ImageView img_record = (ImageView) thisview.findViewById(R.id.img_record);
                            dialog.setContentView(thisview);//填充
                            dialog.show();//显示Dialog
                            btn_stoprecord.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (record_state == 0) {
                                        Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "录制还未开始", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (audioPlayer != null) {
                                            audioPath = audioPlayer.stopRecord();
                                        }
                                        if (StringUtils.isEmpty(audioPath)) {
                                            record_state = 0;
                                            tv_hint.setText("");
                                            Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "未获取到录音文件", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        dialog.dismiss();
                                        handler.sendEmptyMessage(101);//开启动画
                                        getRecordSign();
                                    }
                                }
                            });
                            /**dialog取消*/
                            btn_cancle.setOnClickListener(new View.OnClickListener() {// 点击取消
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            /**开始录音*/
                            img_record.setOnClickListener(new View.OnClickListener() {// 点击语音录制(判断手机是否可以录制)
                                @Override
                                public void onClick(View v) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(ChangJingPaoDetailActivity.this,
                                                new String[]{Manifest.permission.RECORD_AUDIO},
                                                1);
                                    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        // 申请WRITE_EXTERNAL_STORAGE权限
                                        ActivityCompat.requestPermissions(ChangJingPaoDetailActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                2);
                                    } else {
                                        if (record_state == 0) {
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
                                }
                            });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface widget) {
                                    record_state = 0;
                                    if (audioPlayer != null) {
                                        audioPlayer.stopRecord();
                                    }
                                }
                            });
                            img_luyin.setOnClickListener(new View.OnClickListener() {// 文字录制
                                @Override
                                public void onClick(View v) {
                                    if (editText.getText().toString().trim().equals("")) {
                                        Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                            Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                                        } else {
                                            List<EditText> editTextList = new ArrayList<>();
                                            editTextList.add(editText);
                                            hideSoftKeyboard(context, editTextList);
                                            layout_luyin.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                            tv_send.setOnClickListener(new View.OnClickListener() {// 发送
                                @Override
                                public void onClick(View v) {
                                    if (record_state != 0) {
                                        Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "正在录音", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (editText.getText().toString().trim().equals("")) {
                                            Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                                Toast.makeText(ChangJingPaoDetailActivity.this.getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                                            } else {

                                                handler.sendEmptyMessage(101);
                                                loadData(REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE);
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    }
                }
            });
            //刷新加载相关
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                // A pull-down reloads only the detail; dataResultHandle then ends the header
                // animation because both refresh flags are true. The comment list is not
                // refetched.
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    isRefresh = true;
                    isRefreshTop = true;
                    loadData(REQUEST_SCENARIO_DETAIL_HANDLE);
                }
            });
            //刷新加载相关
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull  RefreshLayout refreshLayout) {
                    // Load-more fetches nothing. It sets the flags and posts 106 so the footer
                    // animation ends at once.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            handler.sendEmptyMessage(106);
                        }
                    });
                }
            });
        }catch (Exception error) { ExceptionUtil.handle(error); }
    }

    /**
     * Builds and sends one POST per request code. Each reply is routed back to handler under the
     * same code through MyHttpRequestCallBack; unknown codes do nothing.
     */
    private void loadData(int postType){
        HttpUtils http;
        RequestParams params;
        switch(postType){
            case REQUEST_SCENARIO_DETAIL_HANDLE: //剧情详情
                http = new HttpUtils();
                // Each request gets its own HttpUtils with the same short cache expiry of 1000.
                http.configCurrentHttpCacheExpiry(1000);
                params = RequestUtils.getRequestParams();
                // The detail request shows the spinner itself, and dataResultHandle hides it;
                // ucode is sent only when logged in, so anonymous users can still load the detail.
                handler.sendEmptyMessage(101);
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("storydub_id", id);
                params.addBodyParameter("objtype", "3");
                http.send(HttpRequest.HttpMethod.POST, "https://upapi.app.example/story/storyDubDetails.do", params, new MyHttpRequestCallBack(handler, REQUEST_SCENARIO_DETAIL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://upapi.app.example/story/storyDubDetails.do"));
                break;
            // Reads videoEntity.getUserid(), so this case must only run after a detail reply has
            // set videoEntity; showDetail and the login receiver call it in that order.
            case FLAG_REQUEST_CHECK_ATTENTION:
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                params = RequestUtils.getRequestParams();
                params.addBodyParameter("userid", biz.getUserid());
                params.addBodyParameter("objid", videoEntity.getUserid());
                params.addBodyParameter("objtype", "0");
                http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/common2/checkIsAttentioned.do", params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_CHECK_ATTENTION));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.app.example/common2/checkIsAttentioned.do"));
                break;
            case FLAG_REQUEST_ATTENTION:
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                params = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                params.addBodyParameter("userid",biz.getUserid());
                params.addBodyParameter("objid",videoEntity.getUserid());
                params.addBodyParameter("objtype","0");
                // opttype "1" is sent when isAttention is true (cancel path from the confirm
                // dialog) and "0" otherwise (follow path).
                if(isAttention){
                    params.addBodyParameter("opttype","1");
                }else{
                    params.addBodyParameter("opttype","0");
                }
                http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/common2/addAttention.do", params, new MyHttpRequestCallBack(handler, FLAG_REQUEST_ATTENTION));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.app.example/common2/addAttention.do"));
                break;
            // Always asks for the first page of 20 rows; the list is never paged beyond that.
            case REQUEST_COMMONLIST_URL_HANDEL:
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                params = RequestUtils.getRequestParams();
                params.addBodyParameter("objid",id);
                params.addBodyParameter("type","0");
                params.addBodyParameter("objtype","3");
                params.addBodyParameter("pageNo","1");
                params.addBodyParameter("pageRows","20");
                http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/questions2/findReviewList.do", params, new MyHttpRequestCallBack(handler, REQUEST_COMMONLIST_URL_HANDEL));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.app.example/questions2/findReviewList.do"));
                break;
            // No spinner is shown here; the text path sends 101 before calling, and the voice path
            // already showed it before the upload. This case can also run on the upload's worker
            // thread, where it only reads editText and sends a request.
            case REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE:
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                params = RequestUtils.getRequestParams();

                params.addBodyParameter("userid",biz.getUserid());
                params.addBodyParameter("objid",id);
                params.addBodyParameter("content",editText.getText().toString().trim());
                params.addBodyParameter("challuserid",videoEntity.getUserid());
                params.addBodyParameter("opttype","0");
                params.addBodyParameter("objtype","3");
                // A voice comment sends the typed text as content together with the uploaded
                // "hash,key"; clearing audio_url right after keeps the voice from being reused.
                if(!audio_url.equals("")){
                    params.addBodyParameter("voice",audio_url);
                    audio_url = "";
                }
                http.send(HttpRequest.HttpMethod.POST,"https://api.app.example/questions2/addRaidersReview.do",params,new MyHttpRequestCallBack(handler, REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.app.example/questions2/addRaidersReview.do"));
                break;
            case REQUEST_WORK_LOVE_URL_HANDLE:
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                params = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                params.addBodyParameter("userid", biz.getUserid());
                params.addBodyParameter("objid", id);
                params.addBodyParameter("objtype", "3");
                // Sends the current iscollection value ("1" or "0") as opttype, and
                // loveResultHandle flips the local value only after the server answers with code
                // "1".
                params.addBodyParameter("opttype", videoEntity.getIscollection());
                http.send(HttpRequest.HttpMethod.POST,"https://api.app.example/common2/addCollection.do",params,new MyHttpRequestCallBack(handler, REQUEST_WORK_LOVE_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.app.example/common2/addCollection.do"));
                break;
            default:
                break;
        }
    }

    /**浏览次数*/
    private void addBrowser(){
        // Reports one view of the item; userid is added only when logged in. The reply is tagged
        // 3000, which falls to the default branch of handler's switch.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        if(StringUtils.isNotEmpty(biz.getUcode())){
            params.addBodyParameter("userid", biz.getUserid());
        }
        params.addBodyParameter("objid",id);
        params.addBodyParameter("opttype", "3");
        http.send(HttpRequest.HttpMethod.POST, "https://api.app.example/questions2/addBrowseCount.do", params, new MyHttpRequestCallBack(handler, 3000));
        LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.app.example/questions2/addBrowseCount.do"));
    }

    /**
     * Ends whichever refresh animation is running, resets the refresh flags and spinner, and on
     * code "200" rebuilds videoEntity from data.storyDubpd before redrawing. Note that this
     * reply's success code is "200", while the other replies use "1".
     */
    protected void dataResultHandle() {
        try {
            operateLimitFlag = false;
            if(isRefresh && isRefreshTop){
                handler.sendEmptyMessage(105);
            }else{
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            // progressFlag skips the dismiss when the dialog was never created.
            boolean progressFlag = progressDialog == null ? false : true;
            if (progressFlag && progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (detailResult != null && !"".equals(detailResult)) {
                if ("200".equals(detailResult.get("code"))) {
                    // A fresh entity replaces the old one on every successful reply, so a refresh
                    // never mixes old and new fields.
                    videoEntity = null;
                    videoEntity = new VideoEntity();
                    Map<String, Object> data = (Map) detailResult.get("data");
                    videoEntity.setIscollection(StringUtils.toString(data.get("iscollection")));
                    // If storyDubpd is absent, the entity keeps only iscollection and showDetail
                    // still runs with the rest unset.
                    Map<String, Object> storypd = (Map) data.get("storyDubpd");
                    if (storypd != null) {
                        // Numeric fields pass through StringUtils.toInt and are then turned back
                        // into strings, so the entity stores them as text; userid is stored this
                        // way too, and the ownership check compares it as a string.
                        videoEntity.setIstop(StringUtils.toInt(storypd.get("istop"))+"");
                        videoEntity.setRole_id(StringUtils.toInt(storypd.get("role_id"))+"");
                        videoEntity.setVoice(StringUtils.toString(storypd.get("voice")));
                        videoEntity.setUserid(StringUtils.toInt(storypd.get("userid"))+"");
                        videoEntity.setUsericon(StringUtils.toString(storypd.get("userIcon")));
                        videoEntity.setType(StringUtils.toInt(storypd.get("type"))+"");
                        videoEntity.setBrown_num(StringUtils.toInt(storypd.get("brown_num"))+"");
                        videoEntity.setCollection_num(StringUtils.toInt(storypd.get("collection_num"))+"");
                        videoEntity.setId(StringUtils.toInt(storypd.get("id"))+"");
                        videoEntity.setCretetime(StringUtils.toString(storypd.get("createtime")));
                        videoEntity.setStoryid(StringUtils.toInt(storypd.get("story_id"))+"");
                        videoEntity.setTitle(StringUtils.toString(storypd.get("title")));
                        videoEntity.setIsshow(StringUtils.toInt(storypd.get("isshow"))+"");
                        videoEntity.setZan_num(StringUtils.toInt(storypd.get("zan_num"))+"");
                        videoEntity.setVideo(StringUtils.toString(storypd.get("video")));
                        videoEntity.setShare_num(StringUtils.toInt(storypd.get("share_num"))+"");
                        videoEntity.setIcon(StringUtils.toString(storypd.get("icon")));
                        videoEntity.setObjid(StringUtils.toInt(storypd.get("objid"))+"");
                        videoEntity.setObjtype(StringUtils.toInt(storypd.get("objtype"))+"");
                        videoEntity.setUserschool(StringUtils.toString(storypd.get("userSchool")));
                        videoEntity.setSicon(StringUtils.toString(storypd.get("sicon")));
                        videoEntity.setUsernickname(StringUtils.toString(storypd.get("userNickname")));
                        videoEntity.setContent(StringUtils.toString(storypd.get("content")));
                        videoEntity.setFromapp(StringUtils.toInt(storypd.get("fromapp"))+"");
                        videoEntity.setRole_name(StringUtils.toString(storypd.get("role_name")));
                    }
                    showDetail();
                } else {
                    Tools.showInfo(context, "请求详情信息失败");
                }
            } else {
                Tools.showInfo(context, "请求检查网络");
            }
        } catch (Exception error) { ExceptionUtil.handle(error); }
    }

    /**
     * Fills the author card and counters from videoEntity. The heart icon shows green when
     * iscollection is "1" and gray otherwise, and for a logged-in viewer the follow button is
     * hidden on the viewer's own item or else the follow state is checked.
     */
    private void showDetail() {
        Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(videoEntity.getUsericon()))).error(R.drawable.user).bitmapTransform(new CropCircleTransformation(context)).crossFade(200).into(iv_bicon);
        tv_bname.setText(videoEntity.getUsernickname());
        tv_bschool.setText("学校："+videoEntity.getUserschool());
        tv_heart.setText(videoEntity.getCollection_num());
        if("1".equals(videoEntity.getIscollection())){//已点赞(已喜欢)
            tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
        }else{
            tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
        }
        tv_bonum.setText("播放量："+videoEntity.getBrown_num());
        tv_time.setText(videoEntity.getCretetime());
        if(StringUtils.isNotEmpty(biz.getUcode())){
            // biz.getUserid() must be non-null here; the comparison is by string, so the ids must
            // be formatted the same way on both sides.
            if(biz.getUserid().equals(videoEntity.getUserid())){
                ll_attention.setVisibility(View.GONE);
            }else{
                ll_attention.setVisibility(View.VISIBLE);
                loadData(FLAG_REQUEST_CHECK_ATTENTION);
            }
        }
    }
    /**
     * Reads data.Rows[0].isattentioned from a code "1" reply and sets isAttention and the button's
     * look to match. Any other code only shows a generic failure toast.
     */
    private void checkAttentionResultHandle() {
        try {
            operateLimitFlag = false;
            boolean progressFlag = progressDialog==null?false:true;
            if(progressFlag&progressDialog.isShowing()){
                handler.sendEmptyMessage(102);
            }
            if(checkAttentionResult != null && !"".equals(checkAttentionResult)){
                if("1".equals(checkAttentionResult.get("code"))){
                    Map<String,Object> data = (Map<String, Object>) checkAttentionResult.get("data");
                    List<Map<String,Object>> rows = (List) data.get("Rows");
                    // Expects at least one row; an empty Rows list throws here, and the catch
                    // below stops the UI update.
                    isAttentioned = StringUtils.toString(rows.get(0).get("isattentioned"));
                    LogUtil.i(TAG,"是否关注："+isAttentioned);
                    if("1".equals(isAttentioned)){
                        isAttention = true;
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                        iv_attention.setVisibility(View.GONE);
                        tv_attention.setText("已关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                    }else{
                        isAttention = false;
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                        iv_attention.setVisibility(View.VISIBLE);
                        tv_attention.setText("关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                    }
                }else{
                    String error = (String) checkAttentionResult.get("data");
                    Tools.showInfo(context,"操作失败");
                }
            }else{
                Tools.showInfo(context,R.string.network_not_work);
            }
        }catch(Exception error){ ExceptionUtil.handle(error); }
    }
    /**
     * Applies the result of a follow or unfollow. isAttention is flipped first to the state the
     * user asked for, then either kept or set back depending on the reply.
     */
    private void attentionResultHandle() {
        try{
            operateLimitFlag = false;
            boolean progressFlag = progressDialog==null?false:true;
            if(progressFlag&progressDialog.isShowing()){
                handler.sendEmptyMessage(102);
            }
            if(attentionResult != null && !"".equals(attentionResult)){
                if("1".equals(attentionResult.get("code"))){
                    String data = StringUtils.toString(attentionResult.get("data"));
                    // Example: isAttention is false and the user taps follow. It becomes true
                    // here; a data of "true" keeps it and shows "已关注", while anything else shows
                    // "关注失败" and sets it back to false.
                    isAttention = isAttention?false:true;
                    if("true".equals(data)){
                        if(isAttention){
                            isAttention = true;
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                            iv_attention.setVisibility(View.GONE);
                            tv_attention.setText("已关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                        }else{
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                            iv_attention.setVisibility(View.VISIBLE);
                            tv_attention.setText("关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                        }
                    }else{
                        if(isAttention){
                            Tools.showInfo(context,"关注失败");
                            isAttention = false;
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                            iv_attention.setVisibility(View.VISIBLE);
                            tv_attention.setText("关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                        }else{
                            Tools.showInfo(context,"取消关注失败");
                            isAttention = true;
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                            iv_attention.setVisibility(View.GONE);
                            tv_attention.setText("已关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                        }
                    }
                }else{
                    // On a non-"1" code the flag is flipped as well. Server data "208" shows the
                    // unfollowed style and "209" forces isAttention to true with the followed
                    // style; other codes only show a toast and keep the flip.
                    isAttention = isAttention?false:true;
                    String error = (String) attentionResult.get("data");
                    if("208".equals(error)){
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                        iv_attention.setVisibility(View.VISIBLE);
                        tv_attention.setText("关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                    }else if("209".equals(error)){
                        isAttention = true;
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                        iv_attention.setVisibility(View.GONE);
                        tv_attention.setText("已关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                    }else{
                        Tools.showInfo(context,"操作失败");
                    }
                }
            }else{
                Tools.showInfo(context,R.string.network_not_work);
            }
        }catch(Exception error){ ExceptionUtil.handle(error); }
    }
    /**
     * Replaces the shown comments with the first page of the reply. It sets the header to the
     * server's Total and builds one Replay_entity per row.
     */
    public void list_resultHandle(){
        operateLimitFlag = false;
        if(list_result!= null&& !"".equals(list_result)){
            if("1".equals(list_result.get("code"))){
                Map<String, Object> data = (Map<String, Object>) list_result.get("data");
                List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("Rows");
                //数据清理
                if (list_data != null && list_data.size() > 0) {
                    list_data.clear();
                }
                // With Total 37, the header reads "精彩评论(37)", even though at most 20 rows are
                // listed.
                int total = StringUtils.toInt(data.get("Total"));
                tv_comment_num.setText("精彩评论("+total+")");
                for (int size = 0; size < lists.size(); size++) {
                    List<Replay_entity> entityList_child = new ArrayList<>();
                    //获取所有的实体类数据
                    Map<String, Object> item = lists.get(size);
                    List<Map<String, Object>> list_replay = (List<Map<String, Object>>) item.get("replylist");
                    if(list_replay!= null&&list_replay.size()>0){
                        // The loop bound is 1, so only the first reply of each comment is kept as
                        // its child preview; the non-empty check above keeps get(0) in range.
                        for (int size1 = 0; size1 < 1; size1++) {
                            Map<String, Object> data_replay = list_replay.get(size1);
                            Map<String, Object> data_replay1 = (Map<String, Object>) data_replay.get("properties");
                            Replay_entity entity_child = new Replay_entity();
                            entity_child.setContent(StringUtils.toString(data_replay1.get("content")));
                            entity_child.setReviewunickname(StringUtils.toString(data_replay1.get("replyunickname")));
                            entityList_child.add(entity_child);
                        }
                    }
                    Replay_entity entity = new Replay_entity();
                    //获取实体类中数据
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
                    // The child list is always set, possibly empty, so the adapter gets a list and
                    // never null.
                    entity.setChild_replaylist(entityList_child);
                    list_data.add(entity);
                }
                // Called once after the loop, so the list redraws a single time per reply.
                commentAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(getApplicationContext(),"加载评论失败",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getApplicationContext(),"加载评论失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First step of a voice comment. It picks a unique .mp3 key from the current time and asks the
     * server for an upload token for that key; the reply arrives as
     * REQUEST_VOICE_SIGN_RESULT_HANDLE.
     */
    private void getRecordSign() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = RequestUtils.getRequestParams();
        String url = "https://apitest.up.app.example/token/qn_audio_upload.do";
        fileName_yuyin = "android_dadagrowth_" + System.currentTimeMillis() + ".mp3";
        params.addQueryStringParameter("fileName", fileName_yuyin);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new MyHttpRequestCallBack(handler,REQUEST_VOICE_SIGN_RESULT_HANDLE));
    }
    /**
     * With a data map it uploads audioPath under fileName_yuyin using data.upload_token; if the
     * reply or its data is missing, it clears the guard and hides the spinner so the screen does
     * not stay blocked.
     */
    protected void RecordSignResultHandle() {
        if(audioTokenResult != null && !"".equals(audioTokenResult)){
            Map<String,Object> data = (Map<String, Object>) audioTokenResult.get("data");
            if(data != null && !"".equals(data)){
                String RecordSign = (String) data.get("upload_token");
                // The upload reports progress to MyUpProgressHandler, asks MyUpCancellationSignal
                // whether to stop, and finishes in MyUpCompletionHandler, which posts the comment.
                QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign, new MyUpCompletionHandler(), new UploadOptions(null, null, false, new MyUpProgressHandler(), new MyUpCancellationSignal()));
            }else{
                operateLimitFlag = false;
                boolean progressFlag = progressDialog==null?false:true;
                if(progressFlag & progressDialog.isShowing()){
                    handler.sendEmptyMessage(102);
                }
            }
        }else{
            operateLimitFlag = false;
            boolean progressFlag = progressDialog==null?false:true;
            if(progressFlag&progressDialog.isShowing()){
                handler.sendEmptyMessage(102);
            }
        }
    }
    /**
     * Converts the upload fraction to a whole percentage and posts it to handler, with what 600 at
     * 100% and what 700 otherwise; handler's switch has no case for either value.
     */
    private class MyUpProgressHandler implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {
            // The cast truncates, so 0.999 becomes 99 and goes out as 700 with arg1 99; only an
            // exact 1.0 yields 100 and the 600 message.
            int percentsProgress = (int) (percent * 100);
            if (percentsProgress == 100) { //上传完成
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
    /**
     * Read by both the cancellation signal and the completion handler; while it is true the upload
     * is asked to stop and a finished upload posts no comment.
     */
    private boolean isCancelToQiNiu=false;//是否取消上传
    /**
     * On completion a new thread builds audio_url and posts the comment; a null response or a
     * missing "hash" only hides the spinner, and nothing is posted.
     */
    private class MyUpCompletionHandler implements UpCompletionHandler {
        @Override
        public void complete(final String key, ResponseInfo info, final JSONObject response) {
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(isCancelToQiNiu){
                            LogUtil.i(TAG,"取消上传");
                        }else if(response == null){
                            handler.sendEmptyMessage(102);
                        }else{
                            String hash = null;
                            try {
                                hash = (String) response.get("hash");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(102);
                                return;
                            }
                            // Example: hash "H" and key "K" give audio_url "H,K". The comma makes
                            // the string non-empty even when hash is null ("null,K").
                            audio_url = hash +","+ key;
                            if(StringUtils.isNotEmpty(audio_url)){
                                loadData(REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE);
                            }
                        }
                    }
                });
                thread.start();
            } catch (Exception error) {
                ExceptionUtil.handle(error);
            }
        }
    }
    /**
     * Polled by the upload code during transfer; each poll is logged, and it returns the shared
     * cancel flag.
     */
    private class MyUpCancellationSignal implements UpCancellationSignal {
        @Override
        public boolean isCancelled() {
            LogUtil.i(TAG,"--------------------qnc--process");
            return isCancelToQiNiu;
        }
    }
    /**
     * On code "1" it flips iscollection locally, swaps the heart icon and moves the count by one,
     * so the screen agrees without refetching the detail.
     */
    private void loveResultHandle() {
        try {
            operateLimitFlag = false;
            boolean progressFlag = progressDialog == null ? false : true;
            if (progressFlag & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (loveResult != null && !"".equals(loveResult)) {
                if ("1".equals(loveResult.get("code"))) {
                    // Example: with collection_num "12" and iscollection "1", the item becomes "0"
                    // and the count 11; from "0" it becomes "1" and 13. A count that does not
                    // parse passes through StringUtils.toInt before the plus or minus one.
                    if ("1".equals(videoEntity.getIscollection())) {
                        videoEntity.setIscollection("0");
                        Tools.showInfo(context, "已取消喜欢");
                        tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
                        int collection_num = StringUtils.toInt(videoEntity.getCollection_num());
                        videoEntity.setCollection_num(collection_num - 1 + "");
                        tv_heart.setText(collection_num - 1 + "");
                    } else {
                        videoEntity.setIscollection("1");
                        Tools.showInfo(context, "喜欢成功");
                        tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
                        int collection_num = StringUtils.toInt(videoEntity.getCollection_num());
                        videoEntity.setCollection_num(collection_num + 1 + "");
                        tv_heart.setText(collection_num + 1 + "");
                    }
                } else {
                    Tools.showInfo(context, "操作失败");
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception error) {
            ExceptionUtil.handle(error);
        }
    }
    /**
     * Shows a confirm dialog before unfollowing. Confirming sends FLAG_REQUEST_ATTENTION while
     * isAttention is still true, so the request carries opttype "1", and the same in-flight guard
     * applies.
     */
    private void cancleAttentionDialog(){
        final AlertDialog dlg  = new AlertDialog.Builder(context,R.style.CustomDialog).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.his_center_cancle_attention_dialog);
        Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                if(!operateLimitFlag){
                    operateLimitFlag = true;
                    loadData(FLAG_REQUEST_ATTENTION);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Swaps img_voice to the playing animation and starts it; the drawable is kept in
     * animationDrawable so removeAudioAnimation can stop the same one.
     */
    protected void addAudioAnimation(){
        img_voice.setImageResource(R.drawable.audio_playing_animation2);
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();
    }
    /**
     * Stops the animation started by addAudioAnimation, restores the still icon and stops
     * audioPlayer; both fields must already be set.
     */
    protected void removeAudioAnimation(){
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voiceha1);
        audioPlayer.stop();
    }

    /**
     * Drops pending handler messages first so no queued reply touches views during teardown, then
     * unregisters the receiver and EventBus.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(mReceiver);
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // When an item was loaded, the service first gets a final intent with bf_state 4, the same
        // code sent when playback finishes, and is then stopped.
        if (videoEntity != null) {
            Intent intent = new Intent(ChangJingPaoDetailActivity.this, VoicePlayService.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", videoEntity.getVoice());
            bundle.putInt("seekbar_position", now_progress);
            bundle.putInt("bf_state", 4);
            intent.putExtras(bundle);
            startService(intent);
        }
        Intent intent2 = new Intent(ChangJingPaoDetailActivity.this, VoicePlayService.class);
        stopService(intent2);
        super.onDestroy();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent messageEvent){
        if(messageEvent.getMessage_type().equals("ScenarioDetailActivity")){
        }
    }

    /**
     * Applies progress events only for this item's voice URL, so events for other audio are
     * ignored. It updates the times, the seek bar and the values used for seeking and resuming.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent messageEvent){
        if (messageEvent.getVoiceUrl().equals(videoEntity.getVoice())) {
            bf_state = messageEvent.getBf_state();
            // Positive progress means playback has begun, so the play button is allowed again.
            if (messageEvent.getProgressbar() > 0) {
                is_bf = false;
            }
            now_progress = messageEvent.getProgressbar();
            all_timea = messageEvent.getAllTime();
            tv_Nowtime.setText(messageEvent.getStrTime());
            tv_Alltime.setText(messageEvent.getEndTime());
            seekBar.setProgress(messageEvent.getProgressbar());
            // On finish the bar is shown full, progress resets to 0 (which blocks seeking again),
            // and the service gets state 4 for this URL.
            if (messageEvent.getIsfinish()) {
                seekBar.setProgress(100);
                now_progress = 0;
                Intent intent = new Intent(ChangJingPaoDetailActivity.this, VoicePlayService.class);
                Bundle bundle = new Bundle();
                bundle.putString("path", videoEntity.getVoice());
                bundle.putInt("seekbar_position", now_progress);
                bundle.putInt("bf_state", 4);
                intent.putExtras(bundle);
                startService(intent);
            }
        }
    }
    /**
     * Mirrors the service's state messages: start and pause clear the pending flag and set the
     * button image, while finish and error also reset progress and times, and an error stops the
     * service as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent2 messageEvent){
        if (messageEvent.getMessage().equals("play_start")) {//播放开始
            is_bf = false;
            bf_state = messageEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_bf);
        }else if(messageEvent.getMessage().equals("play_pause")){//播放暂停
            is_bf = false;
            bf_state = messageEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
        }else if(messageEvent.getMessage().equals("play_finish")){//播放完成
            now_progress = 0;
            is_bf = false;
            bf_state = messageEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");
        }else if (messageEvent.getMessage().equals("play_error")) {//播放失败
            // After an error the next play tap starts the service from position 0 with the state
            // code carried by this event.
            Toast.makeText(getApplication(), "播放失败", Toast.LENGTH_SHORT).show();
            now_progress = 0;
            is_bf = false;
            bf_state = messageEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");
            tv_Alltime.setText("00:00");
            Intent intent2 = new Intent(ChangJingPaoDetailActivity.this, VoicePlayService.class);
            stopService(intent2);
        }
    }

    /**
     * Code 1 is the microphone request and code 2 the storage request, matching the record
     * buttons. Being denied either one opens this app's system settings page so the permission can
     * be granted there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 授权成功，继续申请WRITE_EXTERNAL_STORAGE权限
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // After the microphone is granted, storage is requested right away, so a
                        // single record tap can lead to both prompts; the user still taps record
                        // again to start.
                        ActivityCompat.requestPermissions(ChangJingPaoDetailActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2);
                    }
                } else {
                    // 授权失败
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 授权成功
                } else {
                    // 授权失败
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                }
                break;
            }
        }
        // Passes the result on to the base class after handling, so any handling it does still
        // runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/*
 * Shows one scenario dub work: its cover and author, play and like counts, a follow button, and a
 * comment list that takes text and recorded voice comments. setData reads the work id and title
 * from the "initValues" bundle, then requests the detail and the comment list. Each loadData case
 * posts a request whose callback hands the parsed map to the handler, with the same flag as
 * msg.what; the handler stores the map in a field and calls the matching result method. The detail
 * result rebuilds videoEntity, which the follow, like and comment requests read, so those only
 * make sense after it has arrived. A voice comment runs record, stop, token request, upload, and
 * then the comment request, carrying the uploaded file through audio_url.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.Replay_entity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ScenarioWorkDetailCommentAdapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.network_video.myVideo;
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

import org.json.JSONException;
import org.json.JSONObject;

/*
 *人文剧本--作品视频详情页面
 * 
 */
public class ScenarioWorkDetailActivity extends BaseBackActivity {
    private static final String TAG = "ScenarioWorkDetailActivity";
    /**
     * Each flag serves twice: loadData picks its request by it, and MyHttpRequestCallBack gets the
     * same value, so the response arrives at the handler case with that number. The handler also
     * uses 101 and 102 to show and hide progress, and 105 and 106 to end the refresh header and
     * footer, so new flags must avoid those values.
     */
    private final static int REQUEST_SCENARIO_DETAIL_HANDLE = 1; //请求详情接口
    private final static int REQUEST_COMMONLIST_URL_HANDEL = 2; //请求列表接口
    private final static int FLAG_REQUEST_CHECK_ATTENTION = 3; //检查是否关注
    private final static int FLAG_REQUEST_ATTENTION = 4; //是否关注
    public final static int REQUEST_VOICE_SIGN_RESULT_HANDLE = 5; //语音签名接口
    public final static int REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE = 6; //添加评论接口
    public final static int REQUEST_WORK_LOVE_URL_HANDLE = 7; // 喜欢处理
    /**
     * Image loader settings built in setData: options shows the default picture while loading, for
     * an empty URI and on failure; optionsStar does the same with the default user icon and rounds
     * corners by 40dp converted to pixels.
     */
    private DisplayImageOptions options,optionsStar;
    /**
     * Replaced with a new object on each detail response whose code is "200", and null until the
     * first one. The attention check, follow, like and add-comment requests all read it, so
     * calling them earlier throws.
     */
    private VideoEntity videoEntity;
    /**
     * Work id from the launch bundle, sent as storydub_id for the detail and as objid for
     * comments, likes and new comments.
     */
    private String id; //详情id
    private String title; //详情标题
    private DialogLoad progressDialog; //加载进度
    /**
     * isRefresh and isRefreshTop are both true only after a pull-down refresh; dataResultHandle
     * then ends the header with message 105 and otherwise sends 106. Both are reset after each
     * detail result.
     */
    private boolean isRefresh = false; //是否刷新
    private boolean isRefreshTop = false; //是否刷数据
    /**
     * Set to true just before a follow or like request is sent, and cleared by every result
     * method, so a second tap while a request is pending is ignored.
     */
    private boolean operateLimitFlag; //禁止过度操作
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title; //标题
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout; //上下滑动刷新框架
    @ViewInject(R.id.btn_left)
    private Button btn_left; //左侧返回按钮
    @ViewInject(R.id.video_player)
    private myVideo video_player;//视频播放器
    @ViewInject(R.id.tv_bschool)
    private TextView tv_bschool; //学校
    @ViewInject(R.id.tv_bonum)
    private TextView tv_bonum; // 播放量
    @ViewInject(R.id.tv_heart)
    private TextView tv_heart; // 喜欢量
    @ViewInject(R.id.tv_time)
    private TextView tv_time; //时间
    @ViewInject(R.id.ll_comments)
    private LinearLayout ll_comments;
    @ViewInject(R.id.iv_bicon)
    private ImageView iv_bicon;
    @ViewInject(R.id.tv_bname)
    private TextView tv_bname;
    @ViewInject(R.id.ll_attention)
    private LinearLayout ll_attention; //关注
    @ViewInject(R.id.iv_attention)
    private ImageView iv_attention;
    @ViewInject(R.id.tv_attention)
    private TextView tv_attention;
    @ViewInject(R.id.iv_video_icon)
    private ImageView iv_video_icon; //顶部模拟视频
    @ViewInject(R.id.iv_video_play)
    private ImageView iv_video_play;
    /**
     * Recreated on every tap of the comment or iv_scenario button. editText and tv_send are
     * reassigned at the same time, so they always refer to the views of the latest sheet.
     */
    private BottomSheetDialog dialog;//评论弹出框
    private EditText editText;
    private TextView tv_send; //提交按钮
    /**
     * 0 means idle and 1 means recording. It becomes 1 on the first tap of the record image and
     * goes back to 0 whenever the sheet is dismissed.
     */
    private int record_state = 0;
    private AudioPlayer audioPlayer;
    /**
     * Local path returned by AudioPlayer.stopRecord, used as the source file for the upload once
     * the token arrives.
     */
    private String audioPath = "";
    @ViewInject(R.id.tv_comment_num)
    private TextView tv_comment_num;
    @ViewInject(R.id.tv_scenario_comm)
    private TextView tv_scenario_comm; // 评论
    @ViewInject(R.id.tv_scenario_share)
    private TextView tv_scenario_share; //分享
    @ViewInject(R.id.iv_scenario)
    private ImageView iv_scenario;
    /**
     * Response maps are kept in fields so the result methods, which take no arguments, can read
     * what the handler just stored.
     */
    private Map<String, Object> detailResult; // 详情结果
    private String isAttentioned; // 是否关注
    private Map<String, Object> attentionResult; // 关注结果
    private Map<String, Object> checkAttentionResult; // 检查关注结果
    /**
     * Current follow state as this screen believes it. It chooses between the confirm dialog and a
     * direct request, and sets opttype on the follow request.
     */
    private boolean isAttention = false; // 是否已关注
    @ViewInject(R.id.lv_comments)
    private NoScrollListView lv_comments; // 评论列表
    private ScenarioWorkDetailCommentAdapter commentAdapter;
    private List<Replay_entity> list_data;
    private Map<String, Object> list_result;
    /**
     * Upload file name made in getRecordSign. The same value is sent when asking for the token and
     * is used as the upload key, so the two must match.
     */
    private String fileName_yuyin = "";
    private Map<String, Object> audioTokenResult; //音频token
    private AnimationDrawable animationDrawable;
    private ImageView img_voice;
    /**
     * Set after a voice upload finishes, as "hash,key". The add-comment request sends it as voice
     * and then clears it.
     */
    private String audio_url = ""; // 音频返回地址
    private Map<String,Object> addResult; // 添加评论结果
    private SDKReceiver mReceiver;
    private Map<String, Object> loveResult; // 喜欢结果

    /**
     * Runs on the thread that built the activity, which is the main thread, so every result method
     * and view update below runs there. Each case is wrapped in the try, so an exception in one
     * result method is passed to ExceptionUtil and does not end the app. Returning false lets the
     * Handler also run its own handleMessage, which does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case 101:
                        // Message 101 comes from loadData before a request. If progressDialog has
                        // not been created yet, the exception is caught below.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case REQUEST_SCENARIO_DETAIL_HANDLE: //详情结果处理
                        // msg.obj is the map built by the callback and may be null. The result
                        // method reports a null map as a network error.
                        detailResult = (Map<String, Object>) msg.obj;
                        if (detailResult != null) {
                            LogUtil.i(TAG,"详情数据：" + detailResult.toString());
                        }
                        dataResultHandle();
                        break;
                    case REQUEST_COMMONLIST_URL_HANDEL: //评论列表
                        list_result = (Map<String, Object>) msg.obj;
                        if (list_result != null) {
                            LogUtil.i("评论列表",
                                    list_result.toString());
                        }
                        list_resultHandle();
                        break;
                    case FLAG_REQUEST_CHECK_ATTENTION:
                        //检查关注返回的数据
                        checkAttentionResult = (Map<String, Object>) msg.obj;
                        if (checkAttentionResult != null){
                            LogUtil.i(TAG,"检查关注：" + checkAttentionResult.toString());
                        }
                        checkAttentionResultHandle();
                        break;
                    case FLAG_REQUEST_ATTENTION:
                        attentionResult = (Map<String, Object>) msg.obj;
                        if (attentionResult != null) {
                            LogUtil.i(TAG,"关注：" + attentionResult.toString());
                        }
                        attentionResultHandle();
                        break;
                    case REQUEST_VOICE_SIGN_RESULT_HANDLE: //返回语音签名接口
                        audioTokenResult = (Map<String, Object>) msg.obj;
                        if (audioTokenResult != null) {
                            LogUtil.i(TAG,"语音token数据已返回");
                        }
                        RecordSignResultHandle();
                        break;
                    case REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE: // 添加评论接口
                        addResult = (Map<String, Object>) msg.obj;
                        if (addResult != null){
                            LogUtil.i(TAG,"添加评论" + addResult.toString());
                        }
                        // The add-comment result is handled inline. It clears the operation lock
                        // and hides the progress dialog through message 102, the same path the
                        // other result methods use.
                        operateLimitFlag = false;
                        if (progressDialog != null && progressDialog.isShowing()){
                            handler.sendEmptyMessage(102);
                        }
                        if (addResult != null && !"".equals(addResult)){
                            // On success the sheet is dismissed, which also triggers its dismiss
                            // listener and stops any recording. The text is cleared and the
                            // comment list is reloaded from page one so the new comment appears.
                            if ("1".equals(addResult.get("code"))){
                                Toast.makeText(getApplication(),"评论成功",Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                hiddenKeyBoard();
                                editText.setText("");
                                loadData(REQUEST_COMMONLIST_URL_HANDEL);
                            } else {
                                Toast.makeText(getApplication(),"评论失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case REQUEST_WORK_LOVE_URL_HANDLE: // 喜欢（取消喜欢）结果处理
                        loveResult = (Map<String, Object>) msg.obj;
                        if (null != loveResult) {
                            LogUtil.i(TAG,"喜欢：" + loveResult.toString());
                        }
                        loveResultHandle();
                        break;
                    // 105 and 106 only end the refresh and load-more animations; they start no
                    // request.
                    case 105:
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:
                        smartRefreshLayout.finishLoadMore();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            return false;
        }
    });

    /**
     * setData and addListeners use the annotated view fields, so they run after the content view
     * is set. Any exception during setup is passed to ExceptionUtil and does not propagate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_scenario_work_detail);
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
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("cn.melnotec.traindd.login");
            mReceiver = new SDKReceiver();
            // Listens for the login broadcast so the follow button can update after the user signs
            // in from this page. A sender must hold the app's BROADCAST permission, and onDestroy
            // unregisters the receiver.
            this.context.registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);
            Bundle bundle = this.getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("id")) {
                    id = bundle.getString("id");
                }
                if (bundle.containsKey("title")) {
                    title = bundle.getString("title");
                }
            }
            // A missing or empty title falls back to the generic work-details label.
            if (StringUtils.isNotEmpty(title)){
                tv_title.setText(title);
            } else {
                tv_title.setText("作品详情");
            }
            // Must exist before any loadData call, because the requests send message 101, which
            // shows this dialog.
            progressDialog = new DialogLoad(context,R.style.CustomDialog);
            // SmartRefreshLayout takes these heights in dp.
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default)
                    .showImageForEmptyUri(R.drawable.img_default)
                    .showImageOnFail(R.drawable.img_default)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
            optionsStar = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_center_user_default)
                    .showImageForEmptyUri(R.drawable.icon_center_user_default)
                    .showImageOnFail(R.drawable.icon_center_user_default)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 40)))
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
            // The adapter keeps this exact list. list_resultHandle clears and refills it in place
            // and then calls notifyDataSetChanged, so replacing the instance would leave the
            // adapter on stale data.
            list_data = new ArrayList<>();
            commentAdapter = new ScenarioWorkDetailCommentAdapter(context,list_data);
            lv_comments.setAdapter(commentAdapter);
            // Detail and comment requests run at the same time, and either response may arrive
            // first.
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
                    //返回按钮
                    finish();
                }
            });
            // Not logged in (empty ucode) opens login. If already following, a confirm dialog must
            // approve the unfollow. Otherwise the follow request is sent directly, unless another
            // operation is still pending.
            ll_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isSoFastClick()){
                        if (StringUtils.isEmpty(biz.getUcode())){
                            toLogin();
                        } else {
                            if (isAttention){ //已关注弹框取消关注
                                cancleAttentionDialog();
                            } else { //关注请求接口
                                if (!operateLimitFlag){
                                    operateLimitFlag = true;
                                    loadData(FLAG_REQUEST_ATTENTION);
                                }
                            }
                        }
                    }
                }
            });

                // Toggles the like. The request sends the current iscollection value as opttype,
                // and loveResultHandle flips it locally on success.
                tv_heart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isSoFastClick()){
                            if (StringUtils.isEmpty(biz.getUcode())){
                                toLogin();
                            } else {
                                if (!operateLimitFlag){
                                    operateLimitFlag = true;
                                    loadData(REQUEST_WORK_LOVE_URL_HANDLE);
                                }
                            }
                        }
                    }
                });
            // All three row callbacks open the same comment detail page and pass the tapped
            // Replay_entity; po indexes list_data.
            commentAdapter.setOnItemClickListener(new ScenarioWorkDetailCommentAdapter.OnItemClickListener() {
                @Override
                public void icon_click(Replay_entity entity, int po) {

                    if (!isSoFastClick()) {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) list_data.get(po));
                        enterPage(hegemony_comment_detail.class,bundle);
                    }
                }

                @Override
                public void item_click(ImageView img, int po) {

                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) list_data.get(po));
                        enterPage(hegemony_comment_detail.class,bundle);
                    }
                }

                @Override
                public void Voice_click(ImageView img, int po) {
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) list_data.get(po));
                        enterPage(hegemony_comment_detail.class,bundle);
                    }
                }
            });
            // Builds a fresh bottom sheet on each tap, with text input, a send button, a voice
            // entry and recording controls.
            tv_scenario_comm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()){
                        if (StringUtils.isEmpty(biz.getUcode())){
                            toLogin();

                        } else {

                            dialog = new BottomSheetDialog(ScenarioWorkDetailActivity.this);
                            // Inflated with the application context and no parent, so the sheet's
                            // own layout params decide its size.
                            View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_dialog_layout2, null);
                            Button btn_cancle = (Button) thisview.findViewById(R.id.btn_cancle);
                            final Button btn_stoprecord = (Button)thisview.findViewById(R.id.btn_stoprecord);
                            final LinearLayout layout_luyin = (LinearLayout)thisview.findViewById(R.id.layout_luyin);
                            ImageView img_luyin = (ImageView)thisview.findViewById(R.id.img_luyin);
                            editText = (EditText)thisview.findViewById(R.id.EditText);
                            tv_send = (TextView)thisview.findViewById(R.id.tv_send);
                            final TextView tv_hint = (TextView)thisview.findViewById(R.id.tv_hint);
                            final ImageView img_record = (ImageView)thisview.findViewById(R.id.img_record);
                            dialog.setContentView(thisview);
                            dialog.show();
                            // 录制完成的点击事件
                            btn_stoprecord.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view)
                                {
                                    // Stopping before recording has started only shows a hint.
                                    // Otherwise the recorded path is saved first, because
                                    // dismissing the sheet runs the dismiss listener, which calls
                                    // stopRecord again and resets record_state. getRecordSign then
                                    // asks for the token that starts the upload.
                                    if (record_state == 0)
                                    {
                                        Toast.makeText(getApplication(), "录制还未开始", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        if (audioPlayer != null){
                                            audioPath = audioPlayer.stopRecord();
                                        }
                                        dialog.dismiss();
                                        getRecordSign();
                                    }

                                }
                            });


                            btn_cancle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            img_record.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only the first tap starts recording; further taps do nothing
                                    // while record_state is 1. One AudioPlayer is created on first
                                    // use and reused by later sheets.
                                    if (record_state == 0)
                                    {
                                        audioPath = "";
                                        img_record.setBackgroundResource(R.drawable.startrecord);
                                        record_state = 1;

                                        if (audioPlayer == null)
                                        {
                                            audioPlayer = new AudioPlayer();
                                        }
                                        tv_hint.setText("正在通过麦克风录音...");
                                        try
                                        {
                                            audioPlayer.record();
                                        }
                                        catch (Exception e)
                                        {
                                            ExceptionUtil.handle(e);
                                        }
                                    }
                                }
                            });

                            // Runs on every dismissal: cancel, stop, outside touch or a successful
                            // comment. Recording stops and the next sheet starts idle.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    record_state = 0;
                                    if (audioPlayer != null)
                                    {
                                        audioPlayer.stopRecord();
                                    }
                                }
                            });

                            img_luyin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //语音输入
                                    if (editText.getText().toString().trim().equals("")){
                                        Toast.makeText(getApplication(),"内容不能为空",Toast.LENGTH_SHORT).show();
                                    } else if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                        Toast.makeText(getApplication(),"不能含有表情",Toast.LENGTH_SHORT).show();
                                    } else {
                                        ArrayList<EditText> arrayList = new ArrayList<EditText>();
                                        arrayList.add(editText);
                                        hideSoftKeyboard(context,arrayList);
                                        layout_luyin.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            tv_send.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //提交评论
                                    if (editText.getText().toString().trim().equals("")){
                                        Toast.makeText(getApplication(),"内容不能为空",Toast.LENGTH_SHORT).show();
                                    } else if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                        Toast.makeText(getApplication(),"不能含有表情",Toast.LENGTH_SHORT).show();
                                    } else {
                                        loadData(REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE);
                                    }

                                }
                            });


                        }
                    }
                }
            });
            // Opens the same comment sheet as the comment button, with the same validation,
            // recording and sending rules.
            iv_scenario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()){
                        if (StringUtils.isEmpty(biz.getUcode())){
                            toLogin();

                        } else {

                            dialog = new BottomSheetDialog(ScenarioWorkDetailActivity.this);
                            View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_dialog_layout2, null);
                            Button btn_cancle = (Button) thisview.findViewById(R.id.btn_cancle);
                            final Button btn_stoprecord = (Button)thisview.findViewById(R.id.btn_stoprecord);
                            final LinearLayout layout_luyin = (LinearLayout)thisview.findViewById(R.id.layout_luyin);
                            ImageView img_luyin = (ImageView)thisview.findViewById(R.id.img_luyin);
                            editText = (EditText)thisview.findViewById(R.id.EditText);
                            tv_send = (TextView)thisview.findViewById(R.id.tv_send);
                            final TextView tv_hint = (TextView)thisview.findViewById(R.id.tv_hint);
                            final ImageView img_record = (ImageView)thisview.findViewById(R.id.img_record);
                            dialog.setContentView(thisview);
                            dialog.show();
                            // 录制完成的点击事件
                            btn_stoprecord.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view)
                                {
                                    // Same order as the comment button: save the path, dismiss
                                    // (which stops recording again and resets the state), then
                                    // request the upload token.
                                    if (record_state == 0)
                                    {
                                        Toast.makeText(getApplication(), "录制还未开始", Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        if (audioPlayer != null){
                                            audioPath = audioPlayer.stopRecord();
                                        }
                                        dialog.dismiss();
                                        getRecordSign();
                                    }

                                }
                            });


                            btn_cancle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            img_record.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The first tap starts recording and later taps are ignored
                                    // until the sheet is dismissed.
                                    if (record_state == 0)
                                    {
                                        audioPath = "";
                                        img_record.setBackgroundResource(R.drawable.startrecord);
                                        record_state = 1;

                                        if (audioPlayer == null)
                                        {
                                            audioPlayer = new AudioPlayer();
                                        }
                                        tv_hint.setText("正在通过麦克风录音...");
                                        try
                                        {
                                            audioPlayer.record();
                                        }
                                        catch (Exception e)
                                        {
                                            ExceptionUtil.handle(e);
                                        }
                                    }
                                }
                            });

                            // Dismissing this sheet also resets the record state and stops the
                            // recorder.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    record_state = 0;
                                    if (audioPlayer != null)
                                    {
                                        audioPlayer.stopRecord();
                                    }
                                }
                            });

                            img_luyin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //语音输入
                                    if (editText.getText().toString().trim().equals("")){
                                        Toast.makeText(getApplication(),"内容不能为空",Toast.LENGTH_SHORT).show();
                                    } else if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                        Toast.makeText(getApplication(),"不能含有表情",Toast.LENGTH_SHORT).show();
                                    } else {
                                        ArrayList<EditText> arrayList = new ArrayList<EditText>();
                                        arrayList.add(editText);
                                        hideSoftKeyboard(context,arrayList);
                                        layout_luyin.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            // Sends the trimmed text through the shared add-comment request after
                            // the same blank and emoji checks.
                            tv_send.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //提交评论
                                    if (editText.getText().toString().trim().equals("")){
                                        Toast.makeText(getApplication(),"内容不能为空",Toast.LENGTH_SHORT).show();
                                    } else if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                        Toast.makeText(getApplication(),"不能含有表情",Toast.LENGTH_SHORT).show();
                                    } else {
                                        loadData(REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE);
                                    }

                                }
                            });


                        }
                    }
                }
            });

            // Marks this as a top refresh so the detail result closes the header. Only the detail
            // is reloaded; the comment list stays as it is.
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                    isRefresh = true;
                    isRefreshTop = true;
                    loadData(REQUEST_SCENARIO_DETAIL_HANDLE);
                }
            });
            // Load-more sends no request. It clears the top flag and, on the next loop pass, ends
            // the footer animation with message 106.
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {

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
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * handler数据请求
     *
     * @param flag
     */
    private void loadData(int flag) {
        // Each case builds a new client with a cache expiry of 1000, takes the shared base
        // parameters from RequestUtils, posts them, and passes the flag to MyHttpRequestCallBack
        // so the response comes back to the handler under the same number.
        switch (flag) {
            case REQUEST_SCENARIO_DETAIL_HANDLE: //详情
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                //加载进度
                handler.sendEmptyMessage(101);
                // ucode is added only when logged in, so an anonymous user can still load the
                // detail.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                //作品id
                params.addBodyParameter("storydub_id",id);
                params.addBodyParameter("objtype","3");
                http.send(HttpRequest.HttpMethod.POST,
                        "https://story-api.example/story/storyDubDetails.do",
                        params,new MyHttpRequestCallBack(handler,REQUEST_SCENARIO_DETAIL_HANDLE));
                LogUtil.i(TAG,Tools.getRequstUrl(params,"https://story-api.example/story/storyDubDetails.do"));
                break;
            // Always asks for page one with 20 rows, which is why list_resultHandle replaces the
            // list instead of appending. No progress dialog is shown for this request.
            case REQUEST_COMMONLIST_URL_HANDEL: //评论列表
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                params = RequestUtils.getRequestParams();
                //作品id
                params.addBodyParameter("objid",id);
                params.addBodyParameter("type","0");
                params.addBodyParameter("objtype","3");
                params.addBodyParameter("pageNo","1");
                params.addBodyParameter("pageRows","20");

                http.send(HttpRequest.HttpMethod.POST, "https://main-api.example/questions2/findReviewList.do",
                        params,new MyHttpRequestCallBack(handler, REQUEST_COMMONLIST_URL_HANDEL));
                LogUtil.i(TAG,Tools.getRequstUrl(params,"https://main-api.example/questions2/findReviewList.do"));
                break;
            // Both ids come from the session and from videoEntity, so this runs only from
            // showDetail or from the receiver once videoEntity is set.
            case FLAG_REQUEST_CHECK_ATTENTION: //检测关注
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                params = RequestUtils.getRequestParams();
                //用户ID
                params.addBodyParameter("userid",biz.getUserid());
                params.addBodyParameter("objid",videoEntity.getUserid());
                params.addBodyParameter("objtype","0");
                http.send(HttpRequest.HttpMethod.POST,
                        "https://main-api.example/common2/checkIsAttentioned.do",
                        params,new MyHttpRequestCallBack(handler, FLAG_REQUEST_CHECK_ATTENTION));
                LogUtil.i(TAG,Tools.getRequstUrl(params,"https://main-api.example/common2/checkIsAttentioned.do"));
                break;
            case FLAG_REQUEST_ATTENTION: //关注
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                params = RequestUtils.getRequestParams();
                //加载进度
                handler.sendEmptyMessage(101);
                params.addBodyParameter("userid",biz.getUserid());
                params.addBodyParameter("objid",videoEntity.getUserid());
                params.addBodyParameter("objtype","0");
                //0：关注，1：取消关注
                if (isAttention){
                    params.addBodyParameter("opttype","1");
                } else {
                    params.addBodyParameter("opttype","0");
                }
                http.send(HttpRequest.HttpMethod.POST,
                        "https://main-api.example/common2/addAttention.do",
                        params,new MyHttpRequestCallBack(handler, FLAG_REQUEST_ATTENTION));
                LogUtil.i(TAG,Tools.getRequstUrl(params,"https://main-api.example/common2/addAttention.do"));
                break;

            case REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE: // 添加评论
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                params = RequestUtils.getRequestParams();
                //加载进度
                handler.sendEmptyMessage(101);
                params.addBodyParameter("userid",biz.getUserid());
                //作品id
                params.addBodyParameter("objid",id);
                // Reads the text box of the latest sheet. This case is also reached from the
                // upload completion thread, after the sheet has already been dismissed.
                params.addBodyParameter("content",editText.getText().toString().trim());
                params.addBodyParameter("challuserid",videoEntity.getUserid());
                params.addBodyParameter("opttype","0");
                params.addBodyParameter("objtype","3");
                // The voice link is consumed once, so a later text-only comment does not resend
                // the same recording.
                if (!audio_url.equals("")){
                    params.addBodyParameter("voice",audio_url);
                    audio_url = "";
                }
                http.send(HttpRequest.HttpMethod.POST,
                        "https://main-api.example/questions2/addRaidersReview.do",
                        params,new MyHttpRequestCallBack(handler, REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE));
                LogUtil.i(TAG,Tools.getRequstUrl(params,"https://main-api.example/questions2/addRaidersReview.do"));

                break;
            case REQUEST_WORK_LOVE_URL_HANDLE:// 喜欢的请求
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                params = RequestUtils.getRequestParams();
                //加载进度
                handler.sendEmptyMessage(101);
                params.addBodyParameter("userid",biz.getUserid());
                params.addBodyParameter("objid",id);
                params.addBodyParameter("objtype","3");
                // Sends the current like state as opttype; for example "1" asks the server to
                // remove the like.
                params.addBodyParameter("opttype",videoEntity.getIscollection());
                http.send(HttpRequest.HttpMethod.POST,
                        "https://main-api.example/common2/addCollection.do",
                        params,new MyHttpRequestCallBack(handler, REQUEST_WORK_LOVE_URL_HANDLE));
                LogUtil.i(TAG,Tools.getRequstUrl(params,"https://main-api.example/common2/addCollection.do"));
                break;
        }
    }

    /**
     *详情结果处理
     */
    protected void dataResultHandle() {
        // Ends the refresh animation, clears flags and progress, and on code "200" copies
        // data.storyDubpd into a new VideoEntity before rendering. This endpoint reports success
        // as "200", while the other endpoints here use "1".
        try {
            operateLimitFlag = false;
            // A pull-down refresh sets both flags and ends the header (105). Any other detail
            // load, including the first, sends 106 instead.
            if (isRefresh && isRefreshTop){
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            if (progressDialog != null && progressDialog.isShowing()){
                handler.sendEmptyMessage(102);
            }
            if (detailResult != null && !"".equals(detailResult)){
                if ("200".equals(detailResult.get("code"))){
                    videoEntity = null;
                    videoEntity = new VideoEntity();
                    Map<String,Object> data = (Map<String, Object>) detailResult.get("data");
                    // The viewer's like state sits directly under data, while the work fields sit
                    // in storyDubpd.
                    videoEntity.setIscollection(StringUtils.toString(data.get("iscollection")));
                    Map<String,Object> storypd = (Map<String, Object>) data.get("storyDubpd");
                    if (storypd != null){
                        // Numeric fields are parsed with StringUtils.toInt and turned back into
                        // text, so the entity keeps numbers as strings.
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
                    // Runs even when storyDubpd is missing, in which case only iscollection has
                    // been set on the entity.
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
     * 详情数据填充
     */
    private void showDetail() {
        // The cover is loaded through the image loader only when the entity has a video icon.
        if (StringUtils.isNotEmpty(videoEntity.getVideoicon())){
            imageLoader.displayImage(
                    StringUtils.getImgUrl(videoEntity.getVideoicon()), iv_video_icon, options);

        }
        // The avatar is cropped to a circle, fades in over 200 ms, and shows the user drawable on
        // error.
        Glide.with(context)
                .load(StringUtils.getImgUrl(StringUtils.toString(videoEntity.getUsericon())))
                .error(R.drawable.user)
                .bitmapTransform(new CropCircleTransformation(context))
                .crossFade(200)
                .into(iv_bicon);
        tv_bname.setText(videoEntity.getUsernickname());
        tv_bschool.setText("学校：" + videoEntity.getUserschool());
        //喜欢数量
        tv_heart.setText(videoEntity.getCollection_num());
        // A value of exactly "1" means liked and shows the green heart; any other value shows the
        // gray one.
        if ("1".equals(videoEntity.getIscollection())){
            tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
        } else {
            tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
        }
        tv_bonum.setText("播放量：" + videoEntity.getBrown_num());
        tv_time.setText(videoEntity.getCretetime());
        // A logged-in user viewing their own work gets no follow button. For any other work the
        // button is shown and the real follow state is fetched. Without a login the button keeps
        // its current visibility.
        if (StringUtils.isNotEmpty(biz.getUcode())){
            if (biz.getUserid().equals(videoEntity.getUserid())){
                ll_attention.setVisibility(View.GONE);
            } else {
                ll_attention.setVisibility(View.VISIBLE);
                loadData(FLAG_REQUEST_CHECK_ATTENTION);
            }
        }
    }

    private void checkAttentionResultHandle() {
        // Reads data.Rows[0].isattentioned; "1" means already following. The button style and
        // isAttention are set from it. An empty Rows list throws inside the try and is only logged
        // by ExceptionUtil.
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()){
                handler.sendEmptyMessage(102);
            }
            if ( checkAttentionResult != null && !"".equals( checkAttentionResult)){
                if ("1".equals( checkAttentionResult.get("code"))){
                    Map<String,Object> data = (Map<String, Object>) checkAttentionResult.get("data");
                    List<Map<String,Object>> rows = (List<Map<String,Object>>) data.get("Rows");
                    isAttentioned = StringUtils.toString(rows.get(0).get("isattentioned"));
                    LogUtil.i(TAG,"是否关注：" + isAttentioned);
                    if ("1".equals(isAttentioned)){ //"1"表示已关注
                        isAttention = true;
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                        iv_attention.setVisibility(View.GONE);
                        tv_attention.setText("已关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                    } else {
                        isAttention = false;
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                        iv_attention.setVisibility(View.VISIBLE);
                        tv_attention.setText("关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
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
     * Flips isAttention first to the state that was requested, then confirms or undoes it.
     * Example: not following, tap, opttype 0, code "1" and data "true": isAttention becomes true
     * and the button reads followed. With data other than "true", a failure message is shown and
     * the old state comes back.
     */
    private void attentionResultHandle() {
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()){
                handler.sendEmptyMessage(102);
            }
            if (attentionResult != null && !"".equals(attentionResult)){
                if ("1".equals(attentionResult.get("code"))){
                    String data = StringUtils.toString(attentionResult.get("data"));
                    isAttention = isAttention == true ? false:true;
                    if ("true".equals(data)){
                        if (isAttention){
                            isAttention = true;
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                            iv_attention.setVisibility(View.GONE);
                            tv_attention.setText("已关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                        } else {
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                            iv_attention.setVisibility(View.VISIBLE);
                            tv_attention.setText("关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                        }
                    } else {
                        if (isAttention){
                            Tools.showInfo(context, "关注失败");
                            isAttention = false;
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                            iv_attention.setVisibility(View.VISIBLE);
                            tv_attention.setText("关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                        } else {
                            Tools.showInfo(context, "取消关注失败");
                            isAttention = true;
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                            iv_attention.setVisibility(View.GONE);
                            tv_attention.setText("已关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                        }
                    }
                } else {
                    // On a non-"1" code the flip still happens first. An error value of "208"
                    // shows the not-followed look, "209" shows the followed look and sets
                    // isAttention to true, and any other value only shows a failure message.
                    isAttention = isAttention == true ? false:true;
                    String error = (String) attentionResult.get("data");
                    if ("208".equals(error)){
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                        iv_attention.setVisibility(View.VISIBLE);
                        tv_attention.setText("关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                    } else if ("209".equals(error)){
                        isAttention = true;
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                        iv_attention.setVisibility(View.GONE);
                        tv_attention.setText("已关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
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
     * On code "1" the shared list is cleared, the header count is set from data.Total, and each
     * row of data.Rows becomes a Replay_entity before the adapter is notified. A null map or
     * another code shows a load error and keeps the old rows.
     */
    public void list_resultHandle() {
        operateLimitFlag = false;
        if (list_result != null && !"".equals(list_result)){
            if ("1".equals(list_result.get("code"))){
                Map<String,Object> data = (Map<String, Object>) list_result.get("data");
                List<Map<String,Object>> lists = (List<Map<String,Object>>) data.get("Rows");
                if (list_data != null && list_data.size() > 0){
                    list_data.clear();
                }
                int total = StringUtils.toInt(data.get("Total"));
                tv_comment_num.setText("精彩评论(" + total + ")");
                for (int index = 0; index < lists.size(); index++){

                    List<Replay_entity> entityList_child = new ArrayList<>();
                    Map<String,Object> item = (Map<String, Object>) lists.get(index);
                    List<Map<String,Object>> list_replay = (List<Map<String, Object>>) item.get("replylist");
                    if (list_replay != null && list_replay.size() > 0){

                        // Only the first reply of each comment is kept as a child; for example, a
                        // comment with 3 replies gets a child list of size 1.
                        for (int i = 0; i < 1; i++){
                            Map<String,Object> data_replay = (Map<String, Object>) list_replay.get(i).get("properties");
                            Replay_entity entity_child = new Replay_entity();
                            entity_child.setContent(StringUtils.toString(data_replay.get("content")));
                            entity_child.setReviewunickname(StringUtils.toString(data_replay.get("replyunickname")));
                            entityList_child.add(entity_child);
                        }
                    }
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
                commentAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), "加载评论失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "加载评论失败", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     *获取获取语音token
     */
    private void getRecordSign(){
        // The upload name is made unique with the current time in milliseconds plus ".mp3" and
        // sent as a GET query parameter. The response arrives at the handler as
        // REQUEST_VOICE_SIGN_RESULT_HANDLE.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = RequestUtils.getRequestParams();
        String url = "https://test-api.example/token/qn_audio_upload.do";
        fileName_yuyin = "android_dadagrowth_"	+ System.currentTimeMillis() + ".mp3";
        params.addQueryStringParameter("fileName", fileName_yuyin);

        httpUtils.send(HttpRequest.HttpMethod.GET,
                url, params,new MyHttpRequestCallBack(handler, REQUEST_VOICE_SIGN_RESULT_HANDLE));
    }
    /**
     * Takes data.upload_token and starts QiNiuUpload with the recorded file, the same file name as
     * key, and handlers for progress, cancellation and completion. Nothing is uploaded if the
     * response has no data.
     */
    protected void RecordSignResultHandle() {
        if (audioTokenResult != null && !"".equals(audioTokenResult)){
            Map<String,Object> data = (Map<String, Object>) audioTokenResult.get("data");
            if (data != null && !"".equals(data)){
                String RecordSign = (String)data.get("upload_token");
                LogUtil.i(TAG, "语音token：" + (StringUtils.isNotEmpty(RecordSign) ? "已获取" : "为空"));
                UploadOptions uploadOptions = new UploadOptions(null, null, false,
                        new MyUpProgressHandler(), new MyUpCancellationSignal());
                QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign, new MyUpCompletionHandler(),
                        uploadOptions);
            }
        }
    }

    private void loveResultHandle() {
        // On code "1" the local like flag and the heart icon are flipped: "1" becomes "0" with a
        // gray heart, anything else becomes "1" with a green heart. The count text keeps the value
        // from the last detail load.
        try {
            operateLimitFlag = false;
            if (null != progressDialog & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (null != loveResult && !"".equals(loveResult)) {
                if ("1".equals(loveResult.get("code"))) {
                    if ("1".equals(videoEntity.getIscollection())) {
                        videoEntity.setIscollection("0");
                        Tools.showInfo(context, "已取消喜欢");
                        tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
                    } else {
                        videoEntity.setIscollection("1");
                        Tools.showInfo(context, "喜欢成功");
                        tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Reacts to the login broadcast. Once the detail is loaded and the user is logged in, it hides
     * the follow button on the user's own work, or shows it and fetches the follow state.
     */
    public class SDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("cn.melnotec.traindd.login")) {

                if (StringUtils.isNotEmpty(biz.getUcode()) && videoEntity != null) {
                    if (biz.getUserid().equals(videoEntity.getUserid())){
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
     * Returned by the cancellation signal and checked by the completion handler. While it is false
     * the upload continues and its result is posted as a comment.
     */
    private boolean isCancelToQiNiu = false;

    private class MyUpCancellationSignal implements UpCancellationSignal {

        /**
         * Polled during the upload; returning true asks the upload to stop.
         */
        @Override
        public boolean isCancelled() {
            LogUtil.i(TAG,"--------------------qnc" + "--process");
            return isCancelToQiNiu;
        }

    }

    private class MyUpProgressHandler implements UpProgressHandler {

        /**
         * percent is a fraction scaled to a whole percent, for example 0.456 becomes 45. 100 is
         * sent as message 600 and any other value as 700 with the percent in arg1.
         */
        @Override
        public void progress(String key, double percent) {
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

    private class MyUpCompletionHandler implements UpCompletionHandler {

        @Override
        public void complete(final String key, ResponseInfo info, final JSONObject response) {

            try {
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (isCancelToQiNiu) {
                            LogUtil.i(TAG, "取消上传");
                        } else if (response != null) {
                            String hash = null;
                            try {
                                hash = (String) response.get("hash");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            audio_url = hash + "," + key;

                            if (StringUtils.isNotEmpty(audio_url)) {
                                loadData(REQUEST_DONGTAI_ADDCOMMENT_URL_HANDLE);
                            }
                        }
                    }
                });
                th.start();
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }

    }

    /** 是否关注对话框 */
    private void cancleAttentionDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(context, R.style.CustomDialog).create();
        dlg.show();
        Window window = dlg.getWindow();
        // The content is set on the window after show(), because the AlertDialog builds its own
        // layout the first time it is shown.
        window.setContentView(R.layout.his_center_cancle_attention_dialog);
        Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                if (!operateLimitFlag){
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
     * 添加语音播放动画
     */
    protected void addAudioAnimation() {
        // Needs img_voice to be assigned first, and the drawable must be an animation list for the
        // cast to work.
        img_voice.setImageResource(R.drawable.audio_playing_animation2);
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();
    }

    /**
     * 移除语音播放动画
     */
    protected void removeAudioAnimation() {
        // Needs addAudioAnimation to have run, so that animationDrawable is set, and needs
        // audioPlayer to exist. It stops the animation, restores the still icon and stops
        // playback.
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voiceha1);
        audioPlayer.stop();

    }
}

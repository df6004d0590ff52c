/*
 * Shows one contest's detail screen and lets a logged-in user enter the contest with text and/or a
 * recorded voice clip. setData reads the contest id zbid from the launching intent and posts the
 * detail request. Every request passes the shared handler a MyHttpRequestCallBack with its own
 * what code, and for the codes it handles the handler stores the reply map in a field and calls
 * the matching parser. The detail parser rebuilds entity, and showViews then renders the video,
 * picture pager and voice controls before requesting the award list and entry list, which both
 * need entity's ID. Voice playback runs in VoicePlayService, started by intents from this screen,
 * which reports back through EventBus events that update is_bf, bf_state, now_progress and the
 * seek bar. A recorded entry goes through stop, token request (150), upload and add_Works (200), a
 * text-only entry calls add_Works directly, and a successful 200 reloads the entries and calls
 * add_peoples.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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
import cn.melnotec.app.entity.VoiceEvent;
import cn.melnotec.app.entity.VoiceEvent2;
import cn.melnotec.app.entity.hegemony_entity;
import cn.melnotec.app.entity.works_ranking_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.works_ranking_adapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.homework.fragment.Picture_fragment;
import cn.melnotec.app.homework.fragment.guize_fragment;
import cn.melnotec.app.network_video.PlayEmptyControlActivity;
import cn.melnotec.app.qiniu.QiNiuUpload;
import cn.melnotec.app.qiniu.http.ResponseInfo;
import cn.melnotec.app.qiniu.storage.UpCompletionHandler;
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
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.NoScrollListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 争霸详情
 */
public class Champion_hegemony_detail extends BaseBackActivity {

    private static final String TAG = "Champion_hegemony_detail";

    private ImageView img_back;
    private JCVideoPlayerStandard videoplayer;
    private LinearLayout layout_reward;
    private SmartRefreshLayout refreshLayout;
    private TextView tv_cansai;
    private NoScrollListView listView;
    private ImageView img_left, img_right;
    private TextView tv_pager;
    /**
     * Tapping it opens the video in PlayEmptyControlActivity; showViews hides it and shows
     * videoplayer whenever VIDEO is non-empty.
     */
    private RelativeLayout layout_video;
    private RelativeLayout pic;
    private ImageView img_video;

    /**
     * Bound to list_data, the same list instance that list_resultHandle clears and refills, so
     * notifyDataSetChanged picks up the new rows without a new adapter.
     */
    private works_ranking_adapter adapter;
    /**
     * Shown by handler message 101 and dismissed by message 102; the upload and submit paths post
     * these around their requests.
     */
    private DialogLoad progressDialog;

    private ViewPager viewPager;


    /**
     * Raw reply maps, each written by the handler for one what code: detail 300, award 50, list
     * 100, replay 200, recordTokenResult 150. A field is null when the callback or an empty
     * message carried no object.
     */
    private Map<String, Object> detail_result, award_result, list_result, replay_result,recordTokenResult;
    /**
     * Replaced by a new instance on every detail reply; the click listeners, loaders and onDestroy
     * all read their contest data (ID, VOICE, VIDEO, endtype, RULE) from whichever instance is
     * current.
     */
    private hegemony_entity entity = new hegemony_entity();
    /**
     * list_award holds the parsed award entries; list_data holds the entry list shown by adapter
     * and read by the item click listener by position.
     */
    private List<works_ranking_entity> list_award = new ArrayList<>(), list_data = new ArrayList<>();

    private SeekBar seekBar;
    private TextView tv_Nowtime, tv_Alltime;
    private ImageView img_bf;
    /**
     * True from a play tap until the service answers with a VoiceEvent2 or a VoiceEvent carrying
     * progress above 0; while true, further taps only show the loading toast instead of starting
     * the service again.
     */
    private Boolean is_bf = false;
    /**
     * Total length reported by VoiceEvent.getAllTime, used to turn a seek bar percentage into a
     * position for the service.
     */
    private int all_timea = 0;//语音总长度
    /**
     * Contest id from the "initValues" bundle; stays null if the bundle or key is missing. Sent as
     * act_id by loadDetail and passed on to works_ranking.
     */
    private String zbid;
    private TextView comment_Num;
    private TextView tv_cansaiMore;
    private RelativeLayout layout_voice;
    /**
     * Last progress reported by VoiceEvent, on the same scale as the seek bar (set to 100 on
     * finish). Zero means no playback position: both the touch listener and onStopTrackingTouch
     * ignore the seek bar while it is 0.
     */
    private int now_progress = 0;
    private TextView tv_text;
    private TextView tv_guize;
    /**
     * Last playback state reported by the service's events; it is echoed back to VoicePlayService
     * with each play tap.
     */
    private int bf_state = 0;


    /**
     * dialog, editText and tv_send are recreated each time the entry sheet opens; add_Works and
     * the 200 branch read editText, so a submit must come from an opened sheet.
     */
    private BottomSheetDialog dialog;
    private EditText editText;
    private TextView tv_send;
    /**
     * stopRecord returns the recorded file path; the dismiss listener also calls it, ignoring the
     * result.
     */
    private AudioPlayer audioPlayer;//录音相关
    /**
     * Set by getRecordSign just before the token request and used as the upload key name for the
     * recorded file.
     */
    private String fileName_yuyin = "";//语音名称
    /**
     * Holds "hash,key" after an upload completes; add_Works sends it as voice only when non-empty,
     * and a successful submit clears it.
     */
    private String audio_url = "";//语音链接
    private int record_state = 0;//0未录制  1正在录制
    /**
     * Path returned by stopRecord; cleared when a new recording starts and after a successful
     * submit.
     */
    private String audioPath = "";

    /**
     * Index of the current picture page, kept in step by the arrow buttons and onPageSelected.
     */
    private int pager_po = 0;//滑动指标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_champion_hegemony_detail);
        // initView must run before setData and addListeners, since setData configures viewPager
        // and listView and addListeners attaches to the views found there.
        init();
        initView();
        setData();
        addListeners();
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        layout_reward = (LinearLayout) findViewById(R.id.layout_reward);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.SmartRefreshLayout);
        refreshLayout.setHeaderHeight(50);//下拉刷新中心点距离顶部的距离
        refreshLayout.setFooterHeight(50);//上拉加载中心点距离顶部的距离
        tv_cansai = (TextView) findViewById(R.id.tv_cansai);
        listView = (NoScrollListView) findViewById(R.id.NoScrollListView);
        viewPager = (ViewPager) findViewById(R.id.ViewPager);
        img_left = (ImageView) findViewById(R.id.img_left);
        img_right = (ImageView) findViewById(R.id.img_right);
        tv_pager = (TextView) findViewById(R.id.tv_pager);
        layout_video = (RelativeLayout) findViewById(R.id.layout_video);
        img_video = (ImageView) findViewById(R.id.img_video);
        layout_voice = (RelativeLayout) findViewById(R.id.layout_voice);
        img_bf = (ImageView) findViewById(R.id.img_bf);
        seekBar = (SeekBar) findViewById(R.id.SeekBar);
        tv_Nowtime = (TextView) findViewById(R.id.tv_Nowtime);
        tv_Alltime = (TextView) findViewById(R.id.tv_Alltime);
        comment_Num = (TextView) findViewById(R.id.comment_Num);
        tv_cansaiMore = (TextView) findViewById(R.id.tv_cansaiMore);
        pic = (RelativeLayout) findViewById(R.id.pic);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_guize = (TextView) findViewById(R.id.tv_guize);
        videoplayer = (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
    }

    @Override
    protected void setData() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy unregisters with the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Bundle bundle = getIntent().getBundleExtra("initValues");
        if (bundle != null && bundle.containsKey("zbid")) {
            zbid = bundle.getString("zbid");
        }

        progressDialog = new DialogLoad(context, R.style.CustomDialog);
        audioPlayer = new AudioPlayer();
        // Keeps up to three pages on each side of the current one alive, so nearby pictures are
        // not rebuilt when paging back and forth.
        viewPager.setOffscreenPageLimit(3);//设置缓存的页面
        adapter = new works_ranking_adapter(list_data);
        listView.setAdapter(adapter);

        // Starts the load chain: reply 300 goes to detail_resultHandle, which calls showViews,
        // which requests the award and entry lists.
        loadDetail();
    }

    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 查看视频
         */
        layout_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("path", entity.getVIDEO());
                enterPage(PlayEmptyControlActivity.class, bundle);
            }
        });

        /**
         * 上一张
         */
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first page; setCurrentItem triggers onPageSelected, which rewrites
                // pager_po and the page counter text.
                if (pager_po != 0) {
                    pager_po -= 1;
                    viewPager.setCurrentItem(pager_po);
                }
            }
        });

        /**
         * 下一张
         */
        img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last index. With 3 pictures pager_po goes 0, 1, 2, then further
                // taps do nothing. result_pic is assigned only in showViews when ICON is
                // non-empty.
                if (pager_po != result_pic.size() - 1) {
                    pager_po += 1;
                    viewPager.setCurrentItem(pager_po);
                }
            }
        });

        /**
         * 播放声音
         */
        img_bf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_bf) {
                    Toast.makeText(context, "正在加载", Toast.LENGTH_SHORT).show();
                } else {
                    // is_bf is set before the service starts so a second tap during loading is
                    // turned away until the service reports back.
                    is_bf = true;
                    Intent intent = new Intent(Champion_hegemony_detail.this, VoicePlayService.class);
                    Bundle bundle = new Bundle();
                    // The service receives the voice path, the current progress and the last
                    // bf_state it reported, so the same tap is used for every play action.
                    bundle.putString("path", entity.getVOICE());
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
                // Only acts when playback has reported progress. The target is computed in int
                // before dividing: progress 40 with all_timea 120000 gives 40 * 120000 / 100 =
                // 48000. The product must stay within int range, so at progress 100 all_timea has
                // to stay below about 21.4 million.
                if (now_progress > 0) {
                    int seekbar_po = seekBar.getProgress() * all_timea / 100;
                    Intent intent = new Intent(Champion_hegemony_detail.this, VoicePlayService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", entity.getVOICE());
                    bundle.putInt("seekbar_position", seekbar_po);
                    // A seek is sent with fixed bf_state 3 instead of the stored bf_state.
                    bundle.putInt("bf_state", 3);
                    intent.putExtras(bundle);
                    startService(intent);
                }
            }
        });

        /**
         * 阻止滑动seekBan
         */
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the bar cannot be dragged while
                // now_progress is 0, which covers the time before playback reports progress and
                // after finish or error resets it.
                if (now_progress > 0) {
                    return false;
                } else {
                    return true;
                }
            }
        });

        /**
         * 更多参赛
         */
        tv_cansaiMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // works_ranking gets the contest id and its endtype.
                bundle.putString("id", zbid);
                bundle.putString("type", entity.getEndtype());
                enterPage(works_ranking.class, bundle);
            }
        });

        /**
         * 参赛列表的点击
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The cast requires works_ranking_entity to implement Serializable; otherwise it
                // throws ClassCastException on tap.
                bundle.putSerializable("data", (Serializable) list_data.get(position));
                enterPage(works_detail.class, bundle);
            }
        });


        /**
         * 弹出布局 参赛
         */

        tv_cansai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only endtype "0" allows an entry; any other value, including none before the
                // detail reply, shows the ended notice.
                if (!"0".equals(entity.getEndtype())) {
                    Tools.showInfo(context, "活动已结束");
                } else {
                    // An empty ucode sends the user to toLogin instead of opening the entry sheet.
                    if (biz.getUcode().equals("")) {
                        toLogin();
                    } else {

                        // A fresh sheet is built on each tap and the editText and tv_send fields
                        // are reassigned, so later submits read the most recently opened sheet.
                        dialog = new BottomSheetDialog(Champion_hegemony_detail.this);
                        View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_dialog_layout2, null);

                        Button btn_cancle = (Button) thisview.findViewById(R.id.btn_cancle);
                        Button btn_stoprecord = (Button) thisview.findViewById(R.id.btn_stoprecord);
                        final LinearLayout layout_luyin = (LinearLayout) thisview.findViewById(R.id.layout_luyin);
                        ImageView img_luyin = (ImageView) thisview.findViewById(R.id.img_luyin);
                        editText = (EditText) thisview.findViewById(R.id.EditText);
                        tv_send = (TextView) thisview.findViewById(R.id.tv_send);
                        final TextView tv_hint = (TextView) thisview.findViewById(R.id.tv_hint);
                        final ImageView img_record = (ImageView) thisview.findViewById(R.id.img_record);
                        dialog.setContentView(thisview);
                        dialog.show();

                        /**
                         * 停止录音
                         */
                        btn_stoprecord.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // record_state 0 means nothing is recording, so there is nothing
                                // to stop.
                                if (record_state == 0) {
                                    Toast.makeText(getApplication(), "录制还未开始", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (audioPlayer != null) {
                                        audioPath = audioPlayer.stopRecord();
                                    }
                                    // An empty path resets record_state and the hint so the user
                                    // can record again; the sheet stays open.
                                    if (StringUtils.isEmpty(audioPath)) {
                                        record_state = 0;
                                        tv_hint.setText("");
                                        Toast.makeText(getApplication(), "未获取到录音文件", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // audioPath is captured before dismissing because the dismiss
                                    // listener calls stopRecord again and resets record_state. The
                                    // loading dialog then stays up through the token request and
                                    // upload until a 102 or 200 message.
                                    dialog.dismiss();
                                    handler.sendEmptyMessage(101);
                                    getRecordSign();
                                }
                            }
                        });


                        /**
                         * 取消
                         */

                        btn_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissing runs the dismiss listener, which stops any recording
                                // in progress.
                                dialog.dismiss();
                            }
                        });

                        /**
                         * 开始录音
                         */
                        img_record.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Recording starts only when idle. audioPath is cleared first so a
                                // later stop cannot reuse an old file, and a failed record() puts
                                // record_state back to 0 so stop reports that recording never
                                // began.
                                if (record_state == 0) {
                                    audioPath = "";
                                    img_record.setBackgroundResource(R.drawable.startrecord);
                                    record_state = 1;
                                    if (audioPlayer == null) {
                                        audioPlayer = new AudioPlayer();
                                    }
                                    try {
                                        audioPlayer.record();
                                        tv_hint.setText("正在通过麦克风录音...");
                                    } catch (Exception e) {
                                        record_state = 0;
                                        ExceptionUtil.handle(e);
                                    }
                                }
                            }
                        });

                        /**
                         * 关闭dialog时停止录音
                         */
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Runs on every dismissal (cancel, stop, success or swipe away) so
                                // no recording keeps running after the sheet closes; the path
                                // returned here is ignored.
                                record_state = 0;
                                if (audioPlayer != null) {
                                    audioPlayer.stopRecord();
                                }
                            }
                        });

                        /**
                         * 录音检测
                         */
                        img_luyin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Permissions are requested one at a time: RECORD_AUDIO with code
                                // 1, then WRITE_EXTERNAL_STORAGE with code 2. Only when both are
                                // granted does the tap go on to the emoji check;
                                // onRequestPermissionsResult continues the chain after the first
                                // grant.
                                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(Champion_hegemony_detail.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                                } else if (ContextCompat.checkSelfPermission(
                                        getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(Champion_hegemony_detail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                } else {
                                    //检查有没有表情
                                    if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                        Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The keyboard is hidden and the recording panel
                                        // layout_luyin is revealed only when the current text has
                                        // no emoji; the same check runs again at send.
                                        ArrayList list = new ArrayList();
                                        list.add(editText);

                                        hideSoftKeyboard(context, list);
                                        layout_luyin.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });

                        /**
                         * 发布作品
                         */
                        tv_send.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sending is refused while recording. audio_url is non-empty only
                                // between a finished upload and a successful submit, so this
                                // button mainly submits text, while recorded clips are submitted
                                // by the upload callback.
                                if (record_state != 0) {
                                    Toast.makeText(getApplication(), "正在录音", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (editText.getText().toString().trim().equals("") && audio_url.equals("")) {
                                        Toast.makeText(getApplication(), "参赛作品不能为空", Toast.LENGTH_SHORT).show();
                                    } else if (Tools.containsEmoji(editText.getText().toString().trim())) {
                                        Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Shows the loading dialog before the request; the 200
                                        // branch dismisses it for both success and failure.
                                        handler.sendEmptyMessage(101);
                                        add_Works();
                                    }
                                }
                            }
                        });
                    }
                }
            }

        });

        /**
         * viewPager的滑动监听
         */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Java evaluates position + 1 first, then concatenates, so position 0 of 4
                // pictures shows "1 / 4".
                tv_pager.setText(position + 1 + " / " + result_pic.size());
                pager_po = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        /**
         * 下拉刷新
         */
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads only the entry list; the 100 branch calls finishRefresh
                // when the reply arrives.
                load_cansaiWorks();
            }
        });


        /**
         * 规则
         */
        tv_guize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guize_fragment guizeFragment = new guize_fragment();
                Bundle bundle = new Bundle();
                bundle.putString("rule", entity.getRULE());
                guizeFragment.setArguments(bundle);

                // getFragmentManager is the platform manager, unlike the support manager the
                // picture pager uses; guize_fragment gets RULE through its arguments.
                FragmentManager fm = getFragmentManager();
                guizeFragment.show(fm, "df");
            }
        });

    }


    /**
     * 获取录音签名
     */
    private void getRecordSign() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = RequestUtils.getRequestParams();
        String url = "https://apitest.example/token/qn_audio_upload.do";
        // The name is "android_" plus the current millisecond clock plus ".mp3", so each recording
        // gets its own upload key; it is kept in the field for the upload step.
        fileName_yuyin = "android_" + System.currentTimeMillis() + ".mp3";
        params.addQueryStringParameter("fileName", fileName_yuyin);
        // The reply comes back to the handler as message 150, which calls RecordSignResultHandle.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new MyHttpRequestCallBack(handler, 150));
    }

    /**
     * 语音签名的回调
     */
    protected void RecordSignResultHandle() {
        // On a reply whose data carries upload_token, starts the upload of audioPath under
        // fileName_yuyin and returns with the loading dialog still showing. If any piece is
        // missing it posts 102 to dismiss the dialog and shows the failure toast.
        if (recordTokenResult != null && !"".equals(recordTokenResult)) {
            Map<String, Object> data = (Map<String, Object>) recordTokenResult.get("data");
            if (data != null && !"".equals(data)) {
                String RecordSign = (String) data.get("upload_token");
                QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign, new MyUpCompletionHandler(), new UploadOptions(null, null, false, null, null));
                return;
            }
        }
        handler.sendEmptyMessage(102);
        Toast.makeText(getApplication(), "参赛失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Upload callback. A null response posts an empty 200, so the handler sees a null
     * replay_result, dismisses the loading dialog and shows the failure toast. Otherwise a worker
     * thread reads "hash", joins it with the key (hash "abc" and key "android_1.mp3" give
     * "abc,android_1.mp3") into audio_url and submits the entry.
     */
    private class MyUpCompletionHandler implements UpCompletionHandler {
        @Override
        public void complete(final String key, ResponseInfo info, final JSONObject response) {

            if (response == null) {
                handler.sendEmptyMessage(200);
                return;
            }
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("Champion_hegemony_detail", response.toString());
                        String hash = null;
                        try {
                            hash = (String) response.get("hash");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing hash takes the same empty-200 failure path as a null
                            // response.
                            handler.sendEmptyMessage(200);
                            return;
                        }
                        audio_url = hash + "," + key;
                        add_Works();
                    }
                });
                thread.start();
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }

        }
    }

    /**
     * 加载详情
     */
    public void loadDetail() {
        // Detail request for act_id zbid; the reply arrives as message 300. Every loader here sets
        // the same 1000 * 1 cache expiry on its own HttpUtils.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000 * 1);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("act_id", zbid);
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/activities/detail.do", params, new MyHttpRequestCallBack(handler, 300));
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/activities/detail.do"));
    }

    /**
     * 加载奖励名单
     */
    public void load_award() {
        // Needs entity's ID from the detail reply, which is why only showViews calls it; ID + ""
        // turns the int into a string parameter. Reply arrives as message 50.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000 * 1);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("act_id", entity.getID() + "");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/activities/findAwardByActId.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/activities/findAwardByActId.do", params, new MyHttpRequestCallBack(handler, 50));
    }

    /**
     * 加载参赛作品
     */
    public void load_cansaiWorks() {
        // Entry-list request with fixed opttype "2" and zantype "4"; reply arrives as message 100.
        // It is called from showViews, pull-to-refresh, the MessageEvent subscriber and after a
        // successful submit.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000 * 1);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("opttype", "2");
        params.addBodyParameter("act_id", entity.getID() + "");
        params.addBodyParameter("zantype", "4");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/activities/actWorksList.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/activities/actWorksList.do", params, new MyHttpRequestCallBack(handler, 100));
    }

    /**
     * 提交参赛作品
     */
    public void add_Works() {
        // Submits an entry for the current contest with the trimmed text from the latest sheet;
        // voice is added only when an upload has filled audio_url. Reply arrives as message 200.
        // It is called both from the send button and from the upload callback's worker thread.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000 * 1);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("objtype", "2");
        params.addBodyParameter("objid", entity.getID() + "");
        params.addBodyParameter("fromapp", "1");
        params.addBodyParameter("content", editText.getText().toString().trim());
        if (!audio_url.equals("")) {
            params.addBodyParameter("voice", audio_url);
        }
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/activities/saveActWorks.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/activities/saveActWorks.do", params, new MyHttpRequestCallBack(handler, 200));
    }

    /**
     * 参赛人数+1
     */
    public void add_peoples() {
        // Posts with what code 1000; the handler has no branch for 1000, so nothing reads the
        // reply.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000 * 1);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("act_id", entity.getID() + "");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/activities/editActiveNum.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/activities/editActiveNum.do", params, new MyHttpRequestCallBack(handler, 1000));
    }

    /**
     * 详情数据的处理
     */
    public void detail_resultHandle() {
        // entity is replaced before the code is checked, so a non-200 reply leaves an empty entity
        // and showViews is not called. A null map shows the network toast instead.
        if (detail_result != null && !"".equals(detail_result)) {
            entity = null;
            entity = new hegemony_entity();
            if ("200".equals(detail_result.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) detail_result.get("data");
                if (data != null) {
                    entity.setEndtype(StringUtils.toString(data.get("endtype")));
                    entity.setRULE(StringUtils.toString(data.get("RULE")));
                    entity.setVIDEOICON(StringUtils.toString(data.get("VIDEOICON")));//视频封面
                    entity.setVOICE(StringUtils.toString(data.get("VOICE")));
                    entity.setVIDEO(StringUtils.toString(data.get("VIDEO")));
                    entity.setDESCRIPT(StringUtils.toString(data.get("DESCRIPT")));
                    entity.setICON(StringUtils.toString(data.get("ICON")));
                    // ID is the contest id the award, list and submit requests send; it comes only
                    // from here.
                    entity.setID(StringUtils.toInt(data.get("ID")));
                    showViews();
                }

            } else {
                Toast.makeText(getApplicationContext(), "详情加载失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "网络在哪里", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示界面
     */
    private void showViews() {
        // With a video, the static cover layout_video is hidden and the player is shown. The cover
        // goes into img_video center-cropped with 5dp rounded corners, and the player is set up
        // with the video URL.
        if (!entity.getVIDEO().equals("")) {
            layout_video.setVisibility(View.GONE);
            videoplayer.setVisibility(View.VISIBLE);
            Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(entity.getVIDEOICON())))
                    .error(R.drawable.round_bbbbbb)
                    .bitmapTransform(new MultiTransformation(new CenterCrop(context),
                            new RoundedCornersTransformation(context, DensityUtil.dip2px(context, 5), 0,
                                    RoundedCornersTransformation.CornerType.ALL))).
                    into(img_video);
            videoplayer.setUp(entity.getVIDEO(), JCVideoPlayer.SCREEN_LAYOUT_LIST, "");
            // The player thumbnail uses VIDEOICON cut at its last "w", end exclusive: "abcw100"
            // gives index 3 and loads "abc". With no "w", index becomes the full length and the
            // whole string is used.
            int index = entity.getVIDEOICON().lastIndexOf("w");
            if (index < 0) {
                index = entity.getVIDEOICON().length();
            }
            Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(entity.getVIDEOICON().substring(0, index))))
                    .error(new ColorDrawable(Color.LTGRAY))
                    .into(videoplayer.thumbImageView);
        }


        if (!entity.getICON().equals("")) {
            pic.setVisibility(View.VISIBLE);
            // ICON is a comma-separated list: "a.jpg,b.jpg" gives 2 pages and the counter "1 / 2".
            // String.split drops trailing empty strings, so "a.jpg," gives a single page.
            result_pic = Arrays.asList(entity.getICON().split(","));
            tv_pager.setText("1 / " + result_pic.size());
            viewPager.setAdapter(new Myadapter(getSupportFragmentManager()));
        }

        if (!entity.getVOICE().equals("")) {
            layout_voice.setVisibility(View.VISIBLE);
        }


        tv_text.setText(entity.getDESCRIPT());

        // Endtype "0" gets the round_20d228 background; any other value gets round_20d228c,
        // matching the check in the entry click listener.
        if ("0".equals(entity.getEndtype())) {
            tv_cansai.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_20d228));
        } else {
            tv_cansai.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_20d228c));

        }

        // Both list requests run only after detail is parsed because they send entity's ID.
        load_award();
        load_cansaiWorks();
    }

    /**
     * 奖励名单的处理
     */
    public void award_resultHandle() {
        // list_award is cleared and rebuilt from awardlist, mapping name to nickname and descs to
        // descript. A null awardlist adds nothing.
        list_award.clear();
        if (award_result != null && !"".equals(award_result)) {
            if ("200".equals(award_result.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) award_result.get("data");
                List lists = (List) data.get("awardlist");
                if (lists != null) {
                    for (int i = 0; i < lists.size(); i++) {
                        Map<String, Object> item = (Map<String, Object>) lists.get(i);
                        works_ranking_entity works_ranking_entity = new works_ranking_entity();
                        works_ranking_entity.setId(StringUtils.toInt(item.get("id")));
                        works_ranking_entity.setUserNickname(StringUtils.toString(item.get("name")));
                        works_ranking_entity.setDescript(StringUtils.toString(item.get("descs")));
                        works_ranking_entity.setIcon(StringUtils.toString(item.get("icon")));
                        works_ranking_entity.setSicon(StringUtils.toString(item.get("sicon")));
                        list_award.add(works_ranking_entity);
                    }


                    for (int i = 0; i < list_award.size(); i++) {
                        // One reward_layout row is inflated per award and appended to
                        // layout_reward, showing the nickname and the sicon image with a fixed
                        // corner radius of 5 * 4 = 20.
                        View view = LayoutInflater.from(context).inflate(R.layout.reward_layout, null);
                        ImageView img_reword = (ImageView) view.findViewById(R.id.reword_img);
                        TextView tv_reword = (TextView) view.findViewById(R.id.reword_name);
                        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_record);

                        tv_reword.setText(list_award.get(i).getUserNickname());
                        Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(list_award.get(i).getSicon())))
                                .error(R.drawable.em_empty_photo)
                                .bitmapTransform(new MultiTransformation(new CenterCrop(context),
                                        new RoundedCornersTransformation(context, 5 * 4, 0,
                                                RoundedCornersTransformation.CornerType.ALL))).
                                into(img_reword);
                        layout_reward.addView(view);
                    }

                }
            } else {
                Toast.makeText(getApplicationContext(), "奖励列表加载失败", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 参赛数据处理
     */
    public void list_resultHandle() {
        // list_data is cleared first, then refilled from actWorksList in reply order; the adapter
        // is notified once after the loop.
        list_data.clear();
        if (list_result != null && !"".equals(list_result)) {
            if ("200".equals(list_result.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) list_result.get("data");
                List lists = (List) data.get("actWorksList");
                int total = StringUtils.toInt(data.get("Total"));
                for (int i = 0; i < lists.size(); i++) {
                    Map<String, Object> map = (Map<String, Object>) lists.get(i);
                    works_ranking_entity entity = new works_ranking_entity();
                    entity.setBrown_num(StringUtils.toInt(map.get("brown_num")));
                    entity.setCollection_num(StringUtils.toInt(map.get("collection_num")));
                    entity.setContent(StringUtils.toString(map.get("content")));
                    entity.setCreatetime(StringUtils.toString(map.get("createtime")));
                    entity.setDescript(StringUtils.toString(map.get("descript")));
                    entity.setFromapp(StringUtils.toInt(map.get("fromapp")));
                    entity.setIcon(StringUtils.toString(map.get("icon")));
                    entity.setId(StringUtils.toInt(map.get("id")));
                    entity.setIsshow(StringUtils.toInt(map.get("isshow")));
                    entity.setIszan(StringUtils.toString(map.get("iszan")));
                    entity.setRole_id(StringUtils.toInt(map.get("role_id")));
                    entity.setRole_name(StringUtils.toString(map.get("role_name")));
                    entity.setShare_num(StringUtils.toInt(map.get("share_num")));
                    entity.setSicon(StringUtils.toString(map.get("sicon")));
                    entity.setStory_id(StringUtils.toInt(map.get("story_id")));
                    entity.setTitle(StringUtils.toString(map.get("title")));
                    entity.setType(StringUtils.toInt(map.get("type")));
                    entity.setUserIcon(StringUtils.toString(map.get("userIcon")));
                    entity.setUserid(StringUtils.toInt(map.get("userid")));
                    entity.setUserNickname(StringUtils.toString(map.get("userNickname")));
                    entity.setUserSchool(StringUtils.toString(map.get("userSchool")));
                    entity.setVideo(StringUtils.toString(map.get("video")));
                    entity.setZan_num(StringUtils.toInt(map.get("zan_num")));
                    entity.setVoice(StringUtils.toString(map.get("voice")));
                    list_data.add(entity);
                }
                adapter.notifyDataSetChanged();

            } else {
                Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();

            }

        } else {
            Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // When a voice exists, the service gets bf_state 4 with the current progress, then
        // stopService is called; the finish branch of the VoiceEvent subscriber sends the same
        // bf_state 4 command.
        if (StringUtils.isNotEmpty(entity.getVOICE())) {
            Intent intent = new Intent(this, VoicePlayService.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", entity.getVOICE());
            bundle.putInt("seekbar_position", now_progress);
            bundle.putInt("bf_state", 4);
            intent.putExtras(bundle);
            startService(intent);
            Intent intent0 = new Intent(Champion_hegemony_detail.this, VoicePlayService.class);
            stopService(intent0);
        }


        super.onDestroy();
    }

    /**
     * 订阅发送至此的消息
     *
     * @param messageEvent 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent messageEvent) {
        // Only events typed "Champion_hegemony_detail" reload the entry list; other types are
        // ignored.
        if (messageEvent.getMessage_type().equals("Champion_hegemony_detail")) {
            load_cansaiWorks();
        }
    }

    /**
     * 订阅发送至此的音频消息
     *
     * @param voiceEvent 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent voiceEvent) {
        // Events for other audio URLs are ignored. Progress above 0 clears is_bf, and the stored
        // state, progress and total time drive the seek bar and time labels.
        if (voiceEvent.getVoiceUrl().equals(entity.getVOICE())) {
            bf_state = voiceEvent.getBf_state();
            if (voiceEvent.getProgressbar() > 0) {
                is_bf = false;
            }
            now_progress = voiceEvent.getProgressbar();
            all_timea = voiceEvent.getAllTime();
            tv_Nowtime.setText(voiceEvent.getStrTime());
            tv_Alltime.setText(voiceEvent.getEndTime());
            seekBar.setProgress(voiceEvent.getProgressbar());
            // On finish the bar is pinned at 100 and now_progress goes back to 0, which locks the
            // seek bar again, and the service gets bf_state 4.
            if (voiceEvent.getIsfinish()) {
                seekBar.setProgress(100);
                now_progress = 0;
                Intent intent = new Intent(Champion_hegemony_detail.this, VoicePlayService.class);
                Bundle bundle = new Bundle();
                bundle.putString("path", entity.getVOICE());
                bundle.putInt("seekbar_position", now_progress);
                bundle.putInt("bf_state", 4);
                intent.putExtras(bundle);
                startService(intent);
            }
        }

    }

    /**
     * Unlike VoiceEvent, these are not filtered by URL. Each of the four known messages clears
     * is_bf and stores the state; play_start shows green_bf and the other three show green_zt.
     * Unknown messages change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent2 voiceEvent) {
        if (voiceEvent.getMessage().equals("play_start")) {
            is_bf = false;
            bf_state = voiceEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_bf);
        } else if (voiceEvent.getMessage().equals("play_pause")) {
            is_bf = false;
            bf_state = voiceEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
        } else if (voiceEvent.getMessage().equals("play_finish")) {
            // Finish resets progress and the elapsed label, so the next play tap sends progress 0.
            now_progress = 0;
            is_bf = false;
            bf_state = voiceEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");
        } else if (voiceEvent.getMessage().equals("play_error")) {
            Toast.makeText(getApplication(), "播放失败", Toast.LENGTH_SHORT).show();
            now_progress = 0;
            is_bf = false;
            bf_state = voiceEvent.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");
            tv_Alltime.setText("00:00");
            // Error also clears the total-time label and stops the service.
            Intent intent0 = new Intent(Champion_hegemony_detail.this, VoicePlayService.class);
            stopService(intent0);
        }
    }


    /**
     * Created as a field, so it runs on the thread that built the activity, the main thread. Every
     * what code is checked with a separate if; returning false leaves the Handler's own
     * handleMessage to run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // 101 shows the loading dialog only if hidden and 102 dismisses it only if shown, so
            // repeated messages have no extra effect.
            if (msg.what == 101 && !progressDialog.isShowing()) {
                progressDialog.show();
            }
            if (msg.what == 102 && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (msg.what == 300) {
                // finishRefresh is called here and in the 100 branch, so either reply ends a
                // pull-to-refresh.
                refreshLayout.finishRefresh();
                detail_result = (Map<String, Object>) msg.obj;
                if (detail_result != null) {
                    LogUtil.i("争霸详情：", detail_result.toString());
                }
                detail_resultHandle();
            }

            if (msg.what == 50) {
                award_result = (Map<String, Object>) msg.obj;
                if (award_result != null) {
                    LogUtil.i("奖励列表", award_result.toString());
                }
                award_resultHandle();
            }

            if (msg.what == 100) {
                refreshLayout.finishRefresh();
                list_result = (Map<String, Object>) msg.obj;
                if (list_result != null) {
                    LogUtil.i("作品列表", list_result.toString());
                }
                list_resultHandle();
            }

            if (msg.what == 150) {
                recordTokenResult = (Map<String, Object>) msg.obj;
                RecordSignResultHandle();
            }
            if (msg.what == 200) {
                replay_result = (Map<String, Object>) msg.obj;
                if (replay_result != null) {
                    LogUtil.i("参赛结果", replay_result.toString());
                }


                if (progressDialog != null && progressDialog.isShowing()) {
                    // Dismissal is posted as 102 instead of called directly, so it happens when
                    // that message is handled.
                    handler.sendEmptyMessage(102);
                }

                if (replay_result != null && !"".equals(replay_result)) {
                    // On success the keyboard is hidden, the sheet dismissed (its listener resets
                    // recording), and the text, audioPath and audio_url cleared so the next entry
                    // starts empty; then entries are reloaded and add_peoples is posted. On
                    // failure the typed text and audio_url are kept.
                    if ("200".equals(replay_result.get("code"))) {
                        Toast.makeText(getApplication(), "参赛成功", Toast.LENGTH_SHORT).show();

                        ArrayList list = new ArrayList();
                        list.add(editText);

                        hideSoftKeyboard(context, list);

                        dialog.dismiss();
                        editText.setText("");
                        audioPath = "";
                        audio_url = "";
                        load_cansaiWorks();
                        add_peoples();
                    } else {
                        Toast.makeText(getApplication(), "参赛失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplication(), "参赛失败", Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }
    });


    /**
     * 权限申请的结果
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 granted goes on to request storage (code 2) if it is still missing. A denial, or
        // an empty result array from an interrupted request, opens this app's system details page.
        // A storage grant does nothing more; the user taps the recording check again.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Champion_hegemony_detail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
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
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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


    /**
     * 当前Activity已滑出，结束当前所有播放
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the video player is released here; voice playback in VoicePlayService is stopped in
        // onDestroy.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * 竖全屏 点击返回键，切换大小屏幕
     */
    @Override
    public void onBackPressed() {
        // When backPress returns true the player has handled the press, so the activity stays
        // open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * Assigned only in showViews when ICON is non-empty; read by the right arrow, the page
     * listener and Myadapter.
     */
    private List<String> result_pic;

    /**
     * Builds one Picture_fragment per image URL; as a FragmentStatePagerAdapter it can destroy
     * pages outside the offscreen limit and rebuild them from getItem.
     */
    class Myadapter extends FragmentStatePagerAdapter {
        public Myadapter(android.support.v4.app.FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            Picture_fragment fragment = new Picture_fragment();
            Bundle bundle = new Bundle();
            bundle.putString("path", "" + result_pic.get(position));
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            // Reads result_pic at each call, so the count matches the list showViews last
            // assigned.
            return result_pic.size();
        }
    }
}

/*
 * Shows one scenario's details and drives its narration audio, ranking preview, suggested
 * scenarios, role picker and like toggle. setData reads the id and title from the launching
 * intent, builds the adapters and fires four POST requests; each response is handed to the
 * main-thread handler under its own what code, stored in a result field and passed to a matching
 * result handler that closes the refresh indicator, hides the loading dialog and fills entities
 * and views. Playback runs in VoicePlayService: the play button and seek bar start it with a path,
 * a position and a state, and it reports back through EventBus events that update is_bf, bf_state,
 * now_progress and the bar. videoEntity stays null until a detail response succeeds, and several
 * actions wait for it before doing anything. onDestroy drops queued handler messages, unregisters
 * from EventBus and stops the service.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.StarBo;
import cn.melnotec.app.entity.UserEntity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.entity.VoiceEvent;
import cn.melnotec.app.entity.VoiceEvent2;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ScenarioDetailGuestLikeAdapter;
import cn.melnotec.app.homework.adapter.ScenarioRankListAdapter;
import cn.melnotec.app.network_video.myVideo;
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
import cn.melnotec.app.view.NoScrollGridView;
import cn.melnotec.app.view.NoScrollListView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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

/**
 * 场景详情页面
 */
public class ScenarioDetailActivity extends BaseBackActivity {

    /**
     * Log tag used by every LogUtil.i call in this class.
     */
    private static final String TAG = "ScenarioDetailActivity";

    //返回按钮
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    //播放器视频
    @ViewInject(R.id.video_player)
    private myVideo video_player;
    //  播放按钮
    @ViewInject(R.id.img_bf)
    private ImageView img_bf;
    // 当前播放时间
    @ViewInject(R.id.tv_Nowtime)
    private TextView tv_Nowtime;
    // 播放总时间
    @ViewInject(R.id.tv_Alltime)
    private TextView tv_Alltime;
    //播放进度条
    @ViewInject(R.id.SeekBar)
    private SeekBar seekBar;
    //滚动标题
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    //刷新控件
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    //视频预览图片
    @ViewInject(R.id.iv_video_icon)
    private ImageView iv_video_icon;
    //视频播放按钮
    @ViewInject(R.id.iv_video_play)
    private ImageView iv_video_play;
    //场景名称
    @ViewInject(R.id.tv_cname)
    private TextView tv_cname;
    //场景星星
    @ViewInject(R.id.iv_star1)
    private ImageView iv_star1;
    /**
     * With iv_star1 these five stars show the difficulty from left to right: showDetail makes the
     * first n visible for a difficulty n from 1 to 5, and nothing in this class hides them again.
     */
    @ViewInject(R.id.iv_star2)
    private ImageView iv_star2;
    @ViewInject(R.id.iv_star3)
    private ImageView iv_star3;
    @ViewInject(R.id.iv_star4)
    private ImageView iv_star4;
    @ViewInject(R.id.iv_star5)
    private ImageView iv_star5;

    // 场景难度
    @ViewInject(R.id.tv_nandu)
    private TextView tv_nandu;

    //场景副标题
    @ViewInject(R.id.tv_ccontent)
    private TextView tv_ccontent;

    //大咖信息容器
    @ViewInject(R.id.ll_star)
    private LinearLayout ll_star;
    //大咖头像
    @ViewInject(R.id.iv_bicon)
    private ImageView iv_bicon;
    // 大咖名称
    @ViewInject(R.id.tv_bname)
    private TextView tv_bname;
    // 大咖学校
    @ViewInject(R.id.tv_bschool)
    private TextView tv_bschool;
    // 大咖播放量
    @ViewInject(R.id.tv_bplaynum)
    private TextView tv_bplaynum;

    // 场景内容
    @ViewInject(R.id.tv_dcontent)
    private TextView tv_dcontent;
    //喜欢按钮
    @ViewInject(R.id.tv_scenario_love)
    private TextView tv_scenario_love;
    //分享文本框
    @ViewInject(R.id.tv_scenario_share)
    private TextView tv_scenario_share;
    // 影艺币奖励
    @ViewInject(R.id.iv_yanyi_reward)
    private ImageView iv_yanyi_reward;
    @ViewInject(R.id.iv_dicon)
    private ImageView iv_dicon;
    @ViewInject(R.id.tv_dname)
    private TextView tv_dname;

    //场景排行榜列表
    @ViewInject(R.id.lv_rank)
    private NoScrollListView lv_rank;

    //查看更多按钮
    @ViewInject(R.id.tv_rank_more)
    private TextView tv_rank_more;
    @ViewInject(R.id.ll_rank)
    private LinearLayout ll_rank;

    /**
     * Grid for the suggested scenarios; setData gives it guestLikeAdapter, built with heightTop.
     */
    @ViewInject(R.id.gv_love)
    private NoScrollGridView gv_love;

    /**
     * Tapping it leads to ScenarioTheVoiceActivity, either directly or through the role sheet, and
     * only for a logged-in user once the detail has loaded.
     */
    @ViewInject(R.id.iv_scenario)
    private ImageView iv_scenario;

    @ViewInject(R.id.ll_love)
    private LinearLayout ll_love;

    /**
     * 加载对话框
     */
    private DialogLoad progressDialog;
    /**
     * 刷新状态
     */
    private boolean isRefresh = false;
    /**
     * isRefresh and isRefreshTop together pick which indicator closes: both true, as set by pull
     * to refresh, closes the header with 105, and any other pairing closes the footer with 106.
     * Every result handler except loveResultHandle reads and then clears both, so only the first
     * response after a pull sees them set.
     */
    private boolean isRefreshTop = false;

    /**
     * What codes for the five requests; each is given to the request callback along with handler
     * and matched in handleMessage. They must stay distinct from each other and from 101, 102, 105
     * and 106, which the same handler uses for dialog and refresh control.
     */
    private final static int REQUEST_SCENARIO_DETAIL_HANDLE = 1;
    private final static int REQUEST_RANK_LIST_RESULT_HANDLE = 2;
    private final static int REQUEST_GUEST_LIKE_URL_HANDLE = 3;
    private final static int REQUEST_SCENARIO_JUESE_LIST_HANDLE = 4;
    public final static int REQUEST_WORK_LOVE_URL_HANDLE = 5;


    /**
     * 图片配置Image
     */
    private DisplayImageOptions options;
    /**
     * Avatar options: the same caching as options, the default user icon while loading, for an
     * empty address and on failure, and corners rounded with a 40 dp radius converted to pixels by
     * DensityUtil.
     */
    private DisplayImageOptions optionsStar;

    /**
     * 屏幕宽度及顶部高度
     */
    private int screenWidth;
    /**
     * Three eighths of the screen width, set in setData; a 1080 px wide screen gives 1080 * 3 / 8
     * = 405. It is passed to the suggestion adapter.
     */
    private int heightTop;

    /**
     * 页面传入参数
     */
    private String id;
    /**
     * Title from the launching bundle; shown in the title bar and used as the fallback title when
     * videoEntity is still null.
     */
    private String title;

    private Map<String, Object> detailResult;
    /**
     * Rebuilt from each successful detail response and null before the first one. Its dadavoice
     * string is the audio path sent to VoicePlayService and the key that incoming VoiceEvent
     * events are compared with.
     */
    private VideoEntity videoEntity;

    private Map<String, Object> rankResult;
    private ScenarioRankListAdapter rankListAdapter;
    /**
     * The same list instance is given to rankListAdapter in setData; rankResultHandle clears and
     * refills it in place before calling updateData, so it must not be reassigned.
     */
    private List<VideoEntity> rankList;

    private Map<String, Object> guestResult;
    /**
     * Shared with guestLikeAdapter in the same way as rankList: refilled in place by
     * guestResultHandle.
     */
    private List<VideoEntity> guestList;
    private ScenarioDetailGuestLikeAdapter guestLikeAdapter;

    private Map<String, Object> juseResult;
    /**
     * Roles of the scenario, filled by juseResultHandle. No adapter shows it; it is read only when
     * iv_scenario is tapped, to choose between the role sheet and direct navigation.
     */
    private List<UserEntity> juseList;

    /**
     * Raw response of the like request; a null value is reported as a network failure.
     */
    private Map<String, Object> loveResult;

    //防抖
    private boolean operateLimitFlag;

    /**
     * The role sheet most recently built; each iv_scenario tap replaces it, and the avatar and
     * all-roles listeners dismiss whatever sheet this field holds when they run.
     */
    private BottomSheetDialog dialog;

    /**
     * Top performer from the detail response, rebuilt together with videoEntity and shown in
     * ll_star.
     */
    private StarBo starBo;

    /**
     * Set when the play button starts the service and cleared by the service's start, pause,
     * finish or error message, or by a VoiceEvent with progress above 0. While it is set a tap
     * only shows a toast, so a second tap cannot start the service again.
     */
    private Boolean is_bf = false;   //是否正在加载；
    /**
     * Total length from the latest matching VoiceEvent, in whatever unit the service uses; the
     * seek handler scales it by the bar position.
     */
    private int all_timea = 0;      //音乐的总时间；
    /**
     * Latest bar position from the service; 0 before playback and again after finish or error. The
     * seek bar's touch and drag-stop listeners both require it above 0, and the play button sends
     * it as the starting position.
     */
    private int now_progress = 0;   //当前播放的进度条的位置；

    /**
     * Last state reported through VoiceEvent or VoiceEvent2; the play button sends it back to the
     * service unchanged.
     */
    private int bf_state = 0;    // 播放状态


    /**
     * Built with a Callback on the thread that creates the activity, the main thread, so every
     * case runs on the UI thread and may touch views. The result handlers send 102, 105 and 106
     * into this same queue, so those run only after the current message has finished.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Cases 1 to 5 store msg.obj, which may be null, in the matching result field
                // before calling its handler; each handler reports a null result as a failure.
                switch (msg.what) {
                    //请求场景详情Handle
                    case REQUEST_SCENARIO_DETAIL_HANDLE:
                        detailResult = (Map<String, Object>) msg.obj;
                        if (detailResult != null) {
                            LogUtil.i(TAG, "详情数据：" + detailResult.toString());
                        }
                        dataResultHandle();
                        break;
                    //请求排行榜列表Handle
                    case REQUEST_RANK_LIST_RESULT_HANDLE:
                        rankResult = (Map<String, Object>) msg.obj;
                        if (rankResult != null) {
                            LogUtil.i(TAG, "排行列表：" + rankResult.toString());
                        }
                        rankResultHandle();
                        break;
                    case REQUEST_GUEST_LIKE_URL_HANDLE:
                        guestResult = (Map<String, Object>) msg.obj;
                        if (guestResult != null) {
                            LogUtil.i(TAG, "猜你喜欢：" + guestResult.toString());
                        }
                        guestResultHandle();
                        break;
                    case REQUEST_SCENARIO_JUESE_LIST_HANDLE:
                        juseResult = (Map<String, Object>) msg.obj;
                        if (juseResult != null) {
                            LogUtil.i(TAG, "角色列表：" + juseResult.toString());
                        }
                        juseResultHandle();
                        break;
                    case REQUEST_WORK_LOVE_URL_HANDLE:
                        loveResult = (Map<String, Object>) msg.obj;
                        if (loveResult != null) {
                            LogUtil.i(TAG, "喜欢：" + loveResult.toString());
                        }
                        loveResultHandle();
                        break;
                    //显示等待提示框
                    case 101:
                        // 101 and 102 check isShowing first, so a repeated show or dismiss is
                        // ignored. progressDialog is created in setData before the first 101 is
                        // sent.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    //隐藏等待提示框
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    //刷新结束
                    case 105:
                        smartRefreshLayout.finishRefresh();
                        break;
                    //加载更多结束
                    case 106:
                        smartRefreshLayout.finishLoadMore();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets Handler fall through to its own handleMessage, which this
            // anonymous Handler does not override, so nothing more happens.
            return false;
        }
    });


    /**
     * Function:  锁定状态栏  沉浸式
     *
     * @param savedInstanceState
     * @Return void
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setData and addListeners read the view fields, so they run after setContentView and
        // init. addListeners must also follow setData, because it registers a listener on
        // rankListAdapter, which setData creates.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_scenario_detail);
            init();
            setTranslucentStatusAndDarkText(true);
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Function:  初始化数据
     *
     * @Return void
     */
    @Override
    protected void setData() {
        try {
            // The isRegistered check keeps a second setData call from registering twice, which
            // EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Arguments arrive in a nested bundle under initValues; without it, or without a key,
            // id or title stays null, and id is then passed on as storyid as it is.
            Bundle bundle = this.getIntent().getBundleExtra("initValues");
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
                tv_title.setText("场景详情");
            }

            // Must exist before loadData(1) queues message 101, whose case calls isShowing on it.
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);

            //获取当前窗口宽高
            DisplayMetrics metric = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metric);
            screenWidth = metric.widthPixels;
            // Multiplying before dividing matters in integer math: 720 * 3 / 8 gives 270, while 3
            // / 8 alone would be 0.
            heightTop = screenWidth * 3 / 8;

            //图片配置
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default)
                    .showImageForEmptyUri(R.drawable.img_default).showImageOnFail(R.drawable.img_default).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

            optionsStar = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_center_user_default)
                    .showImageForEmptyUri(R.drawable.icon_center_user_default)
                    .showImageOnFail(R.drawable.icon_center_user_default)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 40))) // 设置成圆角图片
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

            // Each list is handed to its adapter once here; the result handlers later change these
            // same lists.
            rankList = new ArrayList<>();
            rankListAdapter = new ScenarioRankListAdapter(context, rankList);
            lv_rank.setAdapter(rankListAdapter);

            guestList = new ArrayList<>();
            guestLikeAdapter = new ScenarioDetailGuestLikeAdapter(context, guestList, heightTop);
            gv_love.setAdapter(guestLikeAdapter);

            juseList = new ArrayList<>();

            // Four requests go out at once: detail, ranking, suggestions and roles. Only the
            // detail request shows the loading dialog, and the responses can come back in any
            // order.
            loadData(1);
            loadData(2);
            loadData(3);
            loadData(4);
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

            //播放音频
            img_bf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every click handler here except the back button runs its action only when
                    // isSoFastClick returns false.
                    if (!isSoFastClick()) {
                        if (is_bf) {
                            Toast.makeText(context, "正在加载", Toast.LENGTH_SHORT).show();
                        } else {
                            // Before the detail arrives there is no audio path, so the tap does
                            // nothing and is_bf stays clear.
                            if (videoEntity == null) return;
                            // is_bf is set before startService, so a tap made before the service
                            // answers only shows the toast.
                            is_bf = true;
                            Intent intent = new Intent(ScenarioDetailActivity.this, VoicePlayService.class);//启动Service，播放音乐
                            Bundle bundle = new Bundle();
                            bundle.putString("path", videoEntity.getDadavoice());
                            // The start position is now_progress, 0 for a fresh start, and
                            // bf_state is whatever the service last reported.
                            bundle.putInt("seekbar_position", now_progress);
                            bundle.putInt("bf_state", bf_state);
                            intent.putExtras(bundle);
                            startService(intent);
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
                    // A drag is acted on only after playback has reported progress; the touch
                    // listener below blocks dragging otherwise.
                    if (now_progress > 0) {
                        int i = seekBar.getProgress();
                        // Turns the bar position into a position in the service's units: with
                        // all_timea 180000 and the bar at 25, seekbar_po is 180000 * 25 / 100 =
                        // 45000. Multiplying first keeps the result exact for whole percents.
                        int seekbar_po = all_timea * i / 100;
                        Intent intent = new Intent(ScenarioDetailActivity.this, VoicePlayService.class);//跳转到拖动位置
                        Bundle bundle = new Bundle();
                        bundle.putString("path", videoEntity.getDadavoice());
                        bundle.putInt("seekbar_position", seekbar_po);
                        // A seek always sends bf_state 3 rather than the current bf_state.
                        bundle.putInt("bf_state", 3);
                        intent.putExtras(bundle);
                        startService(intent);
                    }
                }
            });

            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true consumes the touch, so the SeekBar never sees it while
                    // now_progress is 0; returning false lets the bar handle the drag as usual.
                    if (now_progress > 0) {
                        return false;
                    }
                    return true;
                }
            });

            tv_rank_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the scenario id and the title from the loaded detail; before the detail
                    // has loaded, the title the page was opened with.
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        bundle.putString("title", videoEntity != null ? videoEntity.getTitle() : title);
                        enterPage(ScenarioRankListActivity.class, bundle);
                    }
                }
            });

            rankListAdapter.setOnItemClickListener(new ScenarioRankListAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, VideoEntity entity) {
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", entity.getId());
                        bundle.putString("title", videoEntity != null ? videoEntity.getTitle() : title);
                        enterPage(ScenarioWorkDetailActivity.class, bundle);
                    }
                }

                @Override
                public void itemUserClickListener(int position, VideoEntity entity) {
                }
            });
            iv_scenario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        // Login is checked first: an empty ucode from biz sends the user to
                        // toLogin even when the detail is loaded.
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else if (videoEntity != null) {
                            // With roles loaded, a bottom sheet lists one avatar per role plus an
                            // all-roles button; with none, ScenarioTheVoiceActivity opens
                            // directly.
                            if (juseList != null && juseList.size() > 0) {
                                dialog = new BottomSheetDialog(ScenarioDetailActivity.this);
                                // Inflated without a parent, then set as the sheet's content below
                                // once all role rows are added.
                                View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_scenario_select_juse_layout, null);
                                LinearLayout ll_jue_se = (LinearLayout) thisview.findViewById(R.id.ll_jue_se);
                                ImageView iv_all_juese = (ImageView) thisview.findViewById(R.id.iv_all_juese);
                                // 逐个添加角色头像
                                for (int i = 0; i < juseList.size(); i++) {
                                    View view = View.inflate(context, R.layout.dialog_scenario_select_juse_item_layout, null);
                                    ImageView iv_jicon = (ImageView) view.findViewById(R.id.iv_jicon);
                                    TextView tv_jname = (TextView) view.findViewById(R.id.tv_jname);

                                    // Each role avatar loads through Glide, cropped to a circle,
                                    // with the user drawable if loading fails.
                                    Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(juseList.get(i).getIcon()))).error(R.drawable.user)
                                            .bitmapTransform(new CropCircleTransformation(context)).crossFade(200).into(iv_jicon);
                                    tv_jname.setText(juseList.get(i).getNickname());

                                    // Every avatar and the all-roles button dismiss the sheet held
                                    // in dialog and open ScenarioTheVoiceActivity with the same
                                    // bundle: id, title and the whole videoEntity.
                                    iv_jicon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("id", id);
                                            bundle.putString("title", videoEntity.getTitle());
                                            bundle.putSerializable("videoEntity", videoEntity);
                                            enterPage(ScenarioTheVoiceActivity.class, bundle);
                                        }
                                    });

                                    ll_jue_se.addView(view);
                                }

                                iv_all_juese.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", id);
                                        bundle.putString("title", videoEntity.getTitle());
                                        bundle.putSerializable("videoEntity", videoEntity);
                                        enterPage(ScenarioTheVoiceActivity.class, bundle);
                                    }
                                });

                                // The content is set after the loop has added every role row, and
                                // only then is the sheet shown.
                                dialog.setContentView(thisview);
                                dialog.show();
                            } else {
                                // Same bundle as the sheet's buttons, used when juseList is empty.
                                Bundle bundle = new Bundle();
                                bundle.putString("id", id);
                                bundle.putString("title", videoEntity.getTitle());
                                bundle.putSerializable("videoEntity", videoEntity);
                                enterPage(ScenarioTheVoiceActivity.class, bundle);
                            }

                        }
                    }
                }
            });

            /**
             * 刷新
             */
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Pull to refresh reloads only the detail; the ranking, suggestions and roles
                    // keep their earlier data.
                    isRefresh = true;
                    // Both flags true make the next result handler close the header with 105.
                    isRefreshTop = true;
                    loadData(1);
                }
            });
            /**
             * 加载更多
             */
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Load more fetches nothing and only ends the footer. The flags are set on the
                    // main thread through handler, where 106 also runs finishLoadMore.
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

            tv_scenario_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        // operateLimitFlag blocks repeat taps until a response arrives; any result
                        // handler clears it. The detail must be loaded because loadData(5) reads
                        // its iscollection.
                        if (!operateLimitFlag && videoEntity != null) {
                            operateLimitFlag = true;
                            loadData(5);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    //加载数据
    private void loadData(int flag) {
        // flag 1 to 5 picks one request; each builds a fresh HttpUtils and base params, adds its
        // fields and sends a POST whose callback gets handler and the matching code. Any other
        // flag sends nothing.
        RequestParams params = null;
        HttpUtils http = null;
        switch (flag) {
            case 1:
                http = new HttpUtils();
                // Detail, ranking and like requests set a 1000 ms current cache expiry;
                // suggestions and roles set a 5000 ms default expiry instead.
                http.configCurrentHttpCacheExpiry(1000 * 1);
                params = RequestUtils.getRequestParams();
                // Only the detail and like requests show the loading dialog; 101 is queued before
                // the request is sent.
                handler.sendEmptyMessage(101);
                // ucode is added only when it is non-empty, so a user who is not logged in still
                // gets the detail.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("storyid", id);
                params.addBodyParameter("objtype", "2");
                http.send(HttpRequest.HttpMethod.POST, "https://story-api.example/story/storyDetails.do", params, new MyHttpRequestCallBack(handler, REQUEST_SCENARIO_DETAIL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://story-api.example/story/storyDetails.do"));
                break;
            case 2:
                //排行榜
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000 * 1);
                params = RequestUtils.getRequestParams();
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("storyid", id);
                params.addBodyParameter("objtype", "3");
                // Only the first page of five entries is requested; tv_rank_more opens
                // ScenarioRankListActivity with the same id.
                params.addBodyParameter("currentPage", "1");
                params.addBodyParameter("showCount", "5");
                http.send(HttpRequest.HttpMethod.POST, "https://story-api.example/story/storydubList.do", params, new MyHttpRequestCallBack(handler, REQUEST_RANK_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://story-api.example/story/storydubList.do"));
                break;
            case 3:
                http = new HttpUtils();
                http.configDefaultHttpCacheExpiry(1000 * 5);
                params = RequestUtils.getRequestParams();
                // Suggestions send only paging, the first page of three, with no storyid or ucode.
                params.addBodyParameter("currentPage", "1");
                params.addBodyParameter("showCount", "3");
                http.send(HttpRequest.HttpMethod.POST, "https://story-api.example/story/storyList.do", params, new MyHttpRequestCallBack(handler, REQUEST_GUEST_LIKE_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://story-api.example/story/storyList.do"));
                break;
            case 4:
                http = new HttpUtils();
                http.configDefaultHttpCacheExpiry(1000 * 5);
                params = RequestUtils.getRequestParams();
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("storyid", id);
                http.send(HttpRequest.HttpMethod.POST, "https://story-api.example/story/storyRuleList.do", params, new MyHttpRequestCallBack(handler, REQUEST_SCENARIO_JUESE_LIST_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://story-api.example/story/storyRuleList.do"));
                break;
            case 5:
                http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000 * 1);
                params = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                // opttype carries the current iscollection, the value before the toggle;
                // loveResultHandle flips the local value only on success.
                params.addBodyParameter("userid", biz.getUserid());
                params.addBodyParameter("objid", id);
                params.addBodyParameter("objtype", "3");
                params.addBodyParameter("opttype", videoEntity.getIscollection());
                http.send(HttpRequest.HttpMethod.POST, "https://common-api.example/common2/addCollection.do", params, new MyHttpRequestCallBack(handler, REQUEST_WORK_LOVE_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://common-api.example/common2/addCollection.do"));
                break;
        }
    }

    /**
     * 数据结果处理
     *
     */
    protected void dataResultHandle() {
        try {
            // Same opening in each list handler: clear operateLimitFlag, close the header with 105
            // or the footer with 106, reset both refresh flags and queue 102 if the dialog is
            // showing.
            operateLimitFlag = false;
            // After a pull both flags are true, so 105 closes the header; on first load both are
            // false and 106 is sent.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (detailResult != null && !"".equals(detailResult)) {
                // Success requires the code value to equal the string "200"; a numeric 200 would
                // not match.
                if ("200".equals(detailResult.get("code"))) {
                    // A fresh VideoEntity and StarBo replace the old ones, so no value from an
                    // earlier load carries over.
                    videoEntity = null;
                    starBo = null;
                    videoEntity = new VideoEntity();
                    starBo = new StarBo();
                    // data is read without a null check; if it is missing the call throws, the
                    // catch handles it and showDetail is not reached.
                    Map<String, Object> data = (Map<String, Object>) detailResult.get("data");
                    // iscollection is passed through toInt and back to a string, so showDetail and
                    // loveResultHandle can compare it with "1".
                    videoEntity.setIscollection(StringUtils.toInt(data.get("iscollection")) + "");
                    Map<String, Object> storypd = (Map<String, Object>) data.get("storypd");
                    Map<String, Object> dubtoppd = (Map<String, Object>) data.get("dubtoppd");

                    // Without storypd the entity has only iscollection set, and showDetail still
                    // runs with the other fields unset.
                    if (storypd != null) {
                        videoEntity.setAuthor(StringUtils.toString(storypd.get("AUTHOR")));
                        videoEntity.setCategoryccode(StringUtils.toString(storypd.get("CATEGORYCCODE")));
                        videoEntity.setChinesechar(StringUtils.toString(storypd.get("CHINESECHAR")));
                        videoEntity.setBackicon(StringUtils.toString(storypd.get("BACKICON")));
                        videoEntity.setVoice(StringUtils.toString(storypd.get("VOICE")));
                        videoEntity.setVideoicon(StringUtils.toString(storypd.get("VIDEOICON")));
                        videoEntity.setSicon(StringUtils.toString(storypd.get("SICON")));
                        videoEntity.setCretetime(StringUtils.toString(storypd.get("CREATETIME")));
                        videoEntity.setVideo(StringUtils.toString(storypd.get("VIDEO")));  //视频播放地址
                        videoEntity.setDadavoice(StringUtils.toString(storypd.get("DADAVOICE")));
                        videoEntity.setCategorypcode(StringUtils.toString(storypd.get("CATEGORYPCODE")));
                        videoEntity.setCategorynames(StringUtils.toString(storypd.get("CATEGORYNAMES")));
                        videoEntity.setDescript(StringUtils.toString(storypd.get("DESCRIPT")));
                        videoEntity.setIcon(StringUtils.toString(storypd.get("ICON")));
                        videoEntity.setContent(StringUtils.toString(storypd.get("CONTENT")));
                        videoEntity.setThemeicon(StringUtils.toString(storypd.get("THEMEICON")));
                        videoEntity.setShare_num(StringUtils.toInt(storypd.get("SHARE_NUM")) + "");
                        videoEntity.setId(StringUtils.toInt(storypd.get("ID")) + "");
                        videoEntity.setIsdel(StringUtils.toInt(storypd.get("ISDEL")) + "");
                        videoEntity.setNandu(StringUtils.toInt(storypd.get("NANDU")) + "");
                        videoEntity.setBrown_num(StringUtils.toInt(storypd.get("BROWN_NUM")) + "");
                        videoEntity.setIsshow(StringUtils.toInt(storypd.get("ISSHOW")) + "");
                        videoEntity.setCollection_num(StringUtils.toInt(storypd.get("COLLECTION_NU")) + "");
                        videoEntity.setTitle(StringUtils.toString(storypd.get("TITLE")));
                        videoEntity.setSubtitle(StringUtils.toString(storypd.get("SUBTITLE")));
                    }
                    // Without dubtoppd, starBo keeps no user id, and showDetail hides ll_star when
                    // that id is empty.
                    if (dubtoppd != null) {
                        starBo.setUserId(StringUtils.toInt(dubtoppd.get("USERID")) + "");
                        starBo.setUcode(StringUtils.toString(dubtoppd.get("ucode")));
                        starBo.setUserIcon(StringUtils.toString(dubtoppd.get("userIcon")));
                        starBo.setUserNickname(StringUtils.toString(dubtoppd.get("userNickname")));
                        starBo.setUserSchool(StringUtils.toString(dubtoppd.get("userSchool")));
                        starBo.setBROWN_NUM(StringUtils.toInt(dubtoppd.get("BROWN_NUM")) + "");
                    }

                    //显示详情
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
     * 显示详情
     */
    private void showDetail() {
        // Called only from dataResultHandle, right after videoEntity and starBo are rebuilt, so
        // both are non-null here.
        if (StringUtils.isNotEmpty(videoEntity.getVideoicon())) {
            imageLoader.displayImage(StringUtils.getImgUrl(videoEntity.getVideoicon()), iv_video_icon, options);
        }

        tv_cname.setText(videoEntity.getTitle());
        int nandu = StringUtils.toInt(videoEntity.getNandu());
        // A difficulty n from 1 to 5 shows the first n stars, so 3 shows iv_star1 to iv_star3; 0
        // hides the difficulty label, and any other value changes nothing. Stars shown by an
        // earlier load stay visible.
        switch (nandu) {
            case 1:
                iv_star1.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_star1.setVisibility(View.VISIBLE);
                iv_star2.setVisibility(View.VISIBLE);
                break;
            case 3:
                iv_star1.setVisibility(View.VISIBLE);
                iv_star2.setVisibility(View.VISIBLE);
                iv_star3.setVisibility(View.VISIBLE);
                break;
            case 4:
                iv_star1.setVisibility(View.VISIBLE);
                iv_star2.setVisibility(View.VISIBLE);
                iv_star3.setVisibility(View.VISIBLE);
                iv_star4.setVisibility(View.VISIBLE);
                break;
            case 5:
                iv_star1.setVisibility(View.VISIBLE);
                iv_star2.setVisibility(View.VISIBLE);
                iv_star3.setVisibility(View.VISIBLE);
                iv_star4.setVisibility(View.VISIBLE);
                iv_star5.setVisibility(View.VISIBLE);
                break;
            case 0:
                tv_nandu.setVisibility(View.GONE);
                break;
        }
        tv_ccontent.setText(videoEntity.getSubtitle());

        //大咖信息
        if (starBo != null && StringUtils.isNotEmpty(starBo.getUserId())) {
            ll_star.setVisibility(View.VISIBLE);
            Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(starBo.getUserIcon()))).error(R.drawable.user)
                    .bitmapTransform(new CropCircleTransformation(context)).crossFade(200).into(iv_bicon);
            tv_bname.setText(starBo.getUserNickname());
            tv_bschool.setText("学校：" + starBo.getUserSchool());
            tv_bplaynum.setText("播放量：" + starBo.getBROWN_NUM());

        } else {
            ll_star.setVisibility(View.GONE);
        }
        tv_dcontent.setText(videoEntity.getContent());

        // iscollection "1" shows icon_heart_gray and any other value icon_scenario_love;
        // loveResultHandle uses the same mapping when it flips the value.
        if ("1".equals(videoEntity.getIscollection())) {
            tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
        } else {
            tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_scenario_love, 0, 0, 0);
        }
    }


    /**
     * 排行榜结果
     */
    protected void rankResultHandle() {
        try {
            operateLimitFlag = false;
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (rankResult != null && !"".equals(rankResult)) {
                if ("200".equals(rankResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) rankResult.get("data");

                    // Cleared in place because rankListAdapter holds this same list.
                    if (rankList != null && rankList.size() > 0) {
                        rankList.clear();
                    }
                    int total = StringUtils.toInt(data.get("Total"));
                    // storydubList is read without a null check; if it is missing the loop throws
                    // into the catch after the old entries have already been cleared.
                    List<Map<String, Object>> lst = (List<Map<String, Object>>) data.get("storydubList");
                    VideoEntity entity = null;
                    // Each map becomes one VideoEntity; numeric fields pass through toInt and back
                    // to strings, text fields through toString.
                    for (int i = 0; i < lst.size(); i++) {
                        Map<String, Object> map = lst.get(i);
                        entity = new VideoEntity();
                        entity.setIscollection(StringUtils.toString(map.get("iscollection")));
                        entity.setStoryid(StringUtils.toInt(map.get("STORY_ID")) + "");
                        entity.setObjid(StringUtils.toInt(map.get("OBJID")) + "");
                        entity.setUserschool(StringUtils.toString(map.get("userSchool")));
                        entity.setUsericon(StringUtils.toString(map.get("userIcon")));
                        entity.setSicon(StringUtils.toString(map.get("SICON")));
                        entity.setCretetime(StringUtils.toString(map.get("CREATETIME")));
                        entity.setVideo(StringUtils.toString(map.get("VIDEO")));   //录音地址
                        entity.setRole_name(StringUtils.toString(map.get("ROLE_NAME")));   //角色名称
                        entity.setUsernickname(StringUtils.toString(map.get("userNickname")));   //昵称
                        entity.setObjtype(StringUtils.toInt(map.get("OBJTYPE")) + "");   //类型
                        entity.setRole_id(StringUtils.toInt(map.get("ROLE_ID")) + "");   //角色ID
                        entity.setFromapp(StringUtils.toInt(map.get("FROMAPP")) + "");
                        entity.setIcon(StringUtils.toString(map.get("ICON")));
                        entity.setContent(StringUtils.toString(map.get("CONTENT")));   //内容
                        entity.setId(StringUtils.toInt(map.get("ID")) + "");   //ID
                        entity.setShare_num(StringUtils.toInt(map.get("SHARE_NUM")) + "");   //分享次数
                        entity.setBrown_num(StringUtils.toInt(map.get("BROWN_NUM")) + "");   //播放次数
                        entity.setType(StringUtils.toInt(map.get("TYPE")) + "");
                        entity.setIsshow(StringUtils.toInt(map.get("ISSHOW")) + "");
                        entity.setTitle(StringUtils.toString(map.get("TITLE")));   //标题
                        entity.setUserid(StringUtils.toInt(map.get("USERID")) + "");   //用户ID
                        entity.setCollection_num(StringUtils.toInt(map.get("COLLECTION_NUM")) + "");
                        rankList.add(entity);
                    }
                    LogUtil.i(TAG, "当前页排行榜数据条数：" + rankList.size());
                    // The adapter is given the refilled list only after every entry is added.
                    rankListAdapter.updateData(rankList);
                } else {
                    LogUtil.i(TAG, "排行榜请求数据失败");
                }
            } else {
                LogUtil.i(TAG, "排行榜请检查网络");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 猜你喜欢
     */
    private void guestResultHandle() {
        try {
            operateLimitFlag = false;
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }

            if (guestResult != null && !"".equals(guestResult)) {
                if ("200".equals(guestResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) guestResult.get("data");

                    // Cleared in place because guestLikeAdapter holds this same list.
                    if (guestList != null && guestList.size() > 0) {
                        guestList.clear();
                    }
                    // Every entry in storyList is added, whatever the count; the request asked for
                    // three.
                    List<Map<String, Object>> lst = (List<Map<String, Object>>) data.get("storyList");
                    for (int i = 0; i < lst.size(); i++) {
                        Map<String, Object> map = lst.get(i);
                        VideoEntity entity = new VideoEntity();
                        entity.setIcon(StringUtils.toString(map.get("ICON")));   //图片
                        entity.setCategoryccode(StringUtils.toString(map.get("CATEGORYCCODE")));
                        entity.setId(StringUtils.toInt(map.get("ID")) + "");   //ID
                        entity.setSicon(StringUtils.toString(map.get("SICON")));
                        entity.setCretetime(StringUtils.toString(map.get("CREATETIME")));   //创建时间
                        entity.setVideo(StringUtils.toString(map.get("VIDEO")));   //视频
                        entity.setIsdel(StringUtils.toInt(map.get("ISDEL")) + "");
                        entity.setBrown_num(StringUtils.toInt(map.get("BROWN_NUM")) + "");   //播放次数
                        entity.setCategorypcode(StringUtils.toString(map.get("CATEGORYPCODE")));
                        entity.setIsshow(StringUtils.toInt(map.get("ISSHOW")) + "");
                        entity.setTitle(StringUtils.toString(map.get("TITLE")));   //标题
                        entity.setCategorynames(StringUtils.toString(map.get("CATEGORYNAMES")));
                        guestList.add(entity);
                    }
                    // Handed to the adapter once the loop completes.
                    guestLikeAdapter.updateData(guestList);
                } else {
                    LogUtil.i(TAG, "猜你喜欢请求失败");
                }
            } else {
                LogUtil.i(TAG, "猜你喜欢请检查网络");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 角色列表
     */
    private void juseResultHandle() {
        try {
            operateLimitFlag = false;
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }

            if (juseResult != null && !"".equals(juseResult)) {
                if ("200".equals(juseResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) juseResult.get("data");

                    if (juseList != null && juseList.size() > 0) {
                        juseList.clear();
                    }
                    // storyRuleList is read without a null check; a missing list throws into the
                    // catch after juseList was cleared, leaving no roles.
                    List<Map<String, Object>> lst = (List<Map<String, Object>>) data.get("storyRuleList");
                    for (int i = 0; i < lst.size(); i++) {
                        Map<String, Object> map = lst.get(i);
                        UserEntity entity = new UserEntity();
                        entity.setCreatetime(StringUtils.toString(map.get("createtime")));   //创建时间
                        entity.setId(StringUtils.toInt(map.get("id")) + "");   //ID
                        entity.setIcon(StringUtils.toString(map.get("icon")));   //icon
                        entity.setStory_id(StringUtils.toInt(map.get("story_id")) + "");
                        entity.setCreateid(StringUtils.toInt(map.get("createid")) + "");   //创建用户id
                        // The role's name entry is stored as the entity's nickname, which the role
                        // sheet shows under each avatar.
                        entity.setNickname(StringUtils.toString(map.get("name")));   //角色名称
                        entity.setSicon(StringUtils.toString(map.get("sicon")));
                        juseList.add(entity);
                    }
                } else {
                    LogUtil.i(TAG, "角色列表请求失败");
                }
            } else {
                LogUtil.i(TAG, "角色列表请检查网络");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * 喜欢
     */
    private void loveResultHandle() {
        try {
            operateLimitFlag = false;
            // Unlike the list handlers, this does not touch the refresh indicator or the refresh
            // flags.
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (loveResult != null && !"".equals(loveResult)) {
                // The like call reports success with code "1", not the "200" the other calls use.
                if ("1".equals(loveResult.get("code"))) {
                    // The local flag and icon flip only after success: "1" becomes "0" with
                    // icon_scenario_love, anything else becomes "1" with icon_heart_gray.
                    if ("1".equals(videoEntity.getIscollection())) {
                        videoEntity.setIscollection("0");
                        Tools.showInfo(context, "已取消喜欢");
                        tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_scenario_love, 0, 0, 0);
                    } else {
                        videoEntity.setIscollection("1");
                        Tools.showInfo(context, "喜欢成功");
                        tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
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
        // Queued handler messages are dropped first, so none of them run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // 详情未加载时没有可停止的播放
        if (videoEntity != null) {
            Intent intent = new Intent(ScenarioDetailActivity.this, VoicePlayService.class);//通知Service结束播放
            Bundle bundle = new Bundle();
            bundle.putString("path", videoEntity.getDadavoice());
            bundle.putInt("seekbar_position", now_progress);
            // State 4 is sent with the current position before the service is stopped below.
            bundle.putInt("bf_state", 4);
            intent.putExtras(bundle);
            startService(intent);
        }

        // stopService runs whether or not a detail was loaded.
        Intent intent1 = new Intent(ScenarioDetailActivity.this, VoicePlayService.class);//停止Service
        stopService(intent1);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void messageEventBus(MessageEvent messageEvent) {
        if (messageEvent.getMessage_type().equals("ScenarioDetailActivity")) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void messageEventBus(VoiceEvent voiceEvent) {
        // Events for any other audio path are ignored, so only this scenario's narration moves the
        // bar.
        if (voiceEvent.getVoiceUrl().equals(videoEntity.getDadavoice())) {
            bf_state = voiceEvent.getBf_state();
            // Any positive progress means playback has begun, which clears the loading guard on
            // the play button.
            if (voiceEvent.getProgressbar() > 0) {
                is_bf = false;
            }
            // now_progress and all_timea come straight from the event; they unlock dragging and
            // feed the seek calculation.
            now_progress = voiceEvent.getProgressbar();
            all_timea = voiceEvent.getAllTime();
            tv_Nowtime.setText(voiceEvent.getStrTime());
            tv_Alltime.setText(voiceEvent.getEndTime());
            seekBar.setProgress(voiceEvent.getProgressbar());
            // On finish the bar is pinned at 100, now_progress goes back to 0 so dragging is
            // locked again, and the service is sent state 4.
            if (voiceEvent.getIsfinish()) {
                seekBar.setProgress(100);
                now_progress = 0;

                Intent intent = new Intent(ScenarioDetailActivity.this, VoicePlayService.class);//通知Service播放结束
                Bundle bundle = new Bundle();
                bundle.putString("path", videoEntity.getDadavoice());
                bundle.putInt("seekbar_position", now_progress);
                bundle.putInt("bf_state", 4);
                intent.putExtras(bundle);
                startService(intent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void messageEventBus(VoiceEvent2 voiceEvent2) {
        // Each known message takes bf_state from the event and clears is_bf; start sets green_bf
        // as the button background, and pause, finish and error set green_zt.
        if (voiceEvent2.getMessage().equals("play_start")) {
            is_bf = false;
            bf_state = voiceEvent2.getState();
            img_bf.setBackgroundResource(R.drawable.green_bf);
        } else if (voiceEvent2.getMessage().equals("play_pause")) {
            is_bf = false;
            bf_state = voiceEvent2.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
        } else if (voiceEvent2.getMessage().equals("play_finish")) {
            // Finish resets the position and bar to 0, so the next tap starts from the beginning.
            now_progress = 0;
            is_bf = false;
            bf_state = voiceEvent2.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");
        } else if (voiceEvent2.getMessage().equals("play_error")) {
            // An error also clears the total time and stops the service, so the next tap starts it
            // fresh.
            Toast.makeText(getApplication(), "播放失败", Toast.LENGTH_SHORT).show();
            now_progress = 0;
            is_bf = false;
            bf_state = voiceEvent2.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");
            tv_Alltime.setText("00:00");

            Intent intent = new Intent(ScenarioDetailActivity.this, VoicePlayService.class);//停止Service
            stopService(intent);
        }
    }
}

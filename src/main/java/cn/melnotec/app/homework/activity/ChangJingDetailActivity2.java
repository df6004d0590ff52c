/*
 * Shows one scenario story and lets a logged-in user post a recorded voice reply to it. On start
 * it reads the story id, requests the story details and the reading-guide list, and chains further
 * requests: the guide response leads to the ranked reply list, and the detail response leads to
 * related stories. Each request in loadData carries a code that comes back as the message the
 * shared handler switches on, so every response reaches its result method on the main thread,
 * which parses the raw map into the shared list and entity fields that adapters and click
 * listeners read. Holding the record button records audio while a one-second timer counts. On
 * release, a long enough clip gets an upload token, is uploaded, and its hash and key are posted
 * as a reply, after which the ranked list is reloaded. The post, like, share and related-story
 * paths read videoEntity, so they rely on the detail response having been parsed first.
 */
package cn.melnotec.app.homework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.Introduction_entity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.ChangJingVideo;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ChangJPQuestionsAdapter;
import cn.melnotec.app.homework.adapter.ChangJingDaoDuListAdapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.network_video.PlayEmptyControlActivity;
import cn.melnotec.app.qiniu.QiNiuUpload;
import cn.melnotec.app.qiniu.http.ResponseInfo;
import cn.melnotec.app.qiniu.storage.UpCancellationSignal;
import cn.melnotec.app.qiniu.storage.UpCompletionHandler;
import cn.melnotec.app.qiniu.storage.UpProgressHandler;
import cn.melnotec.app.qiniu.storage.UploadOptions;
import cn.melnotec.app.utils.AnalysisTools;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.BallView;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.DialogMainSay;
import cn.melnotec.app.view.NoScrollListView;
import cn.melnotec.app.view.ObservableScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * context, biz, enterPage, toLogin, isSoFastClick and init are used here without being declared in
 * this class, so they come from BaseBackActivity.
 */
public class ChangJingDetailActivity2 extends BaseBackActivity {
    private static final String TAG = "ChangJingDetailActivity2";
    /**
     * Request codes: loadData passes each one to MyHttpRequestCallBack, and the handler switches
     * on it as msg.what. They must stay distinct from each other and from the plain codes 101,
     * 102, 103, 1011 and 1022 the handler also handles.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 0;//导读
    private static final int REQUEST_SCENARIO_DETAIL_HANDLE = 1;//详情
    public static final int REQUEST_RANK_LIST_RESULT_HANDLE = 2;//排行气泡
    public static final int REQUEST_MAIN_SAY_HANDLE = 3;//发表
    public static final int REQUEST_VOICE_SIGN_RESULT_HANDLE = 4;//获取语音上传token
    public static final int REQUEST_WORK_LOVE_URL_HANDLE = 5;//喜欢
    private static final int REQUEST_GUEST_LIKE_URL_HANDLE = 6;//猜你喜欢
    @ViewInject(R.id.tv_scenario_share)
    private TextView btn_share;
    @ViewInject(R.id.ScrollView)
    public ObservableScrollView scrollView;
    @ViewInject(R.id.tv_scenario_love)
    private TextView tv_scenario_love;
    @ViewInject(R.id.ll_threepao)
    private LinearLayout ll_threepao;
    @ViewInject(R.id.rl_pao1)
    private RelativeLayout rl_pao1;
    @ViewInject(R.id.rl_pao2)
    private RelativeLayout rl_pao2;
    @ViewInject(R.id.rl_pao3)
    private RelativeLayout rl_pao3;
    @ViewInject(R.id.iv_pao1)
    private ImageView iv_pao1;
    @ViewInject(R.id.iv_pao2)
    private ImageView iv_pao2;
    @ViewInject(R.id.iv_pao3)
    private ImageView iv_pao3;
    @ViewInject(R.id.iv_prank)
    private ImageView iv_prank;
    @ViewInject(R.id.iv_scenario)
    private Button iv_scenario;
    @ViewInject(R.id.ballView)
    private BallView ballView;
    private ImageView img_back;
    private ViewPager viewPager;
    private TextView tv_title;
    private TextView tv_text;
    private ImageView img_fm;
    private NoScrollListView list_dao;
    private TextView tv_daodu_more;
    private TextView tv_video_more;
    private NoScrollListView lv_questions;
    private SDKReceiver mReceiver;
    private ChangJingDaoDuListAdapter loveListAdapter;
    private ChangJPQuestionsAdapter questionsAdapter;
    private AudioPlayer audioPlayer;
    private LinearLayout layout_love1;
    private LinearLayout layout_love2;
    private LinearLayout layout_love3;
    private ImageView img_love1;
    private ImageView img_love2;
    private ImageView img_love3;
    private TextView tv_love1;
    private TextView tv_love2;
    private TextView tv_love3;
    private AudioPlayer audioPlayer2;
    private ImageView img_voice;
    private GalleryAdapter galleryAdapter;
    private LinearLayout activity_chuang_jing_detail;
    private DialogLoad progressDialog;
    private DialogMainSay progressDialog1;
    /**
     * One raw response map per request. Each is overwritten when its response arrives and is read
     * at once by the matching result method.
     */
    private Map<String, Object> dataResult;
    private Map<String, Object> detailResult;
    private Map<String, Object> rankResult;
    private Map<String, Object> audioTokenResult;
    private Map<String, Object> upload_Result;
    private Map<String, Object> loveResult;
    private Map<String, Object> guestResult;
    /**
     * The story being viewed, rebuilt on every successful detail response. It is null until then,
     * so the like and share handlers return early while it is null.
     */
    private VideoEntity videoEntity;
    /**
     * Recording timer and task, recreated by startTime on each press and cancelled on release,
     * cancel and destroy.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * videos, videoIcons, video_titles and video_des are filled in the same loop from one videolst
     * entry each, so index i in all four describes the same video. GalleryAdapter and the
     * more-videos page rely on this pairing.
     */
    private List<String> videos = new ArrayList<>();
    private List<String> videoIcons = new ArrayList<>();
    private List<String> INSTITUTIONs = new ArrayList<>();
    private List<String> video_titles = new ArrayList<>();
    private List<String> video_des = new ArrayList<>();
    /**
     * Question texts and their voice URLs, split from the CONTENT and DADAVOICE fields. The
     * questions adapter and itemIvClickListener match them by position.
     */
    private List<String> questions = new ArrayList<>();
    private List<String> questionVoices = new ArrayList<>();
    /**
     * Related stories. The three "guess you like" layouts index this list directly at 0, 1 and 2.
     */
    private List<VideoEntity> guestList = new ArrayList<>();
    /**
     * Reading-guide entries shown by loveListAdapter. Their count also chooses top_height in
     * showWoCaos.
     */
    private List<Introduction_entity> dataList = new ArrayList<>();
    /**
     * Ranked replies in server order. Entries 0 to 2 become fixed bubbles, and entries from 3 on
     * become balls whose click reports their index back into this list.
     */
    private List<VideoEntity> rankList = new ArrayList<>();
    /**
     * Story id sent as storyid or objid in every request. It stays "" when the starting bundle has
     * no "id".
     */
    private String CJ_id = "";
    /**
     * Number of timer ticks since recording began, one per second. Every release, cancel or upward
     * swipe resets it to 0.
     */
    private int timeFlag = 0;
    /**
     * Local file path returned by stopRecord, which becomes the upload source in
     * RecordSignResultHandle.
     */
    private String audioPath = "";
    /**
     * Upload key generated in getRecordSign. The completion handler later joins it to the upload
     * hash.
     */
    private String fileName_yuyin = "";
    /**
     * Reply voice value of the form "<hash>,<key>", built after upload and sent as the voice
     * parameter.
     */
    private String audio_url = "";
    /**
     * Voice URL of the question audio last started. Compared against the tapped row to decide
     * between stop and switch.
     */
    private String new_voice = "";
    /**
     * isMoveCancleUp marks that the finger swiped up during this press, so release discards the
     * recording. isMoveLimt keeps the swipe check from firing more than once per press.
     */
    private boolean isMoveCancleUp = false;
    private boolean isMoveLimt = false;
    private boolean isCancelToQiNiu = false;
    /**
     * Status bar height in pixels, stored statically in onCreate.
     */
    public static int tab_height = 0;
    /**
     * Latest vertical scroll offset of the page, stored statically by the scroll listener.
     */
    public static int scrollY = 0;
    /**
     * MotionEvent.getY is relative to the button, so downY and later move positions are in the
     * button's own coordinates.
     */
    private float downY;//点下去的y坐标

    /**
     * Set to one of four fixed values in showWoCaos, chosen from the guide count, just before the
     * ball view receives its bitmaps.
     */
    public static int top_height = 0;

    /**
     * The call order matters. initView must find list_dao before setData gives it an adapter, and
     * setData must create loveListAdapter and audioPlayer2 before addListeners attaches listeners
     * to them; reversing either step would throw a NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_jing_detail2);
        init();
        // getStatusBarHeight returns a double, so it is cast back to whole pixels here.
        tab_height = (int) getStatusBarHeight(context);
        initView();//初始化控件
        setData();
        addListeners();    //添加监听

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Only the views without @ViewInject are looked up here. The annotated fields are filled
        // elsewhere.
        img_back = (ImageView) findViewById(R.id.img_back);
        activity_chuang_jing_detail = (LinearLayout) findViewById(R.id.activity_chuang_jing_detail);
        viewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
        // Forwards every touch on the gallery container to the pager, so drags anywhere on the
        // container move the pager too. The pager's return value tells the container whether the
        // touch was consumed.
        findViewById(R.id.activity_chuang_jing_detail).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        // Keeps up to seven pages on each side of the current one attached, so neighbouring pages
        // stay built and transformed while swiping.
        viewPager.setOffscreenPageLimit(7);
        // true asks the pager to draw pages in reverse order. ZoomOutPageTransformer scales and
        // fades each page by its offset from the centre.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        list_dao = (NoScrollListView) findViewById(R.id.list_dao);
        lv_questions = (NoScrollListView) findViewById(R.id.lv_questions);
        tv_daodu_more = (TextView) findViewById(R.id.tv_daodu_more);
        tv_video_more = (TextView) findViewById(R.id.tv_video_more);
        img_fm = (ImageView) findViewById(R.id.img_fm);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_text = (TextView) findViewById(R.id.tv_text);
        layout_love1 = (LinearLayout) findViewById(R.id.layout_love1);
        layout_love2 = (LinearLayout) findViewById(R.id.layout_love2);
        layout_love3 = (LinearLayout) findViewById(R.id.layout_love3);
        img_love1 = (ImageView) findViewById(R.id.img_love1);
        img_love2 = (ImageView) findViewById(R.id.img_love2);
        img_love3 = (ImageView) findViewById(R.id.img_love3);
        tv_love1 = (TextView) findViewById(R.id.tv_love1);
        tv_love2 = (TextView) findViewById(R.id.tv_love2);
        tv_love3 = (TextView) findViewById(R.id.tv_love3);
    }

    /**
     * Registers the receiver, builds the players, dialogs and guide adapter, reads the story id,
     * and fires the first two requests. Their responses can arrive in either order, because each
     * handler case uses only its own map.
     */
    @Override
    protected void setData() {
        //注册广播
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("cn.melnotec.traindd.city.ACTION_MAIN_VOICE_UPDATE_MAINFRAGMENT1");
        iFilter.addAction("cn.melnotec.traindd.login");//登录
        mReceiver = new SDKReceiver();
        // With a permission given, only broadcasts from senders holding that permission are
        // delivered. A null scheduler runs onReceive on the main thread, and onDestroy unregisters
        // the receiver.
        registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);

        // audioPlayer2 only plays question voices. The recording player audioPlayer is created
        // lazily on the first press, so playback and recording use separate instances.
        audioPlayer2 = new AudioPlayer();

        // progressDialog covers network waits and is toggled by messages 101 and 102.
        // progressDialog1 is shown while recording and toggled by 1011 and 1022.
        progressDialog = new DialogLoad(context, R.style.CustomDialog);
        progressDialog1 = new DialogMainSay(context, R.style.CustomDialog);

        loveListAdapter = new ChangJingDaoDuListAdapter(context, dataList, 3);
        list_dao.setAdapter(loveListAdapter);

        // The listener is attached only for touches. Its onTouch returns false, so the button
        // still handles the events itself.
        SayButtonListener sayButtonListener = new SayButtonListener();
        iv_scenario.setOnTouchListener(sayButtonListener);

        // When the bundle or its "id" key is missing, CJ_id stays "" and the requests go out with
        // an empty story id.
        Bundle bundle = getIntent().getBundleExtra("initValues");
        if (bundle != null && bundle.containsKey("id")) {
            CJ_id = bundle.getString("id");
        }
        //详情、导读
        loadData(REQUEST_SCENARIO_DETAIL_HANDLE);
        // After these two responses, the detail result triggers the related-story request and the
        // guide result triggers the ranked-list request.
        loadData(REQUEST_LIST_RESULT_HANDLE);
    }

    /**
     * Needs setData to have run, because it attaches listeners to loveListAdapter and
     * audioPlayer2, which setData creates.
     */
    @Override
    protected void addListeners() {
        //返回
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //滑动监听(方法)
        scrollView.setOnScollChangedListener(new ObservableScrollView.OnScollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scroll, int x, int y, int oldx, int oldy) {
                // Only the newest offset is kept, in the static scrollY.
                scrollY = y;
            }
        });
        //视频更多
        tv_video_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The casts to Serializable hold because the four fields are ArrayLists. The
                // receiving page gets the same parallel lists, index-aligned as built in
                // dataResultHandle.
                Bundle bundle = new Bundle();
                bundle.putSerializable("videos", (Serializable) videos);
                bundle.putSerializable("video_icon", (Serializable) videoIcons);
                bundle.putSerializable("video_title", (Serializable) video_titles);
                bundle.putSerializable("video_des", (Serializable) video_des);
                enterPage(ChangJingVideo.class, bundle);
            }
        });
        //导读条目
        loveListAdapter.setOnItemClickListener(new ChangJingDaoDuListAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(int position, Introduction_entity dataResultMap) {
                // Opens the guide detail page with the tapped Introduction_entity itself.
                Bundle bundle = new Bundle();
                bundle.putSerializable("entity", dataResultMap);
                enterPage(Introduction_detail.class, bundle);
            }
        });
        //导读更多
        tv_daodu_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the story id together with the question texts and voices, still paired by
                // index.
                Bundle bundle = new Bundle();
                bundle.putString("id", CJ_id);
                bundle.putSerializable("questions", (Serializable) questions);
                bundle.putSerializable("questionVoices", (Serializable) questionVoices);
                enterPage(DaoDuActivity.class, bundle);
            }
        });
        //气泡
        ballView.setListener(new BallView.Icon_click() {
            @Override
            public void click(int text) {
                // The clicked value is a rankList index, because showWoCaos gives ballView
                // path_index values that are rankList positions from 3 upward.
                if (!isSoFastClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", rankList.get(text).getId());
                    bundle.putString("title", "详情");
                    enterPage(ChangJingPaoDetailActivity.class, bundle);
                }
            }
        });
        //排行
        iv_prank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSoFastClick filters double taps so the rank page opens once.
                if (!isSoFastClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", CJ_id);
                    bundle.putString("title", "详情");
                    enterPage(ChangJingPaoRankListActivity.class, bundle);
                }
            }
        });
        //问题语音 开始 播放完
        audioPlayer2.setOnCompletionPlayListener(new AudioPlayer.OnCompletionPlayListner() {

            @Override
            public void onStart() {
                // Start shows the playing icon on whichever row img_voice points to. Completion
                // restores the paused icon and stops the player.
                addAudioAnimation();
            }

            @Override
            public void onCompletion() {
                removeAudioAnimation();
            }

            @Override
            public void onError() {
                // Only a toast is shown on error; the row's icon is left as it was.
                Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
            }
        });
        //猜你喜欢
        layout_love1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the three layouts opens a new instance of this activity for one related
                // story. showlove fills them in list order 0, 1 and 2.
                Bundle bundle = new Bundle();
                bundle.putString("id", guestList.get(0).getId());
                enterPage(ChangJingDetailActivity2.class, bundle);
            }
        });
        //猜你喜欢
        layout_love2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("id", guestList.get(1).getId());
                enterPage(ChangJingDetailActivity2.class, bundle);
            }
        });
        //猜你喜欢
        layout_love3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("id", guestList.get(2).getId());
                enterPage(ChangJingDetailActivity2.class, bundle);
            }
        });
        //喜欢
        tv_scenario_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a login, checked through a non-empty ucode, and parsed details.
                // Otherwise the tap either opens login or does nothing.
                if (!isSoFastClick()) {
                    if (StringUtils.isEmpty(biz.getUcode())) {
                        toLogin();
                    } else if (videoEntity != null) {
                        loadData(REQUEST_WORK_LOVE_URL_HANDLE);
                    }
                }
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoEntity == null) {
                    return;
                }
                // ImgUrl starts empty, so the default logo is always assigned first. The story
                // icon then replaces it whenever that icon is non-empty.
                String ImgUrl = "";
                if (StringUtils.isEmpty(ImgUrl)) {
                    ImgUrl = "http://static.example/views/default/images/ic_logo.png";
                }
                if (!videoEntity.getVideoicon().equals("")) {
                    ImgUrl = videoEntity.getVideoicon();
                }
                String title = StringUtils.toString(videoEntity.getTitle());
                // The share link carries the story id and the user's current ucode as query
                // values.
                String Url = "https://www.example/index.php?c=taskanswer&m=scene_detail&id="
                        + CJ_id + "&ucode=" + biz.getUcode();
                // The share text is the story description, shortened to 40 by
                // StringUtils.getSubString.
                String text = StringUtils.getSubString(videoEntity.getDescript(), 40);
                // The handler is passed along. Handler case 103 turns the share outcome in arg1
                // into a toast and, on success, a statistics message.
                ShareUtils.showShare(false, null, getApplicationContext(), handler, title, text, ImgUrl, Url);
            }
        });
    }

    /**
     * Each case builds a fresh HttpUtils and parameter set from RequestUtils, posts to its
     * endpoint, and logs the full request URL. The response returns through MyHttpRequestCallBack
     * under the same code. The post, like and related-story cases read videoEntity, so they may
     * only run once details are parsed; the like button checks this, and showDetail issues the
     * related request only after parsing. Any other tag does nothing.
     */
    private void loadData(int tag) {
        switch (tag) {
            case REQUEST_LIST_RESULT_HANDLE:
                //导读列表
                HttpUtils http = new HttpUtils();
                // Cache expiry for this client is set to 1000 ms.
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                // The ucode is added only when logged in, so guests can still load the guide list.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("storyid", CJ_id);
                String storyDetailRead_URL = "https://api.example/story/storyDetailRead.do";
                http.send(HttpRequest.HttpMethod.POST, storyDetailRead_URL, params,
                        new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, storyDetailRead_URL));
                break;
            case REQUEST_SCENARIO_DETAIL_HANDLE:
                //详情
                HttpUtils http2 = new HttpUtils();
                http2.configCurrentHttpCacheExpiry(1000);
                RequestParams params2 = RequestUtils.getRequestParams();
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params2.addBodyParameter("ucode", biz.getUcode());
                }
                params2.addBodyParameter("storyid", CJ_id);
                params2.addBodyParameter("objtype", "2");
                String storyDatails_URL = "https://api.example/story/storyDetails.do";
                http2.send(HttpRequest.HttpMethod.POST, storyDatails_URL, params2,
                        new MyHttpRequestCallBack(handler, REQUEST_SCENARIO_DETAIL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params2, storyDatails_URL));
                break;
            case REQUEST_RANK_LIST_RESULT_HANDLE:
                //排行气泡
                HttpUtils http3 = new HttpUtils();
                http3.configCurrentHttpCacheExpiry(1000 * 1);
                RequestParams params3 = RequestUtils.getRequestParams();
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params3.addBodyParameter("ucode", biz.getUcode());
                }
                params3.addBodyParameter("storyid", CJ_id);
                params3.addBodyParameter("objtype", "3");
                // Asks for the first page of up to 10 replies. That fills at most three fixed
                // bubbles plus seven balls in showWoCaos.
                params3.addBodyParameter("opttype", "1");
                params3.addBodyParameter("currentPage", "1");
                params3.addBodyParameter("showCount", "10");
                String storydubList_URL = "https://api.example/story/storydubList.do";
                http3.send(HttpRequest.HttpMethod.POST, storydubList_URL, params3,
                        new MyHttpRequestCallBack(handler, REQUEST_RANK_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params3, storydubList_URL));
                break;
            case REQUEST_MAIN_SAY_HANDLE:
                //发表
                HttpUtils http4 = new HttpUtils();
                http4.configDefaultHttpCacheExpiry(1000 * 5);
                RequestParams params4 = RequestUtils.getRequestParams();
                // The ucode is sent without a check here, because recording is only reachable
                // after the login check in onTouch.
                params4.addBodyParameter("ucode", biz.getUcode());
                params4.addBodyParameter("objtype", "1");
                params4.addBodyParameter("story_id", CJ_id);
                // audio_url was set by the upload completion handler just before this call.
                params4.addBodyParameter("voice", audio_url);
                params4.addBodyParameter("fromapp", "1");
                params4.addBodyParameter("title", videoEntity.getTitle());
                params4.addBodyParameter("descript", videoEntity.getDescript());
                // Uses the first gallery icon as the reply icon, or an empty string when the story
                // has no videos.
                params4.addBodyParameter("icon", videoIcons.isEmpty() ? "" : videoIcons.get(0));
                String saveActWorks_URL = "https://api.example/activities/saveActWorks.do";
                http4.send(HttpRequest.HttpMethod.POST, saveActWorks_URL, params4,
                        new MyHttpRequestCallBack(handler, REQUEST_MAIN_SAY_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params4, saveActWorks_URL));
                break;
            case REQUEST_WORK_LOVE_URL_HANDLE:
                //喜欢
                HttpUtils http6 = new HttpUtils();
                http6.configCurrentHttpCacheExpiry(1000);
                RequestParams params6 = RequestUtils.getRequestParams();
                // Shows the loading dialog before sending. loveResultHandle dismisses it when the
                // response arrives.
                handler.sendEmptyMessage(101);
                params6.addBodyParameter("userid", biz.getUserid());
                params6.addBodyParameter("objid", CJ_id);
                params6.addBodyParameter("objtype", "2");
                // Sends the current like state, for example "1" while liked, and loveResultHandle
                // flips the local state after a successful response.
                params6.addBodyParameter("opttype", videoEntity.getIscollection());
                String addCollection_URL = "https://common-api.example/common2/addCollection.do";
                http6.send(HttpRequest.HttpMethod.POST, addCollection_URL, params6,
                        new MyHttpRequestCallBack(handler, REQUEST_WORK_LOVE_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params6, addCollection_URL));
                break;
            case REQUEST_GUEST_LIKE_URL_HANDLE:
                //猜你喜欢
                HttpUtils http8 = new HttpUtils();
                http8.configDefaultHttpCacheExpiry(1000 * 5);
                RequestParams params8 = RequestUtils.getRequestParams();
                params8.addBodyParameter("currentPage", "1");
                // Requests at most three stories, matching the three layouts showlove can fill.
                params8.addBodyParameter("showCount", "3");
                params8.addBodyParameter("storyid", CJ_id);
                // The category codes come from the parsed detail, which is why this request is
                // issued from showDetail.
                params8.addBodyParameter("categorypcode", videoEntity.getCategorypcode());
                params8.addBodyParameter("categoryccode", videoEntity.getCategoryccode());
                String storyList_URL = "https://api.example/story/storyList.do";
                http8.send(HttpRequest.HttpMethod.POST, storyList_URL, params8,
                        new MyHttpRequestCallBack(handler, REQUEST_GUEST_LIKE_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params8, storyList_URL));
                break;
        }
    }

    /**
     * Created in a field initialiser on the main thread, so responses, dialog toggles and share
     * results all run on the UI thread. One try/catch around the whole switch sends any parsing
     * exception to ExceptionUtil.handle instead of crashing. Returning false lets the Handler's
     * own handleMessage run too.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_LIST_RESULT_HANDLE:
                        //导读
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "导读：" + dataResult.toString());
                        }
                        daoResultHandle();
                        break;
                    case REQUEST_SCENARIO_DETAIL_HANDLE:
                        //详情
                        detailResult = (Map<String, Object>) msg.obj;
                        if (detailResult != null) {
                            LogUtil.i(TAG, "详情数据：" + detailResult.toString());
                        }
                        dataResultHandle();
                        break;
                    case REQUEST_RANK_LIST_RESULT_HANDLE:
                        //气泡
                        rankResult = (Map<String, Object>) msg.obj;
                        if (rankResult != null) {
                            LogUtil.i(TAG, "排行气泡：" + rankResult.toString());
                        }
                        rankResultHandle();
                        break;
                    case REQUEST_VOICE_SIGN_RESULT_HANDLE:
                        //获取语音
                        audioTokenResult = (Map<String, Object>) msg.obj;
                        if (audioTokenResult != null) {
                            LogUtil.i(TAG, "语音token数据已返回");
                        }
                        RecordSignResultHandle();
                        break;
                    // Closes the recording dialog; the touch listener sends this on release and
                    // cancel.
                    case 1022:
                        progressDialog1.dismiss();
                        break;
                    case REQUEST_MAIN_SAY_HANDLE:
                        //发表
                        upload_Result = (Map<String, Object>) msg.obj;
                        if (upload_Result != null) {
                            LogUtil.i(TAG, "上传结果：" + upload_Result.toString());
                        }
                        // The loading dialog stays open from getRecordSign through the upload
                        // until the post response arrives, and is closed here whatever the result.
                        handler.sendEmptyMessage(102);
                        if (upload_Result != null && !"".equals(upload_Result)) {
                            if ("200".equals(upload_Result.get("code"))) {
                                Intent intent = new Intent();
                                // Announces the new reply. This activity's own receiver also
                                // listens for this action but reacts only to the login action.
                                intent.setAction("cn.melnotec.traindd.city.ACTION_MAIN_VOICE_UPDATE_MAINFRAGMENT1");
                                context.sendBroadcast(intent);
                                //排行
                                loadData(REQUEST_RANK_LIST_RESULT_HANDLE);
                                Toast.makeText(getApplicationContext(), "已上传到泡泡区", Toast.LENGTH_SHORT).show();
                                //发送统计消息
                                AnalysisTools.sendCjMessage(biz.getUcode(), "3", "2",
                                        CJ_id, "2", "评论",
                                        biz.getLat(), biz.getLng(),
                                        videoEntity.getCategorypcode(),
                                        videoEntity.getCategoryccode());
                            } else {
                                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    // Opens the recording dialog. The isShowing check keeps a repeated press from
                    // showing it twice.
                    case 1011:
                        if (!progressDialog1.isShowing()) {
                            progressDialog1.show();
                        }
                        break;
                    // Shows the loading dialog unless it is already visible.
                    case 101:
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    case REQUEST_WORK_LOVE_URL_HANDLE:
                        //喜欢
                        loveResult = (Map<String, Object>) msg.obj;
                        if (loveResult != null) {
                            LogUtil.i(TAG, "喜欢：" + loveResult.toString());
                        }
                        loveResultHandle();
                        break;
                    case REQUEST_GUEST_LIKE_URL_HANDLE:
                        //猜你喜欢
                        guestResult = (Map<String, Object>) msg.obj;
                        if (guestResult != null) {
                            LogUtil.i(TAG, "猜你喜欢：" + guestResult.toString());
                        }
                        guestResultHandle();
                        break;
                    // Dismisses the loading dialog only if it is visible, so extra dismiss
                    // messages do nothing.
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 103:
                        //分享
                        Platform platform = (Platform) msg.obj;
                        // arg1 is the share outcome: 1 success, 2 failure, 3 cancelled.
                        switch (msg.arg1) {
                            case 1: {
                                // 成功
                                Tools.showInfo(context, "分享成功");

                                //发送统计消息
                                AnalysisTools.sendCjMessage(biz.getUcode(), "3", "2",
                                        CJ_id, "5", "分享",
                                        biz.getLat(), biz.getLng(),
                                        videoEntity.getCategorypcode(),
                                        videoEntity.getCategoryccode());
                            }
                            break;
                            case 2: {
                                // 失败
                                Tools.showInfo(context, "分享出错");
                            }
                            break;
                            case 3: {
                                // 取消
                                Tools.showInfo(context, "分享取消");
                            }
                            break;
                        }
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
     * 结果处理
     */
    protected void dataResultHandle() {
        // Accepts only a response whose code is the string "200". It first clears every derived
        // list and replaces videoEntity, so a reload, such as after login, rebuilds everything
        // instead of appending duplicates. Any exception from a missing or wrongly typed field
        // ends in the catch, leaving the lists cleared and showDetail not called.
        try {
            if (detailResult != null && !"".equals(detailResult)) {
                if ("200".equals(detailResult.get("code"))) {
                    videos.clear();
                    videoIcons.clear();
                    video_titles.clear();
                    video_des.clear();
                    questions.clear();
                    questionVoices.clear();
                    INSTITUTIONs.clear();
                    videoEntity = null;
                    videoEntity = new VideoEntity();
                    Map<String, Object> map = (Map<String, Object>) detailResult
                            .get("data");
                    // The like state goes through toInt and back to a decimal string, so
                    // showDetail and loveResultHandle can compare it with "1".
                    videoEntity.setIscollection(StringUtils.toInt(map
                            .get("iscollection")) + "");
                    // map now points at the nested storypd object. When that is absent, only the
                    // like state is set and showDetail still runs with empty lists.
                    map = (Map<String, Object>) map.get("storypd");
                    if (map != null) {
                        videoEntity.setAuthor(StringUtils.toString(map.get("AUTHOR")));
                        videoEntity.setCategoryccode(StringUtils.toString(map
                                .get("CATEGORYCCODE")));
                        videoEntity.setBackicon(StringUtils.toString(map
                                .get("BACKICON")));
                        videoEntity.setINSTITUTION(StringUtils.toString(map
                                .get("INSTITUTION")));
                        String INSTITUTION = StringUtils.toString(map
                                .get("INSTITUTION"));
                        if (StringUtils.isNotEmpty(INSTITUTION)) {
                            // The pipe is escaped because split takes a regex. For example "A|B|C"
                            // gives three entries, and trailing empty pieces are dropped by
                            // String.split.
                            String[] INSTITUTIONArr = INSTITUTION.split("\\|");
                            for (int i = 0; i < INSTITUTIONArr.length; i++) {
                                INSTITUTIONs.add(INSTITUTIONArr[i]);
                            }
                        }
                        videoEntity.setSicon(StringUtils.toString(map.get("SICON")));
                        videoEntity.setVideo(StringUtils.toString(map.get("VIDEO")));
                        videoEntity.setCretetime(StringUtils.toString(map
                                .get("CREATETIME")));
                        videoEntity.setCategorypcode(StringUtils.toString(map
                                .get("CATEGORYPCODE")));
                        videoEntity.setCategorynames(StringUtils.toString(map
                                .get("CATEGORYNAMES")));
                        videoEntity.setIcon(StringUtils.toString(map.get("ICON")));
                        videoEntity.setContent(StringUtils.toString(map
                                .get("CONTENT")));
                        String questionstring = StringUtils.toString(map
                                .get("CONTENT"));
                        if (StringUtils.isNotEmpty(questionstring)) {
                            // CONTENT such as "Q1|Q2|Q3" becomes three questions in order. They
                            // are shown as a numbered list by the questions adapter.
                            String[] questionsArr = questionstring.split("\\|");
                            for (int i = 0; i < questionsArr.length; i++) {
                                questions.add(questionsArr[i]);
                            }
                        }
                        videoEntity.setId(StringUtils.toInt(map.get("ID")) + "");
                        videoEntity.setShare_num(StringUtils.toInt(map.get("SHARE_NUM"))
                                + "");
                        videoEntity.setIsdel(StringUtils.toInt(map.get("ISDEL")) + "");
                        videoEntity.setBrown_num(StringUtils.toInt(map.get("BROWN_NUM"))
                                + "");
                        videoEntity.setNandu(StringUtils.toInt(map.get("NANDU")) + "");
                        videoEntity.setType(StringUtils.toInt(map.get("TYPE")) + "");
                        videoEntity.setChinesechar(StringUtils.toString(map
                                .get("CHINESECHAR")));
                        videoEntity.setVoice(StringUtils.toString(map.get("VOICE")));
                        videoEntity.setDadavoice(StringUtils.toString(map
                                .get("DADAVOICE")));
                        String questionV = StringUtils.toString(map.get("DADAVOICE"));
                        if (StringUtils.isNotEmpty(questionV)) {
                            // DADAVOICE is split the same way. Entry i is the voice played for
                            // question i, so both fields must list items in the same order.
                            String[] questionVArr = questionV.split("\\|");
                            for (int i = 0; i < questionVArr.length; i++) {
                                questionVoices.add(questionVArr[i]);
                            }
                        }
                        videoEntity.setThemeicon(StringUtils.toString(map
                                .get("THEMEICON")));
                        videoEntity.setDADATIME(StringUtils
                                .toString(map.get("DADATIME")));
                        videoEntity.setDUBTYPE(StringUtils
                                .toString(map.get("DUBTYPE")));
                        videoEntity.setIsshow(StringUtils
                                .toInt(map.get("ISSHOW")) + "");
                        // videolst must be present. A null list throws here, and the outer catch
                        // skips showDetail.
                        List<Object> lists = (List) map.get("videolst");
                        for (int i = 0; i < lists.size(); i++) {
                            Map<String, Object> obj = (Map<String, Object>) lists
                                    .get(i);
                            video_titles.add(StringUtils.toString(obj.get("TITLE")));
                            videoIcons.add(StringUtils.toString(obj.get("VIDEOICON")));
                            video_des.add(StringUtils
                                    .toString(obj.get("DESCRIPT")));
                            videos.add(StringUtils.toString(obj.get("VIDEO")));
                        }
                        videoEntity.setTitle(StringUtils.toString(map.get("TITLE")));
                        videoEntity.setDescript(StringUtils
                                .toString(map.get("DESCRIPT")));
                        // Both icon and videoicon are read from ICON. videoicon drives the cover
                        // image and the share image.
                        videoEntity.setVideoicon(StringUtils
                                .toString(map.get("ICON")));
                        videoEntity.setCollection_num(StringUtils
                                .toInt(map.get("COLLECTION_NU")) + "");
                        videoEntity.setSubtitle(StringUtils.toString(map.get("SUBTITLE")));
                    }
                    // Only a successful, fully parsed response reaches showDetail.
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
        // Renders the parsed story: title, cover, video gallery, like icon and questions. It then
        // issues the related-story request and the view statistics message, both of which need the
        // category codes parsed just before.
        tv_title.setText(videoEntity.getTitle());
        tv_text.setText(videoEntity.getDescript());
        Glide.with(context).load(videoEntity.getVideoicon()).error(R.drawable.img_default).into(img_fm);

        //轮播图-视频
        if (videos != null && videos.size() > 0) {
            activity_chuang_jing_detail.setVisibility(View.VISIBLE);
            galleryAdapter = new GalleryAdapter();
            viewPager.setAdapter(galleryAdapter);
        } else {
            activity_chuang_jing_detail.setVisibility(View.GONE);
        }

        // Green heart when the story is liked ("1"), grey otherwise. loveResultHandle uses the
        // same two icons.
        if ("1".equals(videoEntity.getIscollection())) {
            tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
        } else {
            tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
        }
        //设置适配器
        questionsAdapter = new ChangJPQuestionsAdapter(context, questions, questionVoices);
        lv_questions.setAdapter(questionsAdapter);
        questionsAdapter.setOnItemClickListener(new ChangJPQuestionsAdapter.OnItemClickListener() {

            @Override
            public void itemIvClickListener(int position, String text, String voice, ImageView img_voice) {
                if (audioPlayer2 != null && audioPlayer2.isPlaying()) {
                    // The comparison is by voice URL, so two questions sharing one URL count as
                    // the same playing item.
                    if (new_voice.equals(questionVoices.get(position))) {
                        audioPlayer2.stop();
                        if (ChangJingDetailActivity2.this.img_voice != null) {
                            ChangJingDetailActivity2.this.img_voice.setImageResource(R.drawable.daodu_zt);
                        }
                    } else {
                        audioPlayer2.stop();
                        if (ChangJingDetailActivity2.this.img_voice != null) {
                            ChangJingDetailActivity2.this.img_voice.setImageResource(R.drawable.daodu_zt);
                        }
                        ChangJingDetailActivity2.this.img_voice = img_voice;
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
                        ChangJingDetailActivity2.this.img_voice = img_voice;
                        try {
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

            @Override
            public void itemClickListener(int position, String text, String voice) {
                Bundle bundle = new Bundle();
                bundle.putString("question", text);
                bundle.putString("title", (position + 1) + "");
                enterPage(ChangJingQuestionDetailActivity.class, bundle);
            }
        });
        //猜你喜欢
        loadData(REQUEST_GUEST_LIKE_URL_HANDLE);
        //发送统计消息
        AnalysisTools.sendCjMessage(biz.getUcode(), "3", "2",
                CJ_id, "3", "浏览",
                biz.getLat(), biz.getLng(),
                videoEntity.getCategorypcode(),
                videoEntity.getCategoryccode());
    }

    /**
     * Needs a non-null map with code "200". It clears dataList, rebuilds one Introduction_entity
     * per storyReadlist item, hands the list to the adapter, and only then requests the ranked
     * list. If the guide request fails, the ranked list is not loaded from here.
     */
    protected void daoResultHandle() {
        try {
            if (dataResult != null && !"".equals(dataResult) && "200".equals(dataResult.get("code"))) {
                Map<String, Object> dataMap = (Map<String, Object>) dataResult.get("data");
                if (dataResult != null && dataResult.size() > 0) {
                    dataList.clear();
                }
                StringUtils.toInt(dataMap.get("Total"));
                List<Object> storyReadlist = (List) dataMap.get("storyReadlist");
                // storyReadlist must be present. A missing list throws and ends in the catch,
                // before the adapter update and the ranked-list request.
                for (int i = 0; i < storyReadlist.size(); i++) {
                    Map<String, Object> o_map = (Map) storyReadlist.get(i);
                    Introduction_entity introduction_entity = new Introduction_entity();
                    introduction_entity.setCreatetime(StringUtils.toString(o_map.get("createtime")));
                    introduction_entity.setId(StringUtils.toInt(o_map.get("id")));
                    introduction_entity.setIcon(StringUtils.toString(o_map.get("icon")));
                    introduction_entity.setStory_id(StringUtils.toInt(o_map.get("story_id")));
                    introduction_entity.setTitle(StringUtils.toString(o_map.get("title")));
                    introduction_entity.setSort(StringUtils.toInt(o_map.get("sort")));
                    introduction_entity.setVoice(StringUtils.toString(o_map.get("voice")));
                    introduction_entity.setCreateid(StringUtils.toInt(o_map.get("createid")));
                    introduction_entity.setDescript(StringUtils.toString(o_map.get("descript")));
                    introduction_entity.setIsdel(StringUtils.toInt(o_map.get("isdel")));
                    introduction_entity.setReadtime(StringUtils.toString(o_map.get("readtime")));
                    introduction_entity.setBrown_num(StringUtils.toInt(o_map.get("brown_num")));
                    dataList.add(introduction_entity);
                }
                // The count logged here is also what showWoCaos later reads to pick top_height.
                LogUtil.i(TAG, "当前页导读条数：" + dataList.size());
                //导读更新
                loveListAdapter.updateData(dataList);
                //排行
                loadData(REQUEST_RANK_LIST_RESULT_HANDLE);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 结果处理
     */
    protected void rankResultHandle() {
        // Needs code "200". It clears rankList and refills it from storydubList. The loop's local
        // videoEntity shadows the field, so the story being viewed is not touched.
        try {
            if (rankResult != null && !"".equals(rankResult)) {
                if ("200".equals(rankResult.get("code"))) {
                    Map<String, Object> dataMap = (Map<String, Object>) rankResult.get("data");
                    if (rankList != null && rankList.size() > 0) {
                        rankList.clear();
                    }
                    StringUtils.toInt(dataMap.get("Total"));
                    // A missing storydubList throws before the loop. The cleared rankList is then
                    // left empty and nothing is redrawn.
                    List<Object> storyReadlist = (List) dataMap.get("storydubList");
                    for (int i = 0; i < storyReadlist.size(); i++) {
                        Map<String, Object> o_map = (Map) storyReadlist.get(i);
                        VideoEntity videoEntity = new VideoEntity();
                        videoEntity.setIscollection(StringUtils.toString(o_map.get("iscollection")));
                        videoEntity.setObjid(StringUtils.toInt(o_map.get("OBJID")) + "");
                        videoEntity.setIstop(StringUtils.toInt(o_map.get("ISTOP")) + "");
                        videoEntity.setStoryid(StringUtils.toInt(o_map.get("STORY_ID")) + "");
                        videoEntity.setUsericon(StringUtils.toString(o_map.get("userIcon")));
                        videoEntity.setSicon(StringUtils.toString(o_map.get("SICON")));
                        videoEntity.setVideo(StringUtils.toString(o_map.get("VIDEO")));
                        videoEntity.setCretetime(StringUtils.toString(o_map.get("CREATETIME")));
                        videoEntity.setRole_id(StringUtils.toInt(o_map.get("ROLE_ID")) + "");
                        videoEntity.setIcon(StringUtils.toString(o_map.get("ICON")));
                        videoEntity.setContent(StringUtils.toString(o_map.get("CONTENT")));
                        videoEntity.setShare_num(StringUtils.toInt(o_map.get("SHARE_NUM")) + "");
                        videoEntity.setId(StringUtils.toInt(o_map.get("ID")) + "");
                        videoEntity.setBrown_num(StringUtils.toInt(o_map.get("BROWN_NUM")) + "");
                        videoEntity.setType(StringUtils.toInt(o_map.get("TYPE")) + "");
                        videoEntity.setUserschool(StringUtils.toString(o_map.get("userSchool")));
                        videoEntity.setVoice(StringUtils.toString(o_map.get("VOICE")));
                        videoEntity.setRole_name(StringUtils.toString(o_map.get("ROLE_NAME")));
                        videoEntity.setUsernickname(StringUtils.toString(o_map.get("userNickname")));
                        videoEntity.setObjtype(StringUtils.toInt(o_map.get("OBJTYPE")) + "");
                        videoEntity.setFromapp(StringUtils.toInt(o_map.get("FROMAPP")) + "");
                        videoEntity.setIsshow(StringUtils.toInt(o_map.get("ISSHOW")) + "");
                        videoEntity.setCollection_num(StringUtils.toInt(o_map.get("COLLECTION_NUM")) + "");
                        videoEntity.setUserid(StringUtils.toInt(o_map.get("USERID")) + "");
                        videoEntity.setTitle(StringUtils.toString(o_map.get("TITLE")));
                        rankList.add(videoEntity);
                    }
                    LogUtil.i(TAG, "当前页排行榜气泡数据条数：" + rankList.size());
                    // An empty result does not call showWoCaos, so bubbles already on screen from
                    // an earlier load keep their images.
                    if (rankList.size() > 0) {
                        showWoCaos();
                    }
                } else {
                    LogUtil.i(TAG, "排行榜气泡请求数据失败");
                }
            } else {
                LogUtil.i(TAG, "排行榜气泡请检查网络");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 初始话泡泡集合
     */
    private void showWoCaos() {
        // Splits rankList by position: entries 0, 1 and 2 fill the three fixed bubbles, and every
        // later entry becomes a ball. For example, five entries show three bubbles and two balls
        // with path indexes 3 and 4; two entries show bubbles 1 and 2 and hide bubble 3.
        if (rankList.size() > 0) {
            ll_threepao.setVisibility(View.VISIBLE);
            rl_pao1.setVisibility(View.VISIBLE);
            // Glide loads the user icon cropped to a circle with a 200 ms cross-fade, and shows
            // the default user image if loading fails.
            Glide.with(context).load(StringUtils.getImgUrl(rankList.get(0).getUsericon())).error(R.drawable.user).bitmapTransform(new CropCircleTransformation(context)).crossFade(200).into(iv_pao1);
            // Each bubble's click reads rankList at click time, so a later reload changes which
            // reply it opens.
            rl_pao1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", rankList.get(0).getId());
                        bundle.putString("title", "详情");
                        enterPage(ChangJingPaoDetailActivity.class, bundle);
                    }
                }
            });
            //第二个
            if (rankList.size() > 1) {
                rl_pao2.setVisibility(View.VISIBLE);
                Glide.with(context).load(StringUtils.getImgUrl(rankList.get(1).getUsericon())).error(R.drawable.user).bitmapTransform(new CropCircleTransformation(context)).crossFade(200).into(iv_pao2);
                rl_pao2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isSoFastClick()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", rankList.get(1).getId());
                            bundle.putString("title", "详情");
                            enterPage(ChangJingPaoDetailActivity.class, bundle);
                        }
                    }
                });
                //第三个
                if (rankList.size() > 2) {
                    rl_pao3.setVisibility(View.VISIBLE);
                    Glide.with(context).load(StringUtils.getImgUrl(rankList.get(2).getUsericon())).error(R.drawable.user).bitmapTransform(new CropCircleTransformation(context)).crossFade(200).into(iv_pao3);
                    rl_pao3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isSoFastClick()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", rankList.get(2).getId());
                                bundle.putString("title", "详情");
                                enterPage(ChangJingPaoDetailActivity.class, bundle);
                            }
                        }
                    });
                } else {
                    rl_pao3.setVisibility(View.GONE);
                }
            } else {
                rl_pao2.setVisibility(View.GONE);
            }
        } else {
            ll_threepao.setVisibility(View.GONE);
        }
        //球
        if (rankList.size() > 3) {
            // Declared final so the asynchronous Glide callbacks below can append to them.
            final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
            final Map<String, Integer> maps = new HashMap<String, Integer>();
            final List<Integer> path_index = new ArrayList<>();
            for (int i = 3; i < rankList.size(); i++) {
                final String url = StringUtils.getImgUrl(rankList.get(i).getUsericon());
                // Maps each icon URL to its rankList index so a callback can recover the index,
                // since callbacks may finish in any order.
                maps.put(url, i);
                // Each callback appends its bitmap and its index together, so bitmaps[k] and
                // path_index[k] always describe the same reply regardless of load order.
                Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        bitmaps.add(getCircleBitmap(resource));
                        path_index.add(maps.get(url));
                        // Success and failure both count. With ten replies, seven loads are
                        // expected, and ballView.set_data runs only after the seventh finishes.
                        if (bitmaps.size() == (rankList.size() - 3)) {
                            // top_height takes one of four values depending on whether the guide
                            // list has more than two, two, one or no entries.
                            if (dataList.size() > 2) {
                                top_height = 765;
                            } else if (dataList.size() == 2) {
                                top_height = 685;
                            } else if (dataList.size() == 1) {
                                top_height = 605;
                            } else if (dataList.size() == 0) {
                                top_height = 525;
                            }
                            ballView.set_data(bitmaps, path_index);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failed load falls back to the bundled user image, not cut into a
                        // circle, so the counts still reach the total.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                        bitmaps.add(bitmap);
                        path_index.add(maps.get(url));
                        if (bitmaps.size() == (rankList.size() - 3)) {
                            if (dataList.size() > 2) {
                                top_height = 750;
                            } else if (dataList.size() == 2) {
                                top_height = 670;
                            } else if (dataList.size() == 1) {
                                top_height = 590;
                            } else if (dataList.size() == 0) {
                                top_height = 510;
                            }
                            ballView.set_data(bitmaps, path_index);
                        }
                    }
                });
            }
        }
    }

    /**
     * 喜欢结果
     */
    private void loveResultHandle() {
        // Dismisses the loading dialog, then treats code "1" as success, unlike the "200" used by
        // the other responses. On success it flips videoEntity's like state and the heart icon,
        // and sends a statistics message only when the story becomes liked. A null map shows the
        // network-unavailable message.
        try {
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (loveResult != null && !"".equals(loveResult)) {
                if ("1".equals(loveResult.get("code"))) {
                    if ("1".equals(videoEntity.getIscollection())) {
                        videoEntity.setIscollection("0");
                        Tools.showInfo(context, "已取消喜欢");
                        tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
                    } else {
                        videoEntity.setIscollection("1");
                        Tools.showInfo(context, "喜欢成功");
                        tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
                        //发送统计消息
                        AnalysisTools.sendCjMessage(biz.getUcode(), "3", "2",
                                CJ_id, "4", "收藏",
                                biz.getLat(), biz.getLng(),
                                videoEntity.getCategorypcode(),
                                videoEntity.getCategoryccode());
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
     * 猜你喜欢结果
     */
    private void guestResultHandle() {
        // Needs code "200". It clears guestList, refills it with id, title, description and icon
        // from storyList, and redraws the three slots. Failures are only logged, so earlier
        // related stories stay on screen.
        try {
            if (guestResult != null && !"".equals(guestResult)) {
                if ("200".equals(guestResult.get("code"))) {
                    Map<String, Object> dataMap = (Map<String, Object>) guestResult.get("data");
                    if (guestList != null && guestList.size() > 0) {
                        guestList.clear();
                    }
                    List<Object> storyList = (List) dataMap.get("storyList");
                    for (int i = 0; i < storyList.size(); i++) {
                        Map<String, Object> o_map = (Map) storyList.get(i);
                        VideoEntity video = new VideoEntity();
                        video.setId(StringUtils.toInt(o_map.get("ID")) + "");
                        video.setTitle(StringUtils.toString(o_map.get("TITLE")));
                        video.setDescript(StringUtils.toString(o_map.get("DESCRIPT")));
                        // ICON is stored as videoicon, the field showlove loads into the slot
                        // images.
                        video.setVideoicon(StringUtils.toString(o_map.get("ICON")));
                        guestList.add(video);
                    }
                    showlove();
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
     * 显示猜你喜欢
     */
    public void showlove() {
        // Shows one slot per related story. With none, all three are GONE. With one or two, the
        // unused slots are INVISIBLE so they keep their space and the filled slots keep their
        // positions. With three or more, the first three are shown.
        if (guestList.size() == 0) {
            layout_love1.setVisibility(View.GONE);
            layout_love2.setVisibility(View.GONE);
            layout_love3.setVisibility(View.GONE);
        } else if (guestList.size() == 1) {
            layout_love1.setVisibility(View.VISIBLE);
            layout_love2.setVisibility(View.INVISIBLE);
            layout_love3.setVisibility(View.INVISIBLE);
            // Glide is asked for a 300 by 150 image, with the default picture if loading fails.
            Glide.with(context).load(StringUtils.getImgUrl(guestList.get(0).getVideoicon())).error(R.drawable.img_default).override(300, 150).into(img_love1);
            tv_love1.setText(guestList.get(0).getTitle());
        } else if (guestList.size() == 2) {
            layout_love1.setVisibility(View.VISIBLE);
            layout_love2.setVisibility(View.VISIBLE);
            layout_love3.setVisibility(View.INVISIBLE);
            Glide.with(context).load(StringUtils.getImgUrl(guestList.get(0).getVideoicon())).error(R.drawable.img_default).override(300, 150).into(img_love1);
            tv_love1.setText(guestList.get(0).getTitle());
            Glide.with(context).load(StringUtils.getImgUrl(guestList.get(1).getVideoicon())).error(R.drawable.img_default).override(300, 150).into(img_love2);
            tv_love2.setText(guestList.get(1).getTitle());
        } else {
            layout_love1.setVisibility(View.VISIBLE);
            layout_love2.setVisibility(View.VISIBLE);
            layout_love3.setVisibility(View.VISIBLE);
            Glide.with(context).load(StringUtils.getImgUrl(guestList.get(0).getVideoicon())).error(R.drawable.img_default).override(300, 150).into(img_love1);
            tv_love1.setText(guestList.get(0).getTitle());
            Glide.with(context).load(StringUtils.getImgUrl(guestList.get(1).getVideoicon())).error(R.drawable.img_default).override(300, 150).into(img_love2);
            tv_love2.setText(guestList.get(1).getTitle());
            Glide.with(context).load(StringUtils.getImgUrl(guestList.get(2).getVideoicon())).error(R.drawable.img_default).override(300, 150).into(img_love3);
            tv_love3.setText(guestList.get(2).getTitle());
        }
    }

    /**
     * 获取语音上传签名
     */
    private void getRecordSign() {
        // Shows the loading dialog, which stays open until the post response or a failure
        // dismisses it. The file name built from the millisecond clock gives each recording its
        // own upload key, and it is kept in fileName_yuyin for the upload.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = RequestUtils.getRequestParams();
        handler.sendEmptyMessage(101);
        String recordsign_URL = "https://apitest.example/token/qn_audio_upload.do";
        fileName_yuyin = "android_dadagrowth_" + System.currentTimeMillis() + ".mp3";
        params.addQueryStringParameter("fileName", fileName_yuyin);
        httpUtils.send(HttpRequest.HttpMethod.GET, recordsign_URL, params,
                new MyHttpRequestCallBack(handler, REQUEST_VOICE_SIGN_RESULT_HANDLE));
    }

    /**
     * 获取语音上传签名结果处理
     */
    protected void RecordSignResultHandle() {
        // Reads upload_token from the data object and starts the upload of audioPath under
        // fileName_yuyin. When the map or its data is missing, it closes the loading dialog, and
        // no upload or post happens.
        if (audioTokenResult != null && !"".equals(audioTokenResult)) {
            Map<String, Object> data = (Map<String, Object>) audioTokenResult.get("data");
            if (data != null && !"".equals(data)) {
                String sign = (String) data.get("upload_token");
                LogUtil.i(TAG, "语音token已获取");
                // The progress handler and cancellation signal are passed through the upload
                // options, so the upload can report percentages and poll for cancellation.
                QiNiuUpload.upload(fileName_yuyin, audioPath, sign, new MyUpCompletionHandler(),
                        new UploadOptions(null, null, false, new MyUpProgressHandler(), new MyUpCancellationSignal()));
            } else {
                if (progressDialog != null & progressDialog.isShowing()) {
                    handler.sendEmptyMessage(102);
                }
            }
        } else {
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
        }
    }

    /**
     * 取消上传
     */
    private class MyUpCancellationSignal implements UpCancellationSignal {

        /**
         * The upload calls this to ask whether to stop, and gets the current isCancelToQiNiu
         * value.
         */
        @Override
        public boolean isCancelled() {
            LogUtil.i(TAG, "--------------------qnc--process");
            return isCancelToQiNiu;
        }
    }

    /**
     * 七牛进度
     */
    private class MyUpProgressHandler implements UpProgressHandler {
        /**
         * The upload reports percent as a fraction from 0 to 1, which is scaled and truncated:
         * 0.457 becomes 45. Exactly 100 is sent as its own message type, and every other value
         * travels in arg1.
         */
        @Override
        public void progress(String key, double percent) {
            int percentsProgress = (int) (100 * percent);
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
     * 七牛上传
     */
    private class MyUpCompletionHandler implements UpCompletionHandler {
        /**
         * Does its work on a new thread. If the upload was cancelled it only logs. A null response
         * or a missing "hash" closes the loading dialog, and otherwise it builds audio_url and
         * posts the reply with REQUEST_MAIN_SAY_HANDLE.
         */
        @Override
        public void complete(final String key, ResponseInfo info, final JSONObject response) {
            try {
                Thread thread = new Thread(new Runnable() {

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
                            // For example, hash H and key K give "H,K", which the post request
                            // sends as the voice value.
                            audio_url = hash + "," + key;
                            if (StringUtils.isNotEmpty(audio_url)) {
                                loadData(REQUEST_MAIN_SAY_HANDLE);
                            }
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    }

    /**
     * 发表
     */
    class SayButtonListener implements View.OnClickListener, View.OnTouchListener {

        /**
         * A tap on the record button sends a user with no ucode to login, unless isSoFastClick
         * reports a repeated tap.
         */
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.iv_scenario:
                    if (!isSoFastClick()) {
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        }
                    }
                    break;
            }
        }


        /**
         * Drives recording from raw touches. DOWN checks login and permissions, then opens the
         * dialog and starts recording and the timer. MOVE watches for an upward swipe. UP closes
         * the dialog, stops the timer, and then discards, rejects as too short, or uploads the
         * clip. CANCEL stops everything. Returning false leaves the event unconsumed.
         */
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            switch (arg0.getId()) {
                case R.id.iv_scenario:
                    if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                        LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_DOWN");
                        downY = arg1.getY();
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            // Asks for one permission per press, audio first (request code 1) and
                            // then storage (request code 2). After granting, the user must press
                            // again to start recording.
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ChangJingDetailActivity2.this, new String[]{"android.permission.RECORD_AUDIO"}, 1);
                            } else if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ChangJingDetailActivity2.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                            } else {
                                handler.sendEmptyMessage(1011);
                                // The recorder is created once and reused for later presses.
                                if (audioPlayer == null) {
                                    audioPlayer = new AudioPlayer();
                                }
                                try {
                                    audioPlayer.record();
                                    // The timer starts only after record returns. If record
                                    // throws, the catch skips startTime, so timeFlag stays 0 and
                                    // release reports the clip as too short.
                                    startTime();
                                } catch (Exception e) {
                                    ExceptionUtil.handle(e);
                                }
                            }
                        }
                    } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                        LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_UP");
                        handler.sendEmptyMessage(1022);
                        if (timer != null) {
                            timer.cancel();
                        }
                        // Clearing the flag lets the next press detect an upward swipe again.
                        isMoveLimt = false;
                        if (!biz.getUcode().equals("")) {
                            if (isMoveCancleUp == false) {
                                if (audioPlayer != null) {
                                    // Ticks fire at 0, 1, 2 and 3 seconds, so timeFlag exceeds 3
                                    // only after about three seconds of holding. Releasing at 2.5
                                    // s leaves 3 and is rejected; releasing at 3.2 s gives 4 and
                                    // uploads.
                                    if (timeFlag > 3) {
                                        audioPath = audioPlayer.stopRecord();
                                        LogUtil.i(TAG, "语音存储路径" + audioPath);
                                        timeFlag = 0;
                                        // An empty path from stopRecord means there is no file to
                                        // upload, so the token request is skipped.
                                        if (StringUtils.isNotEmpty(audioPath)) {
                                            getRecordSign();
                                        } else {
                                            Tools.showInfo(context, "未获取到录音文件");
                                            audioPlayer.stopRecord();
                                        }
                                    } else {
                                        Tools.showInfo(context, "录音太短无法上传");
                                        if (audioPlayer != null) {
                                            audioPlayer.stopRecord();
                                        }
                                        timeFlag = 0;
                                    }
                                }
                            } else {
                                // A swipe-cancelled press stops the recording without uploading
                                // and clears the swipe flag for the next press.
                                Tools.showInfo(context, "已取消上传");
                                isMoveCancleUp = false;
                                if (audioPlayer != null) {
                                    audioPlayer.stopRecord();
                                }
                                timeFlag = 0;
                            }
                        }
                    } else if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
                        LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_MOVE");
                        //手指移动的y坐标
                        float LastY = arg1.getY();
                        // Positive when the finger moved up. For example, pressing at 900 and
                        // moving to 550 gives 350, which is over 300 and marks the press as
                        // cancelled.
                        float disy = downY - LastY;
                        if (disy > 300 && !isMoveLimt) {//已经滑过一次就不需要再滑
                            LogUtil.i(TAG, "向上滑动取消");
                            isMoveLimt = true;
                            isMoveCancleUp = true;
                            // The tick count is reset, but the timer keeps running until the
                            // finger is released.
                            timeFlag = 0;
                        }
                    } else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                        LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_CANCEL");
                        // CANCEL closes the dialog, stops the timer and the recorder, and resets
                        // the count. It leaves the swipe flags untouched.
                        handler.sendEmptyMessage(1022);
                        if (timer != null) {
                            timer.cancel();
                        }
                        if (audioPlayer != null) {
                            audioPlayer.stopRecord();
                        }
                        timeFlag = 0;
                    }
                    break;

            }
            return false;
        }
    }

    /**
     * 图片转圆形的工具方法
     *
     * @param bitmap 传入Bitmap对象
     * @return
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // Returns null for null input. Otherwise it crops to a centred square, paints a white
        // rounded rectangle whose corner radius equals the side length so it renders as a circle,
        // then draws the square with SRC_IN so only pixels inside that circle keep the image. If
        // drawing throws, the uncut square is returned instead.
        Bitmap circleBmp = null;
        if (bitmap == null) {
            return null;
        } else {
            Bitmap rectBitmap = cropBitmap(bitmap);
            try {
                circleBmp = Bitmap.createBitmap(rectBitmap.getWidth(), rectBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(circleBmp);
                Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, rectBitmap.getWidth(), rectBitmap.getHeight());
                final RectF rectF = new RectF(new Rect(0, 0, rectBitmap.getWidth(), rectBitmap.getHeight()));
                final float roundPx = rectBitmap.getWidth();
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                // SRC_IN keeps the source only where the destination already has alpha, which here
                // is the white circle.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                final Rect src = new Rect(0, 0, rectBitmap.getWidth(), rectBitmap.getHeight());
                canvas.drawBitmap(rectBitmap, src, rect, paint);
            } catch (Exception e) {
                circleBmp = rectBitmap;
            }
            return circleBmp;
        }
    }

    /**
     * 将Bitmap切割为宽高相等的正方形
     *
     * @param bitmap 传入Bitmap对象
     * @return
     */
    public static Bitmap cropBitmap(Bitmap bitmap) {
        // Takes the largest centred square. For a 200 by 100 bitmap, the side is 100, the x offset
        // is 50 and the y offset is 0.
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int wh = w > h ? h : w;// 裁切后所取的正方形区域边长
        int retX = (w - wh) / 2;
        int retY = (h - wh) / 2;
        return Bitmap.createBitmap(bitmap, retX, retY, wh, wh);
    }

    /**
     * 得到statusbar的高度
     *
     * @param context Context对象
     * @return
     */
    private double getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name and returns its pixel size.
        // It returns 0 when the resource is not found.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Positions each pager page by its offset from the centre, where 0 is centred and plus or
     * minus 1 is one page away. Pages more than one page away are hidden and held at defaultScale.
     * Pages within one page shrink toward MIN_SCALE, shift back toward the centre, and fade
     * slightly.
     */
    public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.9f;//当前页缩放比例
        private static final float MIN_ALPHA = 0.99f;//当前页透明度
        /**
         * Static and not final, so the value is shared by every instance of this transformer.
         */
        private static float defaultScale = 0.9f;//除了当前页，当前页的前后页的缩放比例

        public ZoomOutPageTransformer() {

        }

        @Override
        public void transformPage(View view, float position) {
            //这里分了三块，左边未显示页，中间的主页，右边未显示页，
            int pageWidth = view.getWidth();//整个页的宽度
            int pageHeight = view.getHeight();//整个页的高度
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);//左边的显示页还没显示，主页显示，透明度是0。
                view.setScaleX(defaultScale);
                view.setScaleY(defaultScale);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));//以下是设置我们主页的滑动动画-最小是0.9f
                // For position -0.05 on a 1000 by 600 page, scaleFactor is max(0.9, 0.95) = 0.95,
                // vertMargin is 600 × 0.05 / 2 = 15, and horzMargin is 1000 × 0.05 / 2 = 25.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;//这是控制我们主页显示长度的，为了两头能显示小点的item。
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;//这是控制我们主页滑动的距离的
                // Pages left of centre move right and pages right of centre move left. In the
                // example above, translationX is 25 − 15 / 2 = 17.5.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }
                // Scale the page down (between MIN_SCALE and 1)(设置主页缩放比例)
                view.setScaleX(scaleFactor);//设置宽度比例，
                // Alpha runs from 0.99 at scale 0.9 up to 1 at full size. At scale 0.95 it is 0.99
                // + (0.05 / 0.1) × 0.01 = 0.995.
                view.setScaleY(scaleFactor);
                // Fade the page relative to its size.(设置主页透明度，从0.99----1)
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);//超过【-1，1】主页显示完毕，右边副显示页开始显示，隐藏
                view.setScaleX(defaultScale);
                view.setScaleY(defaultScale);
            }
        }
    }

    /**
     * gallery
     */
    class GalleryAdapter extends PagerAdapter {

        /**
         * Builds one poster page per video. The page count comes from videoIcons, and each poster
         * opens the video at the same index in videos, which is valid because both lists are
         * filled together.
         */
        public GalleryAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return videoIcons.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and then added to the pager by hand in the lines below.
            View view = LayoutInflater.from(ChangJingDetailActivity2.this).inflate(R.layout.gallery_tiem, null);
            final ImageView poster = (ImageView) view.findViewById(R.id.poster);
            // The poster image is requested at 240 by 150.
            Glide.with(context).load(StringUtils.getImgUrl(videoIcons.get(position))).override(240, 150).into(poster);
            poster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("path", videos.get(position));
                        enterPage(PlayEmptyControlActivity.class, bundle);
                    }
                }
            });
            // The view is added to viewPager, the pager this adapter is set on, and destroyItem
            // removes it again with the same object.
            viewPager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            viewPager.removeView((View) object);
        }

    }

    /**
     * 显示播放图标
     */
    protected void addAudioAnimation() {
        // Switches the tracked row's icon to the playing image. Does nothing when no row has been
        // tapped yet.
        if (img_voice != null) {
            img_voice.setImageResource(R.drawable.daodu_bf);
        }
    }

    /**
     * 显示暂停图标并停止播放
     */
    protected void removeAudioAnimation() {
        // Restores the paused icon and always stops the question player, even when no row icon is
        // tracked.
        if (img_voice != null) {
            img_voice.setImageResource(R.drawable.daodu_zt);
        }
        audioPlayer2.stop();
    }

    /**
     * 开始录制计时器
     */
    private void startTime() {
        // Creates a new timer whose first tick runs immediately and then every 1000 ms on the
        // timer's own thread. It increments timeFlag until release, cancel or destroy calls
        // cancel.
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                timeFlag++;
                LogUtil.i(TAG, "录音时间------：" + timeFlag);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Stops question playback when the page leaves the foreground. Recording is not stopped here.
     */
    @Override
    protected void onPause() {
        removeAudioAnimation();
        super.onPause();
    }

    /**
     * Unregisters the receiver registered in setData and drops messages already queued on the
     * handler, so dialog toggles and responses waiting in the queue do not run after destruction.
     * It also cancels the recording timer and stops the recorder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
        if (audioPlayer != null) {
            try {
                audioPlayer.stopRecord();
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    }

    /**
     * 广播接收者
     *
     */
    public class SDKReceiver extends BroadcastReceiver {

        /**
         * Only the login action is acted on. It reloads the details, which rebuilds the story with
         * the new ucode and refreshes the like state; the voice-update action in the same filter
         * is received but ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.melnotec.traindd.login")) {
                loadData(REQUEST_SCENARIO_DETAIL_HANDLE);
            }
        }

    }

}

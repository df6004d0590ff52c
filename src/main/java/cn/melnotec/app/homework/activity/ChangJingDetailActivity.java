/*
 * Shows one scenario's details and lets the user like it or record a spoken answer to upload. A
 * POST detail request fills VideoEntity and five parallel lists split on '|'. These drive a
 * gallery ViewPager of video icons and two tabbed fragments that receive the question lists.
 * Holding iv_scenario records audio; on release a token is fetched, the file goes through
 * QiNiuUpload, and a save request posts the work. Every network result, and every dialog show or
 * hide, is posted to the single handler and dispatched there by what code. Login and logout
 * broadcasts update isLogin, and a login also reloads the details.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.homework.fragment.ChangJingGetFragment1;
import cn.melnotec.app.homework.fragment.ChangJingGetFragment2;
import cn.melnotec.app.network_video.PlayEmptyControlActivity;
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
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.CustomViewPager;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.DialogMainSay;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.ObservableScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：场景详情页面
 */
public class ChangJingDetailActivity extends BaseBackActivity {
    private static final String TAG = "ChangJingDetailActivity";
    /**
     * What codes for handler messages. Each request passes its code with the handler to
     * MyHttpRequestCallBack, and handleMessage reads the reply under the same case. 101/102 show
     * and hide the load dialog, and 1011/1022 do the same for the recording dialog.
     */
    private static final int REQUEST_SCENARIO_DETAIL_HANDLE = 1;
    public static final int REQUEST_VOICE_SIGN_RESULT_HANDLE = 2;
    public static final int REQUEST_MAIN_SAY_HANDLE = 3;
    public static final int REQUEST_WORK_LOVE_URL_HANDLE = 5;
    /**
     * Scenario id from the launching intent's initValues bundle. It is sent as storyid, story_id
     * and objid, and is handed to both fragments.
     */
    private String id;
    private String title;
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    /**
     * Rebuilt on each successful detail load. The description link, the like request and the save
     * request all read it, so they need a detail load to have succeeded first.
     */
    private VideoEntity videoEntity;
    private Map<String, Object> detailResult;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.tv_contentMore)
    private TextView tv_contentMore;
    @ViewInject(R.id.tv_lable)
    private TextView tv_lable;
    @ViewInject(R.id.tv_scenario_love)
    private TextView tv_scenario_love;
    @ViewInject(R.id.tv_scenario_share)
    private TextView tv_scenario_share;
    @ViewInject(R.id.iv_scenario)
    private Button iv_scenario;
    private DisplayImageOptions options;
    @ViewInject(R.id.gallery_viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.vpg_fragment)
    private CustomViewPager vpg_fragment;
    private GalleryAdapter galleryAdapter;
    /**
     * Parallel lists split on '|' from VIDEO, VIDEOICON, INSTITUTION, CONTENT and DADAVOICE.
     * Gallery page i shows videoIcons[i], plays videos[i] and labels itself with INSTITUTIONs[i].
     */
    private List<String> videos;
    private List<String> videoIcons;
    private List<String> INSTITUTIONs;
    private List<String> questions;
    private List<String> questionVoices;
    /**
     * Load dialog, shown through message 101 and hidden through 102; progressDialog1 is the
     * recording dialog, driven by 1011 and 1022.
     */
    private DialogLoad progressDialog;
    private DialogMainSay progressDialog1;
    @ViewInject(R.id.ScrollView)
    public ObservableScrollView scrollView;
    @ViewInject(R.id.TabLayout)
    private TabLayout tabLayout;
    private ChangJingGetFragment1 fragment1;
    private ChangJingGetFragment2 fragment2;
    /**
     * Static, so the values are shared by every instance. tab_height is the status bar height in
     * pixels, set in onCreate, and scrollY is the last vertical offset reported by scrollView.
     */
    public static int tab_height, scrollY;
    /**
     * Backing lists for ViewPagetadapter; titles[i] is the tab text for fragments[i].
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<String>();
    private Map<String, Object> audioTokenResult;
    private AudioPlayer audioPlayer;
    /**
     * File path returned by audioPlayer.stopRecord when a recording is long enough;
     * RecordSignResultHandle uploads this file.
     */
    private String audioPath = "";
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds counted by the Timer thread while the record button is held; ACTION_UP requires it
     * to exceed 5.
     */
    private int timeFlag = 0;
    /**
     * Upload key generated in getRecordSign and reused as the key passed to QiNiuUpload.upload.
     */
    private String fileName_yuyin = "";
    private Map<String, Object> upload_Result;
    /**
     * Set by the upload completion handler to "<hash>,<key>" and sent as the voice parameter of
     * the save request.
     */
    private String audio_url = "";
    /**
     * Built without an explicit Looper, so it uses the looper of the thread that creates the
     * activity. Replies, the upload thread and dialog toggles are all routed through it. An
     * exception in any case is passed to ExceptionUtil.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_SCENARIO_DETAIL_HANDLE:
                        // Stores the reply before dataResultHandle runs, because that method reads
                        // the field rather than a parameter.
                        detailResult = (Map<String, Object>) (msg.obj);
                        if (detailResult != null) {
                            LogUtil.i(TAG, "详情数据：" + detailResult.toString());
                        }
                        dataResultHandle();
                        break;
                    case REQUEST_VOICE_SIGN_RESULT_HANDLE:
                        audioTokenResult = (Map<String, Object>) (msg.obj);
                        if (audioTokenResult != null) {
                            LogUtil.i(TAG, "语音token数据：" + audioTokenResult.get("code"));
                        }
                        RecordSignResultHandle();
                        break;
                    case REQUEST_MAIN_SAY_HANDLE:
                        upload_Result = (Map<String, Object>) msg.obj;
                        if (upload_Result != null) {
                            LogUtil.i(TAG, "上传结果：" + upload_Result.toString());
                        }
                        // The load dialog was shown by getRecordSign, so it is hidden once the
                        // save request answers.
                        if ((progressDialog != null & progressDialog.isShowing())) {
                            handler.sendEmptyMessage(102);
                        }
                        // Code "200" means the work was saved. A broadcast is sent for listeners
                        // of that action, fragment2 refreshes its list, and a toast confirms.
                        if (upload_Result != null && !"".equals(upload_Result)) {
                            if ("200".equals(upload_Result.get("code"))) {
                                Intent intent = new Intent();
                                intent.setAction("cn.melnotec.traindd.city.ACTION_MAIN_VOICE_UPDATE_MAINFRAGMENT1");
                                context.sendBroadcast(intent);
                                if (fragment2 != null) {
                                    fragment2.upDataPao();
                                }
                                Toast.makeText(getApplicationContext(), "已上传到泡泡区", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case REQUEST_WORK_LOVE_URL_HANDLE:
                        loveResult = (Map<String, Object>) (msg.obj);
                        if (loveResult != null) {
                            LogUtil.i(TAG, "喜欢：" + loveResult.toString());
                        }
                        loveResultHandle();
                        break;
                    // Checks isShowing first, so repeated 101 messages do not show the dialog
                    // twice.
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
                    // Same guard for the recording dialog; 1022 dismisses it unconditionally.
                    case 1011:
                        if (!progressDialog1.isShowing()) {
                            progressDialog1.show();
                        }
                        break;
                    case 1022:
                        progressDialog1.dismiss();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets Handler fall through to its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });
    @ViewInject(R.id.iv_v_play)
    private ImageView iv_v_play; // 播放音频动画
    /**
     * True while the fragment's voice playback animation is shown; addAudioAnimation and
     * removeAudioAnimation toggle it.
     */
    private boolean isBoVoice = false;

    /**
     * Runs in order: layout, init, status bar height, status bar styling, view setup, data and
     * first request, then listeners. An exception stops the remaining steps and goes to
     * ExceptionUtil.
     */
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chang_jing_detail);
            init();
            tab_height = (int) getStatusBarHeight(context);
            setTranslucentStatusAndDarkText(true);
            initView();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @ViewInject(R.id.activity_chuang_jing_detail)
    private LinearLayout activity_chuang_jing_detail;

    /**
     * Forwards every touch on the outer layout to the gallery, so a swipe beside the visible page
     * still moves it.
     */
    private void initView() {
        // 解决事件冲突
        findViewById(R.id.activity_chuang_jing_detail).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);

            }
        });
        // Keeps up to seven pages on each side of the current one, so pages in that range are not
        // destroyed and re-inflated while swiping.
        viewPager.setOffscreenPageLimit(7);
        // Passing true draws pages in reverse order while ZoomOutPageTransformer scales and fades
        // them.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    protected void setData() {
        try {
            //注册广播
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("cn.melnotec.traindd.login");
            iFilter.addAction("cn.melnotec.traindd.logout");

            mReceiver = new SDKReceiver();
            // Registering with a broadcast permission delivers only broadcasts from senders
            // holding that permission. onDestroy unregisters the receiver.
            context.registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);

            // id and title stay null when the bundle or its keys are absent; the title then falls
            // back to the default text below.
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
                tv_title.setText("详情");
            }
            // An empty ucode means logged out. SDKReceiver later keeps isLogin in step with login
            // and logout broadcasts.
            if (StringUtils.isEmpty(biz.getUcode())) {
                isLogin = false;
            } else {
                isLogin = true;
            }
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            progressDialog1 = new DialogMainSay(context, R.style.CustomDialog);
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_default)
                    .showImageForEmptyUri(R.drawable.img_default)
                    .showImageOnFail(R.drawable.img_default).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
            SayButtonListener sayButtonListener = new SayButtonListener();
            iv_scenario.setOnTouchListener(sayButtonListener);
            // The lists are created before loadData, because dataResultHandle clears and refills
            // them.
            videos = new ArrayList<>();
            videoIcons = new ArrayList<>();
            INSTITUTIONs = new ArrayList<>();
            questions = new ArrayList<>();
            questionVoices = new ArrayList<>();
            // Starts the detail request; the reply arrives as REQUEST_SCENARIO_DETAIL_HANDLE and
            // runs dataResultHandle.
            loadData(REQUEST_SCENARIO_DETAIL_HANDLE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // Records only the y offset into the static scrollY.
            scrollView.setOnScollChangedListener(new ObservableScrollView.OnScollChangedListener() {
                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                    scrollY = y;
                }
            });
            btn_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            // Stops any playing voice before leaving and opens the description page with
            // videoEntity's text, so it expects a loaded entity.
            tv_contentMore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        stopVoice();
                        Bundle bundle = new Bundle();
                        bundle.putString("descript", videoEntity.getDescript());
                        bundle.putString("title", "描述");
                        enterPage(ChangJingDescDetailActivity.class, bundle);
                    }
                }
            });
            // isSoFastClick debounces taps. Logged-out users go to login. operateLimitFlag blocks
            // a second like request until loveResultHandle or dataResultHandle clears it.
            tv_scenario_love.setOnClickListener(new View.OnClickListener() {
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
            tv_scenario_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The institution label is indexed by gallery page; a page with no
                    // '|'-separated INSTITUTION entry keeps the current label.
                    if (position < INSTITUTIONs.size()) {
                        tv_lable.setText("视频机构：" + INSTITUTIONs.get(position));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Last like reply, read by loveResultHandle.
     */
    private Map<String, Object> loveResult;
    /**
     * Set when a like request starts; cleared when a detail or like reply is handled.
     */
    private boolean operateLimitFlag;

    /**
     * 描述：请求数据加载处理
     */
    private void loadData(int flag) {
        // Handles three request codes; any other flag does nothing. The token request is sent
        // separately by getRecordSign.
        switch (flag) {
            case REQUEST_SCENARIO_DETAIL_HANDLE:
                HttpUtils http = new HttpUtils();
                // Sets a 1000 ms cache expiry on this HttpUtils instance only.
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                // Shows the load dialog before sending; dataResultHandle hides it when the reply
                // arrives.
                handler.sendEmptyMessage(101);
                // ucode is added only when logged in, so an anonymous request omits it.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    params.addBodyParameter("ucode", biz.getUcode());
                }
                params.addBodyParameter("storyid", id);
                // 场景详情上添加 objtype=2
                params.addBodyParameter("objtype", "2");
                http.send(HttpRequest.HttpMethod.POST,
                        "https://api.example/story/storyDetails.do", params,
                        new MyHttpRequestCallBack(handler, REQUEST_SCENARIO_DETAIL_HANDLE));
                LogUtil.i(TAG,
                        Tools.getRequstUrl(
                                params,
                                "https://api.example/story/storyDetails.do"));
                break;
            // Runs on the upload completion thread. It reads videoEntity and videoIcons[0], so it
            // needs a successful detail load with at least one VIDEOICON entry. The load dialog is
            // still showing from getRecordSign.
            case REQUEST_MAIN_SAY_HANDLE:
                HttpUtils httptou2 = new HttpUtils();
                httptou2.configDefaultHttpCacheExpiry(5000);
                RequestParams p2 = RequestUtils.getRequestParams();
                p2.addBodyParameter("ucode", biz.getUcode());
                p2.addBodyParameter("objtype", "1");
                p2.addBodyParameter("story_id", id);
                p2.addBodyParameter("voice", audio_url);
                p2.addBodyParameter("fromapp", "1");
                p2.addBodyParameter("title", videoEntity.getTitle());
                p2.addBodyParameter("descript", videoEntity.getDescript());
                p2.addBodyParameter("icon", videoIcons.get(0));
                httptou2.send(HttpRequest.HttpMethod.POST, "https://api.example/activities/saveActWorks.do", p2, new MyHttpRequestCallBack(handler, REQUEST_MAIN_SAY_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(p2, "https://api.example/activities/saveActWorks.do"));
                break;
            // opttype carries the current iscollection value ("0" or "1"). loveResultHandle flips
            // the local state when the reply code is "1".
            case REQUEST_WORK_LOVE_URL_HANDLE:
                HttpUtils httpUtils1 = new HttpUtils();
                httpUtils1.configCurrentHttpCacheExpiry(1000 * 1);
                RequestParams params1 = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                params1.addBodyParameter("userid", biz.getUserid());
                params1.addBodyParameter("objid", id);
                params1.addBodyParameter("objtype", "2");
                params1.addBodyParameter("opttype", videoEntity.getIscollection());
                httpUtils1.send(HttpRequest.HttpMethod.POST, "https://api2.example/common2/addCollection.do", params1, new MyHttpRequestCallBack(handler, REQUEST_WORK_LOVE_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params1, "https://api2.example/common2/addCollection.do"));
                break;
        }
    }

    /**
     * Parses a detail reply into videoEntity and the five lists, then rebuilds the views through
     * showDetail. A missing reply or a code other than "200" only shows a message.
     */
    protected void dataResultHandle() {
        try {
            // Releases the like-request lock in case a like request was pending.
            operateLimitFlag = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (detailResult != null && !"".equals(detailResult)) {
                if ("200".equals(detailResult.get("code"))) {
                    // The per-page lists are emptied first so a reload, for example after
                    // login, rebuilds them rather than appending.
                    videos.clear();
                    videoIcons.clear();
                    INSTITUTIONs.clear();
                    questions.clear();
                    questionVoices.clear();

                    // A fresh entity per load, so fields absent from a new reply are not carried
                    // over from the previous one.
                    videoEntity = null;
                    videoEntity = new VideoEntity();
                    Map<String, Object> data = (Map<String, Object>) detailResult
                            .get("data");

                    // toInt followed by string concatenation yields "0" or "1", which showDetail
                    // and loveResultHandle compare as strings.
                    videoEntity.setIscollection("" + StringUtils.toInt(data.get("iscollection")));
                    Map<String, Object> storypd = (Map<String, Object>) data
                            .get("storypd");
                    // When storypd is absent, the entity keeps only iscollection and the lists
                    // stay empty. showDetail then hides the gallery.
                    if (storypd != null) {

                        videoEntity.setAuthor(StringUtils.toString(storypd.get("AUTHOR")));
                        videoEntity.setCategoryccode(StringUtils.toString(storypd.get("CATEGORYCCODE")));
                        videoEntity.setBackicon(StringUtils.toString(storypd.get("BACKICON")));
                        videoEntity.setINSTITUTION(StringUtils.toString(storypd.get("INSTITUTION")));

                        String INSTITUTION = StringUtils.toString(storypd.get("INSTITUTION"));
                        if (StringUtils.isNotEmpty(INSTITUTION)) {
                            // Splitting on the escaped pipe: "A|B|C" gives three labels, "A||B"
                            // gives "A", "" and "B", and String.split drops trailing empty
                            // entries, so "A|" gives one.
                            String[] INSTITUTIONArr = INSTITUTION.split("\\|");
                            for (int wocao = 0; wocao < INSTITUTIONArr.length; wocao++) {
                                INSTITUTIONs.add(INSTITUTIONArr[wocao]);
                            }
                        }

                        videoEntity.setSicon(StringUtils.toString(storypd.get("SICON")));
                        videoEntity.setVideo(StringUtils.toString(storypd.get("VIDEO")));

                        // Each VIDEO entry is the playback path for the gallery page with the same
                        // index.
                        String videoString = StringUtils.toString(storypd.get("VIDEO"));
                        if (StringUtils.isNotEmpty(videoString)) {
                            String[] videoArr = videoString.split("\\|");
                            for (int wocao = 0; wocao < videoArr.length; wocao++) {
                                videos.add(videoArr[wocao]);
                            }
                        }

                        videoEntity.setCretetime(StringUtils.toString(storypd.get("CREATETIME")));
                        videoEntity.setCategorypcode(StringUtils.toString(storypd
                                .get("CATEGORYPCODE")));
                        videoEntity.setCategorynames(StringUtils.toString(storypd
                                .get("CATEGORYNAMES")));

                        videoEntity.setDescript(StringUtils.toString(storypd.get("DESCRIPT")));
                        videoEntity.setIcon(StringUtils.toString(storypd.get("ICON")));
                        videoEntity.setContent(StringUtils.toString(storypd
                                .get("CONTENT")));

                        // CONTENT is split into the question list handed to both fragments, paired
                        // by index with questionVoices.
                        String questionstring = StringUtils.toString(storypd
                                .get("CONTENT"));
                        if (StringUtils.isNotEmpty(questionstring)) {
                            String[] questionsArr = questionstring.split("\\|");
                            for (int wocao = 0; wocao < questionsArr.length; wocao++) {
                                questions.add(questionsArr[wocao]);
                            }
                        }

                        // Numeric fields go through toInt and are then stored as strings.
                        videoEntity.setId("" + StringUtils.toInt(storypd.get("ID")));
                        videoEntity.setShare_num("" + StringUtils.toInt(storypd.get("SHARE_NUM")));
                        videoEntity.setIsdel("" + StringUtils.toInt(storypd.get("ISDEL")));
                        videoEntity.setBrown_num("" + StringUtils.toInt(storypd.get("BROWN_NUM")));
                        videoEntity.setNandu("" + StringUtils.toInt(storypd.get("NANDU")));
                        videoEntity.setType("" + StringUtils.toInt(storypd.get("TYPE")));
                        videoEntity.setChinesechar(StringUtils.toString(storypd.get("CHINESECHAR")));

                        videoEntity.setVideoicon(StringUtils.toString(storypd.get("VIDEOICON")));
                        // The number of VIDEOICON entries sets the gallery page count in
                        // GalleryAdapter.getCount.
                        String videoIconStrin = StringUtils.toString(storypd.get("VIDEOICON"));

                        if (StringUtils.isNotEmpty(videoIconStrin)) {
                            String[] videoIconArr = videoIconStrin.split("\\|");
                            for (int wocao = 0; wocao < videoIconArr.length; wocao++) {
                                videoIcons.add(videoIconArr[wocao]);
                            }
                        }

                        videoEntity.setVoice(StringUtils.toString(storypd.get("VOICE")));

                        videoEntity.setDadavoice(StringUtils.toString(storypd.get("DADAVOICE")));
                        // DADAVOICE is split in the same way; entry i is the voice for question i.
                        String questionV = StringUtils.toString(storypd
                                .get("DADAVOICE"));
                        if (StringUtils.isNotEmpty(questionV)) {
                            String[] questionVArr = questionV.split("\\|");
                            for (int wocao = 0; wocao < questionVArr.length; wocao++) {
                                questionVoices.add(questionVArr[wocao]);
                            }
                        }

                        videoEntity.setThemeicon(StringUtils.toString(storypd.get("THEMEICON")));
                        videoEntity.setDADATIME(StringUtils.toString(storypd.get("DADATIME")));
                        videoEntity.setDUBTYPE(StringUtils.toString(storypd.get("DUBTYPE")));
                        videoEntity.setIsshow("" + StringUtils.toInt(storypd.get("ISSHOW")));
                        videoEntity.setTitle(StringUtils.toString(storypd.get("TITLE")));
                        videoEntity.setCollection_num("" + StringUtils.toInt(storypd.get("COLLECTION_NU")));
                        videoEntity.setSubtitle(StringUtils.toString(storypd.get("SUBTITLE")));
                    }
                    // Called only on a "200" reply, after every list has been refilled.
                    showDetail();
                } else {
                    Tools.showInfo(context,
                            "请求详情信息失败");
                }
            } else {
                Tools.showInfo(context,
                        "请求检查网络");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * The outer container is shown only when there is at least one video. Page count comes from
     * videoIcons, and a tap on page i reads videos.get(i). The VIDEO list therefore needs at least
     * as many entries as VIDEOICON.
     */
    private void showDetail() {
        if (videos != null && videos.size() > 0) {
            activity_chuang_jing_detail.setVisibility(View.VISIBLE);
            galleryAdapter = new GalleryAdapter();
            viewPager.setAdapter(galleryAdapter);
        } else {
            activity_chuang_jing_detail.setVisibility(View.GONE);
        }
        tv_name.setText(videoEntity.getTitle());
        tv_content.setText(videoEntity.getDescript());
        // The label starts on page 0 when there is an institution entry.
        if (!INSTITUTIONs.isEmpty()) {
            tv_lable.setText("视频机构：" + INSTITUTIONs.get(0));
        }
        // A green heart marks iscollection "1"; any other value gets the gray heart.
        if ("1".equals(videoEntity.getIscollection())) {
            tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
        } else {
            tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
        }
        vpg_fragment.setOffscreenPageLimit(2);
        // The backing lists are cleared so ViewPagetadapter sees exactly the two new fragments
        // after a reload.
        titles.clear();
        fragments.clear();
        titles.add("专家导读");
        titles.add("吐泡泡");
        for (int i = 0; i < titles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }
        Bundle bundle1 = new Bundle();
        bundle1.putString("id", id);
        bundle1.putString("title", title);
        // The casts hold because both lists are ArrayLists created in setData. Both fragments
        // receive the same bundle.
        bundle1.putSerializable("questions", (Serializable) questions);
        bundle1.putSerializable("questionVoices", (Serializable) questionVoices);

        fragment1 = new ChangJingGetFragment1();
        fragment1.setArguments(bundle1);
        fragment2 = new ChangJingGetFragment2();
        fragment2.setArguments(bundle1);

        fragments.add(fragment1);
        fragments.add(fragment2);

        // Tabs are linked to the fragment pager after its adapter is set, so tab selection and
        // page swipes stay in step.
        ViewPagetadapter mFragmentAdapteradapter = new ViewPagetadapter(getSupportFragmentManager());
        vpg_fragment.setAdapter(mFragmentAdapteradapter);
        tabLayout.setupWithViewPager(vpg_fragment);
        tabLayout.setTabsFromPagerAdapter(mFragmentAdapteradapter);
    }

    /**
     * The like endpoint reports success with code "1", unlike the "200" of the detail endpoint. On
     * success the local iscollection and heart icon are flipped without reloading the details.
     */
    private void loveResultHandle() {
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (loveResult != null && !"".equals(loveResult)) {
                if ("1".equals(loveResult.get("code"))) {
                    // Toggle example: iscollection "1" becomes "0" with a gray heart; anything
                    // else becomes "1" with a green heart.
                    if ("1".equals(videoEntity.getIscollection())) {
                        videoEntity.setIscollection("0");
                        Tools.showInfo(context, "已取消喜欢");
                        tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
                    } else {
                        videoEntity.setIscollection("1");
                        Tools.showInfo(context, "喜欢成功");
                        tv_scenario_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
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
     * Starts a fresh Timer on each press; ACTION_UP or ACTION_CANCEL cancels it, and timeFlag is
     * zeroed on every path that ends or abandons a recording.
     */
    private void startTime() {
        // Starts a fresh Timer on each press. TimerTask runs on the Timer's own thread, not the
        // handler's.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                timeFlag++;
                LogUtil.i(TAG, "录音时间------：" + timeFlag);
            }
        };
        // Zero delay and a 1000 ms period mean the first tick happens at once. Holding for 3.5 s
        // gives ticks at 0, 1, 2 and 3 s, so timeFlag reaches 4.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Step one of the upload chain. It shows the load dialog, names the file, and requests an
     * upload token; the reply is handled by RecordSignResultHandle.
     */
    private void getRecordSign() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = RequestUtils.getRequestParams();
        handler.sendEmptyMessage(101);
        String url = "https://apitest.example/token/qn_audio_upload.do";
        // The name is "android_dadagrowth_<current millis>.mp3", so each recording gets a distinct
        // upload key.
        fileName_yuyin = "android_dadagrowth_" + System.currentTimeMillis() + ".mp3";
        params.addQueryStringParameter("fileName", fileName_yuyin);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new MyHttpRequestCallBack(handler, REQUEST_VOICE_SIGN_RESULT_HANDLE));
    }

    /**
     * Step two of the upload chain. A missing reply or missing data only hides the load dialog.
     * Otherwise upload_token is used to send audioPath under the key fileName_yuyin.
     */
    protected void RecordSignResultHandle() {
        if (audioTokenResult == null || "".equals(audioTokenResult)) {

            if ((progressDialog == null ? false : true)
                    & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }

        } else {
            Map<String, Object> data = (Map<String, Object>) audioTokenResult
                    .get("data");

            if (data == null || "".equals(data)) {
                boolean hasDialog = progressDialog == null ? false : true;
                if (hasDialog & progressDialog.isShowing()) {
                    handler.sendEmptyMessage(102);
                }
            } else {
                String RecordSign = (String) data.get("upload_token");
                LogUtil.i(TAG, "语音token：" + StringUtils.isNotEmpty(RecordSign));
                // The completion handler continues the chain with the save request. The progress
                // handler reports percentages, and the cancellation signal is polled by the
                // uploader.
                QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign,
                        new MyUpCompletionHandler(), new UploadOptions(null, null, false, new MyUpProgressHandler(), new MyUpCancellationSignal()));
            }
        }
    }

    /**
     * Stops any recording, releases the player, cancels the timer and unregisters the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.stopRecord();
        }
        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
            audioPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Drops queued messages, so no dialog show or reply handling runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Hold-to-record gesture on iv_scenario. DOWN starts recording, MOVE can mark a cancel, UP
     * uploads or discards, and CANCEL always discards.
     */
    class SayButtonListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_scenario:
                    if (!isSoFastClick()) {
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        }
                    }
                    break;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.iv_scenario) {
                // downY is kept so ACTION_MOVE can measure the upward drag from the press point.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_DOWN");
                    downY = event.getY();
                    // While the fragment voice is playing, a press only stops playback; a later
                    // press records.
                    if (isBoVoice) {
                        stopVoice();
                    } else {
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            // Asks for the microphone first, then storage, with request codes 1
                            // and 2. A press that triggers a request does not record;
                            // onRequestPermissionsResult handles the answer.
                            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ChangJingDetailActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                            } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ChangJingDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            } else {
                                // Shows the recording dialog, reuses or creates the player, then
                                // starts recording and the second counter together.
                                handler.sendEmptyMessage(1011);
                                if (audioPlayer == null) {
                                    audioPlayer = new AudioPlayer();
                                }
                                try {
                                    audioPlayer.record();
                                    startTime();
                                } catch (Exception e) {
                                    ExceptionUtil.handle(e);
                                }
                            }
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Release: hides the recording dialog and stops the counter. Logged-in users
                    // then get an upload, a too-short message, or a cancel message.
                    LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_UP");
                    if ((progressDialog1 == null ? false : true)
                            & progressDialog1.isShowing()) {
                        handler.sendEmptyMessage(1022);
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    // Re-arms the swipe-up cancel for the next gesture.
                    isMoveLimt = false;
                    if (isLogin) {
                        if (!isMoveCancleUp) {
                            if (audioPlayer != null) {
                                // timeFlag must be at least 6. With a tick at 0 s, holding 5.5 s
                                // counts 6 and uploads, while holding 4.5 s counts 5 and is
                                // rejected.
                                if (timeFlag > 5) {
                                    audioPath = audioPlayer.stopRecord();
                                    LogUtil.i(TAG, "语音存储路径" + audioPath);
                                    timeFlag = 0;
                                    if (StringUtils.isNotEmpty(audioPath)) {
                                        // Starts the token, upload and save chain.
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
                            Tools.showInfo(context, "已取消上传");
                            isMoveCancleUp = false;
                            if (audioPlayer != null) {
                                audioPlayer.stopRecord();
                            }
                            timeFlag = 0;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_MOVE");
                    // ACTION_MOVE: screen y grows downward, so downY minus moveY is the upward
                    // drag. For example, downY 800 and moveY 450 give 350, which is over 300, so
                    // the gesture is marked cancelled.
                    float moveY = event.getY();
                    if ((downY - moveY) > 300) {
                        if (!isMoveLimt) {
                            LogUtil.i(TAG, "向上滑动取消");
                            isMoveLimt = true;
                            isMoveCancleUp = true;
                            // isMoveLimt makes this run once per gesture. The counter is zeroed,
                            // but the timer keeps ticking until release.
                            timeFlag = 0;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // ACTION_CANCEL, for example when a parent takes the gesture: hides the
                    // dialog, stops the timer and recording, and never uploads.
                    LogUtil.i(TAG, "event.getAction() == MotionEvent.ACTION_CANCEL");
                    if ((progressDialog1 == null ? false : true)
                            & progressDialog1.isShowing()) {
                        handler.sendEmptyMessage(1022);
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (audioPlayer != null) {
                        audioPlayer.stopRecord();
                    }
                    timeFlag = 0;
                }
            }
            // Not consuming the event lets the view's own touch handling, such as pressed state,
            // continue.
            return false;
        }
    }

    /**
     * Marks voice playback active and starts the frame animation. removeAudioAnimation stops the
     * same drawable, so it expects this method to have run first.
     */
    public void addAudioAnimation() {
        isBoVoice = true;
        iv_v_play.setVisibility(View.VISIBLE);
        iv_v_play.setImageResource(R.drawable.anim_cjv_play);
        animationDrawable = ((AnimationDrawable) iv_v_play.getDrawable());
        animationDrawable.start();
    }

    public void removeAudioAnimation() {
        isBoVoice = false;
        iv_v_play.setVisibility(View.INVISIBLE);
        animationDrawable.stop();
        iv_v_play.setImageResource(R.drawable.icon_cjv_anim1);
    }

    /**
     * Delegates to fragment2 only while playback is marked active, so a call before any playback
     * does nothing.
     */
    public void stopVoice() {
        if (isBoVoice) {
            fragment2.stopVoice();
        }
    }

    /**
     * isMoveCancleUp stays true from a swipe-up until the next release consumes it; isMoveLimt
     * limits that swipe check to once per gesture.
     */
    private boolean isMoveCancleUp = false;
    private boolean isMoveLimt = false;
    private float downY;
    private AnimationDrawable animationDrawable;
    private boolean isLogin = false;

    /**
     * Code 1 (microphone): granted continues to the storage request if needed; denied opens this
     * app's system settings page. Code 2 (storage) opens settings only when denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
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
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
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

    private SDKReceiver mReceiver;

    /**
     * A login broadcast sets isLogin and reloads the details so the reply carries the user's
     * ucode. A logout broadcast only clears the flag.
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("cn.melnotec.traindd.login")) {
                isLogin = true;
                loadData(REQUEST_SCENARIO_DETAIL_HANDLE);
            }
            if (s.equals("cn.melnotec.traindd.logout")) {
                isLogin = false;
            }
        }
    }

    /**
     * Looks up the platform dimension "status_bar_height" and returns its pixel size, or 0 when
     * the resource is absent.
     */
    private double getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Gallery pages over videoIcons. Each page shows icon i and, when tapped, stops any voice and
     * opens PlayEmptyControlActivity with videos[i].
     */
    class GalleryAdapter extends PagerAdapter {

        /**
         * 返回viewpager中的页面个数
         */
        @Override
        public int getCount() {
            return videoIcons.size();
        }

        /**
         * 如果此方法返回的是true,可以认为object就是view 否则认为不是
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 将页面添加到容器 position 当前页面的位置
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Inflated without a parent; the page is attached to viewPager below.
            View view = LayoutInflater.from(ChangJingDetailActivity.this).inflate(
                    R.layout.gallery_tiem, null);
            ImageView poster = (ImageView) view.findViewById(R.id.poster);
            imageLoader.displayImage(
                    cn.melnotec.app.utils.StringUtils.getImgUrl(videoIcons.get(position)),
                    poster, options);
            poster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        stopVoice();
                        Bundle bundle = new Bundle();
                        bundle.putString("path",
                                videos.get(position));
                        enterPage(PlayEmptyControlActivity.class, bundle);
                    }
                }
            });
            // The container passed in is this same viewPager, so the view is added to and removed
            // from one parent. The returned view is the key that isViewFromObject compares.
            viewPager.addView(view);
            return view;
        }

        // 销毁页面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view returned by instantiateItem for this position.
            viewPager.removeView((View) object);
        }

    }

    /**
     * When true, MyUpCancellationSignal reports cancelled and the completion handler skips the
     * save request.
     */
    private boolean isCancelToQiNiu = false;

    /**
     * Step three of the upload chain. It moves off the uploader's callback thread and turns the
     * response hash and key into audio_url before sending the save request.
     */
    private class MyUpCompletionHandler implements UpCompletionHandler {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            try {
                // Reply messages reach the handler's thread through MyHttpRequestCallBack, so the
                // save request can start from this new thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String hash = null;
                        if (isCancelToQiNiu) {
                            LogUtil.i("ChangJingDetailActivity", "取消上传");
                        } else if (response == null) {
                            handler.sendEmptyMessage(102);
                        } else {
                            try {
                                hash = (String) response.get("hash");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(102);
                                return;
                            }
                            // The format is "<hash>,<key>", where key is the fileName_yuyin passed
                            // to QiNiuUpload.upload.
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
     * Converts the uploader's fraction to whole percent: 0.537 becomes 53. A complete upload is
     * posted as what 600, and any other value as what 700 with the percent in arg1.
     */
    private class MyUpProgressHandler implements UpProgressHandler {

        @Override
        public void progress(String key, double percent) {
            int percentsProgress = (int) (percent * 100);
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
     * Polled by the uploader; it returns the isCancelToQiNiu flag and logs each poll.
     */
    private class MyUpCancellationSignal implements UpCancellationSignal {

        @Override
        public boolean isCancelled() {
            LogUtil.i(TAG, "--------------------qnc--process");
            return isCancelToQiNiu;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * FragmentPagerAdapter over the fragments and titles lists that showDetail fills; getItem
     * returns the prebuilt fragment at each index.
     */
    class ViewPagetadapter extends FragmentPagerAdapter {

        public ViewPagetadapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * Scales and fades gallery pages by their offset from the centre. Position 0 is the current
     * page, and -1 or 1 is one page away.
     */
    public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.9f;
        private static final float MIN_ALPHA = 0.5f;
        /**
         * Off-screen pages are held at MIN_SCALE, the same scale a page has at the edge of the
         * [-1,1] range, so entering pages do not jump in size.
         */
        private static float defaultScale = MIN_SCALE;

        @Override
        public void transformPage(View view, float position) {
            // Page size feeds the margins that pull a shrunken page back toward the centre.
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
                view.setScaleX(defaultScale);
                view.setScaleY(defaultScale);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Worked example with position 0.05 on a 1000 x 600 page: scaleFactor is max(0.9,
                // 0.95), which is 0.95. horzMargin is 25 and vertMargin is 15. Because position is
                // positive, translationX is -25 + 7.5 = -17.5. Alpha is 0.5 + (0.05 / 0.1) * 0.5 =
                // 0.75.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Pages left of centre shift right and pages right of centre shift left by the
                // same amount, closing the gap left by the shrink.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }
                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // At position 0.1 or further, scaleFactor sits at MIN_SCALE, so alpha bottoms out
                // at MIN_ALPHA (0.5). At position 0 the page is at full scale and fully opaque.
                view.setScaleY(scaleFactor);
                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
                view.setScaleX(defaultScale);
                view.setScaleY(defaultScale);
            }

        }
    }
}

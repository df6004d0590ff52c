/*
 * Shows the detail screen of one post. It reads the post id from the launching intent, requests
 * the post from the server, and fills the author header, the text and one media area (video, voice
 * or pictures). Below that sits a two-tab pager of reply and like fragments, both given the same
 * id. Every request is sent through HttpUtils with a MyHttpRequestCallBack tagged by a code, and
 * handler branches on msg.what to store the result map, show a toast, and update the view or post
 * an EventBus refresh event. Share results reach the same handler through msg.arg1. The parsed
 * post lives in entity, which the delete, report, like, reply, media and share actions read.
 */
package cn.melnotec.app.homework.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.dongtai_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.dongtai_adapter_pic;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.homework.fragment.Replay_fragment;
import cn.melnotec.app.homework.fragment.Zan_fragment;
import cn.melnotec.app.network_video.PlayEmptyControlActivity;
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
import cn.melnotec.app.view.CustomViewPager;
import cn.melnotec.app.view.NoScrollGridView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;

/**
 * 动态详情
 */
public class dongtai_detail extends BaseBackActivity {
    ImageView img_back;
    ImageView img_point;
    ImageView img_usicon;
    ImageView img_zan;
    ImageView img_video;
    ImageView img_voice;
    TextView tv_name;
    TextView tv_time;
    TextView tv_text;
    TextView tv_zantext;
    LinearLayout layout_zan;
    RelativeLayout layout_video;
    NoScrollGridView pic_gridview;
    /**
     * Parsed post; null until the first detail response with code "200" reaches
     * detail_resultHandle, and replaced by a fresh object on every later successful load.
     */
    dongtai_entity entity;
    LinearLayout layout_replay;
    LinearLayout layout_share;
    TabLayout tabLayout;
    CustomViewPager viewPager;
    /**
     * Post id taken from the intent bundle (0 if absent); sent by the detail, delete, like and
     * share requests, handed to both tab fragments and put into the share link.
     */
    int id;
    /**
     * Width taken from the intent bundle and passed unchanged to the picture grid adapter in
     * setView.
     */
    int screenWidth;
    Replay_fragment replayFragment;
    Zan_fragment zanFragment;
    /**
     * Reply sheet; kept in a field because the 400 branch of handler dismisses it once the server
     * accepts the comment.
     */
    BottomSheetDialog dialog;
    BottomSheetDialog dialog_delete;
    BottomSheetDialog dialog_report;
    SmartRefreshLayout refreshLayout;
    /**
     * Last response map of each request type, filled from msg.obj in the matching handler branch.
     */
    Map<String, Object> delete_result;
    Map<String, Object> report_result;
    Map<String, Object> detail_result;
    Map<String, Object> zan_result;
    Map<String, Object> replay_result;
    AnimationDrawable animationDrawable;
    JCVideoPlayerStandard videoplayer;
    /**
     * Report reason sent by report_dongtai; starts as the first option and is overwritten by
     * whichever option the user taps in the report sheet.
     */
    String report_text = "欺诈骗钱";
    /**
     * Image used for sharing; setView sets it to the video cover or the first picture, and it
     * stays empty for text-only or voice posts, so the share falls back to the default logo.
     */
    String img_Shar = "";

    /**
     * 分享回调及网络请求结果处理
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 carries the share outcome from ShareUtils, since this handler is passed to
            // showShare: 1 also records the share on the server through add_share, while 2 and 3
            // only show a toast.
            if (msg.arg1 == 1) {
                Tools.showInfo(context, "分享成功");
                add_share();
            }
            if (msg.arg1 == 2) {
                Tools.showInfo(context, "分享出错");
            }
            if (msg.arg1 == 3) {
                Tools.showInfo(context, "分享取消");
            }

            // Delete result (code 20 from delete_dongtai).
            if (msg.what == 20) {
                delete_result = (Map<String, Object>) msg.obj;
                if (delete_result != null) {
                    LogUtil.i("删除结果", delete_result.toString());
                }
                if (delete_result != null && !"".equals(delete_result)) {
                    // The code is compared as the String "200", so a numeric 200 in the map would
                    // take the failure path.
                    if ("200".equals(delete_result.get("code"))) {
                        Toast.makeText(getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                        // On success the post list is told to reload, the caller receives result
                        // 4102, and this screen closes.
                        EventBus.getDefault().post(new MessageEvent("load_dongtai"));
                        setResult(4102);
                        finish();
                    } else {
                        Toast.makeText(getApplication(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Report result (code 30); this endpoint signals success with code "1" and a repeated
            // report with data "201".
            if (msg.what == 30) {
                report_result = (Map<String, Object>) msg.obj;
                if (report_result != null) {
                    LogUtil.i("举报结果", report_result.toString());
                }
                if (report_result != null && !"".equals(report_result)) {
                    if ("1".equals(report_result.get("code"))) {
                        Toast.makeText(getApplication(), "举报成功", Toast.LENGTH_SHORT).show();
                    } else if ("201".equals(report_result.get("data"))) {
                        Toast.makeText(getApplication(), "已经举报过了", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplication(), "举报失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }


            // Ends the footer load-more state of the refresh layout.
            if (msg.what == 100) {
                refreshLayout.finishLoadMore();
            }

            // Detail result (code 200 from load_data); parsing and view filling happen in
            // detail_resultHandle, which also ends the pull-to-refresh.
            if (msg.what == 200) {
                detail_result = (Map<String, Object>) msg.obj;
                if (detail_result != null) {
                    LogUtil.i("详情数据", detail_result.toString());
                }
                detail_resultHandle();
            }

            // Like result (code 300 from addZan).
            if (msg.what == 300) {
                zan_result = (Map<String, Object>) msg.obj;
                if (zan_result != null) {
                    LogUtil.i("点赞结果", zan_result.toString());
                }
                if (zan_result != null && !"".equals(zan_result)) {
                    if ("200".equals(zan_result.get("code"))) {
                        img_zan.setBackgroundResource(R.drawable.have_zan);
                        tv_zantext.setTextColor(0xffc6a700);
                        // Marking entity as liked makes a second tap on layout_zan show the
                        // already-liked toast instead of sending another request.
                        entity.setIszan("1");
                        Toast.makeText(getApplication(), "点赞成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new MessageEvent("load_zan"));
                    } else {
                        Toast.makeText(getApplication(), "点赞失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Comment result (code 400 from replay); success is code "1", and only then is the
            // reply sheet closed and the reply tab told to reload.
            if (msg.what == 400) {
                replay_result = (Map<String, Object>) msg.obj;
                if (replay_result != null) {
                    LogUtil.i("回复结果", replay_result.toString());
                }
                if (replay_result != null && !"".equals(replay_result)) {
                    if ("1".equals(replay_result.get("code"))) {
                        Toast.makeText(getApplication(), "评论成功", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        EventBus.getDefault().post(new MessageEvent("load_replay"));
                    } else {
                        Toast.makeText(getApplication(), "评论失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Returning false lets the message go on to Handler.handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Parallel lists backing ViewPagetadapter: index 0 is the reply tab, index 1 the like tab, and
     * the same index in titles gives each tab's label.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    /**
     * Created in setData; set back to null in onDestroy so the voice click does nothing after
     * teardown.
     */
    AudioPlayer audioPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must find the views before setData adds tabs and attaches the
        // pager, and setData must create audioPlayer before addListeners registers its completion
        // listener.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dongtai_detail);
        init();
        initView();
        setData();
        addListeners();
    }

    private void initView() {
        tabLayout = findViewById(R.id.TabLayout);
        viewPager = findViewById(R.id.ViewPager);
        refreshLayout = findViewById(R.id.SmartRefreshLayout);
        // Header and footer heights are given to SmartRefreshLayout in dp.
        refreshLayout.setHeaderHeight(50);
        refreshLayout.setFooterHeight(50);
        img_back = findViewById(R.id.img_back);
        img_usicon = findViewById(R.id.img_userIcon);
        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);
        tv_text = findViewById(R.id.tv_text);
        tv_zantext = findViewById(R.id.tv_zantext);
        layout_zan = findViewById(R.id.layout_zan);
        img_zan = findViewById(R.id.img_zan);
        layout_video = findViewById(R.id.layout_video);
        img_video = findViewById(R.id.img_video);
        pic_gridview = findViewById(R.id.pic_GridView);
        img_voice = findViewById(R.id.img_voice);
        layout_replay = findViewById(R.id.layout_replay);
        layout_share = findViewById(R.id.layout_share);
        img_point = findViewById(R.id.img_point);
        videoplayer = findViewById(R.id.videoplayer);
    }

    @Override
    protected void setData() {
        audioPlayer = new AudioPlayer();
        // The launcher passes values inside a nested "initValues" bundle; a missing bundle or key
        // leaves id and screenWidth at 0.
        Bundle bundle = getIntent().getBundleExtra("initValues");
        if (null != bundle) {
            if (bundle.containsKey("id")) {
                id = bundle.getInt("id");
            }
            if (bundle.containsKey("screenWidth")) {
                screenWidth = bundle.getInt("screenWidth");
            }
        }

        titles.add("回复");
        titles.add("赞");
        // Adds one tab per title, here "回复" then "赞".
        for (int i = 0; i < titles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }

        // One shared arguments bundle gives both fragments the post id so each can load its own
        // list.
        Bundle bundle1 = new Bundle();
        bundle1.putInt("id", id);
        replayFragment = new Replay_fragment();
        replayFragment.setArguments(bundle1);
        zanFragment = new Zan_fragment();
        zanFragment.setArguments(bundle1);
        fragments.add(replayFragment);
        fragments.add(zanFragment);

        // The pager draws its pages from fragments and its tab labels from titles through
        // getPageTitle.
        ViewPagetadapter mFragmentAdapteradapter = new ViewPagetadapter(getSupportFragmentManager());
        viewPager.setAdapter(mFragmentAdapteradapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(mFragmentAdapteradapter);
        // Starts the first detail request; entity stays null until its answer arrives.
        load_data();
    }

    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        img_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty ucode means no signed-in user, so the menu sends the user to login
                // instead.
                if (biz.getUcode().equals("")) {
                    toLogin();
                } else {
                    // The post author gets a delete sheet; anyone else gets a report sheet. The
                    // user ids are compared as strings.
                    if (biz.getUserid().equals(entity.getUSERID() + "")) {
                        dialog_delete = new BottomSheetDialog(dongtai_detail.this);
                        final View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.delete_layout, null);
                        TextView tv_delete = thisview.findViewById(R.id.tv_delete);
                        TextView tv_cancle = thisview.findViewById(R.id.tv_cancle);
                        dialog_delete.setContentView(thisview);
                        dialog_delete.show();
                        // Makes the bottom-sheet container transparent so only the inflated
                        // layout's own background shows.
                        View parent = (View) dialog_delete.getDelegate().findViewById(R.id.design_bottom_sheet);
                        parent.setBackgroundResource(R.color.transparent);
                        tv_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_delete.dismiss();
                            }
                        });
                        tv_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the delete request; the screen closes later in the 20
                                // branch of handler if the server answers "200".
                                delete_dongtai();
                                dialog_delete.dismiss();
                            }
                        });
                    } else {
                        dialog_report = new BottomSheetDialog(dongtai_detail.this);
                        final View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.report_layout, null);
                        final TextView tv_text1 = thisview.findViewById(R.id.tv_text1);
                        final TextView tv_text2 = thisview.findViewById(R.id.tv_text2);
                        final TextView tv_text3 = thisview.findViewById(R.id.tv_text3);
                        final TextView tv_text4 = thisview.findViewById(R.id.tv_text4);
                        TextView tv_upload = thisview.findViewById(R.id.tv_upload);
                        dialog_report.setContentView(thisview);
                        dialog_report.show();
                        // Each of the four options stores its reason in report_text and gives only
                        // itself the round_c6a700 background, so exactly one looks selected.
                        tv_text1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                report_text = "欺诈骗钱";
                                tv_text1.setBackgroundResource(R.drawable.round_c6a700);
                                tv_text2.setBackgroundResource(R.drawable.round2_c6a700);
                                tv_text3.setBackgroundResource(R.drawable.round2_c6a700);
                                tv_text4.setBackgroundResource(R.drawable.round2_c6a700);
                            }
                        });

                        tv_text2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                report_text = "色情暴力";
                                tv_text1.setBackgroundResource(R.drawable.round2_c6a700);
                                tv_text2.setBackgroundResource(R.drawable.round_c6a700);
                                tv_text3.setBackgroundResource(R.drawable.round2_c6a700);
                                tv_text4.setBackgroundResource(R.drawable.round2_c6a700);
                            }
                        });

                        tv_text3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                report_text = "广告骚扰";
                                tv_text1.setBackgroundResource(R.drawable.round2_c6a700);
                                tv_text2.setBackgroundResource(R.drawable.round2_c6a700);
                                tv_text3.setBackgroundResource(R.drawable.round_c6a700);
                                tv_text4.setBackgroundResource(R.drawable.round2_c6a700);
                            }
                        });

                        tv_text4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                report_text = "不宜出现在该app";
                                tv_text1.setBackgroundResource(R.drawable.round2_c6a700);
                                tv_text2.setBackgroundResource(R.drawable.round2_c6a700);
                                tv_text3.setBackgroundResource(R.drawable.round2_c6a700);
                                tv_text4.setBackgroundResource(R.drawable.round_c6a700);
                            }
                        });

                        tv_upload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends report_text with the post and author ids; the outcome
                                // toast comes from the 30 branch of handler.
                                report_dongtai();
                                dialog_report.dismiss();
                            }
                        });
                    }
                }
            }
        });


        layout_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (biz.getUcode().equals("")) {
                    toLogin();
                } else {
                    dialog = new BottomSheetDialog(dongtai_detail.this);
                    final View thisview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.replay_layout, null);
                    final Button btn_upload = (Button) thisview.findViewById(R.id.btn_upload);
                    final EditText editText = thisview.findViewById(R.id.editText);
                    dialog.setContentView(thisview);
                    dialog.show();

                    btn_upload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Login is checked again at submit time as well as when the sheet
                            // opens.
                            if (biz.getUcode().equals("")) {
                                toLogin();
                            } else {
                                // Input is trimmed first, so whitespace-only text counts as empty
                                // and is rejected before the emoji check.
                                String content = editText.getText().toString().trim();
                                if (content.equals("")) {
                                    Toast.makeText(getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (Tools.containsEmoji(content)) {
                                        Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                                    } else {
                                        replay(content);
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
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads the detail and posts "topic_hot_new" on EventBus; the
                // spinner is stopped in detail_resultHandle.
                load_data();
                EventBus.getDefault().post(new MessageEvent("topic_hot_new"));
            }
        });

        layout_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (biz.getUcode().equals("")) {
                    toLogin();
                } else {
                    // Ignores taps before the detail has loaded, since the like state lives in
                    // entity.
                    if (entity == null) {
                        return;
                    }
                    // iszan "0" means not yet liked: addZan sends the like, whose reply updates
                    // the icon, and zan_replay sends a second request to the review endpoint.
                    if (entity.getIszan().equals("0")) {
                        addZan();
                        zan_replay();
                    } else {
                        Toast.makeText(getApplication(), "已点赞", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        img_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Opens the player screen with the raw VIDEO value from the post.
                bundle.putString("path", entity.getVIDEO());
                enterPage(PlayEmptyControlActivity.class, bundle);
            }
        });

        img_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap while audio plays only shows a toast; an empty VOICE value shows a
                // play-failure toast instead of starting playback.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    Toast.makeText(context, "正在播放", Toast.LENGTH_SHORT).show();
                } else {
                    if (audioPlayer != null) {
                        try {
                            if (!audioPlayer.isPlaying()) {
                                if (entity.getVOICE().equals("")) {
                                    Toast.makeText(getApplication(), "播放失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    audioPlayer.play(entity.getVOICE());
                                }
                            } else {
                                removeAudioAnimation();
                            }
                        } catch (Exception e) {
                            // Any exception from starting playback is passed to ExceptionUtil and
                            // the tap has no further effect.
                            ExceptionUtil.handle(e);
                        }
                    }
                }
            }
        });

        pic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // SICON holds the picture list as a comma-separated string; it is copied into an
                // ArrayList because putStringArrayList takes that type. For "a.jpg,b.jpg", tapping
                // the second cell opens BigPicture_check with both paths and index 1.
                List<String> result = Arrays.asList(entity.getSICON().split(","));
                ArrayList<String> arrayList = new ArrayList<>();
                for (int f = 0; f < result.size(); f++) {
                    arrayList.add(result.get(f));
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("path", arrayList);
                bundle.putInt("index", i);
                enterPage(BigPicture_check.class, bundle);
            }
        });

        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareImage = "";
                // shareImage starts as the default logo and is replaced by img_Shar whenever
                // setView has found a cover or picture.
                if (StringUtils.isEmpty(shareImage)) {
                    shareImage = "http://static.example/views/default/images/ic_logo.png";
                }
                // 分享界面图片
                if (!img_Shar.equals("")) {
                    shareImage = img_Shar;
                }
                String shareTitle = StringUtils.toString("声音日志");
                // 分享页面链接
                String shareurl = "https://portal.example/index.php?c=soundlog&m=soundlog_details&eid=" + id;
                // The share text is the post content cut by getSubString with 40, or the fixed
                // title when there is no post or no content.
                String shareText = entity == null ? "" : StringUtils.getSubString(entity.getCONTENT(), 40);
                if (shareText.equals("")) {
                    shareText = "声音日志";
                }

                // handler is passed so the share outcome comes back as arg1 1, 2 or 3.
                ShareUtils.showShare(false, null, getApplicationContext(), handler, shareTitle, shareText, shareImage, shareurl);
            }
        });

        // Playback start swaps in the animated voice icon; completion calls removeAudioAnimation,
        // which also stops the player.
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
    }

    /**
     * Asks the server to delete post id for the signed-in user; the response arrives on handler as
     * code 20.
     */
    public void delete_dongtai() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("dtid", id + "");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://service-one.example/dongtai/delDongtai.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://service-one.example/dongtai/delDongtai.do", params, new MyHttpRequestCallBack(handler, 20));
    }

    /**
     * Reports entity's post, with its author as ruserid and the current user as suserid, giving
     * report_text as the reason; the response arrives as code 30. Needs entity to be loaded.
     */
    public void report_dongtai() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ruserid", entity.getUSERID() + "");
        params.addBodyParameter("suserid", biz.getUserid());
        params.addBodyParameter("fromapp", "1");
        params.addBodyParameter("content", report_text);
        params.addBodyParameter("objid", entity.getID() + "");
        params.addBodyParameter("objtype", "3");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://service-two.example/common2/addReport.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://service-two.example/common2/addReport.do", params, new MyHttpRequestCallBack(handler, 30));
    }

    /**
     * Requests this post's detail with the user's ucode; the response arrives as code 200 and is
     * handled in detail_resultHandle.
     */
    public void load_data() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("dtid", id + "");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://service-one.example/dongtai/dongtaiDetail.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://service-one.example/dongtai/dongtaiDetail.do", params, new MyHttpRequestCallBack(handler, 200));
    }

    public void detail_resultHandle() {
        // Called first so the refresh spinner stops whatever the response was.
        refreshLayout.finishRefresh();
        // Only a map whose code is the String "200" is parsed; anything else keeps the previous
        // entity and view.
        if (detail_result != null && !"".equals(detail_result) && "200".equals(detail_result.get("code"))) {
            // The post fields sit under data, then dongtaipd, in the response map.
            Map<String, Object> item = (Map<String, Object>) ((Map<String, Object>) detail_result.get("data")).get("dongtaipd");
            entity = new dongtai_entity();
            // Each value goes through StringUtils.toString or toInt, so the setters receive String
            // or int values rather than raw map objects.
            entity.setCONTENT(StringUtils.toString(item.get("CONTENT")));
            entity.setCREATETIME(StringUtils.toString(item.get("CREATETIME")));
            entity.setFROMAPP(StringUtils.toInt(item.get("FROMAPP")));
            entity.setID(StringUtils.toInt(item.get("ID")));
            entity.setISHOT(StringUtils.toInt(item.get("ISHOT")));
            entity.setISTOP(StringUtils.toInt(item.get("ISTOP")));
            entity.setREVIEW_NUM(StringUtils.toInt(item.get("REVIEW_NUM")));
            entity.setSHARE_NUM(StringUtils.toInt(item.get("SHARE_NUM")));
            entity.setUSERID(StringUtils.toInt(item.get("USERID")));
            entity.setVIDEO(StringUtils.toString(item.get("VIDEO")));
            entity.setVOICE(StringUtils.toString(item.get("VOICE")));
            entity.setZAN_NUM(StringUtils.toInt(item.get("ZAN_NUM")));
            entity.setICON(StringUtils.toString(item.get("ICON")));
            entity.setSICON(StringUtils.toString(item.get("SICON")));
            entity.setIszan(StringUtils.toString(item.get("iszan")));
            entity.setNAME(StringUtils.toString(item.get("userNickname")));
            entity.setUSERICON(StringUtils.toString(item.get("userIcon")));
            entity.setIsfollow(StringUtils.toString(item.get("isfollow")));
            entity.setTopic_title(StringUtils.toString(item.get("topicTitle")));
            // Fills the screen from the new entity; setView must come after entity is assigned
            // because it reads only from it.
            setView();
        }
    }

    public void setView() {
        // The post menu is shown only once a post has loaded.
        img_point.setVisibility(View.VISIBLE);
        tv_time.setText(StringUtils.showTime(entity.getCREATETIME()));
        if (entity.getCONTENT().equals("")) {
            tv_text.setVisibility(View.GONE);
        } else {
            tv_text.setVisibility(View.VISIBLE);
            if (entity.getTopic_title().equals("")) {
                tv_text.setText(entity.getCONTENT());
            } else {
                // Title and content are both HTML-escaped before the markup is added, so only the
                // #title# wrapper is colored. For title "Rain" and content "a<b", the text shown
                // is #Rain# in gold followed by the literal a<b.
                String tips = "<font color='#c6a700'>#" + TextUtils.htmlEncode(entity.getTopic_title()) + "#</font>" + TextUtils.htmlEncode(entity.getCONTENT());
                tv_text.setText(Html.fromHtml(tips));
            }
        }
        tv_name.setText(entity.getNAME());
        // Skips the avatar load when the activity is already destroyed; isDestroyed exists only
        // from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        } else {
            Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(entity.getUSERICON()))).
                    error(R.drawable.user).bitmapTransform(new CropCircleTransformation(context)).crossFade(200).into(img_usicon);
        }

        // The like icon and label color reflect iszan: "0" gives the grey unliked look, any other
        // value the gold liked look.
        if (entity.getIszan().equals("0")) {
            img_zan.setBackgroundResource(R.drawable.zan);
            tv_zantext.setTextColor(0xff999999);
        } else {
            img_zan.setBackgroundResource(R.drawable.have_zan);
            tv_zantext.setTextColor(0xffc6a700);
        }

        // Only one media area is shown, chosen in this order: a VIDEO value longer than 10
        // characters, then a VOICE value longer than 10, then any picture list, else none.
        if (!entity.getVIDEO().equals("") && entity.getVIDEO().length() > 10) {
            layout_video.setVisibility(View.GONE);
            videoplayer.setVisibility(View.VISIBLE);
            img_voice.setVisibility(View.GONE);
            pic_gridview.setVisibility(View.GONE);
            List<String> result = Arrays.asList(entity.getICON().split(","));
            videoplayer.setUp(entity.getVIDEO(), 1, "");
            String video_icon;
            // The cover is ICON cut before its last 'w' when that 'w' sits past index 1; for
            // "pic/aw100" the 'w' is at 5, giving "pic/a". Otherwise the whole ICON is used.
            int inde = entity.getICON().lastIndexOf("w");
            if (inde > 1) {
                video_icon = StringUtils.toString(entity.getICON().substring(0, inde));
            } else {
                video_icon = StringUtils.toString(entity.getICON());
            }
            // The video cover becomes the share image.
            img_Shar = video_icon;
            Glide.with(context).load(StringUtils.getImgUrl(StringUtils.toString(video_icon))).error(new ColorDrawable(0xffcccccc)).
                    into(videoplayer.thumbImageView);
        } else if (!entity.getVOICE().equals("") && entity.getVOICE().length() > 10) {
            img_voice.setVisibility(View.VISIBLE);
            layout_video.setVisibility(View.GONE);
            pic_gridview.setVisibility(View.GONE);
        } else if (!entity.getSICON().equals("")) {
            pic_gridview.setVisibility(View.VISIBLE);
            layout_video.setVisibility(View.GONE);
            img_voice.setVisibility(View.GONE);
            List<String> result = Arrays.asList(entity.getSICON().split(","));
            // Each comma-separated SICON entry becomes a grid cell, sized by the adapter from
            // screenWidth.
            dongtai_adapter_pic adapter = new dongtai_adapter_pic(screenWidth, result);
            pic_gridview.setAdapter(adapter);
            if (result.size() > 0) {
                // The first picture becomes the share image.
                img_Shar = result.get(0);
            }
        } else {
            pic_gridview.setVisibility(View.GONE);
            layout_video.setVisibility(View.GONE);
            img_voice.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a like for post id (objtype "1", opttype "0"); the response arrives as code 300.
     */
    public void addZan() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("objid", "" + id);
        params.addBodyParameter("objtype", "1");
        params.addBodyParameter("opttype", "0");
        params.addBodyParameter("fromapp", "1");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://service-one.example/zan/addZan.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://service-one.example/zan/addZan.do", params, new MyHttpRequestCallBack(handler, 300));
    }

    /*
     * 分享内容添加
     * */
    public void add_share() {
        // Records a completed share of post id with shtype "4"; called from handler when arg1 is
        // 1, and its response is tagged 3000.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("objid", "" + id);
        params.addBodyParameter("objtype", "1");
        params.addBodyParameter("shtype", "4");
        params.addBodyParameter("fromapp", "1");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://service-one.example/share/addShare.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://service-one.example/share/addShare.do", params, new MyHttpRequestCallBack(handler, 3000));
    }

    /**
     * Posts text as a comment on entity's post, naming its author as challuserid (objtype "1",
     * opttype "0"); the response arrives as code 400. Needs entity to be loaded.
     */
    public void replay(String text) {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("challuserid", entity.getUSERID() + "");
        params.addBodyParameter("objid", entity.getID() + "");
        params.addBodyParameter("opttype", "0");
        params.addBodyParameter("objtype", "1");
        params.addBodyParameter("content", text);
        params.addBodyParameter("userid", biz.getUserid());
        LogUtil.i("http", Tools.getRequstUrl(params, "https://service-two.example/questions2/addRaidersReview.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://service-two.example/questions2/addRaidersReview.do", params, new MyHttpRequestCallBack(handler, 400));
    }

    /**
     * Sends a request to the same endpoint as replay, without content and with opttype "1" and
     * objtype "0"; it runs right after addZan and its response is tagged 450.
     */
    public void zan_replay() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("challuserid", entity.getUSERID() + "");
        params.addBodyParameter("objid", entity.getID() + "");
        params.addBodyParameter("opttype", "1");
        params.addBodyParameter("objtype", "0");
        params.addBodyParameter("userid", biz.getUserid());
        LogUtil.i("http", Tools.getRequstUrl(params, "https://service-two.example/questions2/addRaidersReview.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://service-two.example/questions2/addRaidersReview.do", params, new MyHttpRequestCallBack(handler, 450));
    }


    /**
     * 语音播放动画开始
     */
    protected void addAudioAnimation() {
        // The drawable must be an animation list, because the next line casts it to
        // AnimationDrawable.
        img_voice.setImageResource(R.drawable.audio_playing_animation);
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();
    }

    /**
     * 语音播放动画结束，并加上默认语音图标
     */
    protected void removeAudioAnimation() {
        // Expects addAudioAnimation to have run first, since that is where animationDrawable is
        // assigned; it then restores the still icon and stops the player.
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voice1);
        audioPlayer.stop();
    }

    @Override
    public void onDestroy() {
        // Releases the player and clears the field, so later voice taps fail the null check.
        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
            audioPlayer = null;
        }
        // Unregisters from EventBus only if registered, so unregister is never called for a
        // subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every JCVideoPlayer when the screen leaves the foreground, so video does not
        // keep playing in the background.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the video library handles the back press itself, the activity stays open.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Pager adapter over the fragments and titles lists; both lists must stay the same length and
     * order, or getPageTitle will return the wrong label or index past the end.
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
}

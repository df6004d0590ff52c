/*
 * Shows the result screen after a story recording. It reads the recorded audio path, the story
 * entity, a source-page flag and a dub id from the launching intent, then fills four
 * picture-and-title slots and offers playback, sharing and a link to the finished work. Playback
 * runs in VoicePlayService: the activity only sends it start intents carrying path, seek position
 * and a state code, and learns progress and play state back through EventBus events. The fields
 * is_bf, now_progress, all_timea and bf_state carry that playback state between the tap and drag
 * handlers and the event subscribers. setData must register with EventBus before playback starts,
 * and onDestroy unregisters, tells the service the page is leaving and stops it.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.StoryEntity;
import cn.melnotec.app.entity.VoiceEvent;
import cn.melnotec.app.entity.VoiceEvent2;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.ShareUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.VoicePlayService;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.HomeImageView;
import cn.melnotec.app.view.MarqueeView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 疯狂故事录制成功页面
 */
public class CrazyStoryRecodingActivity extends BaseBackActivity {

    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;

    /**
     * Four slot containers; setData shows each one or makes it INVISIBLE, depending on whether its
     * icon is present.
     */
    @ViewInject(R.id.rl1)
    private RelativeLayout rl1;
    @ViewInject(R.id.rl2)
    private RelativeLayout rl2;
    @ViewInject(R.id.rl3)
    private RelativeLayout rl3;
    @ViewInject(R.id.rl4)
    private RelativeLayout rl4;
    //4个图片和文字
    @ViewInject(R.id.iv_front1)
    private ImageView iv_front1;
    @ViewInject(R.id.iv_front2)
    private ImageView iv_front2;
    @ViewInject(R.id.iv_front3)
    private ImageView iv_front3;
    @ViewInject(R.id.iv_front4)
    private ImageView iv_front4;
    @ViewInject(R.id.tv_text1)
    private TextView tv_text1;
    @ViewInject(R.id.tv_text2)
    private TextView tv_text2;
    @ViewInject(R.id.tv_text3)
    private TextView tv_text3;
    @ViewInject(R.id.tv_text4)
    private TextView tv_text4;

    /**
     * Play button; its background switches between the two play-state images as VoiceEvent2 events
     * arrive.
     */
    @ViewInject(R.id.img_bf)
    private ImageView img_bf;
    @ViewInject(R.id.SeekBar)
    private SeekBar seekBar;
    @ViewInject(R.id.tv_Nowtime)
    private TextView tv_Nowtime;
    @ViewInject(R.id.tv_Alltime)
    private TextView tv_Alltime;

    @ViewInject(R.id.btn_shareqq)
    private HomeImageView btn_shareqq;
    @ViewInject(R.id.btn_shareqz)
    private HomeImageView btn_shareqz;
    @ViewInject(R.id.btn_sharewc)
    private HomeImageView btn_sharewc;
    @ViewInject(R.id.btn_sharewx)
    private HomeImageView btn_sharewx;
    @ViewInject(R.id.btn_sharewb)
    private HomeImageView btn_sharewb;
    @ViewInject(R.id.btn_tosee)
    private Button btn_tosee;

    /**
     * Loading dialog, shown and hidden only through messages 101 and 102 on the handler below;
     * that handler is also passed to ShareUtils.showShare.
     */
    private DialogLoad progressDialog;
    private boolean operateLimitFlag;

    private static final String TAG = "CrazyStoryRecodingActivity";
    private DisplayImageOptions options;
    private StoryEntity entity;
    /**
     * Local audio path sent to the service with every request; VoiceEvent updates are matched
     * against it, so progress events for any other audio are ignored.
     */
    private String audioPath;
    /**
     * Source flag from the intent: "1" fills the slots from place, event and two roles, "2" from
     * the first four dub entries; any other value leaves the slots as the layout defines them.
     */
    private String frompage;
    private String dub_id;
    /**
     * True from a play tap until the service reports progress or a play state; while true, further
     * taps only show a loading toast and do not start the service again.
     */
    private Boolean is_bf = false;
    /**
     * Total length from the last VoiceEvent; used only to turn a 0–100 seek position into a
     * position for the service.
     */
    private int all_timea = 0;
    /**
     * Last progress on the 0–100 seek scale; 0 means not started or finished, which also blocks
     * touch on the seek bar and makes drags send nothing.
     */
    private int now_progress = 0;
    /**
     * Echoed back to the service on each play tap, so the request carries the state the service
     * last reported; fixed codes 3 and 4 are sent for drag and leave.
     */
    private int bf_state = 0; //播放状态，由播放服务回传

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The layout is set before init, setData and addListeners, since all three work on
            // views of this layout; any exception goes to ExceptionUtil.handle instead of closing
            // the screen.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_crazy_story_recording_layout);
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
            // EventBus throws if the same subscriber registers twice, so registration is guarded;
            // it must happen before any play tap so that progress events reach this page.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // All launch values travel in one nested bundle under "initValues"; each key is read
            // only if present, so an absent key leaves its field null.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("entity"))
                    entity = (StoryEntity) bundle.getSerializable("entity");
                if (bundle.containsKey("audioPath"))
                    audioPath = bundle.getString("audioPath");
                if (bundle.containsKey("frompage"))
                    frompage = bundle.getString("frompage");
                if (bundle.containsKey("dub_id"))
                    dub_id = bundle.getString("dub_id"); //配音作品id
            }
            // Built here rather than at the field because dub_id is known only after the bundle
            // has been read.
            shareurl = "https://app.example/index.php?c=taskanswer&m=story_detail_h5&id=" + dub_id + "&ucode="+biz.getUcode();
            tv_title.setText("疯狂故事 录&演 成功");
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            // Image options: the default placeholder for loading, empty URI and failure, memory
            // and disk caching, corners rounded by 5 dp converted to pixels, and exact stretching
            // to the view size.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_default)
                    .showImageForEmptyUri(R.drawable.img_default)
                    .showImageOnFail(R.drawable.img_default)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context,5)))
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();

            // Each slot is shown with its icon and title only when the icon is non-empty;
            // otherwise it is made INVISIBLE and still takes its space in the layout. This branch
            // needs getAreapd, getEventpd and at least two roles, and an exception partway leaves
            // the later slots as the layout set them.
            if ("1".equals(frompage)) {
                //4个图片和文字：地点、事件、两个角色
                if (StringUtils.isNotEmpty(entity.getAreapd().getICON())){
                    rl1.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(StringUtils.getImgUrl(entity.getAreapd().getICON()),iv_front1, options);
                    tv_text1.setText(entity.getAreapd().getTITLE());
                }else {
                    rl1.setVisibility(View.INVISIBLE);
                }

                if (StringUtils.isNotEmpty(entity.getEventpd().getICON())){
                    rl2.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(StringUtils.getImgUrl(entity.getEventpd().getICON()),iv_front2, options);
                    tv_text2.setText(entity.getEventpd().getTITLE());
                }else {
                    rl2.setVisibility(View.INVISIBLE);
                }

                if (StringUtils.isNotEmpty(entity.getRolelist().get(0).getICON())){
                    rl3.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(StringUtils.getImgUrl(entity.getRolelist().get(0).getICON()),iv_front3, options);
                    tv_text3.setText(entity.getRolelist().get(0).getTITLE());
                }else {
                    rl3.setVisibility(View.INVISIBLE);
                }

                if (StringUtils.isNotEmpty(entity.getRolelist().get(1).getICON())){
                    rl4.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(StringUtils.getImgUrl(entity.getRolelist().get(1).getICON()),iv_front4, options);
                    tv_text4.setText(entity.getRolelist().get(1).getTITLE());
                }else {
                    rl4.setVisibility(View.INVISIBLE);
                }
            } else if ("2".equals(frompage)) {
                //4个图片和文字：配音列表前4项
                if (StringUtils.isNotEmpty(entity.getStorydubpdList().get(0).getICON())){
                    // Same per-slot rule as above, but it reads indexes 0 to 3 of
                    // getStorydubpdList, so the list must hold at least four entries.
                    rl1.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(0).getICON()),iv_front1, options);
                    tv_text1.setText(entity.getStorydubpdList().get(0).getTITLE());
                }else {
                    rl1.setVisibility(View.INVISIBLE);
                }

                if (StringUtils.isNotEmpty(entity.getStorydubpdList().get(1).getICON())){
                    rl2.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(1).getICON()),iv_front2, options);
                    tv_text2.setText(entity.getStorydubpdList().get(1).getTITLE());
                }else {
                    rl2.setVisibility(View.INVISIBLE);
                }

                if (StringUtils.isNotEmpty(entity.getStorydubpdList().get(2).getICON())){
                    rl3.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(2).getICON()),iv_front3, options);
                    tv_text3.setText(entity.getStorydubpdList().get(2).getTITLE());
                }else {
                    rl3.setVisibility(View.INVISIBLE);
                }

                if (StringUtils.isNotEmpty(entity.getStorydubpdList().get(3).getICON())){
                    rl4.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(3).getICON()),iv_front4, options);
                    tv_text4.setText(entity.getStorydubpdList().get(3).getTITLE());
                }else {
                    rl4.setVisibility(View.INVISIBLE);
                }
            }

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
            img_bf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isSoFastClick from the base class filters rapid repeat taps before anything
                    // is sent.
                    if (!isSoFastClick()) {
                        if (is_bf) {
                            Toast.makeText(context, "正在加载", Toast.LENGTH_SHORT).show();
                        } else {
                            // Set before the service is started, so a second tap during loading
                            // hits the toast branch; the event subscribers below clear it.
                            is_bf = true;
                            Intent intent = new Intent(CrazyStoryRecodingActivity.this, VoicePlayService.class);//获取Intent对象
                            Bundle bundle = new Bundle();//实例化Bundle
                            bundle.putString("path", audioPath);//音频地址
                            // The request carries the current progress and the last reported state
                            // along with the path, so the service knows where playback stands.
                            bundle.putInt("seekbar_position", now_progress);
                            bundle.putInt("bf_state", bf_state);//当前播放状态
                            intent.putExtras(bundle);//将Bundle绑定至Intent
                            startService(intent);//启动Service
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
                    //拖动进度焦点刷新
                    if (now_progress > 0) {
                        // Drags count only after playback has begun; the bar's 0–100 position is
                        // scaled to the track length, e.g. a drop at 40 with all_timea 90000 sends
                        // 40 * 90000 / 100 = 36000.
                        int i = seekBar.getProgress();
                        int seekbar_po = (i * all_timea) / 100;

                        Intent intent = new Intent(CrazyStoryRecodingActivity.this, VoicePlayService.class);//获取Intent对象
                        Bundle bundle = new Bundle();//实例化Bundle
                        bundle.putString("path", audioPath);//音频地址
                        bundle.putInt("seekbar_position", seekbar_po);
                        bundle.putInt("bf_state", 3);//3=滑动拖拽
                        intent.putExtras(bundle);//将Bundle绑定至Intent
                        startService(intent);//启动Service
                    }
                }
            });
            //未开始播放时禁止拖动
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the bar cannot move while
                    // now_progress is 0; returning false lets the SeekBar handle the drag
                    // normally.
                    if (now_progress > 0) {
                        return false;
                    } else {
                        return true;
                    }
                }
            });
            //分享
            btn_shareqq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        // Each share button passes the same title, text, logo image and link and
                        // differs only in the platform name; the handler is passed along and can
                        // show or hide the loading dialog through messages 101 and 102.
                        ShareUtils.showShare(true, QQ.NAME, getApplicationContext(), handler, shareTitle, shareText, shareImage, shareurl);
                    }
                }
            });
            btn_shareqz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        ShareUtils.showShare(true, QZone.NAME, getApplicationContext(), handler, shareTitle, shareText, shareImage, shareurl);
                    }
                }
            });
            btn_sharewc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        ShareUtils.showShare(true, WechatMoments.NAME, getApplicationContext(), handler, shareTitle, shareText, shareImage, shareurl);
                    }
                }
            });
            btn_sharewx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        ShareUtils.showShare(true, Wechat.NAME, getApplicationContext(), handler, shareTitle, shareText, shareImage, shareurl);
                    }
                }
            });
            btn_sharewb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        ShareUtils.showShare(true, SinaWeibo.NAME, getApplicationContext(), handler, shareTitle, shareText, shareImage, shareurl);
                    }
                }
            });
            btn_tosee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        // Opens CrazyStoryWorkActivity for the dub just recorded, passing its id
                        // and the current user's nickname.
                        Bundle ex = new Bundle();
                        ex.putString("id", dub_id);//配音作品id
                        ex.putString("nickname", biz.getNickname());
                        enterPage(CrazyStoryWorkActivity.class, ex);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    //分享用到
    String shareurl;
    /**
     * These share fields are set when the activity object is built, before onCreate runs; shareurl
     * alone is filled later, in setData.
     */
    String shareImage = "http://test.app.example/views/default/images/ic_logo.png";
    String shareTitle = StringUtils.toString("疯狂故事");
    /**
     * The share text goes through StringUtils.getSubString with a limit of 40 before use.
     */
    String shareText = StringUtils.getSubString("快来听一听我演绎的小故事吧！和我一起加入疯狂故事汇，你就是嗒嗒小主播", 40);

    @Override
    protected void onDestroy() {
        //移除所有消息
        handler.removeCallbacksAndMessages(null);
        // The pending handler messages, dropped just above, can no longer reach the dialog after
        // the page is gone; unregistering stops further playback events from updating destroyed
        // views.
        if (EventBus.getDefault().isRegistered(CrazyStoryRecodingActivity.this)) {
            EventBus.getDefault().unregister(CrazyStoryRecodingActivity.this);
        }
        //通知播放服务离开页面
        Intent intent = new Intent(CrazyStoryRecodingActivity.this, VoicePlayService.class);//获取Intent对象
        // The leave notice (state 4) is sent with the current progress before the stop request
        // below, so the service is told of the exit first.
        Bundle bundle = new Bundle();//实例化Bundle
        bundle.putString("path", audioPath);//音频地址
        bundle.putInt("seekbar_position", now_progress);
        bundle.putInt("bf_state", 4);//4=离开页面
        intent.putExtras(bundle);//将Bundle绑定至Intent
        startService(intent);//启动Service

        //停止播放
        Intent intent2 = new Intent(CrazyStoryRecodingActivity.this, VoicePlayService.class);
        // stopService needs only the target component, so a fresh intent without extras is enough.
        stopService(intent2);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(final MessageEvent messageEvent) {
        if (messageEvent.getMessage_type().equals("CrazyStoryRecodingActivity")) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent voiceEvent) {
        // Only events for this page's audio path change state; a progress above 0 means the
        // service has begun playing, which ends the loading guard.
        if (voiceEvent.getVoiceUrl().equals(audioPath)) {
            bf_state = voiceEvent.getBf_state();
            //进度大于0说明已开始播放
            if (voiceEvent.getProgressbar() > 0) {
                is_bf = false;
            }

            //进度焦点
            now_progress = voiceEvent.getProgressbar();
            //总时间
            all_timea = voiceEvent.getAllTime();
            //当前时间
            tv_Nowtime.setText(voiceEvent.getStrTime());
            //结束时间
            tv_Alltime.setText(voiceEvent.getEndTime());
            // Progress goes straight onto the bar, which uses the same 0–100 scale that the drag
            // code divides by.
            seekBar.setProgress(voiceEvent.getProgressbar());

            //结束，设置状态
            if (voiceEvent.getIsfinish()) {
                // On finish the bar is filled and now_progress is reset to 0, which blocks touch
                // dragging again; the service is then sent state 4 with position 0.
                seekBar.setProgress(100);
                //进度焦点
                now_progress = 0;

                //页面中断
                Intent intent = new Intent(CrazyStoryRecodingActivity.this, VoicePlayService.class);//获取Intent对象
                Bundle bundle = new Bundle();//实例化Bundle
                bundle.putString("path", audioPath);//音频地址
                bundle.putInt("seekbar_position", now_progress);
                bundle.putInt("bf_state", 4);
                intent.putExtras(bundle);//将Bundle绑定至Intent
                startService(intent);//启动Service
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(VoiceEvent2 voiceEvent2) {
        // These play-state events are not filtered by audio path; every branch clears the loading
        // guard and stores the service's state for the next tap.
        if (voiceEvent2.getMessage().equals("play_start")) {//音频文件开始播放
            is_bf = false;
            bf_state = voiceEvent2.getState();
            img_bf.setBackgroundResource(R.drawable.green_bf);
        } else if (voiceEvent2.getMessage().equals("play_pause")) {//音频文件暂停播放
            is_bf = false;
            bf_state = voiceEvent2.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
        } else if (voiceEvent2.getMessage().equals("play_finish")) {//音频文件结束播放
            // After a normal finish the bar and the elapsed time go back to zero, while the total
            // time stays shown.
            now_progress = 0;
            is_bf = false;
            bf_state = voiceEvent2.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");
        } else if (voiceEvent2.getMessage().equals("play_error")) {//音频文件播放出错
            // On an error both times are cleared and the service is stopped, so the next tap
            // starts it again with now_progress 0.
            Toast.makeText(getApplication(), "播放失败", Toast.LENGTH_SHORT).show();

            now_progress = 0;
            is_bf = false;
            bf_state = voiceEvent2.getState();
            img_bf.setBackgroundResource(R.drawable.green_zt);
            seekBar.setProgress(0);
            tv_Nowtime.setText("00:00");
            tv_Alltime.setText("00:00");
            Intent intent2 = new Intent(CrazyStoryRecodingActivity.this, VoicePlayService.class);
            stopService(intent2);
        }
    }

    /**
     * 显示或隐藏加载框
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Message 101 shows the loading dialog if it is hidden, and 102 dismisses it if it is
        // shown; other codes are ignored.
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 101:
                        if (!progressDialog.isShowing()) progressDialog.show();
                        break;
                    case 102:
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets the Handler's own handleMessage run after this callback; that
            // method is not overridden here, so it does nothing.
            return false;
        }
    });
}

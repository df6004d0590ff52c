/*
 * Shows a random story as four picture cards that flip over, records a spoken narration, uploads
 * it and saves it as a work. The first tap on btn_fan_lu waits 1.5 s on a worker thread and
 * requests a random story. dataResultHandle parses the reply into a StoryEntity, and showStoryImg
 * flips the cards. Later taps open a bottom-sheet recorder; finishing a take runs getRecordSign,
 * RecordSignResultHandle, QiNiuUpload, MyUpCompletionHandler and then the save request, and a
 * successful save opens CrazyStoryRecodingActivity. Every network reply, timer tick and
 * progress-dialog change comes back through the single handler, keyed by msg.what. Several fields
 * are written from worker threads as well as from the main thread.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.Areapd;
import cn.melnotec.app.entity.Eventpd;
import cn.melnotec.app.entity.Peoplepd;
import cn.melnotec.app.entity.StoryEntity;
import cn.melnotec.app.homework.R;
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
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.DialogFan;
import cn.melnotec.app.view.HomeImageView;
import cn.melnotec.app.view.Rotatable;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses thisView, context, biz, imageLoader, init, enterPage, isSoFastClick, toLogin and
 * hiddenKeyBoard without declaring them, so all of them are inherited.
 */
public class CrazyStoryFragment1 extends BaseFragment {
    private final static String TAG = "CrazyStoryFragment1";
    /**
     * Each REQUEST_* constant does two jobs: it selects the branch in loadData, and it is the
     * msg.what under which MyHttpRequestCallBack delivers that reply to the handler. Changing a
     * value changes both routes together.
     */
    private static final int REQUEST_STORY_RESULT_HANDLE = 0X01;
    private static final int REQUEST_ADD_STORY_URL_HANDLE = 0X03;
    @ViewInject(R.id.iv_back1)
    private ImageView iv_back1;
    @ViewInject(R.id.iv_back2)
    private ImageView iv_back2;
    @ViewInject(R.id.iv_back3)
    private ImageView iv_back3;
    @ViewInject(R.id.iv_back4)
    private ImageView iv_back4;
    @ViewInject(R.id.iv_front1)
    private ImageView iv_front1;
    @ViewInject(R.id.iv_front2)
    private ImageView iv_front2;
    @ViewInject(R.id.iv_front3)
    private ImageView iv_front3;
    @ViewInject(R.id.iv_front4)
    private ImageView iv_front4;
    @ViewInject(R.id.rl1)
    private RelativeLayout rl1;
    @ViewInject(R.id.rl2)
    private RelativeLayout rl2;
    @ViewInject(R.id.rl3)
    private RelativeLayout rl3;
    @ViewInject(R.id.rl4)
    private RelativeLayout rl4;

    @ViewInject(R.id.tv_text1)
    private TextView tv_text1;
    @ViewInject(R.id.tv_text2)
    private TextView tv_text2;
    @ViewInject(R.id.tv_text3)
    private TextView tv_text3;
    @ViewInject(R.id.tv_text4)
    private TextView tv_text4;
    @ViewInject(R.id.rlCardRoot1)
    private RelativeLayout rlCardRoot1;
    @ViewInject(R.id.rlCardRoot2)
    private RelativeLayout rlCardRoot2;
    @ViewInject(R.id.rlCardRoot3)
    private RelativeLayout rlCardRoot3;
    @ViewInject(R.id.rlCardRoot4)
    private RelativeLayout rlCardRoot4;
    @ViewInject(R.id.btn_fan_lu)
    private HomeImageView btn_fan_lu;
    @ViewInject(R.id.btn_fanagin)
    private HomeImageView btn_fanagin;
    /**
     * These three fields hold the last raw reply maps taken from msg.obj. Each one is read only by
     * its own result-handling code.
     */
    private Map<String, Object> dataResult;
    private Map<String, Object> addResult;
    private Map<String, Object> audioTokenResult;
    /**
     * Set to true when a story fetch starts and back to false when the fetch or save reply
     * arrives. While it is true, a second fetch cannot be queued.
     */
    private boolean operateLimitFlag;
    private DisplayImageOptions options;
    private DialogFan progressDialog;
    /**
     * Starts false, so the first tap on btn_fan_lu fetches a story. dataResultHandle sets it to
     * true, and from then on the same button opens the recorder sheet.
     */
    private boolean isLu = false;
    private BottomSheetDialog dialog;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds recorded so far. The Timer thread increments it, and it is reset to 0 whenever a
     * recording stops.
     */
    private int timeFlag = 0;
    private TextView tv_time;
    public static final int REQUEST_VOICE_SIGN_RESULT_HANDLE = 0X05;
    private AnimationDrawable animationDrawable;
    private ImageView iv_time;
    /**
     * 0 means idle and 1 means recording. Every button in the sheet and the dismiss listener
     * branch on it, so it must be reset before or together with any stopRecord call.
     */
    private int record_state = 0;
    private AudioPlayer audioPlayer;
    private StoryEntity entity;
    /**
     * The file path returned by audioPlayer.stopRecord. It is cleared when a new recording starts
     * and is passed as the source file to the upload.
     */
    private String audioPath = "";
    /**
     * The upload key built in getRecordSign. It is sent to the token request and then used as the
     * key in QiNiuUpload.upload, so both calls name the same object.
     */
    private String fileName_yuyin = "";
    /**
     * Filled only by MyUpCompletionHandler after a successful upload. The save request adds it as
     * the "voice" field only when it is non-empty.
     */
    private String audio_url = "";
    /**
     * Asks the handler to repaint tv_time from timeFlag. It is posted on every timer tick and
     * after every reset to 0.
     */
    public static final int MSG_SHOW_TIME = 0X06;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The layout is inflated first because setData and addListeners both use views from
            // it. Any exception in the three setup steps is passed to ExceptionUtil, and the view
            // is still returned.
            thisView = inflater.inflate(R.layout.fragment_crazy_story1, container, false);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return thisView;
    }

    @Override
    protected void setData() {
        try {
            getArguments();
            progressDialog = new DialogFan(context, R.style.CustomDialog);
            // Shared image options for every card face: img_default shows while loading, for an
            // empty URI and on failure; images are cached in memory and on disk and drawn with
            // corners rounded by 5 dp, converted to pixels.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_default)
                    .showImageForEmptyUri(R.drawable.img_default)
                    .showImageOnFail(R.drawable.img_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5)))
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
            // Starting state: the main button shows icon_fast_fan, and the "again" button stays
            // hidden until the first fetch.
            btn_fan_lu.setBackground(context.getResources().getDrawable(R.drawable.icon_fast_fan));
            btn_fanagin.setVisibility(View.GONE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    @Override
    protected void addListeners() {
        try {
            btn_fan_lu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The main button has three modes. With no ucode it sends the user to log in;
                    // with isLu set it opens the recorder sheet; otherwise it fetches a story
                    // once.
                    if (!isSoFastClick()) {
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            if (isLu) {
                                // Each tap builds a new sheet and points the iv_time and tv_time
                                // fields at that sheet's views. The timer and the animation
                                // methods therefore always draw into the latest sheet.
                                dialog = new BottomSheetDialog(context);
                                View thisview = LayoutInflater.from(context).inflate(R.layout.record_dialog_layout3, null);
                                ImageView iv_dismiss = (ImageView) thisview.findViewById(R.id.iv_dismiss);
                                iv_time = (ImageView) thisview.findViewById(R.id.iv_time);
                                tv_time = (TextView) thisview.findViewById(R.id.tv_time);
                                TextView tv_chonglu = (TextView) thisview.findViewById(R.id.tv_chonglu);
                                final ImageView tv_lu = (ImageView) thisview.findViewById(R.id.tv_lu);
                                TextView tv_luok = (TextView) thisview.findViewById(R.id.tv_luok);

                                dialog.setContentView(thisview);
                                dialog.show();

                                tv_luok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Finishing a take needs an active recording of at least 5
                                        // counted seconds. Because the timer counts at once and
                                        // then every second, timeFlag reaches 5 about 4 seconds
                                        // after recording starts.
                                        if (record_state == 0) {
                                            Toast.makeText(context, "录制还未开始", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (timeFlag < 5) {
                                                Toast.makeText(context, "录音时间太短，请继续录音", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // record_state is reset before dialog.dismiss so
                                                // that the dismiss listener finds the sheet idle and
                                                // does not stop the recorder a second time. The
                                                // timer is cancelled, and the display is set back to
                                                // 0s.
                                                record_state = 0;
                                                removeAudioAnimation();
                                                if (timer != null) {
                                                    timer.cancel();
                                                }
                                                timeFlag = 0;
                                                handler.sendEmptyMessage(MSG_SHOW_TIME);
                                                tv_lu.setImageResource(R.drawable.green_zt);
                                                if (audioPlayer != null) {
                                                    // The path of the finished recording comes from
                                                    // stopRecord. If it is empty, a toast is shown, the
                                                    // sheet stays open and nothing is uploaded.
                                                    audioPath = audioPlayer.stopRecord();
                                                }
                                                if (StringUtils.isEmpty(audioPath)) {
                                                    Toast.makeText(context, "未获取到录音文件", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // Closing the sheet and calling getRecordSign starts
                                                // the token, upload and save chain.
                                                dialog.dismiss();
                                                getRecordSign();
                                            }
                                        }
                                    }
                                });

                                tv_chonglu.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (record_state == 0) {
                                            Toast.makeText(context, "录制还未开始", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Re-recording stops and throws away the current take;
                                            // the returned path is not kept. The button icon and
                                            // the timer go back to their idle state, and the user
                                            // must tap tv_lu again to start a new take.
                                            record_state = 0;
                                            if (audioPlayer != null) {
                                                audioPlayer.stopRecord();
                                            }
                                            tv_lu.setImageResource(R.drawable.green_zt);
                                            removeAudioAnimation();
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            timeFlag = 0;
                                            handler.sendEmptyMessage(MSG_SHOW_TIME);
                                        }
                                    }
                                });

                                tv_lu.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Recording needs two permissions. RECORD_AUDIO is
                                        // requested first with code 1, then WRITE_EXTERNAL_STORAGE
                                        // with code 2. A tap that only triggers a request does not
                                        // start recording, so the user taps again after granting.
                                        if (!isSoFastClick()) {
                                            // 动态申请授权
                                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                                            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                            } else {
                                                // Starts only when idle, so a tap during a recording
                                                // does nothing. The AudioPlayer is created on first
                                                // use and then reused across takes and sheets.
                                                if (record_state == 0) {
                                                    audioPath = "";
                                                    record_state = 1;
                                                    if (audioPlayer == null) {
                                                        audioPlayer = new AudioPlayer();
                                                    }
                                                    tv_lu.setImageResource(R.drawable.green_bf);
                                                    // The timer and the animation start only after
                                                    // record() returns. If it throws, the state and icon
                                                    // go back to idle, so removeAudioAnimation is never
                                                    // reached without an animation.
                                                    try {
                                                        audioPlayer.record();
                                                        startTime();
                                                        addAudioAnimation();
                                                    } catch (Exception e) {
                                                        record_state = 0;
                                                        tv_lu.setImageResource(R.drawable.green_zt);
                                                        ExceptionUtil.handle(e);
                                                    }
                                                }
                                            }
                                        }

                                    }
                                });

                                iv_dismiss.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                // Closing the sheet in any way during a recording stops it and
                                // resets the timer and icons. An idle sheet closes with no further
                                // work.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (record_state == 0) {

                                        } else {
                                            record_state = 0;
                                            if (audioPlayer != null) {
                                                audioPlayer.stopRecord();
                                            }
                                            tv_lu.setImageResource(R.drawable.green_zt);
                                            removeAudioAnimation();
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            timeFlag = 0;
                                            handler.sendEmptyMessage(MSG_SHOW_TIME);
                                        }
                                    }
                                });
                            } else {
                                // Fetch mode reveals btn_fanagin, swaps the main icon and shows
                                // the progress dialog through message 101 before the request is
                                // sent.
                                if (!operateLimitFlag) {
                                    operateLimitFlag = true;
                                    btn_fanagin.setVisibility(View.VISIBLE);
                                    btn_fan_lu.setBackground(context.getResources().getDrawable(R.drawable.icon_story_go));
                                    handler.sendEmptyMessage(101);
                                    // The worker thread sleeps 1500 ms and then calls loadData.
                                    // loadData only sends an asynchronous request, so the reply
                                    // still arrives on the handler.
                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                Thread.sleep(1500);
                                                loadData(REQUEST_STORY_RESULT_HANDLE);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    thread.start();
                                }
                            }
                        }
                    }
                }
            });

            btn_fanagin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        // Clearing entity makes the front-image taps do nothing until new data
                        // arrives. Each visible card has its text emptied and is flipped with
                        // cardTurnover.
                        entity = null;
                        if (rl1.getVisibility() == View.VISIBLE) {
                            tv_text1.setText("");
                            cardTurnover1();
                        }
                        if (rl2.getVisibility() == View.VISIBLE) {
                            tv_text2.setText("");
                            cardTurnover2();
                        }
                        if (rl3.getVisibility() == View.VISIBLE) {
                            tv_text3.setText("");
                            cardTurnover3();
                        }
                        if (rl4.getVisibility() == View.VISIBLE) {
                            tv_text4.setText("");
                            cardTurnover4();
                        }

                        // The refetch runs only when no other fetch or save is in flight, using
                        // the same 1500 ms delayed thread as the first fetch.
                        if (!isSoFastClick() && !operateLimitFlag) {
                            operateLimitFlag = true;
                            handler.sendEmptyMessage(101);
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(1500);
                                        loadData(REQUEST_STORY_RESULT_HANDLE);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            thread.start();
                        }
                    }
                }
            });

            iv_front1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A card opens the full-size viewer only when a story is loaded and that
                    // card's icon is non-empty. The number passed is the card position, 0 to 3.
                    if (null != entity && StringUtils.isNotEmpty(entity.getAreapd().getICON())) {
                        toSeePic(0);
                    }
                }
            });

            iv_front2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != entity && StringUtils.isNotEmpty(entity.getEventpd().getICON())) {
                        toSeePic(1);
                    }
                }
            });

            iv_front3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != entity && StringUtils.isNotEmpty(entity.getRolelist().get(0).getICON())) {
                        toSeePic(2);
                    }
                }
            });

            iv_front4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != entity && StringUtils.isNotEmpty(entity.getRolelist().get(1).getICON())) {
                        toSeePic(3);
                    }
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Sends one POST request, chosen by flag, and returns at once. MyHttpRequestCallBack posts the
     * reply to the handler under the same code. An unknown flag does nothing.
     */
    private void loadData(int flag) {
        switch (flag) {
            case REQUEST_STORY_RESULT_HANDLE: {
                HttpUtils http = new HttpUtils();
                // The cache expiry is 1000 ms, so a random-story reply is reused for at most one
                // second.
                http.configCurrentHttpCacheExpiry(1000 * 1);
                RequestParams params = RequestUtils.getRequestParams();
                http.send(HttpRequest.HttpMethod.POST, "https://api.example/crazystory/crazyStoryByRand.do", params, new MyHttpRequestCallBack(handler, REQUEST_STORY_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/crazystory/crazyStoryByRand.do"));
                break;
            }
            case REQUEST_ADD_STORY_URL_HANDLE: {
                // Without a story there is nothing to save, so the progress dialog is dismissed
                // and no request is sent.
                if (entity == null) {
                    handler.sendEmptyMessage(102);
                    break;
                }
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("ucode", biz.getUcode());
                // The four ids are joined by commas in card order: areapd, eventpd, role 0 and
                // role 1. For example, ids 3, 7, 12 and 15 give "3,7,12,15"; title is built the
                // same way from the four titles.
                String objid = entity.getAreapd().getID() + "," + entity.getEventpd().getID() + "," + entity.getRolelist().get(0).getID() + ","
                        + entity.getRolelist().get(1).getID();
                params.addBodyParameter("objid", objid);
                String title = entity.getAreapd().getTITLE() + "," + entity.getEventpd().getTITLE() + "," + entity.getRolelist().get(0).getTITLE()
                        + "," + entity.getRolelist().get(1).getTITLE();
                params.addBodyParameter("title", title);
                // objtype "3" and fromapp "1" are fixed for every save sent from this screen.
                params.addBodyParameter("objtype", "3");
                params.addBodyParameter("fromapp", "1");
                if (!audio_url.equals("")) {
                    params.addBodyParameter("voice", audio_url);
                }
                http.send(HttpRequest.HttpMethod.POST, "https://api.example/activities/saveActWorks.do", params, new MyHttpRequestCallBack(handler, REQUEST_ADD_STORY_URL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/activities/saveActWorks.do"));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. Worker threads, the Timer and the upload callbacks all reach the UI only through
     * it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_STORY_RESULT_HANDLE:
                    // msg.obj is cast to a Map without a check. A null is passed on, and
                    // dataResultHandle reports it as a network problem.
                    dataResult = (Map<String, Object>) msg.obj;
                    if (dataResult != null) {
                        LogUtil.i(TAG, "故事图片：" + dataResult.toString());
                    }
                    dataResultHandle();
                    break;
                case REQUEST_ADD_STORY_URL_HANDLE:
                    addResult = (Map<String, Object>) msg.obj;
                    if (addResult != null) {
                        LogUtil.i(TAG, "添加：" + addResult.toString());
                    }
                    // The save reply ends the in-flight operation, so operateLimitFlag is cleared
                    // and the progress dialog is closed whether or not the save succeeded.
                    operateLimitFlag = false;
                    if (null != progressDialog && progressDialog.isShowing()) {
                        handler.sendEmptyMessage(102);
                    }
                    if (addResult == null || "".equals(addResult)) {

                    } else {
                        // Success is the string "200" in code. A reply whose code is not equal to
                        // that string counts as a failure.
                        if ("200".equals(addResult.get("code"))) {
                            Map<String, Object> data = (Map<String, Object>) addResult.get("data");
                            // dub_id goes through StringUtils.toInt and back to a String before it
                            // is handed to the recording page.
                            String dub_id = StringUtils.toInt(data.get("dub_id")) + "";
                            Toast.makeText(context, "录演成功", Toast.LENGTH_SHORT).show();
                            ((CrazyStoryActivity) getActivity()).updateworklist();
                            dialog.dismiss();
                            hiddenKeyBoard();
                            // The next page gets the story entity, the local audio path, dub_id
                            // and frompage "1" under these exact keys.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("entity", entity);
                            bundle.putString("audioPath", audioPath);
                            bundle.putString("dub_id", dub_id);
                            bundle.putString("frompage", "1");
                            enterPage(CrazyStoryRecodingActivity.class, bundle);
                        } else {
                            Toast.makeText(context, "录演失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case REQUEST_VOICE_SIGN_RESULT_HANDLE:
                    // The token reply is stored first, because RecordSignResultHandle reads it
                    // from the field rather than from the message.
                    audioTokenResult = (Map<String, Object>) msg.obj;
                    if (audioTokenResult != null) {
                        LogUtil.i(TAG, "语音token数据：" + audioTokenResult.get("code"));
                    }
                    RecordSignResultHandle();
                    break;
                case MSG_SHOW_TIME:
                    // tv_time belongs to the most recently built sheet. A tick that arrives before
                    // any sheet has been built would find it null.
                    tv_time.setText(timeFlag + "s");
                    break;

                // Messages 101 and 102 show and hide the shared progress dialog. Both check
                // isShowing, so repeated posts are harmless.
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
            }
            // Returning false lets Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    protected void dataResultHandle() {
        try {
            // isLu is set whatever the reply was, so the next tap on the main button opens the
            // recorder sheet. operateLimitFlag is cleared, and the progress dialog is closed.
            isLu = true;
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (dataResult == null || "".equals(dataResult)) {
                Tools.showInfo(context, "请检查网络");
            } else {
                // The code is compared as the string "200". A missing data map or a different code
                // each produce their own info message.
                if ("200".equals(dataResult.get("code"))) {
                    if (null != entity) {
                        entity = null;
                    }
                    // A fresh StoryEntity replaces the old one. Parts missing from the reply are
                    // left unset on it.
                    entity = new StoryEntity();
                    Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
                    if (data != null) {
                        Map<String, Object> areapdMap = (Map<String, Object>) data.get("areapd");
                        Map<String, Object> eventpdMap = (Map<String, Object>) data.get("eventpd");
                        List<Map<String, Object>> rolelistData = (List<Map<String, Object>>) data.get("rolelist");

                        if (areapdMap != null) {
                            Areapd areapd = new Areapd();
                            // Numeric fields go through StringUtils.toInt and back to String;
                            // ICON, CREATETIME and TITLE go through StringUtils.toString. The same
                            // mapping is used for eventpd and for each role.
                            areapd.setICON(StringUtils.toString(areapdMap.get("ICON")));
                            areapd.setCREATEID(StringUtils.toInt(areapdMap.get("CREATEID")) + "");
                            areapd.setID(StringUtils.toInt(areapdMap.get("ID")) + "");
                            areapd.setCREATETIME(StringUtils.toString(areapdMap.get("CREATETIME")));
                            areapd.setISDEL(StringUtils.toInt(areapdMap.get("ISDEL")) + "");
                            areapd.setTYPE(StringUtils.toInt(areapdMap.get("TYPE")) + "");
                            areapd.setTITLE(StringUtils.toString(areapdMap.get("TITLE")));
                            entity.setAreapd(areapd);
                        }

                        if (eventpdMap != null) {
                            Eventpd eventpd = new Eventpd();
                            eventpd.setICON(StringUtils.toString(eventpdMap.get("ICON")));
                            eventpd.setCREATEID(StringUtils.toInt(eventpdMap.get("CREATEID")) + "");
                            eventpd.setID(StringUtils.toInt(eventpdMap.get("ID")) + "");
                            eventpd.setCREATETIME(StringUtils.toString(eventpdMap.get("CREATETIME")));
                            eventpd.setISDEL(StringUtils.toInt(eventpdMap.get("ISDEL")) + "");
                            eventpd.setTYPE(StringUtils.toInt(eventpdMap.get("TYPE")) + "");
                            eventpd.setTITLE(StringUtils.toString(eventpdMap.get("TITLE")));
                            entity.setEventpd(eventpd);
                        }

                        if (rolelistData != null && rolelistData.size() > 0) {
                            List<Peoplepd> rolelist = new ArrayList<Peoplepd>();
                            // Every role in the reply is copied, but showStoryImg, toSeePic and
                            // the save request read only the first two.
                            for (int i = 0; i < rolelistData.size(); i++) {
                                Map<String, Object> item = rolelistData.get(i);
                                Peoplepd peoplepd = new Peoplepd();
                                peoplepd.setICON(StringUtils.toString(item.get("ICON")));
                                peoplepd.setCREATEID(StringUtils.toInt(item.get("CREATEID")) + "");
                                peoplepd.setID(StringUtils.toInt(item.get("ID")) + "");
                                peoplepd.setCREATETIME(StringUtils.toString(item.get("CREATETIME")));
                                peoplepd.setISDEL(StringUtils.toInt(item.get("ISDEL")) + "");
                                peoplepd.setTYPE(StringUtils.toInt(item.get("TYPE")) + "");
                                peoplepd.setTITLE(StringUtils.toString(item.get("TITLE")));
                                rolelist.add(peoplepd);
                            }
                            entity.setRolelist(rolelist);
                        }

                        // A missing areapd, eventpd or a role list with fewer than two entries
                        // makes showStoryImg throw; the catch block below passes that to
                        // ExceptionUtil.
                        showStoryImg();
                    } else {
                        Tools.showInfo(context, "暂无故事可讲，请稍后再试");
                    }
                } else {
                    Tools.showInfo(context, "请求故事图片失败，请稍后再试");
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Each of the four cards is handled the same way. A non-empty icon makes the card visible,
     * shows the back face, loads the placeholder into the back and the remote icon into the front,
     * sets the title and flips the card. An empty icon makes the card INVISIBLE, so it keeps its
     * space in the layout.
     */
    private void showStoryImg() {
        String imageUri = "drawable://" + R.drawable.img_default;
        if (StringUtils.isNotEmpty(entity.getAreapd().getICON())) {
            rl1.setVisibility(View.VISIBLE);
            // The camera distance is set before the flip so the 3D turn is not distorted.
            setCameraDistance1();
            iv_back1.setVisibility(View.VISIBLE);
            iv_front1.setVisibility(View.GONE);
            imageLoader.displayImage(imageUri, iv_back1, options);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getAreapd().getICON()), iv_front1, options);
            tv_text1.setText(entity.getAreapd().getTITLE());
            cardTurnover1();
        } else {
            rl1.setVisibility(View.INVISIBLE);
        }
        if (StringUtils.isNotEmpty(entity.getEventpd().getICON())) {
            rl2.setVisibility(View.VISIBLE);
            setCameraDistance2();
            iv_back2.setVisibility(View.VISIBLE);
            iv_front2.setVisibility(View.GONE);
            imageLoader.displayImage(imageUri, iv_back2, options);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getEventpd().getICON()), iv_front2, options);
            tv_text2.setText(entity.getEventpd().getTITLE());
            cardTurnover2();
        } else {
            rl2.setVisibility(View.INVISIBLE);
        }
        if (StringUtils.isNotEmpty(entity.getRolelist().get(0).getICON())) {
            rl3.setVisibility(View.VISIBLE);
            setCameraDistance3();
            iv_back3.setVisibility(View.VISIBLE);
            iv_front3.setVisibility(View.GONE);
            imageLoader.displayImage(imageUri, iv_back3, options);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getRolelist().get(0).getICON()), iv_front3, options);
            tv_text3.setText(entity.getRolelist().get(0).getTITLE());
            cardTurnover3();
        } else {
            rl3.setVisibility(View.INVISIBLE);
        }
        if (StringUtils.isNotEmpty(entity.getRolelist().get(1).getICON())) {
            rl4.setVisibility(View.VISIBLE);
            setCameraDistance4();
            iv_back4.setVisibility(View.VISIBLE);
            iv_front4.setVisibility(View.GONE);
            imageLoader.displayImage(imageUri, iv_back4, options);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getRolelist().get(1).getICON()), iv_front4, options);
            tv_text4.setText(entity.getRolelist().get(1).getTITLE());
            cardTurnover4();
        } else {
            rl4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the progress dialog and names the upload with the current time in milliseconds. It
     * then asks for an upload token for that name; the reply comes back as
     * REQUEST_VOICE_SIGN_RESULT_HANDLE.
     */
    private void getRecordSign() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = RequestUtils.getRequestParams();
        handler.sendEmptyMessage(101);
        String url = "https://apitest.example/token/qn_audio_upload.do";
        // For example, a millisecond value of 42 gives "android_dadagrowth_42.mp3". A new name is
        // made for every take.
        fileName_yuyin = "android_dadagrowth_" + System.currentTimeMillis() + ".mp3";
        params.addQueryStringParameter("fileName", fileName_yuyin);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new MyHttpRequestCallBack(handler, REQUEST_VOICE_SIGN_RESULT_HANDLE));
    }

    /**
     * A missing reply or a missing data map closes the progress dialog and stops the chain.
     * Otherwise upload_token is used to upload audioPath under fileName_yuyin, and the dialog
     * stays up until the save reply or an upload failure closes it.
     */
    protected void RecordSignResultHandle() {
        if (audioTokenResult == null || "".equals(audioTokenResult)) {
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
        } else {
            Map<String, Object> data = (Map<String, Object>) audioTokenResult.get("data");
            if (data != null && !"".equals(data)) {
                String RecordSign = (String) data.get("upload_token");
                LogUtil.i(TAG, "语音token已获取");
                QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign, new MyUpCompletionHandler(),
                        new UploadOptions(null, null, false, new MyUpProgressHandler(), new MyUpCancellationSignal()));
            } else {
                if (progressDialog != null & progressDialog.isShowing()) {
                    handler.sendEmptyMessage(102);
                }
            }
        }
    }

    /**
     * The upload polls isCancelled, and the answer comes straight from isCancelToQiNiu, which the
     * completion handler also checks.
     */
    private class MyUpCancellationSignal implements UpCancellationSignal {
        @Override
        public boolean isCancelled() {
            LogUtil.i(TAG, "--------------------qnc--process");
            return isCancelToQiNiu;
        }
    }


    private boolean isCancelToQiNiu = false;

    /**
     * Stops the counting timer and any active recording. Pending handler messages are then
     * removed, so queued ticks or replies do not reach views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (record_state == 1 && audioPlayer != null) {
            record_state = 0;
            audioPlayer.stopRecord();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Turns the reported fraction into a whole percentage by truncation: 0.456 gives 45 and is
     * sent as what 700 with arg1 45, while 1.0 gives 100 and is sent as what 600.
     */
    private class MyUpProgressHandler implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {
            int percentsProgress = (int) (percent * 100);
            if (percentsProgress == 100) {
                Message complete = handler.obtainMessage();
                complete.what = 600;
                handler.sendMessage(complete);
            } else {
                Message message = handler.obtainMessage();
                message.arg1 = percentsProgress;
                message.what = 700;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Checks the upload result on a new thread. A cancelled upload is only logged. A failed
     * upload, or one without a response, closes the progress dialog. Otherwise the response hash
     * and the key become audio_url, and the save request is sent.
     */
    private class MyUpCompletionHandler implements UpCompletionHandler {
        @Override
        public void complete(final String key, final ResponseInfo info, final JSONObject response) {
            Thread thread;
            try {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCancelToQiNiu) {
                            LogUtil.i(TAG, "取消上传");
                        } else if (info == null || !info.isOK() || response == null) {
                            handler.sendEmptyMessage(102);
                        } else {
                            String hash = null;
                            try {
                                // A response without a "hash" entry throws JSONException; the
                                // progress dialog is then closed and no save is sent.
                                hash = (String) response.get("hash");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(102);
                                return;
                            }
                            // audio_url is the upload hash and the storage key joined by a comma,
                            // e.g. hash "Fh3x" and key "android_dadagrowth_123.mp3" give
                            // "Fh3x,android_dadagrowth_123.mp3".
                            audio_url = hash + "," + key;
                            if (StringUtils.isNotEmpty(audio_url)) {
                                // loadData is called from this worker thread. Its reply still
                                // comes back on the handler, where the progress dialog is closed
                                // and the next page is opened.
                                loadData(REQUEST_ADD_STORY_URL_HANDLE);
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
     * Flips card 1. When the back is showing, the front is first turned 180 degrees on the Y axis
     * so it reads correctly after the turn, and the card is rotated to -180. When the front is
     * showing, it is rotated back to 0. If neither face is visible, nothing happens. The Rotatable
     * ignores touches, so only code can flip it.
     */
    public void cardTurnover1() {
        if (iv_back1.getVisibility() == View.VISIBLE) {
            ViewHelper.setRotationY(iv_front1, 180);
            Rotatable rotatable = new Rotatable.Builder(rlCardRoot1).sides(R.id.iv_back1, R.id.iv_front1).direction(2).rotationCount(1).build();
            rotatable.setTouchEnable(false);
            rotatable.rotate(2, -180, 1500);
        } else if (iv_front1.getVisibility() == View.VISIBLE) {
            Rotatable rotatable = new Rotatable.Builder(rlCardRoot1).sides(R.id.iv_back1, R.id.iv_front1).direction(2).rotationCount(1).build();
            rotatable.setTouchEnable(false);
            rotatable.rotate(2, 0, 1500);
        }
    }

    /**
     * Card 2 follows the same flip rules as cardTurnover1, using its own views and ids.
     */
    public void cardTurnover2() {
        if (iv_back2.getVisibility() == View.VISIBLE) {
            ViewHelper.setRotationY(iv_front2, 180);
            Rotatable rotatable = new Rotatable.Builder(rlCardRoot2).sides(R.id.iv_back2, R.id.iv_front2).direction(2).rotationCount(1).build();
            rotatable.setTouchEnable(false);
            rotatable.rotate(2, -180, 1500);
        } else if (iv_front2.getVisibility() == View.VISIBLE) {
            Rotatable rotatable = new Rotatable.Builder(rlCardRoot2).sides(R.id.iv_back2, R.id.iv_front2).direction(2).rotationCount(1).build();
            rotatable.setTouchEnable(false);
            rotatable.rotate(2, 0, 1500);
        }
    }

    /**
     * Card 3 follows the same flip rules as cardTurnover1, using its own views and ids.
     */
    public void cardTurnover3() {
        if (iv_back3.getVisibility() == View.VISIBLE) {
            ViewHelper.setRotationY(iv_front3, 180);
            Rotatable rotatable = new Rotatable.Builder(rlCardRoot3).sides(R.id.iv_back3, R.id.iv_front3).direction(2).rotationCount(1).build();
            rotatable.setTouchEnable(false);
            rotatable.rotate(2, -180, 1500);
        } else if (iv_front3.getVisibility() == View.VISIBLE) {
            Rotatable rotatable = new Rotatable.Builder(rlCardRoot3).sides(R.id.iv_back3, R.id.iv_front3).direction(2).rotationCount(1).build();
            rotatable.setTouchEnable(false);
            rotatable.rotate(2, 0, 1500);
        }
    }

    /**
     * Card 4 follows the same flip rules as cardTurnover1, using its own views and ids.
     */
    public void cardTurnover4() {
        if (iv_back4.getVisibility() == View.VISIBLE) {
            ViewHelper.setRotationY(iv_front4, 180);
            Rotatable rotatable = new Rotatable.Builder(rlCardRoot4).sides(R.id.iv_back4, R.id.iv_front4).direction(2).rotationCount(1).build();
            rotatable.setTouchEnable(false);
            rotatable.rotate(2, -180, 1500);
        } else if (iv_front4.getVisibility() == View.VISIBLE) {
            Rotatable rotatable = new Rotatable.Builder(rlCardRoot4).sides(R.id.iv_back4, R.id.iv_front4).direction(2).rotationCount(1).build();
            rotatable.setTouchEnable(false);
            rotatable.rotate(2, 0, 1500);
        }
    }

    //设置相机距离，防止翻转时距离过近
    private void setCameraDistance1() {
        // The distance is 10000 scaled by screen density. For example, a density of 2.0 gives a
        // camera distance of 20000, so the turn looks the same on screens of different density.
        // The other three cards use the same value.
        int distance = 10000;
        float scale = getResources().getDisplayMetrics().density * distance;
        rlCardRoot1.setCameraDistance(scale);
    }

    private void setCameraDistance2() {
        int distance = 10000;
        float scale = getResources().getDisplayMetrics().density * distance;
        rlCardRoot2.setCameraDistance(scale);
    }

    private void setCameraDistance3() {
        int distance = 10000;
        float scale = getResources().getDisplayMetrics().density * distance;
        rlCardRoot3.setCameraDistance(scale);
    }

    private void setCameraDistance4() {
        int distance = 10000;
        float scale = getResources().getDisplayMetrics().density * distance;
        rlCardRoot4.setCameraDistance(scale);
    }

    /**
     * Collects the non-empty icons in card order and opens BigPicture_check with that list under
     * "path" and the tapped card's position under "index". It needs a loaded entity with at least
     * two roles.
     */
    private void toSeePic(int index) {
        ArrayList<String> arrayList = new ArrayList<String>();
        if (StringUtils.isNotEmpty(entity.getAreapd().getICON())) {
            arrayList.add(entity.getAreapd().getICON());
        }
        if (StringUtils.isNotEmpty(entity.getEventpd().getICON())) {
            arrayList.add(entity.getEventpd().getICON());
        }
        if (StringUtils.isNotEmpty(entity.getRolelist().get(0).getICON())) {
            arrayList.add(entity.getRolelist().get(0).getICON());
        }
        if (StringUtils.isNotEmpty(entity.getRolelist().get(1).getICON())) {
            arrayList.add(entity.getRolelist().get(1).getICON());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("path", arrayList);
        bundle.putInt("index", index);
        enterPage(BigPicture_check.class, bundle);
    }


    /**
     * Swaps iv_time to the animated drawable and keeps it in animationDrawable, which
     * removeAudioAnimation later stops.
     */
    protected void addAudioAnimation() {
        iv_time.setImageResource(R.drawable.audio_luing_animation1);
        animationDrawable = (AnimationDrawable) iv_time.getDrawable();
        animationDrawable.start();
    }

    /**
     * Needs animationDrawable and audioPlayer, which exist only after a recording has started.
     * Callers reach it only while record_state is 1.
     */
    protected void removeAudioAnimation() {
        animationDrawable.stop();
        iv_time.setImageResource(R.drawable.icon_lu_dong);
        audioPlayer.stop();
    }

    /**
     * 开始计时
     */
    private void startTime() {
        // Every start makes a new Timer and task; the previous Timer is always cancelled when a
        // recording stops. Ticks run on the Timer's thread and reach tv_time only through
        // MSG_SHOW_TIME.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                timeFlag++;
                LogUtil.i(TAG, "录音时间------：" + timeFlag);
                handler.sendEmptyMessage(MSG_SHOW_TIME);
            }
        };
        // Zero delay and a 1000 ms period: the first tick runs at once and sets timeFlag to 1, and
        // after 4 more seconds it reads 5.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 matches the RECORD_AUDIO request and code 2 the storage request. Granting audio
        // goes straight on to the storage request if it is still needed. A denial of either opens
        // this app's system settings page so the user can grant it there.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
        }
        // The call is passed on to the superclass after handling, so any permission handling there
        // still runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/*
 * Lets the user write a post of text with up to nine pictures, a recorded voice clip or a chosen
 * video, optionally tied to a topic, and publishes it. The publish button validates the input and
 * opens a progress window. For each kind of media it first requests an upload token; the reply
 * comes back to the shared handler under a message code (50 pictures, 100 video, 150 voice), and
 * the matching method uploads the file through QiNiuUpload. The upload completion handlers turn
 * each stored file into a "hash,key" string kept in fields, then call upload(), which posts text,
 * type, topic and media references to the save endpoint; its reply arrives as code 200 and closes
 * the page on success. Text-only posts skip the token and file upload steps, and the chosen media
 * live in list_pic, video_path and audioPath, which the click handlers check before adding more.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.melnotec.app.entity.picture_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.upload_dongtai_adapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.qiniu.QiNiuUpload;
import cn.melnotec.app.qiniu.http.ResponseInfo;
import cn.melnotec.app.qiniu.storage.UpCancellationSignal;
import cn.melnotec.app.qiniu.storage.UpCompletionHandler;
import cn.melnotec.app.qiniu.storage.UpProgressHandler;
import cn.melnotec.app.qiniu.storage.UploadOptions;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.util.RequestUtils;
import cn.melnotec.app.view.NoScrollGridView;
import cn.melnotec.app.view.progresspopwindow;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态
 *
 */
public class upload_dongtai extends BaseBackActivity {

    /**
     * View references are looked up in initView(); the fields after them hold the chosen media,
     * the upload tokens and the results collected while a publish is in progress.
     */
    private ImageView img_back;
    private ImageView img_voice;
    private ImageView img_video;
    private Button btn_pic;
    private Button btn_voice;
    private Button btn_video;
    private Button btn_topic;
    private Button btn_upload;
    private EditText editText;
    private RelativeLayout relativeLayout;
    private ImageView img_del;
    private RelativeLayout layout_voice;
    private ImageView img_voice_del;
    private NoScrollGridView gridView;
    /**
     * Request code for the multi-picture picker; onActivityResult matches it to read back the
     * chosen paths, while the video picker uses 5 and the topic picker 20.
     */
    private static final int FLAG_REQ_CHOOSE_IMAGE = 1;
    private upload_dongtai_adapter adapter;
    /**
     * Local paths of the chosen pictures, given to the grid adapter; capped at nine by the picture
     * button and checked again on publish.
     */
    private List<String> list_pic = new ArrayList<>();
    /**
     * An empty string means no video; img_del resets it to empty, and the picture button, video
     * button and publish branch all test it against empty.
     */
    String video_path = "";//拍摄的视频的路径

    /**
     * Reset to 0 whenever the record sheet is dismissed, so each new sheet starts idle.
     */
    int record_state = 0;//录制状态0为未录制1为正在录制
    AudioPlayer audioPlayer;
    /**
     * Path returned by AudioPlayer.stopRecord(); empty means no clip, and both the publish branch
     * and MyUpCompletionHandler test it to choose a voice post.
     */
    String audioPath = "";
    AnimationDrawable animationDrawable;
    private Map<String, Object> pictureTokenResult;
    /**
     * Token from the latest picture-token reply, overwritten on each reply just before the
     * matching picture is uploaded.
     */
    String imgSign = "";
    /**
     * Parallel lists filled by MyUpCompletionHandler2: entry i of each belongs to the same
     * uploaded picture, as "hash,key", pixel width and pixel height. Order follows upload
     * completion, which need not match list_pic order. All three are cleared at the start of each
     * picture publish.
     */
    List<String> qiniupath = new ArrayList<>();
    List<String> qiniuwidth = new ArrayList<>();
    List<String> qiniulength = new ArrayList<>();

    /**
     * Object keys built from the current time when the voice or video token is requested; the same
     * name is sent with the token request and reused as the key of the upload.
     */
    String fileName_yuyin = "";
    String fileName_shipin = "";
    /**
     * Counts picture-token replies in the current publish; the n-th reply uploads list_pic entry
     * n-1. Reset to 0 before the requests go out.
     */
    int index;
    /**
     * Each is set to "hash,key" by MyUpCompletionHandler and sent by upload() as the video or
     * voice parameter.
     */
    String video_url = "";
    String audio_url = "";
    progresspopwindow progresspopwindow;
    private Map<String, Object> recordTokenResult;
    private Map<String, Object> videoTokenResult;
    private TextView tv_topic;
    /**
     * Post kind: "1" for a normal post, "2" for a diary entry, empty until setData() or one of the
     * two type buttons sets it; upload() maps it to server type 0 or 1.
     */
    String upload_type = "";
    /**
     * Value of the is_check extra; both of its cases set upload_type to "1".
     */
    String is_check = "";
    private Button btn_dongtai;
    private Button btn_diary;
    private LinearLayout layout_check;
    private View layout_check_View;
    private LinearLayout layout_topic;
    //是否取消上传到七牛
    private boolean isCancelToQiNiu = false;

    /**
     * 上传结果
     */
    private Map<String, Object> upload_Result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_dongtai);
        // Views must be found before setData() writes to them, and setData() creates the adapter
        // and AudioPlayer that addListeners() registers callbacks on, so swapping these calls
        // would fail on a null reference.
        init();
        initView();
        setData();
        addListeners();
    }

    /**
     * Binds every view field from activity_upload_dongtai; setData() and addListeners() depend on
     * these references being set first.
     */
    private void initView() {
        tv_topic = (TextView) findViewById(R.id.tv_topica);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_voice = (ImageView) findViewById(R.id.img_voice);

        btn_pic = (Button) findViewById(R.id.btn_pic);
        btn_voice = (Button) findViewById(R.id.btn_voice);
        btn_video = (Button) findViewById(R.id.btn_video);
        btn_topic = (Button) findViewById(R.id.btn_topic);
        btn_upload = (Button) findViewById(R.id.btn_upload);
        editText = (EditText) findViewById(R.id.EditText);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        img_del = (ImageView) findViewById(R.id.img_del);
        img_video = (ImageView) findViewById(R.id.img_video);
        layout_voice = (RelativeLayout) findViewById(R.id.layout_voice);
        img_voice_del = (ImageView) findViewById(R.id.img_voice_del);
        gridView = (NoScrollGridView) findViewById(R.id.NoScrollGridView);

        btn_dongtai = (Button) findViewById(R.id.btn_dongtai);
        btn_diary = (Button) findViewById(R.id.btn_diary);
        layout_check = (LinearLayout) findViewById(R.id.layout_check);
        layout_check_View = findViewById(R.id.layout_check_View);
        layout_topic = (LinearLayout) findViewById(R.id.layout_topic);
    }

    /**
     * Topic of the post; starts as an empty entity and is replaced by a topic from the "data"
     * extra or from the topic picker. upload() sends its ID as topicid.
     */
    dongtai_entity huati_entity = new dongtai_entity();

    @Override
    protected void setData() {
        // Optional extras under "initValues": is_check fixes the post type and hides the type
        // chooser, and data preselects a topic and hides the topic picker row.
        Bundle bundle = getIntent().getBundleExtra("initValues");
        if (bundle != null) {
            if (bundle.containsKey("is_check")) {
                is_check = bundle.getString("is_check");
                // Both branches do the same, so any is_check value makes this a normal post ("1");
                // without the key upload_type stays empty and the user must pick a type before
                // publishing.
                if (is_check.equals("all")) {
                    upload_type = "1";
                    layout_check.setVisibility(View.GONE);
                    layout_check_View.setVisibility(View.GONE);
                } else {
                    upload_type = "1";
                    layout_check.setVisibility(View.GONE);
                    layout_check_View.setVisibility(View.GONE);
                }
            }
            if (bundle.containsKey("data")) {
                dongtai_entity dongtaiEntity = (dongtai_entity) bundle.getSerializable("data");
                if (dongtaiEntity != null) {
                    huati_entity = dongtaiEntity;
                    tv_topic.setVisibility(View.VISIBLE);
                    tv_topic.setText("#" + huati_entity.getTitle() + "#");
                    layout_topic.setVisibility(View.GONE);
                }
            }
        }
        // Created here so addListeners() can register its playback callbacks on it; onDestroy()
        // releases it.
        audioPlayer = new AudioPlayer();
        //上传进度弹窗
        progresspopwindow = new progresspopwindow(this, "正在上传,请稍后");
        //显示图片
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;//获取屏幕宽度px
        adapter = new upload_dongtai_adapter(list_pic, screenWidth, getApplicationContext());
        gridView.setAdapter(adapter);

    }

    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //选择话题
        btn_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转选择话题
                enterPageForResult(check_topic.class, 20);
            }
        });
        btn_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chosen video blocks pictures. With nine pictures already (size above 8) the
                // picker is not opened; otherwise it is told how many more may be picked, e.g. 4
                // chosen gives pic_size 5.
                if (!video_path.equals("")) {
                    Toast.makeText(context, "视频图片不能同时选择", Toast.LENGTH_SHORT).show();
                } else {
                    if (list_pic.size() > 8) {
                        Toast.makeText(getApplication(), "最多选择9张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("pic_size", 9 - list_pic.size());
                        enterPageForResult(Morepicture_check.class, bundle, FLAG_REQ_CHOOSE_IMAGE);
                    }
                }
            }
        });
        // The adapter reports a tapped delete by position; the entry is removed from list_pic and
        // the adapter is told to redraw.
        adapter.delete_pic(new upload_dongtai_adapter.DeleteListener() {
            @Override
            public void del_lis(int po) {
                list_pic.remove(po);
                adapter.notifyDataSetChanged();
            }
        });
        btn_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permissions are asked one at a time, microphone first with code 1 and storage
                // second with code 2; onRequestPermissionsResult chains the storage request after
                // a microphone grant. No sheet opens on a tap that triggers a request, so the user
                // taps again once granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(upload_dongtai.this,
                            new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                } else if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(upload_dongtai.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    // A voice clip is refused when pictures or a video are chosen, or when a clip
                    // already exists.
                    if (list_pic.size() > 0) {
                        Toast.makeText(context, "图片语音不能同时选择", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!video_path.equals("")) {
                            Toast.makeText(context, "视频语音不能同时选择", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!audioPath.equals("")) {
                                Toast.makeText(context, "语音只能录制一条", Toast.LENGTH_SHORT).show();
                            } else {
                                // Opens a bottom sheet with record, stop and cancel controls;
                                // record_state tells the stop button whether a tap on img_record
                                // has started recording.
                                hiddenKeyBoard();
                                final BottomSheetDialog dialog = new BottomSheetDialog(upload_dongtai.this);
                                View thisview = LayoutInflater.from(
                                        getApplicationContext()).inflate(
                                        R.layout.record_dialog_layout, null);
                                final Button btn_cancle = (Button) thisview.findViewById(R.id.btn_cancle);
                                final Button btn_stoprecord = (Button) thisview.findViewById(R.id.btn_stoprecord);
                                final TextView tv_hint = (TextView) thisview.findViewById(R.id.tv_hint);
                                final ImageView img_record = (ImageView) thisview.findViewById(R.id.img_record);
                                dialog.setContentView(thisview);
                                dialog.show();
                                //停止录制
                                btn_stoprecord.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Stopping before recording began only warns. Otherwise
                                        // the path from stopRecord() becomes audioPath and the
                                        // voice row is shown; the dismiss listener below then runs
                                        // as well.
                                        if (record_state == 0) {
                                            Toast.makeText(getApplication(), "录制还未开始", Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (audioPlayer != null)
                                                audioPath = audioPlayer.stopRecord();
                                            dialog.dismiss();
                                            layout_voice.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                                //取消
                                btn_cancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                //开始录制
                                img_record.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only the first tap starts recording; later taps while
                                        // record_state is 1 do nothing. A failure to start goes to
                                        // ExceptionUtil and record_state stays 1 until the sheet
                                        // closes.
                                        if (record_state == 0) {
                                            img_record.setBackgroundResource(R.drawable.startrecord);
                                            record_state = 1;
                                            if (audioPlayer == null)
                                                audioPlayer = new AudioPlayer();
                                            tv_hint.setText("正在通过麦克风录音...");
                                            try {
                                                audioPlayer.record();
                                            } catch (Exception e) {
                                                ExceptionUtil.handle(e);
                                            }
                                        }
                                    }
                                });
                                // Runs on every dismissal, by stop, cancel or any other means: it
                                // resets record_state and calls stopRecord() so closing the sheet
                                // ends any recording. The return value is discarded, so a cancel
                                // leaves audioPath as it was.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        record_state = 0;
                                        if (audioPlayer != null) audioPlayer.stopRecord();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video picker needs only storage permission, asked with code 2, after which
                // the user taps again. Pictures block a video and only one video may be chosen;
                // the picker replies under request code 5.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(upload_dongtai.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    if (list_pic.size() > 0) {
                        Toast.makeText(context, "图片视频不能同时选择", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!video_path.equals("")) {
                            Toast.makeText(context, "视频只能选择一个", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(upload_dongtai.this, my_Video.class);
                            startActivityForResult(intent, 5);
                        }
                    }
                }
            }
        });
        // Clearing video_path re-enables the picture button; the preview is hidden and the
        // thumbnail background color reset.
        img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_path = "";
                relativeLayout.setVisibility(View.GONE);
                img_video.setBackgroundColor(0xffdcdcdc);
            }
        });
        // Playback and its animation are stopped first so a removed clip does not keep playing,
        // then audioPath is cleared so a new clip can be recorded.
        img_voice_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                    animationDrawable.stop();
                }
                audioPath = "";
                layout_voice.setVisibility(View.GONE);
            }
        });
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: type, non-empty text, Tools.containsEmoji, then
                // picture count. The first failure shows a toast and nothing is sent.
                if (upload_type.equals("")) {
                    Toast.makeText(getApplication(), "请选择发布类型", Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed text is what gets saved, so text of only spaces counts as empty.
                    String content = editText.getText().toString().trim();
                    if (content.equals("")) {
                        Toast.makeText(getApplication(), "内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Tools.containsEmoji(content)) {
                            Toast.makeText(getApplication(), "不能含有表情", Toast.LENGTH_SHORT).show();
                        } else {
                            if (list_pic.size() > 9) {
                                Toast.makeText(getApplication(), "最多选择9张图片", Toast.LENGTH_SHORT).show();
                            } else {
                                // The progress window is closed when the save result arrives
                                // (what 200) or an upload step fails.
                                up_progress();
                                // huode picks the save type when neither pictures nor a video are
                                // chosen: "1" saves a text-only post at once, while "4" means a
                                // voice clip must be uploaded first and MyUpCompletionHandler
                                // calls upload() afterwards.
                                String huode = "1";
                                if (list_pic.size() > 0) {
                                    //先上传图片
                                    qiniupath.clear();
                                    qiniuwidth.clear();
                                    qiniulength.clear();
                                    index = 0;
                                    for (int i = 0; i < list_pic.size(); i++) {
                                        getImageSign();
                                    }
                                } else if (!video_path.equals("")) {
                                    //上传视频
                                    getVideoSign();
                                } else {
                                    //上传语音
                                    if (!audioPath.equals("")) {
                                        huode = "4";
                                        getRecordSign();
                                    }
                                    if (huode.equals("1")) {
                                        upload(content, huode);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // Plays the recorded clip unless one is already playing or no path exists; the icon
        // animation is driven by the player callbacks registered below.
        img_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    Toast.makeText(context, "正在播放", Toast.LENGTH_SHORT).show();
                } else {
                    if (audioPlayer != null) {
                        try {
                            if (!audioPlayer.isPlaying()) {
                                if (audioPath.equals(""))
                                    Toast.makeText(getApplicationContext(), "播放失败", Toast.LENGTH_SHORT).show();
                                else
                                    audioPlayer.play(audioPath);
                            } else {
                                removeAudioAnimation();
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handle(e);
                        }

                    }
                }
            }
        });
        // Playback start shows the animated voice icon; completion restores the static icon and
        // stops the player through removeAudioAnimation().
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
        img_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("file://" + video_path);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplication(), "没有默认播放器", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        // The two type buttons swap highlight backgrounds, set upload_type ("1" post, "2" diary)
        // and change the text hint to match.
        btn_dongtai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_dongtai.setBackgroundResource(R.drawable.round_c6a700);
                btn_diary.setBackgroundResource(R.drawable.round_bbbbbb);
                upload_type = "1";
                editText.setHint("请输入内容....");
            }
        });
        btn_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_dongtai.setBackgroundResource(R.drawable.round_bbbbbb);
                btn_diary.setBackgroundResource(R.drawable.round_c6a700);
                upload_type = "2";
                editText.setHint("写下你的心事吧....");
            }
        });

    }

    /**
     * Single dispatch point for network replies: each MyHttpRequestCallBack is given this handler
     * and a code, and the reply map is read from msg.obj. Codes are 50 picture token, 100 video
     * token, 150 voice token and 200 save result. Returning false lets the Handler's own
     * handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 50) {
                pictureTokenResult = (Map<String, Object>) msg.obj;
                if (pictureTokenResult != null) {
                    LogUtil.i("获取picturesign", "已获取");
                }
                // Called once per picture-token reply, so each reply uploads exactly one picture.
                audioSignResultHandle();
            }
            if (msg.what == 100) {
                videoTokenResult = (Map<String, Object>) msg.obj;
                if (videoTokenResult != null) {
                    LogUtil.i("获取videosign", "已获取");
                }
                videoSignResultHandle();
            }
            if (msg.what == 150) {
                recordTokenResult = (Map<String, Object>) msg.obj;
                if (recordTokenResult != null) {
                    LogUtil.i("获取videosign", "已获取");
                }
                RecordSignResultHandle();
            }
            if(msg.what == 200){
                // 取消进度弹窗
                progresspopwindow.dismiss();
                upload_Result = (Map<String, Object>) msg.obj;
                if (upload_Result != null)
                    LogUtil.i("", "上传结果" + upload_Result.toString());
                if (upload_Result != null && !"".equals(upload_Result)) {
                    // Only a code of "200" in the reply counts as success: the page returns result
                    // code 10 and closes, and a post with a titled topic also broadcasts
                    // topic_hot_new on EventBus. Any other code shows the failure toast; a null
                    // reply only closes the progress window.
                    if ("200".equals(upload_Result.get("code"))) {
                        Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                        // 设置返回值
                        Intent intent = new Intent();
                        setResult(10, intent);
                        finish();
                        if (!huati_entity.getTitle().equals(""))
                            EventBus.getDefault().post(new MessageEvent("topic_hot_new"));
                    }else {
                        Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            return false;
        }
    });

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the microphone request from btn_voice and code 2 the storage request. A denial
        // of either opens the app's system settings page; granting the microphone goes on to ask
        // for storage if it is still missing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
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
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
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
        // The base class receives every result after the handling above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //获取图片的签名
    private void getImageSign() {
        // Requests one picture upload token; the reply reaches handler as code 50 and then
        // audioSignResultHandle(). Replies may return in any order, but each simply takes the next
        // picture by index.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = RequestUtils.getRequestParams2();
        String url = "https://apitest.app.example/token/qn_image_upload.do";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new MyHttpRequestCallBack(handler, 50));
    }


    private void audioSignResultHandle() {
        // Handles each picture-token reply. With no reply map or no data entry, nothing is
        // uploaded for that picture, so the batch never completes; the progress window is closed
        // and the failure shown.
        if (pictureTokenResult == null || "".equals(pictureTokenResult)) {
            showUploadFailed();
        } else {
            Map<String, Object> data = (Map<String, Object>) pictureTokenResult.get("data");
            if (data == null || "".equals(data)) {
                showUploadFailed();
            } else {
                //上传七牛
                imgSign = (String) data.get("upload_token");
                // index counts replies; with three pictures the replies raise it to 1, 2 and 3 and
                // upload list_pic entries 0, 1 and 2. The file name joins the time in milliseconds
                // with index, so names in one batch differ.
                index = index + 1;
                LogUtil.i(TAG, "七牛图片签名已获取");
                String fileNmae = "android_dadagrowth_" + System.currentTimeMillis() + "_" + index + ".png";
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
                // Only the bounds are decoded, so the pixel width and height are read without
                // loading the image; a file that cannot be decoded leaves them at -1.
                BitmapFactory.decodeFile(list_pic.get(index - 1), options);
                // Width and height are kept with the upload and added together with the path when
                // it finishes. upload() sends the three lists as parallel arrays.
                MyUpCompletionHandler2 completionHandler = new MyUpCompletionHandler2();
                completionHandler.width = options.outWidth + "";
                completionHandler.length = options.outHeight + "";
                // The upload reports progress through MyUpProgressHandler2 and asks
                // MyUpCancellationSignal, which reads isCancelToQiNiu, whether to stop.
                QiNiuUpload.upload(fileNmae, list_pic.get(index - 1), imgSign, completionHandler, new UploadOptions(null, null, false, new MyUpProgressHandler2(), new MyUpCancellationSignal()));
            }
        }
    }


    /**
     * Turns the fraction from the uploader into a whole percent, e.g. 0.427 becomes 42, and posts
     * it to handler in arg1 under code 700, or posts code 600 once it reaches 100.
     */
    private class MyUpProgressHandler2 implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {
            int percentsProgress = (int) (100 * percent);
            LogUtil.i(TAG, "-----------------------------------------------" + percentsProgress);
            if (percentsProgress == 100) {
                // 进度到了100%的时候发送完成消息
                Message completeMessage = handler.obtainMessage();
                completeMessage.what = 600;
                handler.sendMessage(completeMessage);
            } else {
                Message message = handler.obtainMessage();
                message.arg1 = percentsProgress;
                message.what = 700;
                handler.sendMessage(message);
            }
        }
    }


    /**
     * Answers the uploader's cancel check with the current value of isCancelToQiNiu.
     */
    private class MyUpCancellationSignal implements UpCancellationSignal {
        @Override
        public boolean isCancelled() {
            return isCancelToQiNiu;
        }
    }

    /**
     * Completion for one picture upload; width and length hold that picture's pixel size as
     * strings, set before the upload starts so they stay paired with its result.
     */
    private class MyUpCompletionHandler2 implements UpCompletionHandler {
        String width;
        String length;
        @Override
        public void complete(String key, ResponseInfo info,
                             JSONObject response) {
            try {
                // The stored reference is "hash,key" from the upload reply; a null response or
                // missing hash throws here and shows the failure. The post is saved only when the
                // stored count equals list_pic's size, i.e. after the last upload to finish.
                String hash = response.get("hash") + "," + key;
                qiniupath.add(hash);
                qiniuwidth.add(width);
                qiniulength.add(length);
                if (list_pic.size() == qiniupath.size()) {
                    //保存到服务器
                    upload(editText.getText().toString().trim(), "2");
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
                showUploadFailed();
            }
        }
    }

    /**
     * Requests a video upload token for a new time-based name ending in .mp4; the name is sent as
     * fileName and later reused as the upload key, and the reply returns as code 100.
     */
    private void getVideoSign() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = cn.melnotec.app.utils.RequestUtils.getRequestParams();
        String url = "https://apitest.app.example/token/qn_video_upload.do";
        fileName_shipin = "android_" + System.currentTimeMillis() + ".mp4";
        params.addQueryStringParameter("fileName", fileName_shipin);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new MyHttpRequestCallBack(handler, 100));
    }

    /**
     * A missing reply or data entry closes the progress window with a failure; otherwise the video
     * is uploaded under fileName_shipin with the transcoding token from the reply.
     */
    protected void videoSignResultHandle() {
        if (videoTokenResult == null || "".equals(videoTokenResult)) {
            showUploadFailed();
        } else {
            Map<String, Object> data = (Map<String, Object>) videoTokenResult.get("data");
            if (data == null || "".equals(data)) {
                showUploadFailed();
            } else {
                //上传七牛
                String videoSign = (String) data.get("upload_transcoding_token");
                LogUtil.i(TAG, "七牛视频签名已获取");
                QiNiuUpload.upload(fileName_shipin, video_path, videoSign, new MyUpCompletionHandler(), new UploadOptions(null, null, false, new MyUpProgressHandler2(), new MyUpCancellationSignal()));
            }
        }
    }

    // 录音签名

    private void getRecordSign() {
        // Voice counterpart of getVideoSign(): a time-based .mp3 name goes out as fileName and the
        // reply arrives as code 150.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = cn.melnotec.app.utils.RequestUtils.getRequestParams();
        String url = "https://apitest.app.example/token/qn_audio_upload.do";
        fileName_yuyin = "android_dadagrowth_" + System.currentTimeMillis() + ".mp3";
        params.addQueryStringParameter("fileName", fileName_yuyin);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new MyHttpRequestCallBack(handler, 150));
    }

    /**
     * Uploads audioPath under fileName_yuyin with the returned token, or reports failure when the
     * reply or its data is missing; completion goes to MyUpCompletionHandler, which video shares.
     */
    protected void RecordSignResultHandle() {
        if (recordTokenResult == null || "".equals(recordTokenResult)) {
            showUploadFailed();
        } else {
            Map<String, Object> data = (Map<String, Object>) recordTokenResult.get("data");
            if (data == null || "".equals(data)) {
                showUploadFailed();
            } else {
                //上传七牛
                String RecordSign = (String) data.get("upload_token");
                LogUtil.i(TAG, "七牛语音签名已获取");
                QiNiuUpload.upload(fileName_yuyin, audioPath, RecordSign, new MyUpCompletionHandler(), new UploadOptions(null, null, false, new MyUpProgressHandler2(), new MyUpCancellationSignal()));
            }
        }
    }

    /**
     * Completion for a single video or voice upload. The work runs on a new thread, so failures go
     * through showUploadFailed(), which posts to the handler. A non-empty audioPath makes it a
     * voice post (type "4"), otherwise a non-empty video_path makes it a video post (type "3");
     * the saved reference is "hash,key".
     */
    private class MyUpCompletionHandler implements UpCompletionHandler {
        @Override
        public void complete(String key, ResponseInfo info,
                             JSONObject response) {
            try {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        new HttpUtils();

                        // When cancelled, the thread returns without saving and without closing
                        // the progress window.
                        if (isCancelToQiNiu) {
                            LogUtil.i(TAG, "取消上传---------------------------");
                            return;
                        }
                        // No response, or a reply without a hash, closes the progress window with
                        // the failure toast instead of saving.
                        if (response == null) {
                            showUploadFailed();
                            return;
                        }
                        LogUtil.i(TAG, response.toString());
                        String hash = null;
                        try {
                            if (isCancelToQiNiu) return;
                            hash = (String) response.get("hash");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showUploadFailed();
                            return;
                        }
                        if (!audioPath.equals("")) {
                            audio_url = hash + "," + key;
                            upload(editText.getText().toString().trim(), "4");
                        } else if (!video_path.equals("")) {
                            video_url = hash + "," + key;
                            upload(editText.getText().toString().trim(), "3");
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }

        }
    }

    String TAG = "upload_dongtai";

    /**
     * 上传
     */
    public void upload(String content, String type) {
        // Builds the save request from the user code, fromapp 1, the trimmed text, the topic ID
        // and the server type (0 post, 1 diary), with a 1000 ms cache expiry on this client. The
        // reply reaches handler as code 200.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000L);
        RequestParams params = cn.melnotec.app.utils.RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("fromapp", "1");
        params.addBodyParameter("content", content);
        if (huati_entity != null)
            params.addBodyParameter("topicid", huati_entity.getID() + "");//话题id
        if (upload_type.equals("1")) {
            params.addBodyParameter("type", "0");//动态
        } else if (upload_type.equals("2")) {
            params.addBodyParameter("type", "1");//心情日记
        }
        // Type "2" sends the three parallel lists as JSON arrays; e.g. two pictures give icon
        // ["h1,k1","h2,k2"], width ["1080","720"] and length ["1920","1280"], entry i of each
        // describing one picture. Type "1" adds no media.
        if (type.equals("2")) {
            //图片
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < qiniupath.size(); i++) {
                jsonArray.put(qiniupath.get(i));
            }
            params.addBodyParameter("icon", jsonArray.toString());
            //宽度
            JSONArray jsonArray2 = new JSONArray();
            for (int i = 0; i < qiniuwidth.size(); i++) {
                jsonArray2.put(qiniuwidth.get(i));
            }
            params.addBodyParameter("width", jsonArray2.toString());
            //高度
            JSONArray jsonArray3 = new JSONArray();
            for (int i = 0; i < qiniulength.size(); i++) {
                jsonArray3.put(qiniulength.get(i));
            }
            params.addBodyParameter("length", jsonArray3.toString());
        }
        if (type.equals("3")) {
            //视频
            params.addBodyParameter("video", video_url);
        }
        if (type.equals("4")) {
            //语音
            params.addBodyParameter("voice", audio_url);
        }
        String requestUrl = "https://api.app.example/dongtai/saveDongtai.do";
        LogUtil.i("http", Tools.getRequstUrl(params, requestUrl));
        http.send(HttpRequest.HttpMethod.POST, requestUrl,
                params,
                new MyHttpRequestCallBack(handler,200));
    }

    /**
     * Shows the progress window centred over the root layout; the code 200 branch or
     * showUploadFailed() closes it again.
     */
    public void up_progress() {
        progresspopwindow.showAtLocation(findViewById(R.id.layout),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Posting to handler keeps the window and toast work on the handler's thread even when called
     * from the worker thread in MyUpCompletionHandler.
     */
    private void showUploadFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progresspopwindow.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Swaps the voice icon for the animation drawable and starts it; animationDrawable keeps it so
     * removeAudioAnimation() and the voice delete button can stop it.
     */
    protected void addAudioAnimation() {
        img_voice.setImageResource(R.drawable.audio_playing_animation);
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();
    }

    /**
     * Reverses addAudioAnimation() and also stops the player, so it ends playback as well as the
     * animation.
     */
    protected void removeAudioAnimation() {
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voice1);
        audioPlayer.stop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended to list_pic rather than replacing it, e.g. 3 already chosen
        // plus 4 returned gives 7; setting the adapter again makes the grid redraw with the new
        // entries.
        if (requestCode == FLAG_REQ_CHOOSE_IMAGE) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                ArrayList<picture_entity> have_check = null;
                have_check = (ArrayList<picture_entity>) bundle.getSerializable("data");
                if (have_check != null && have_check.size() > 0) {
                    for (int i = 0; i < have_check.size(); i++) {
                        list_pic.add(have_check.get(i).getPath());
                    }
                }
                if (list_pic.size() > 0)
                    gridView.setAdapter(adapter);
            }
        } else if (requestCode == 5) {
            // A path equal to the string "null" is treated as no video; otherwise the path is
            // stored, the preview row shown and a thumbnail of the file loaded into img_video with
            // Glide.
            String path = data.getStringExtra("path");
            data.getStringExtra("name");
            if (!path.equals("null")) {
                relativeLayout.setVisibility(View.VISIBLE);
                video_path = path;
                Glide.with(context).load(Uri.fromFile(new File(video_path))).into(img_video);
            }
        } else if (requestCode == 20) {
            // A topic from the picker replaces huati_entity and is shown as #title#; unlike
            // setData(), this does not hide the topic picker row.
            dongtai_entity dongtaiEntity = (dongtai_entity) data.getSerializableExtra("data");//选择的话题
            if (dongtaiEntity != null) {
                huati_entity = dongtaiEntity;
                tv_topic.setVisibility(View.VISIBLE);
                tv_topic.setText("#" + huati_entity.getTitle() + "#");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and clears the field, so the null checks in the listeners skip it
        // afterwards.
        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
            audioPlayer = null;
        }
        super.onDestroy();
    }


}

/*
 * Runs the screen where a signed-in user writes a question, picks a subject, a gold reward and an
 * optional cropped photo, then posts it. onCreate wires views, loads the user's gold balance and
 * sets listeners; each network call runs on a pool thread and posts its reply as a Message to the
 * main-thread handler, which routes it to infoHandle or resultHandle. Photos pass from the camera
 * or the gallery through CropImageActivity back into onActivityResult, which keeps the cropped
 * path in path. The fields path, flag, goldnum and operateLimitFlag carry state between listeners,
 * activity results and network replies.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.constant.Constant;
import cn.melnotec.app.photoview.PictureZoomActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.UploadImage;
import cn.melnotec.app.utils.corppicture.CropImageActivity;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * @说明 问题界面
 */
public class AskQuestionActivity extends BaseActivity {
    /**
     * Tag for the log lines that print each reply map from the handler.
     */
    private static final String TAG="QuestionActivity";
    private Button btnGoback;
    private Button btnSubmint;
    private ImageView ivCamera;
    private EditText txtTitle;
    private TextView tvGenre;
    private TextView tvPrice;
    private ListView lvselect;
    private PopupWindow selectPopupWindow;
    private PopupWindow popupWindow;
    private Button btnCamera;
    private Button btnPhoto;
    private Button btnCancel2;
    private RelativeLayout rlPrice;
    private RelativeLayout rlGenre;
    private String userid;
    private StatusRecordBiz biz;
    /**
     * Gold balance parsed from the balance reply; the submit check rejects any reward above it,
     * and it stays 0 until that reply arrives.
     */
    private int goldnum;
    /**
     * Reply map of the question submission, read by resultHandle.
     */
    private Map<String,Object> requestResult;
    /**
     * Reply map of the balance query, written on the worker thread and again by the handler before
     * infoHandle reads it.
     */
    private Map<String,Object> goldResult;
    /**
     * Codes 1 and 7 choose a branch in loadData, and 7 also tags the balance reply in the handler;
     * codes 2 to 6 are request codes matched in onActivityResult.
     */
    private static final int FLAG_REQUEST_SUBMIT_QUESTION = 1;
    private static final int FLAG_SELECT_GRADE = 2;//选择科目
    private static final int FLAG_REQ_CHOOSE_IMAGE = 3;//相册
    private static final int FLAG_REQ_CAMERA = 4; //相机
    private static final int FLAG_REQ_CUT_IMAGE = 5;//裁剪
    private static final int FLAG_REQ_MAGNIFY_IMAGE  = 6;//查看图片
    private static final int FLAG_REQUEST_MY_GOLD = 7;
    /**
     * Decides what a tap on the photo view does: 1 opens the camera/gallery menu, 2 opens the zoom
     * screen for the current image.
     */
    private int flag = 1; // 是否去除了照片  1---去除  2---没有去除，有图片
    /**
     * Set by getImagePath before the camera starts, and read again when the camera returns so the
     * same file can be passed to cropping.
     */
    private String cameraPath; //相机拍照后 图像的本地路径返回值
    /**
     * Cropped image file; it is sent as the "image" parameter only when non-empty.
     */
    private String path; //裁剪后 图像的本地路径返回值
    /**
     * Subject codes and name returned by SelectGenreActivity; they stay empty strings until a
     * subject is chosen and are sent as they are.
     */
    private String genrepid = "";
    private String genrecid = "";
    private String genrename = "";
    /**
     * True while a submission is in flight, so that repeated taps on submit do nothing; every
     * validation failure, each reply handler and both dialog buttons set it back to false.
     */
    private boolean operateLimitFlag = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for StatService; onPause closes the same page name so the pair brackets each
        // visible period.
        StatService.onPageStart(this, "提问页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "提问页面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before setData and addListeners, because both use the views and popups
        // that it creates.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ask_question);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    @Override
    protected void init() {
        try{
            btnGoback = (Button) findViewById(R.id.btn_go_back);
            btnSubmint = (Button) findViewById(R.id.btn_submit);
            ivCamera = (ImageView) findViewById(R.id.iv_ask_camera);
            txtTitle = (EditText)findViewById(R.id.et_question_title);
            tvGenre = (TextView)findViewById(R.id.tv_question_genre);
            tvPrice = (TextView)findViewById(R.id.tv_question_price);
            rlPrice = (RelativeLayout)findViewById(R.id.rl_question_price);
            rlGenre = (RelativeLayout)findViewById(R.id.rl_question_genre);

            // Screen size in pixels, used to size both popups to the full display width.
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);

            View popupView = LayoutInflater.from(this).inflate(R.layout.camera_select, null);
            btnCamera = (Button) popupView.findViewById(R.id.bt_camera);
            btnPhoto = (Button) popupView.findViewById(R.id.bt_photo);
            btnCancel2 = (Button) popupView.findViewById(R.id.bt_cancel);
            popupWindow = new PopupWindow(popupView, metric.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable lets a PopupWindow close on outside touches and the back key.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());


            View selectView = LayoutInflater.from(this).inflate(R.layout.popupwindow_listview, null);
            // The list popup is full screen height minus 250 px; on a 1920 px tall screen it is
            // 1670 px high.
            selectPopupWindow = new PopupWindow(selectView, metric.widthPixels, metric.heightPixels - 250);
            selectPopupWindow.setFocusable(true);
            selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            //防止虚拟软键盘被弹出菜单遮住
            selectPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // select的ListView
            lvselect = (ListView) selectView.findViewById(R.id.lv_popupwindow);
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try{
            biz = new StatusRecordBiz(this);
            userid = biz.getUserid();
            // With no stored user id, the user is sent to log in, and neither the price list nor
            // the balance query is set up.
            if(StringUtils.isEmpty(userid)){
                this.toLogin();
            }else{
                // The price list shows R.array.select_price, and the item click reads the same
                // array by position, so both must keep using that one resource.
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.select_price, R.layout.popupwindow_listview_item);
                lvselect.setAdapter(adapter);
                // Starts the balance query; goldnum stays 0 until its reply is handled.
                loadData(FLAG_REQUEST_MY_GOLD);
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try{
            // 返回按钮
            btnGoback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            //选中金币数量
            lvselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes the same string array the adapter was built
                    // from, so the label copied into tvPrice matches the row shown.
                    String[] stringArray = getResources().getStringArray(R.array.select_price);
                    tvPrice.setText(stringArray[position]);
                    closePopupWindow(selectPopupWindow);
                }
            });

            // 提交问题
            btnSubmint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order title, subject, price, then amount; each failure shows a
                    // hint and clears the guard so the user can try again.
                    if(!operateLimitFlag){
                        operateLimitFlag = true;
                        String conttext = txtTitle.getText().toString();
                        if(StringUtils.isEmpty(conttext)){
                            Tools.showInfo(context, R.string.question_input_title);
                            operateLimitFlag = false;
                        }else if(StringUtils.isEmpty(tvGenre.getText().toString())){
                            Tools.showInfo(context, R.string.question_select_genre_hint);
                            operateLimitFlag = false;
                        }else if(StringUtils.isEmpty(tvPrice.getText().toString())){
                            Tools.showInfo(context, R.string.question_price_null);
                            operateLimitFlag = false;
                        }else{
                            // The price label is parsed as a whole number; for example "5" gives
                            // 5, which then passes only if goldnum is at least 5.
                            int gold = Integer.parseInt(tvPrice.getText().toString());
                            // With goldnum 3, a price of 5 gets the not-enough hint, a price of 0
                            // gets the low-price hint, and 2 goes on to submit.
                            if(gold <=0){
                                Tools.showInfo(context, R.string.question_low_price_hint);
                                operateLimitFlag = false;
                            }else if( gold > goldnum){
                                Tools.showInfo(context, R.string.question_not_enough_price_hint);
                                operateLimitFlag = false;
                            }else{
                                // The guard stays set here; resultHandle clears it once the
                                // submission reply arrives.
                                hiddenKeyBoard();
                                loadData(FLAG_REQUEST_SUBMIT_QUESTION);
                            }
                        }
                    }
                }
            });

            // 选择描述图片
            ivCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no image, the camera/gallery menu is shown; with an image, the zoom
                    // screen opens, and it may report the image as deleted.
                    if(flag == 1){
                        showPopupWindow(popupWindow);
                        hiddenKeyBoard();
                    }else{
                        //查看图片
                        Intent intent = new Intent(context, PictureZoomActivity.class);
                        Bundle initValues = new Bundle();
                        initValues.putBoolean("delete", true);
                        // The zoom screen receives the local file as a file URI and is allowed to
                        // delete it; its answer comes back under request code 6.
                        initValues.putString("icon", "file:///" + path);
                        intent.putExtra("initValues", initValues);
                        startActivityForResult(intent, FLAG_REQ_MAGNIFY_IMAGE);
                    }
                }
            });

            //选择金币数量
            rlPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow(selectPopupWindow);
                }
            });

            //选择科目
            rlGenre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, SelectGenreActivity.class);
                    Bundle initValues = new Bundle();
                    // Passes showAll=false to the subject picker; the picked subject returns in a
                    // "genre" bundle under request code 2.
                    initValues.putBoolean("showAll", false);
                    intent.putExtra("initValues", initValues);
                    startActivityForResult(intent, FLAG_SELECT_GRADE);
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            });

            // 底部金币选择框关闭时恢复背景
            selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full window opacity after the dimming applied in showPopupWindow.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });


            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        closePopupWindow(popupWindow);
                        // The camera writes its picture to the file named by EXTRA_OUTPUT, so the
                        // result intent is not read for the image.
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        i.putExtra("orientation", 0);
                        // getImagePath also stores the path in cameraPath, which is what
                        // onActivityResult hands to cropping.
                        File outPath = new File(getImagePath());
                        Uri u = Uri.fromFile(outPath);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        startActivityForResult(i, FLAG_REQ_CAMERA);
                    }catch(Exception e){
                        ExceptionUtil.handle(e);
                    }
                }
            });
            btnPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        closePopupWindow(popupWindow);
                        Intent intent = new Intent();
                        // Asks any gallery app for one image; the chosen URI comes back under
                        // request code 3.
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
                    }catch(Exception e){
                        ExceptionUtil.handle(e);
                    }
                }
            });
            btnCancel2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        closePopupWindow(popupWindow);
                    }catch(Exception e){
                        ExceptionUtil.handle(e);
                    }
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
            // A PopupWindow keeps only one dismiss listener, so this registration is the one
            // active for the price list; it also restores full opacity.
            selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    /**
     * @说明 网络请求
     * @param flag
     */
    private void loadData(final int flag) {
        // The request runs on a pool thread; replies go back through the handler so that all UI
        // updates happen on the main thread.
        Thread registerThread = new Thread() {
            @Override
            public void run() {
                try {
                    // putData runs for both request kinds, so it also posts message 101 and shows
                    // the progress dialog before the balance query.
                    Map<String, Object> param = putData();
                    Message msg = new Message();
                    switch (flag) {
                        case FLAG_REQUEST_SUBMIT_QUESTION:{
                            // Shows the progress dialog again before the upload; UploadImage is
                            // given the handler, and the submission reply is handled as message
                            // 100.
                            handler.sendEmptyMessage(101);
                            UploadImage upImage = new UploadImage(handler);
                            upImage.upload(param, "https://api.homework.example/questions2/addQuestion.do");
                        }
                            break;
                        case FLAG_REQUEST_MY_GOLD:{
                            // The balance query signs its request the same way putData does: user
                            // id, app key, a fresh timestamp and a sign derived from that
                            // timestamp.
                            List<BasicNameValuePair> pm = new ArrayList<>();
                            pm.add(new BasicNameValuePair("userid", userid));
                            pm.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                            String timestamp = StringUtils.createTimestamp();
                            pm.add(new BasicNameValuePair("timestamp", timestamp));
                            pm.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
                            goldResult = HttpUtil.getResult("https://api.homework.example/golds2/selectMyGold.do", pm, 2);
                            msg.what = FLAG_REQUEST_MY_GOLD;
                            msg.obj = goldResult;
                            handler.sendMessage(msg);
                        }
                            break;
                    }
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        };
        // The Thread object is only used as a Runnable here; the pool runs its run method.
        ThreadPollUtil.getInstance().execute(registerThread);
    }

    /**
     * @说明 提交问题  参数封装
     * @return
     */
    private Map<String, Object> putData() {
        // Shows the progress dialog from the worker thread by messaging the main-thread handler.
        handler.sendEmptyMessage(101);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userid", userid);

        if (!StringUtils.isEmpty(txtTitle.getText().toString())) {
            // Line breaks are removed with trimEnter, then outer whitespace is trimmed, so the
            // title is sent as one line.
            param.put("title", StringUtils.trimEnter(txtTitle.getText().toString()).trim());
        }
        if (!StringUtils.isEmpty(path)) {
            param.put("image", path);
        }

        // The reward is sent as the raw label text that the submit check has already parsed and
        // accepted.
        param.put("reward", tvPrice.getText().toString());
        param.put("subjectpcode", genrepid);
        param.put("subjectccode", genrecid);
        param.put("subjectnames", genrename);

        param.put("appkey", "YOUR_APP_KEY");
        // The sign depends on this timestamp, so both must come from the same value.
        String timestamp = StringUtils.createTimestamp();

        param.put("timestamp", timestamp);
        param.put("type", "0");
        param.put("fromapp", "1");
        param.put("sign", StringUtils.createSign(timestamp));
        return param;
    }

    /**
     * @说明 相机拍照获取图片路径
     * @return
     */
    private String getImagePath() {
        try {
            // Names the photo after the current time to the second; two shots in the same second
            // get the same file name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.CHINA);
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String str = formatter.format(curDate);
            // Uses the external directory when FileManager reports an SD card, otherwise a hidden
            // folder under the app cache; each folder is created if it is missing.
            if (FileManager.isSdcard()) {
                File f = new File(Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY);
                if (!f.exists()) {
                    f.mkdirs();
                }
                cameraPath = Constant.STRATEGY_EXTERNAL_STORAGE_DIRECTORY
                        + str + ".png";
            } else {
                File f = new File(getCacheDir().getAbsolutePath()
                        + "/.vendor/homework/");
                if (!f.exists()) {
                    f.mkdirs();
                }
                cameraPath = getCacheDir().getAbsolutePath()
                        + "/.vendor/homework/" + str + ".png";
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        // If an exception is handled above, the previous cameraPath is returned, which is null
        // before any earlier capture.
        return cameraPath;
    }


    /**
     *@说明 回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The zoom screen returns a "delete" bundle; true means the image was removed, so the
        // state goes back to no image and the camera icon.
        if (requestCode == FLAG_REQ_MAGNIFY_IMAGE && intent != null) {
            //查看图片
            boolean del = intent.getBundleExtra("delete").getBoolean(
                    "delete");
            if (del) {
                flag = 1;
                path = "";
                // 还原成最初的照相图片
                ivCamera.setImageResource(R.drawable.ask_camera);
            } else {
                // 这里说明没有删除照片
                flag = 2;
                Tools.showInfo(context, "照片删除失败");
            }
        }else if(requestCode == FLAG_SELECT_GRADE && intent != null){
            //选择年级科目返回
            Bundle bundle = intent.getBundleExtra("genre");
            genrepid = bundle.getString("genrepid");
            genrecid = bundle.getString("genrecid");
            genrename = bundle.getString("genrename");

            if (!StringUtils.isEmpty(genrename)) {
                tvGenre.setText(genrename);
            }
        } else if (requestCode == FLAG_REQ_CAMERA
                && resultCode == RESULT_OK) {
            //相机拍照
            Intent it = new Intent(this, CropImageActivity.class);
            it.putExtra("path", cameraPath);
            it.putExtra("maintainAspectRatio", false);
            startActivityForResult(it, FLAG_REQ_CUT_IMAGE);
        } else if (requestCode == FLAG_REQ_CHOOSE_IMAGE
                && resultCode == RESULT_OK) {
            // 从相册选择照片
            String sdpath = "";
            if(intent != null){
                Uri uri = intent.getData();
                // A URI with an authority is a content URI, resolved to a file path through the
                // DATA column; a URI without one is used as a plain file path.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = context.getContentResolver().query(
                            uri, new String[]{MediaStore.Images.Media.DATA},
                            null, null, null);
                    // 返回 没找到选择图片
                    if (null == cursor) {
                        Tools.showInfo(context, R.string.no_find_image);
                        return;
                    }
                    // 光标移动至开头 获取图片路径
                    int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // An empty cursor or a missing DATA column ends the pick with a not-found
                    // hint, and the cursor is closed before returning.
                    if (!cursor.moveToFirst() || dataIndex < 0) {
                        cursor.close();
                        Tools.showInfo(context, R.string.no_find_image);
                        return;
                    }
                    sdpath = cursor.getString(dataIndex);
                    cursor.close();
                } else {
                    // 系统图库
                    sdpath = uri.getPath();
                }
            }

            // Gallery picks go through the same cropping step as camera shots, with the same
            // request code.
            Intent it = new Intent(this, CropImageActivity.class);
            it.putExtra("path", sdpath);
            it.putExtra("maintainAspectRatio", false);
            startActivityForResult(it, FLAG_REQ_CUT_IMAGE);

        } else if (requestCode == FLAG_REQ_CUT_IMAGE
                && resultCode == RESULT_OK) {
            //裁剪
            if (null == intent.getStringExtra("path")) {
                return;
            } else {
                path = intent.getStringExtra("path");
                flag = 2;
                imageLoader.displayImage("file:///" + path, ivCamera);
            }
        }
    }

    /**
     * @说明 提交问题返回处理信息
     */
    private void resultHandle() {
        try{
            // Clears the submit guard and hides the progress dialog before looking at the reply,
            // so both happen on success and on failure.
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (requestResult != null && !"".equals(requestResult)) {
                // The reply code is compared as the string "1"; success shows a toast and closes
                // the screen, any other code shows a failure toast.
                if ("1".equals(requestResult.get("code"))) {
                    //提问成功
                    Tools.showInfo(context, "添加成功");
                    finish();
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                } else {
                    /** 提问失败*/
                    Tools.showInfo(context, "添加问题失败");
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    /**@说明 获取我的金币数返回处理信息
     *
     */
    private void infoHandle() {
        try{
            // Clears the guard and hides the progress dialog that putData showed for the balance
            // query.
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (goldResult != null && !"".equals(goldResult)) {
                if ("1".equals(goldResult.get("code"))) {
                    // Expects data.Rows to be a list of rows, each with a "gold" value, which is
                    // parsed through its string form.
                    Map<String, Object> dates = (Map<String, Object>) goldResult.get("data");
                    List<Map<String, Object>> list = (List<Map<String, Object>>) dates.get("Rows");
                    // Each row overwrites goldnum, so the last row's gold is kept; with no rows
                    // goldnum keeps its earlier value.
                    for (int i = 0; i < list.size(); i++) {
                        goldnum = Integer.parseInt(String.valueOf(list.get(i).get("gold")));
                    }
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    /**
     *@说明  interface Handler主要用于处理网络返回数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Routes messages on the main thread: 100 is the submission reply, 101 and 102
                // show and hide the progress dialog, and 7 is the balance reply.
                switch (msg.what) {
                    case 100:
                        // Stores the reply before resultHandle reads it; a null reply is handled
                        // there as a network failure.
                        requestResult = (Map<String, Object>) msg.obj;
                        if (requestResult != null) {
                            LogUtil.i(TAG, requestResult.toString());
                        }
                        resultHandle();
                        break;
                    case 101:
                        progressDialog.show();
                        break;
                    case 102:
                        progressDialog.dismiss();
                        break;
                    case FLAG_REQUEST_MY_GOLD:
                        // Replaces the map already set by the worker thread with the same message
                        // object before infoHandle reads it.
                        goldResult = (Map<String, Object>) msg.obj;
                        if (goldResult != null) {
                            LogUtil.i(TAG, "goldResult="+goldResult.toString());
                        }
                        infoHandle();
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

    /**
     * @说明 显示底部弹出框
     * @param popupWindowin
     */
    private void showPopupWindow(PopupWindow popupWindowin) {
        try{
            // Skips a popup that is already showing, so repeated taps do not show it again or dim
            // twice.
            if (popupWindowin != null && !popupWindowin.isShowing()) {
                popupWindowin
                        .setAnimationStyle(R.style.popupwindow_AnimationPreview); // 设置动画
                popupWindowin.update();
                // Anchored at the bottom of the window, using the back button only to get a window
                // token.
                popupWindowin.showAtLocation(btnGoback, Gravity.BOTTOM, 0, 0);
                //设置背景半透明
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the screen behind the popup; each dismiss listener sets the alpha back to
                // 1.
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    /**
     * @说明 关闭底部弹出框
     * @param popupWindowin
     */
    private void closePopupWindow(PopupWindow popupWindowin) {
        try{
            // Only a popup that is showing is dismissed, so calling this twice is harmless.
            if (popupWindowin != null && popupWindowin.isShowing()) {
                popupWindowin.dismiss();
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
    }

    /**
     * @说明 　按返回键时提示是否退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try{
            // Only the first back-key event is turned into the exit dialog and consumed; repeats
            // go on to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                goBack();
                return true;
            }
        }catch(Exception e){
            ExceptionUtil.handle(e);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * @说明 提示是否退出
     */
    private void goBack() {
        // Both the back button and the back key ask for confirmation before leaving, so a typed
        // question is not lost by a single press.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.consume_dialog_title);
        builder.setMessage(R.string.exit_dialog_hint);
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closes without saving anything; the text, image path and subject are dropped
                // with the activity.
                finish();
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
                operateLimitFlag = false;
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling keeps the user on the screen and clears the submit guard.
                operateLimitFlag = false;
            }
        });
        builder.create().show();
    }
}

/*
 * Loads the signed-in user's profile from the server, shows it in editable fields, lets the user
 * change avatar, nickname, school, sex, area, grade, phone and password, and posts the changes
 * back. setData registers the area receiver and starts the profile request through loadData. Every
 * network reply arrives on the main-thread handler as a message whose what equals the flag passed
 * to loadData. The handler stores the reply map in a field and calls the matching result method,
 * which parses it and updates the views. Messages 101 and 102 show and hide the loading dialog,
 * and operateLimitFlag keeps a save from being sent twice.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.UploadImage;
import cn.melnotec.app.utils.corppicture.CropImageActivity;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.util.RequestUtils;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.ActionSheet;
import cn.melnotec.app.view.DialogLoad;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * @Package cn.melnotec.app.homework.activity
 * @Description:个人中心编辑界面
 */
public class CenterEditActivity extends BaseBackActivity {

    private static final String TAG = "CenterEditActivity";
    /**
     * Request code for the crop screen. Its value must differ from the other activity request
     * codes (1, 2, 6, 4097, 4098) because onActivityResult tells the results apart only by this
     * number.
     */
    private static final int FLAG_REQ_CUT_IMAGE = 3;// 启动剪裁图片返回值
    /**
     * Request code for the grade picker; its result is matched in onActivityResult.
     */
    private static final int FLAG_REG_SELECT_GRADE = 6;// 选择年级
    protected static final int FLAG_REQ_CHOOSE_IMAGE = 1;
    protected static final int FLAG_REQ_CAMERA = 2;
    /**
     * Serves both as the loadData flag and as the handler message what for the profile reply. It
     * shares the value 1 with FLAG_REQ_CHOOSE_IMAGE and CAMERA, but those travel on different
     * channels (activity results, permission results), so they never meet.
     */
    public static final int REQUEST_MY_RESULT_HANDLE = 1;
    /**
     * Flag and message what for the avatar upload. It must stay distinct from 101 and 102, which
     * the handler uses for the loading dialog.
     */
    private final int REQUEST_UPDATE_USER_ICON_HANDLE = 4;
    /**
     * Flag and message what for the profile update request.
     */
    private final int REQUEST_UPDATE_USER_INFROMATION_HANDLE = 5;
    /**
     * Set to true when Save is pressed and set back to false at the start of each result method,
     * so a second tap is ignored while a request is in flight. It is also reset when the emoji
     * check rejects the school name, so the user can retry.
     */
    private boolean operateLimitFlag = false;
    @ViewInject(R.id.iv_user_icon)
    private ImageView iv_user_icon; // 头像
    @ViewInject(R.id.et_nickname)
    private EditText et_nickname; // 昵称
    @ViewInject(R.id.et_school)
    private TextView et_school; // 学校
    @ViewInject(R.id.tv_sex)
    private TextView tv_sex; // 性别
    @ViewInject(R.id.tv_place)
    private TextView tv_place; // 所在地区
    @ViewInject(R.id.tv_grade)
    private TextView tv_grade; // 年级
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone; // 绑定手机
    @ViewInject(R.id.tv_password)
    private TextView tv_password; // 设置(修改)密码
    @ViewInject(R.id.ll_center_edit)
    private LinearLayout ll_center_edit;
    @ViewInject(R.id.ll_sex_set)
    private LinearLayout ll_sex_set; // 性别
    @ViewInject(R.id.ll_sex_place)
    private LinearLayout ll_sex_place; // 所在地区
    @ViewInject(R.id.ll_grade_set)
    private LinearLayout ll_grade_set; // 年级
    @ViewInject(R.id.ll_phone_set)
    private LinearLayout ll_phone_set; // 绑定手机
    @ViewInject(R.id.ll_password_set)
    private LinearLayout ll_password_set; // 设置(修改)密码
    // title
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    /**
     * Listens for the area chosen on the city list screen; registered in setData.
     */
    private InnerReceiver receiver;
    private String schoolname;
    private String nickname;
    /**
     * 1 means male and 2 means female, set by the profile reply or the sex popup. It stays 0 until
     * one of those runs.
     */
    private int sex;
    /**
     * The four area fields are filled either from the profile reply or from InnerReceiver. The
     * update request sends them only as a group, and only when cityCode is non-empty.
     */
    public String cityCode;
    public String cityName;
    public String areasCode;
    public String areas;
    /**
     * Display text "city area" built by InnerReceiver.
     */
    public String cityNames;
    /**
     * The grade fields start as "" so the update request skips them until the profile reply or the
     * grade picker fills them.
     */
    private String gradepid = "";
    private String gradecid = "";
    private String gradename = "";
    /**
     * Passed to the phone and password screens. An empty value blocks the password screen.
     */
    private String mobile = "";
    /**
     * Only its emptiness is shown on screen, as the "set" or "modify" password label.
     */
    private String password = "";
    /**
     * Shown and hidden only through handler messages 101 and 102, so the change always runs on the
     * main thread even when loadData is called from a pool thread.
     */
    public DialogLoad progressDialog;
    // 个人资料变量
    private Map<String, Object> myMessageResult;
    /**
     * The "data" object of the last successful profile reply.
     */
    private Map<String, Object> dataInfo;
    /**
     * Sent by both update requests. It stays null until the profile reply sets it.
     */
    private String userid;
    /**
     * Remote URL of the current avatar. It is sent as oldIcon when a new one is uploaded.
     */
    private String icon;
    /**
     * Local file of the cropped avatar. It is set from the crop result, uploaded, and deleted
     * after a successful upload.
     */
    private String path;


    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private final static int CAMERA = 1;

    /**
     * 照相时照片路径
     */
    private String cameraPath;
    /**
     * Display settings for the avatar, built once in setData.
     */
    private DisplayImageOptions options;
    /**
     * Reply maps for the two update requests, written by the handler just before it calls the
     * matching result method.
     */
    private Map<String, Object> imgChangeResult;
    private Map<String, Object> infoChangeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, setData and addListeners, because they work on views
        // from that layout. Any exception is passed to ExceptionUtil, so the screen stays open
        // with whatever was set up before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_center_edit);
            init();
            setTranslucentStatusAndDarkText(true);
            setData();
            addListeners();
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            // The receiver is registered with a permission, so only senders holding that
            // permission can deliver the area selection.
            receiver = new InnerReceiver();
            IntentFilter filter = new IntentFilter();
            // The action that the area picker broadcasts; InnerReceiver reads its extras.
            filter.addAction("cn.melnotec.traindd.select.county");
            registerReceiver(receiver, filter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);
            getIntent().getBundleExtra("initValues");
            // Created before the first loadData call, since loadData at once posts message 101,
            // which shows this dialog.
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            // The same default avatar covers loading, empty URI and failure. The corners are
            // rounded with a radius of 50dp converted to pixels for the current screen density.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_center_user_default) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.icon_center_user_default) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.icon_center_user_default) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .displayer(new RoundedBitmapDisplayer(
                            DensityUtil.dip2px(context, 50))) // 是否设置为圆角，弧度为多少
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .build();
            // The first request the screen makes. Its reply fills every field through
            // myMessageResultHandle.
            loadData(REQUEST_MY_RESULT_HANDLE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // 返回上一界面
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard before closing so it does not stay on screen over the
                    // previous screen.
                    hiddenKeyBoard();
                    finish();
                }
            });
            // 选择头像
            iv_user_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens only when isSoFastClick returns false.
                    if (!isSoFastClick()) {
                        hiddenKeyBoard();
                        showActionSheet();
                    }
                }
            });
            // 昵称文本的改变
            et_nickname.addTextChangedListener(new TextWatcher() {
                // Holds the latest text so afterTextChanged can compare its length with the
                // allowed maximum.
                private CharSequence temp;
                private int textMax = 200;
                private int selectionStart;
                private int selectionEnd;

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    temp = s;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When StringUtils.getSubString(text, 20) returns the text unchanged, the text
                    // counts as within the limit and textMax equals its length, so nothing is
                    // deleted. Otherwise textMax is one less than the length. For example, if the
                    // call shortens a text of length 21, textMax becomes 20; since 21 > 20, the
                    // character before the cursor is removed.
                    if (s.toString().equals(
                            StringUtils.getSubString(s.toString(), 20))) {
                        this.textMax = s.length();
                    } else {
                        Tools.showInfo(context, R.string.personal_info_nickname_pass_length);
                        this.textMax = s.length() - 1;
                    }
                    // The selection is read before any deletion, because the deletion shifts it.
                    selectionStart = et_nickname.getSelectionStart();
                    selectionEnd = et_nickname.getSelectionEnd();
                    // 判断文本是否超过规定长度
                    if (temp != null && temp.length() > this.textMax) {
                        // 删除光标之前输入字符
                        s.delete(selectionStart - 1, selectionEnd);
                        // The cursor position is saved before setText, since setText moves the
                        // cursor. setText also runs this watcher again on the shortened text, and
                        // that check decides whether a further character must go.
                        int tempSelection = et_nickname.getSelectionEnd();
                        et_nickname.setText(s);
                        // 设定光标位置
                        et_nickname.setSelection(tempSelection);
                    }
                }
            });
            // 性别选择
            ll_sex_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddenKeyBoard();
                    // The chosen sex is stored in the sex field by the popup's buttons, not read
                    // back from tv_sex.
                    showSexPopupWindow();
                }
            });
            // 所在地区
            ll_sex_place.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddenKeyBoard();
                    // The city list screen returns its choice by broadcast to InnerReceiver, not
                    // through onActivityResult, so an empty bundle is enough here.
                    Bundle bundle = new Bundle();
                    enterPage(SelectCityListActivity.class, bundle);
                }
            });
            // 年级选择
            ll_grade_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SelectGradeActivity.class);
                    Bundle initValues = new Bundle();
                    // Asks the grade picker not to show its "all" option. The picked grade comes
                    // back under FLAG_REG_SELECT_GRADE.
                    initValues.putBoolean("showAll", false);
                    intent.putExtra("initValues", initValues);
                    startActivityForResult(intent, FLAG_REG_SELECT_GRADE);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            // 绑定手机号码
            ll_phone_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", mobile);
                        bundle.putString("password", password);
                        // 4097 is the request code matched in onActivityResult to read back the
                        // new phone number.
                        enterPageForResult(ChangePhoneActivity.class,bundle,4097);
                    }
                }
            });
            // 设置(修改)密码
            ll_password_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        // A password can only be set once a phone number is bound, so the screen
                        // is not opened while mobile is empty.
                        if (StringUtils.isEmpty(mobile)) {
                            Tools.showInfo(context, "请先设置手机");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("mobile", mobile);
                            bundle.putString("password", password);
                            // 4098 is the request code matched in onActivityResult to read back
                            // the new password.
                            enterPageForResult(SettingPasswordActivity.class,bundle,4098);
                        }
                    }
                }
            });
            // 保存基本信息
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only nickname and school are read from the views here. Sex, area and grade
                    // were already stored in fields by the popup, the receiver and the grade
                    // picker.
                    if (!operateLimitFlag) {
                        operateLimitFlag = true;
                        nickname = et_nickname.getText().toString();
                        schoolname = et_school.getText().toString();
                        // containsEmoji is not applied to the nickname. That field is limited only
                        // by the length watcher.
                        if (containsEmoji(schoolname)) {
                            Tools.showInfo(context, "学校不能含有表情符号");
                            // Reset here because no request is sent, so no result method will
                            // clear the flag.
                            operateLimitFlag = false;
                        } else {
                            hiddenKeyBoard();
                            loadData(REQUEST_UPDATE_USER_INFROMATION_HANDLE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 查询数据
     *
     * @param flag
     */
    private void loadData(int flag) {
        // Each case posts 101 to show the loading dialog, sends its request, and expects the reply
        // as a handler message with what equal to the flag. The reply goes to the matching result
        // method.
        HttpUtils http = null;
        RequestParams params = null;
        switch (flag) {
            // 请求个人资料
            case REQUEST_MY_RESULT_HANDLE:
                http = new HttpUtils();
                // Responses to the profile request may be served from cache for up to 2 seconds.
                http.configCurrentHttpCacheExpiry(2 * 1000);
                params = RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                // The profile is looked up by the ucode of the logged-in user held by biz.
                params.addBodyParameter("ucode", biz.getUcode());
                http.send(HttpRequest.HttpMethod.POST,
                        "https://member-api.example/member/findMemberInfo.do", params,
                        new MyHttpRequestCallBack(handler, REQUEST_MY_RESULT_HANDLE));
                LogUtil.i(TAG,
                        Tools.getRequstUrl(params,
                                "https://member-api.example/member/findMemberInfo.do"));
                break;
            case REQUEST_UPDATE_USER_ICON_HANDLE:
                // This case runs on a pool thread from onActivityResult. The dialog is therefore
                // shown through the handler rather than touched directly.
                handler.sendEmptyMessage(101);
                Map<String, Object> param = new HashMap<>();
                // The sign is derived from this same timestamp, so both must be taken from one
                // call for the server to match them.
                String timestamp = StringUtils.createTimestamp();
                param.put("appkey", "YOUR_APP_KEY");
                param.put("timestamp", timestamp);
                param.put("sign", StringUtils.createSign(timestamp));
                param.put("userid", userid);
                // The local cropped file and the previous avatar URL are sent together, so the
                // server receives both the new image and the one it replaces.
                param.put("image", path);
                param.put("oldIcon", icon);
                // UploadImage gets the handler and the flag, so its reply lands in the handler
                // case for REQUEST_UPDATE_USER_ICON_HANDLE.
                UploadImage uploadImage = new UploadImage(handler);
                uploadImage.upload(param,"https://profile-api.example/members2/updateMemberIcon.do", REQUEST_UPDATE_USER_ICON_HANDLE);
                LogUtil.i(TAG, Tools.getRequstUrl(param,
                        "https://profile-api.example/members2/updateMemberIcon.do"));
                break;
            case REQUEST_UPDATE_USER_INFROMATION_HANDLE:
                http = new HttpUtils();
                // Sets the default cache expiry to 5 seconds, whereas the profile request sets
                // only the current expiry.
                http.configDefaultHttpCacheExpiry(5 * 1000);
                // The fully qualified name picks the RequestUtils in cn.melnotec.app.utils, not
                // the imported xutils one used for the profile request.
                params = cn.melnotec.app.utils.RequestUtils.getRequestParams();
                handler.sendEmptyMessage(101);
                params.addBodyParameter("userid", userid);
                // Optional fields are added only when non-empty, so values the user never set are
                // left out of the request.
                if (StringUtils.isNotEmpty(nickname)) {
                    params.addBodyParameter("nickname", nickname);
                }
                // The string "" + sex is never empty, so sex is always sent, as "0" when neither
                // the profile nor the popup has set it.
                if (StringUtils.isNotEmpty("" + sex)) {
                    // 男1女2
                    params.addBodyParameter("sex", "" + sex);
                }
                // The whole area group is keyed on cityCode, so the four area values are sent
                // together or not at all.
                if (StringUtils.isNotEmpty(cityCode)) {
                    params.addBodyParameter("cityname", cityName);
                    params.addBodyParameter("citycode", cityCode);
                    params.addBodyParameter("areas", areas);
                    params.addBodyParameter("areascode", areasCode);
                }
                if (StringUtils.isNotEmpty(schoolname)) {
                    params.addBodyParameter("school", schoolname);
                }
                if (StringUtils.isNotEmpty(gradepid)) {
                    params.addBodyParameter("gradepcode", gradepid);
                }
                if (StringUtils.isNotEmpty(gradecid)) {
                    params.addBodyParameter("gradeccode", gradecid);
                }
                if (StringUtils.isNotEmpty(gradename)) {
                    params.addBodyParameter("gradenames", gradename);
                }
                // The reply goes to infoChangeResultHandle, which closes the screen on success.
                http.send(HttpRequest.HttpMethod.POST,
                        "https://profile-api.example/members2/updateMemberInfo.do", params,
                        new MyHttpRequestCallBack(handler, REQUEST_UPDATE_USER_INFROMATION_HANDLE));
                LogUtil.i(TAG,
                        Tools.getRequstUrl(params,
                                "https://profile-api.example/members2/updateMemberInfo.do"));
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread from the handler. It copies each profile value into its field and
     * then fills the views, leaving a view unchanged when its value is empty.
     */
    protected void myMessageResultHandle() {
        try {
            // Cleared first so Save works again whatever the outcome.
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                // Hiding goes through message 102, so it takes effect after the current message
                // finishes.
                handler.sendEmptyMessage(102);
            }
            if (myMessageResult != null && !"".equals(myMessageResult)) {
                // The profile call counts as successful only when "code" is the string "200"; the
                // update calls use "1" instead.
                if ("200".equals(myMessageResult.get("code"))) {
                    dataInfo = (Map<String, Object>) myMessageResult.get("data");
                    if (dataInfo != null) {
                        userid = StringUtils.toString(dataInfo.get("userid"));
                        icon = StringUtils.toString(dataInfo.get("icon"));
                        nickname = StringUtils.toString(dataInfo.get("nickname"));
                        sex = StringUtils.toInt(dataInfo.get("sex"));
                        cityName = StringUtils
                                .toString(dataInfo.get("cityname"));
                        cityCode = StringUtils.toString(dataInfo
                                .get("citycode "));
                        // areas and areasCode must be kept alongside cityName and cityCode, since
                        // the update request sends all four together.
                        areas = StringUtils.toString(dataInfo.get("areas"));
                        areasCode = StringUtils
                                .toString(dataInfo.get("areascode"));
                        schoolname = StringUtils.toString(dataInfo
                                .get("school"));
                        gradepid = StringUtils.toString(dataInfo.get("gradepcode"));
                        gradecid = StringUtils.toString(dataInfo.get("gradeccode"));
                        gradename = StringUtils.toString(dataInfo.get("gradenames"));
                        mobile = StringUtils.toString(dataInfo.get("mobile"));
                        password = StringUtils.toString(dataInfo.get("password"));
                        // 赋值
                        if (StringUtils.isNotEmpty(icon)) {
                            // Loads the remote avatar with the rounded, cached options set up in
                            // setData.
                            imageLoader.displayImage(icon, iv_user_icon, options);
                        }
                        if (StringUtils.isNotEmpty(nickname)) {
                            // The nickname is URL-decoded before it is shown. It is sent back
                            // later from the edit box in that decoded form.
                            et_nickname.setText(URLDecoder.decode(nickname));
                        }
                        if (StringUtils.isNotEmpty("" + sex)) {
                            // Only 1 shows male; 2 and any other value, including the default 0,
                            // show female.
                            if (sex == 1) {
                                tv_sex.setText("男");
                            } else {
                                tv_sex.setText("女");
                            }
                        }
                        // 所在地区
                        if (StringUtils.isNotEmpty(cityName)) {
                            // Shows city and area separated by a space, the same format
                            // InnerReceiver uses.
                            tv_place.setText(cityName + " " + areas);
                        }
                        // 学校
                        if (StringUtils.isNotEmpty(schoolname)) {
                            et_school.setText(schoolname);
                        }
                        // 年级
                        if (StringUtils.isNotEmpty(gradename)) {
                            tv_grade.setText(gradename);
                        }
                        // 手机
                        if (StringUtils.isNotEmpty(mobile)) {
                            tv_phone.setText(mobile);
                        }
                        // 密码
                        if (StringUtils.isNotEmpty(password)) {
                            // The label depends only on whether a password is stored, not on its
                            // value.
                            tv_password.setText("修改密码");
                        }else{
                            tv_password.setText("设置密码");
                        }
                    }
                } else {
                    // The server answered but with a code other than "200".
                    Tools.showInfo(context, "获取个人数据失败");
                }
            } else {
                // No reply map arrived, which is treated as a network failure.
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Handles the avatar upload reply. It clears the busy flag, hides the dialog, and on code "1"
     * tidies up and tells other screens.
     */
    public void imgChangeResultHandle() {
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (imgChangeResult != null && !"".equals(imgChangeResult)) {
                if ("1".equals(imgChangeResult.get("code"))) {
                    Tools.showInfo(context, "头像修改成功！");
                    // The cropped file is deleted only after a successful upload, so a failed
                    // upload leaves it at path on disk.
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    Intent intent = new Intent();
                    // Announces the new avatar with this action so any registered receiver can
                    // refresh its copy.
                    intent.setAction("cn.melnotec.traindd.info.icon.change.success");
                    sendBroadcast(intent);
                } else {
                    Tools.showInfo(this, R.string.update_failed);
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * Handles the profile update reply. On code "1" it announces the change and closes the screen;
     * otherwise it stays open with the edits in place.
     */
    public void infoChangeResultHandle() {
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (infoChangeResult != null && !"".equals(infoChangeResult)) {
                if ("1".equals(infoChangeResult.get("code"))) {
                    Tools.showInfo(this, R.string.update_success);
                    Intent intent = new Intent();
                    // Sent before finish so listeners for this action learn about the change
                    // before the user returns to them.
                    intent.setAction("cn.melnotec.traindd.info.change.success");
                    sendBroadcast(intent);
                    finish();
                    // Uses the reverse of the slide used to open child screens.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    Tools.showInfo(this, R.string.update_failed);
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }

    }

    /**
     * Built in a field initializer, so it uses the main thread's Looper. Messages posted from pool
     * threads or network callbacks therefore always run here on the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 显示加载状态
                    case 101:
                        // Checking isShowing keeps repeated 101 messages from calling show twice.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    // 隐藏加载状态
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    // 获取个人资料
                    case REQUEST_MY_RESULT_HANDLE:
                        // msg.obj is cast to the reply map. A null obj is passed through, and the
                        // result method reports it as a network failure.
                        myMessageResult = (Map<String, Object>) msg.obj;
                        if (myMessageResult != null) {
                            LogUtil.i(TAG, "个人信息：" + myMessageResult.toString());
                        }
                        myMessageResultHandle();
                        break;
                    // 修改用户头像
                    case REQUEST_UPDATE_USER_ICON_HANDLE:
                        // Stored in a field because imgChangeResultHandle reads the reply from
                        // there rather than from a parameter.
                        imgChangeResult = (Map<String, Object>) msg.obj;
                        if (imgChangeResult != null) {
                            LogUtil.i(TAG, "修改头像结果" + imgChangeResult.toString());
                        }
                        imgChangeResultHandle();
                        break;
                    // 修改个人资料
                    case REQUEST_UPDATE_USER_INFROMATION_HANDLE:
                        // Stored in a field because infoChangeResultHandle reads the reply from
                        // there rather than from a parameter.
                        infoChangeResult = (Map<String, Object>) msg.obj;
                        if (infoChangeResult != null) {
                            LogUtil.i(TAG, "修改信息结果" + infoChangeResult.toString());
                        }
                        infoChangeResultHandle();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets the Handler's own handleMessage also run after this callback.
            return false;
        }
    });

    /**
     * 性别选择项
     */
    private void showSexPopupWindow() {
        try {
            View contentView = LayoutInflater.from(context).inflate(R.layout.sex_select, null);
            // Full width and content height, shown at the bottom of the screen.
            final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Being focusable with a background drawable lets a tap outside or the back key
            // dismiss the popup.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            final Button btnMale = (Button) contentView.findViewById(R.id.btn_male);
            final Button btnFemale = (Button) contentView.findViewById(R.id.btn_female);
            Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
            btnMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1 is the male code that loadData sends. The label is taken from the button,
                    // so it always matches what the user tapped.
                    sex = 1;
                    tv_sex.setText(btnMale.getText().toString());
                    popupWindow.dismiss();
                }
            });
            btnFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 2 is the female code that loadData sends.
                    sex = 2;
                    tv_sex.setText(btnFemale.getText().toString());
                    popupWindow.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            // ll_center_edit only supplies the window token; the popup is placed at the bottom of
            // that window.
            popupWindow.showAtLocation(ll_center_edit,
                    Gravity.BOTTOM, 0, 0);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void showActionSheet() {
        String btnText1;
        String btnText2;

        btnText1 = "相册";
        btnText2 = "拍照";


        //跟随着风格指南创建ActionSheet
        setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(btnText1, btnText2)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            // 相册
                            case 0:
                                // Opens any image picker; the chosen Uri comes back under
                                // FLAG_REQ_CHOOSE_IMAGE.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_PICK);
                                intent.setType("image/*");
                                startActivityForResult(intent, FLAG_REQ_CHOOSE_IMAGE);
                                break;
                            // 拍照
                            case 1:
                                // Without the camera permission, only the prompt is shown and the
                                // camera is not opened. onRequestPermissionsResult does nothing on
                                // a grant, so the user has to choose "拍照" again.
                                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                        Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(CenterEditActivity.this,
                                            new String[]{Manifest.permission.CAMERA}, CAMERA);
                                } else {
                                    // The target file path is kept in cameraPath because the
                                    // camera writes the photo there and returns no path of its
                                    // own. onActivityResult passes this path to the crop screen.
                                    cameraPath = FileManager.getImagePath(context);
                                    Intent cameraIntent = new Intent();
                                    cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                    cameraIntent.putExtra("orientation", 0);
                                    Uri uri = Uri.fromFile(new File(cameraPath));
                                    // With EXTRA_OUTPUT set, the camera saves the full image to
                                    // the given file.
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(cameraIntent, FLAG_REQ_CAMERA);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

                    }

                }).show();
    }

    /**
     * Chains the avatar flow (camera or gallery, then crop, then upload) and reads back grade,
     * phone and password from their screens. Each branch is chosen by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 相机摄像
            if (requestCode == FLAG_REQ_CAMERA && resultCode == RESULT_OK) {
                // The photo is already at cameraPath, so the crop screen is given that path
                // directly.
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.putExtra("maintainAspectRatio", false);
                intent.putExtra("path", cameraPath);
                startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
            }
            // 图片选择
            else if (requestCode == FLAG_REQ_CHOOSE_IMAGE && resultCode == RESULT_OK) {
                // sdPath stays "" when the picker returns no data, and the crop screen is still
                // started with that empty path.
                String sdPath = "";
                if (data != null) {
                    Uri selectedImage = data.getData();
                    // A Uri with no authority is treated as a plain file path. Otherwise the file
                    // path is looked up in the MediaStore DATA column.
                    if (TextUtils.isEmpty(selectedImage.getAuthority())) {
                        sdPath = selectedImage.getPath();
                    } else {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor c = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        // A null cursor means the image can't be resolved, so the user is told and
                        // no crop screen is started.
                        if (c == null) {
                            Tools.showInfo(context, R.string.no_find_image);
                            return;
                        }
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePathColumn[0]);
                        sdPath = c.getString(columnIndex);
                        c.close();
                    }
                }
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.putExtra("maintainAspectRatio", false);
                intent.putExtra("path", sdPath);
                startActivityForResult(intent, FLAG_REQ_CUT_IMAGE);
            }
            // 拍摄和选择图片返回后
            else if (requestCode == FLAG_REQ_CUT_IMAGE && resultCode == RESULT_OK) {
                // Nothing is uploaded when the crop screen returns no path.
                if (data.getStringExtra("path") != null && resultCode == RESULT_OK) {
                    path = data.getStringExtra("path");
                    imageLoader.displayImage("file:///" + path, iv_user_icon, options);// 加载后显示
                    // The Thread object is never started itself. Its run method is handed to the
                    // pool, so the upload runs off the main thread.
                    Thread registerThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                loadData(REQUEST_UPDATE_USER_ICON_HANDLE);
                            } catch (Exception e) {
                                ExceptionUtil.handle(e);
                            }
                        }
                    };
                    ThreadPollUtil.getInstance().execute(registerThread);
                }

            }
            // 选择年级完毕返回后
            else if (requestCode == FLAG_REG_SELECT_GRADE && data != null) {
                // The grade reply is read whenever data is present, whatever the result code. The
                // three values must come back together in the "grade" bundle.
                Bundle bundle = data.getBundleExtra("grade");
                gradepid = bundle.getString("gradepid");
                gradecid = bundle.getString("gradecid");
                gradename = bundle.getString("gradename");
                if (!StringUtils.isEmpty(gradename)) {
                    tv_grade.setText(gradename);
                }
            }
            // 绑定手机号码返回后
            else if(requestCode == 4097 && data != null) {
                // The new number is read from a "mobile" bundle inside the result. The view
                // changes only when the number is non-empty.
                Bundle bundle = data.getBundleExtra("mobile");
                mobile = bundle.getString("mobile");
                if (!StringUtils.isEmpty(mobile)) {
                    tv_phone.setText(mobile);
                }
            }
            // 设置(修改)密码返回后
            else if(requestCode == 4098 && data != null) {
                // Only the field is updated, for later use by the phone and password screens; the
                // password label is not changed here.
                Bundle bundle = data.getBundleExtra("password");
                password = bundle.getString("password");
                LogUtil.i(TAG,"设置密码带回");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no pending dialog or reply message touches views after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the area chosen on the city list screen and stores it in the four area fields. Save
     * will then send them.
     */
    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.melnotec.traindd.select.county".equals(action)) {
                // "value" and "key" carry the area name and code, while cityName and cityCode
                // carry the city.
                areas = intent.getStringExtra("value");
                areasCode = intent.getStringExtra("key");
                cityName = intent.getStringExtra("cityName");
                cityCode = intent.getStringExtra("cityCode");
                cityNames = cityName + " " + areas;
                tv_place.setText(cityNames);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera prompt is handled. Any other request code falls straight through to the
        // superclass.
        switch (requestCode) {

            case CAMERA:
                // An empty grantResults, as when the prompt is cancelled, is treated the same as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 已授权，无需处理

                } else {
                    // 未授权时跳转到应用详情设置页
                    Intent intent = new Intent();
                    // Opens this app's system settings page so the user can grant the camera
                    // permission by hand.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/*
 * Implements a feedback form. The user picks one of three labels (sent as "0", "1" or "2"), types
 * the content and an optional contact, then submits. A submit tap is accepted only while
 * operateLimitFlag is false. It reads the app's version code and posts the form. One handler shows
 * the loading dialog (101), handles the server result (REQUEST_FEEDBACK_DADA_HANDLE) and hides the
 * dialog (102). A "1" result code closes the screen. onDestroy drops all queued handler messages.
 */
package cn.melnotec.app.homework.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.util.RequestUtils;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.DialogLoad;

import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseBackActivity {
    private static final String TAG = "FeedBackActivity";
    /**
     * Result message code; it must differ from 101 and 102, which the same handler uses to show
     * and hide the loading dialog.
     */
    private static final int REQUEST_FEEDBACK_DADA_HANDLE = 1;
    /**
     * true from an accepted submit tap until the result arrives or validation fails; while true,
     * further submit taps return at once.
     */
    private boolean operateLimitFlag = false;
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_lable_one)
    private TextView tv_lable_one;
    @ViewInject(R.id.tv_lable_two)
    private TextView tv_lable_two;
    @ViewInject(R.id.tv_lable_three)
    private TextView tv_lable_three;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.et_contact)
    private EditText et_contact;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    private String contact;
    /**
     * "0" matches the first label, so submitting without touching a label sends label "0".
     */
    private String label = "0";
    private String content;
    private String versionCodeDa;
    private Map<String, Object> feedResult;
    /**
     * Created in setData; the 101 and 102 handler cases dereference it, so it must exist before
     * loadData posts 101.
     */
    public DialogLoad progressDialog;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_FEEDBACK_DADA_HANDLE:
                        feedResult = (Map<String, Object>) msg.obj;
                        if (feedResult != null) {
                            LogUtil.i(TAG, "反馈结果：" + feedResult.toString());
                        }
                        // Cleared on every result, success or not, so the user can submit again
                        // after a failure.
                        operateLimitFlag = false;
                        if (progressDialog != null
                                & progressDialog.isShowing()) {
                            // The dialog is hidden by queuing 102, so the dismissal runs after
                            // this message finishes.
                            handler.sendEmptyMessage(102);
                        }
                        // A null map is reported as a network problem, and any code other than the
                        // String "1" is reported as a failure.
                        if (feedResult != null && !"".equals(feedResult)) {
                            if ("1".equals(feedResult.get("code"))) {
                                Tools.showInfo(context, "已反馈给嗒嗒成长平台");
                                // The activity only closes on success; on failure the typed text
                                // stays for another try.
                                finish();
                            } else {
                                Tools.showInfo(context, "操作失败");
                            }
                        } else {
                            Tools.showInfo(context, "请检查网络");
                        }

                        break;
                    // 显示加载框
                    case 101:
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    // 隐藏加载框
                    case 102:
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is passed to ExceptionUtil instead of crashing the activity.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_center_feedback);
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

            progressDialog = new DialogLoad(context, R.style.CustomDialog);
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
                    FeedBackActivity.this.finish();
                }
            });
            // Each label tap sets its own background to the pressed shape and the other two to the
            // normal one, so exactly one label looks selected, matching the value stored in label.
            tv_lable_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_lable_one.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_feedback_label_shape_press));
                    tv_lable_two.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_feedback_label_shape));
                    tv_lable_three.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_feedback_label_shape));
                    label = "0";
                }
            });
            tv_lable_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_lable_one.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_feedback_label_shape));
                    tv_lable_two.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_feedback_label_shape_press));
                    tv_lable_three.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_feedback_label_shape));
                    label = "1";
                }
            });
            tv_lable_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_lable_one.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_feedback_label_shape));
                    tv_lable_two.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_feedback_label_shape));
                    tv_lable_three.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_feedback_label_shape_press));
                    label = "2";
                }
            });

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operateLimitFlag == false) {// 防止快速重复点击
                        operateLimitFlag = true;
                    } else {
                        return;
                    }
                    // The text is read at tap time, so loadData sends what the fields hold at that
                    // moment.
                    content = et_content.getText().toString();
                    contact = et_contact.getText().toString();
                    // For empty content, a hint is shown and the flag is cleared, so no request is
                    // sent and the user can tap again.
                    if (StringUtils.isEmpty(content)) {
                        Tools.showInfo(context, "请填写反馈内容");
                        operateLimitFlag = false;
                    } else {
                        PackageManager pm = context.getPackageManager();
                        PackageInfo pi = null;
                        try {
                            // Looks up this app's own package with flags 0 to read its
                            // versionCode.
                            pi = pm.getPackageInfo(getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The integer version code becomes a string, e.g. 12 becomes "12", for the
                        // "versioncode" body field.
                        versionCodeDa = pi.versionCode + "";
                        loadData(1);
                    }
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    // 加载数据
    private void loadData(int flag) {
        // Only flag 1 is handled; any other value sends nothing and shows no dialog.
        switch (flag) {
            case 1: {
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(2000);// 设置缓存时间2秒钟
                RequestParams params = RequestUtils.getRequestParams();
                // Queued rather than shown directly; it runs once this click handler returns,
                // before the response can arrive on the same thread.
                handler.sendEmptyMessage(101);
                params.addBodyParameter("userid", biz.getUserid());
                params.addBodyParameter("versioncode", versionCodeDa);
                params.addBodyParameter("label", label);
                params.addBodyParameter("content", content);
                // contactway is only sent when non-empty, while content, label, userid,
                // versioncode and fromapp "1" are always sent.
                if (StringUtils.isNotEmpty(contact)) {
                    params.addBodyParameter("contactway", contact);
                }
                params.addBodyParameter("fromapp", "1");
                // The callback posts the parsed result to handler with
                // REQUEST_FEEDBACK_DADA_HANDLE.
                http.send(HttpRequest.HttpMethod.POST, "https://feedback-api.example/common/addSuggest.do",
                        params, new MyHttpRequestCallBack(handler, REQUEST_FEEDBACK_DADA_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://feedback-api.example/common/addSuggest.do"));
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so a queued 101, 102 or result
        // message never reaches the handler after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

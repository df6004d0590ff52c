/*
 * Lets a signed-in user turn their credit balance into a cash withdrawal paid to a bound WeChat
 * account. The balance comes either from an "initValues" bundle or from a member-info request when
 * the screen is opened through a data URI. The usable amount is golds times cashDiscount, minus a
 * reserve of 50, shown at 10 credits per yuan. Each network call runs on the shared thread pool,
 * stores its reply in a field and posts a message; the message's what code picks a result handler
 * on the UI thread. A submission passes the confirm checks, then the eligibility request, the
 * apply request and, on success, the transfer request, while operateLimitFlag blocks repeated
 * taps.
 */
package cn.melnotec.app.homework.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.constant.Constant;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 现金兑换
 */
public class CashActivity extends BaseActivity {
    private final static String TAG = "CashActivity";

    /**
     * Numeric string from the caller or the member-info reply, parsed with Float.valueOf and
     * multiplied by golds to get the credits usable here. It stays null until one of those sources
     * sets it, and the text watcher and the confirm checks treat null as having no usable balance.
     */
    String cashDiscount;
    /**
     * Selects the apply request in loadData; that reply is posted with what code 1.
     */
    private static final int FLAG_REQ_CASH = 1;
    private Button btnGoBack;
    private Button btnConfirm;
    /**
     * Set at the start of a confirm tap and cleared on every early exit, on a failed eligibility
     * reply and when the apply reply is handled, so only one submission is in flight at a time.
     */
    private boolean operateLimitFlag = false;

    private String userid;
    private Map<String, Object> result;

    private StatusRecordBiz biz;
    private TextView tvAllGold;
    TextView cash_explain;
    private TextView tvAllMoney;
    private TextView tvApplyMoney;// 申请的金额
    private EditText etApplyGold;
    TextView wx_name;
    private EditText etMobile;
    TextView textview_text;
    private EditText etAlipay;
    /**
     * Requested credits: the text watcher sets it, and the confirm handler parses it again from
     * the input field.
     */
    private int gold;
    /**
     * Yuan value computed by the text watcher from gold; takemoney sends this value, not one
     * derived from the confirm-time gold.
     */
    private float money;
    private String alipay;
    private String mobile;

    /**
     * Raw credit count before cashDiscount is applied and before the 50-credit reserve is taken
     * off.
     */
    private int golds;
    private Map<String, Object> userInfromationResult;
    private Map<String, Object> getucodeResult;

    LinearLayout layout_binding_wx;
    /**
     * Key sent to the eligibility and transfer requests; it stays empty until the launch extras or
     * the getucode reply fill it, and the bind row only starts binding once it is non-empty.
     */
    String ucode = "";
    /**
     * This and the next four fields are filled from the binding reply; pay_wx_key is sent as
     * wxaccount in the transfer request and decides whether the account counts as bound.
     */
    String pay_wx_key = "";
    String pay_phone = "";
    String sfzh = "";
    String true_name = "";
    String pay_wx_nickname = "";
    /**
     * Becomes true only when a binding reply carries a non-empty pay_wx_key; nothing in this class
     * sets it back to false.
     */
    Boolean isbinding = false;

    /**
     * 微信绑定
     */
    private Map<String, Object> getwxinResult;
    private Map<String, Object> takemoneyResut;
    private Map<String, Object> isDayLimitResult;

    @Override
    protected void onResume() {
        super.onResume();
        // Page-view analytics; each start here is paired with the end call in onPause.
        StatService.onPageStart(this, "兑现页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "兑现页面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The order matters: setContentView must come before the view lookups in init, and
            // setData and addListeners use the views and biz that come before them. Exceptions go
            // to ExceptionUtil, so a failure leaves the screen partly set up instead of ending the
            // activity.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_cash);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads userid when the user comes back to this screen, so a login done elsewhere passes
        // the empty-userid check on confirm.
        userid = biz.getUserid();
    }

    @Override
    protected void init() {
        try {
            btnGoBack = (Button) findViewById(R.id.btn_go_back);
            btnConfirm = (Button) findViewById(R.id.btn_confirm);
            tvAllGold = (TextView) findViewById(R.id.tv_cash_all_gold);
            tvAllMoney = (TextView) findViewById(R.id.tv_cash_all_money);
            tvApplyMoney = (TextView) findViewById(R.id.tv_cash_apply_money);
            etApplyGold = (EditText) findViewById(R.id.et_cash_apply_gold);
            etMobile = (EditText) findViewById(R.id.et_cash_mobile);
            etAlipay = (EditText) findViewById(R.id.et_cash_alipay);
            cash_explain = (TextView) findViewById(R.id.cash_explain);


            layout_binding_wx = (LinearLayout) findViewById(R.id.binding_wx);
            textview_text = (TextView) findViewById(R.id.textview_text);
            wx_name = (TextView) findViewById(R.id.wx_name);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            // biz must exist before getucode, load_wxbinding and the confirm handler read login
            // data from it.
            biz = new StatusRecordBiz(this);
            //如果是活动过来的
            if (getIntent().getData() != null) {
                getIntent().getData().getHost();//活动
                Intent intent = getIntent();
                Bundle bundle = intent.getExtras();
                userid = bundle.getString("id");
                ucode = bundle.getString("ucode");
                load_information(userid);

            } else {
                // 初始化userid
                userid = biz.getUserid();

                // 获取传进的值
                Bundle initValue = getIntent().getBundleExtra("initValues");
                if (initValue != null) {
                    if (initValue.containsKey("cashDiscount")) {
                        // 用于计算现金与当前兑现金币的比
                        cashDiscount = initValue.getString("cashDiscount");
                        Log.e("cashDiscount", cashDiscount);
                    }
                    if (initValue.containsKey("gold")) {
                        // 现在有的金币数
                        golds = initValue.getInt("gold");
                        // Worked example: golds 200 and cashDiscount "1" give 200.0 > 50, so the
                        // label shows "150.0" and the money is 150.0 / 10 = 15.0.
                        if (golds * Float.valueOf(cashDiscount) > 50) {
                        	 tvAllGold.setText(golds * Float.valueOf(cashDiscount) - 50 + "");
                             // Float division by 10, because 10 credits equal one yuan.
                             Float as = (golds * Float.valueOf(cashDiscount) - 50) / 10;
                             cash_explain.setText("（1）10学分=￥1元\n"+"（2）注册送50学分\n"
     	                + "（3）账户内必须保留50学分不可兑换\n"
     	                + "（4）每次兑换申请需要间隔30天\n"
     	                + "（5）每次兑换￥10元起兑");
                             // Rounds to two decimals and parses back to drop float noise; the
                             // parse also drops trailing zeros, so "15.00" is shown as ￥15.0元.
                             DecimalFormat fnum = new DecimalFormat("##0.00");
                             tvAllMoney.setText("￥" + Float.parseFloat(fnum.format(as)) + "元");
                        }else{
                        	 // With 50 or fewer usable credits, the screen shows zero for both
                        	 // credits and money.
                        	 tvAllGold.setText("0");
                             tvAllMoney.setText("￥0元");
                        }
                    }
                }
            }
            // Runs on both launch paths; on the URI path, a reply that holds rows replaces the
            // ucode taken from the extras.
            getucode();


        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            layout_binding_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Already bound: the row only shows a toast.
                    if (isbinding) {
                        Toast.makeText(getApplicationContext(), "微信已经绑定", Toast.LENGTH_SHORT).show();
                    } else {
                        // Clears the submit guard so a confirm tap is accepted again after the
                        // user comes back from binding.
                        operateLimitFlag = false;
                        // Binding is done by a separate package; the installed check decides
                        // whether to open it or its store listing.
                        boolean b = isAppInstalled(getApplicationContext(), "cn.melnotec.app.traindd2");
                        if (b) {
                            // With no ucode yet, the tap only fetches it again; the user must tap
                            // once more after the reply arrives.
                            if (ucode.equals("")) {
                                getucode();
                            } else {
                                Intent intent1 = new Intent("dada_Wxinbinding", Uri.parse("info://"));
                                intent1.putExtra("ucode", ucode);
                                intent1.putExtra("userid", biz.getUserid());
                                startActivity(intent1);
                            }
                        } else {
                            // A market: URI opens the store listing; if no app handles it, the
                            // ActivityNotFoundException is caught and the tap has no visible
                            // effect.
                            Uri uri = Uri.parse("market://details?id=cn.melnotec.app.traindd2");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                context.startActivity(goToMarket);
                            } catch (ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                            }
                        }
                    }
                }
            });
            btnGoBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            etApplyGold.addTextChangedListener(new TextWatcher() {
                // Holds the text last reported by onTextChanged; afterTextChanged reads it instead
                // of its own Editable.
                private CharSequence temp;

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    temp = s;
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    // Empty input or a single "0" resets both values and shows ￥0.0元.
                    if (StringUtils.isEmpty(temp.toString()) || temp.toString().equals("0")) {
                        gold = 0;
                        money = 0;
                        tvApplyMoney.setText("￥" + money + "元");
                    } else {
                        gold = StringUtils.toInt(temp);
                        // Same usable limit as the confirm check: with golds 200 and discount "1",
                        // typing 160 exceeds 150, so a toast appears and the values reset to zero.
                        if (cashDiscount == null || gold > golds * Float.valueOf(cashDiscount) - 50) {
                            Toast.makeText(getApplicationContext(), "学分不足", Toast.LENGTH_SHORT).show();
                            gold = 0;
                            money = 0;
                            tvApplyMoney.setText("￥" + money + "元");
                        } else {
                            // Example: 120 / 10f = 12.0, formatted "12.00" and parsed back, shown
                            // as ￥12.0元.
                            float dd = gold / 10f;
                            DecimalFormat fnum = new DecimalFormat("##0.00");
                            money = Float.parseFloat(fnum.format(dd));
                            tvApplyMoney.setText("￥" + money + "元");
                        }
                    }
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The guard is set before any check, so every early return below must clear it
                    // again or later taps would be ignored.
                    if (operateLimitFlag)
                        return;
                    else
                        operateLimitFlag = true;

                    // Without a user id, the tap sends the user to the login screen.
                    if (StringUtils.isEmpty(userid)) {
                        operateLimitFlag = false;
                        toLogin();
                        return;
                    }

                    // Rejects the tap when the usable balance is 50 or less, or when no discount
                    // is known.
                    if (cashDiscount == null || golds * Float.valueOf(cashDiscount) <= 50) {
                        operateLimitFlag = false;
                        Tools.showInfo(context, R.string.no_apply_gold);
                        return;
                    }

                    // Parses the field again because the text watcher may have reset gold to zero
                    // after a rejected entry.
                    gold = StringUtils.toInt(etApplyGold.getText().toString());
                    if (gold <= 0) {
                        operateLimitFlag = false;
                        Tools.showInfo(context, R.string.no_cash_gold);
                        return;
                    }

                    // Smallest request is 50 credits, which is ￥5 at the displayed rate.
                    if (gold < 50) {
                        operateLimitFlag = false;
                        Tools.showInfo(context, R.string.insufficient_cash_gold);
                        return;
                    }

                    // The request cannot go past the usable balance, which is golds times the
                    // discount minus the 50-credit reserve.
                    if (gold > golds * Float.valueOf(cashDiscount) - 50) {
                        operateLimitFlag = false;
                        Tools.showInfo(context, R.string.pass_user_gold);
                        return;
                    }

                    // The request must be a multiple of 10: 55 passes the minimum check but fails
                    // here, while 60 passes.
                    if (gold % 10 != 0) {
                        operateLimitFlag = false;
                        Tools.showInfo(context, R.string.cash_gold_invalid);
                        return;
                    }

                    mobile = etMobile.getText().toString();
                    // The mobile number must be non-empty and pass StringUtils.isPhone before any
                    // request is sent.
                    if (StringUtils.isEmpty(mobile)) {
                        operateLimitFlag = false;
                        Tools.showInfo(context, R.string.cash_mobile_hint);
                        return;
                    }
                    if (!StringUtils.isPhone(mobile)) {
                        operateLimitFlag = false;
                        Tools.showInfo(context, R.string.mobile_invalid);
                        return;
                    }

                    // Only a bound account goes on to the eligibility request; the guard stays set
                    // until that reply or the apply reply clears it.
                    if (isbinding){
                        isDayLimit();
                    }else{
                        operateLimitFlag = false;
                        Tools.showInfo(context, "请绑定微信");
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }



    /**
     * Created in a field initializer, so it is bound to the looper of the thread building the
     * activity (the main thread), and the handlers may touch views. The what codes are 1 apply,
     * 101/102 progress show/hide, 700 member info, 200 ucode, 300 binding, 400 eligibility and 500
     * transfer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // Stores the reply in the field before resultHandle reads it.
                        result = (Map<String, Object>) msg.obj;
                        if (null != result) {
                            LogUtil.i(TAG, "result" + result.toString());
                        }
                        resultHandle();
                        break;
                    case 101:
                        // Shown by loadData before the apply request and hidden by resultHandle
                        // when the reply comes in.
                        progressDialog.show();
                        break;
                    case 102:
                        progressDialog.dismiss();
                        break;
                    case 700:
                        // Each case copies msg.obj into its field again before calling the
                        // handler; for 400 this stores the null sent on failure.
                        userInfromationResult = (Map<String, Object>) msg.obj;
                        if (null != userInfromationResult) {
                            LogUtil.i(TAG + "个人信息", userInfromationResult.toString());
                        } else {
                            LogUtil.i(TAG, "失败");
                        }
                        userInfromationResultHandle();
                        break;
                    case 200:
                        getucodeResult = (Map<String, Object>) msg.obj;
                        if (null != getucodeResult) {
                            LogUtil.i("CashActivityucode", getucodeResult.toString());
                        } else {
                            LogUtil.i(TAG, "失败");
                        }
                        getucodeResultResultHandle();
                        break;
                    case 300:
                        getwxinResult = (Map<String, Object>) msg.obj;
                        if (null != getwxinResult) {
                            LogUtil.i(TAG + "微信", getwxinResult.toString());
                        } else {
                            LogUtil.i(TAG, "失败");
                        }
                        getwxinResultResultHandle();
                        break;
                    case 400:
                        isDayLimitResult = (Map<String, Object>) msg.obj;
                        if (null != isDayLimitResult) {
                            LogUtil.i(TAG + "判断是否可以提现", isDayLimitResult.toString());
                        } else {
                            LogUtil.i(TAG, "失败");
                        }
                        isDayLimitResultResultHandle();
                        break;
                    case 500:
                        takemoneyResut = (Map<String, Object>) msg.obj;
                        if (null != takemoneyResut) {
                            LogUtil.i(TAG + "提现", takemoneyResut.toString());
                        } else {
                            LogUtil.i(TAG, "失败");
                        }
                        takemoneyResuttHandle();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };

    /**
     * 申请兑现
     */
    public void loadData(final int flag) {
        // The request runs on the thread pool; the reply is handed back through the handler.
        Thread cashThread = new Thread() {

            @Override
            public void run() {
                try {
                    // Shows progress before the blocking HTTP call.
                    handler.sendEmptyMessage(101);
                    List<BasicNameValuePair> paramsList = null;
                    Message msg = null;
                    paramsList = new ArrayList<BasicNameValuePair>();
                    // Each request here starts with appkey, timestamp and a sign derived from that
                    // timestamp; the eligibility and transfer requests use createSign2 instead.
                    paramsList.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    String timestamp = StringUtils.createTimestamp();
                    paramsList.add(new BasicNameValuePair("timestamp", timestamp));
                    paramsList.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
                    switch (flag) {
                        case FLAG_REQ_CASH:
                            // 申请现金换购
                            paramsList.add(new BasicNameValuePair("userid", userid));
                            paramsList.add(new BasicNameValuePair("gold", String.valueOf(gold)));
                            // The mobile number is read from the EditText on the worker thread at
                            // send time; account is always sent empty.
                            paramsList.add(new BasicNameValuePair("mobile", etMobile.getText().toString()));
                            paramsList.add(new BasicNameValuePair("account", ""));
                            result = HttpUtil.getResult("https://api.homework.example/golds2/applyMakecash.do", paramsList, 2);
                            // Only FLAG_REQ_CASH builds a message; the reply is posted as what 1.
                            msg = Message.obtain(handler, 1, result);
                            break;
                    }
                    msg.sendToTarget();
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        };
        // 加入线程池管理
        ThreadPollUtil.getInstance().execute(cashThread);
    }

    /**
     * 处理兑现的结果
     */
    public void resultHandle() {
        try {
            // The guard is cleared and progress hidden whatever the outcome, so the user can try
            // again.
            operateLimitFlag = false;
            handler.sendEmptyMessage(102);
            if (null != result && !"".equals(result)) {
                // Code "1" means the apply request succeeded. The transfer request then starts
                // with money, and the activity finishes; the transfer reply is still delivered
                // through the handler.
                if ("1".equals(result.get("code"))) {// 兑现成功
                    Tools.showInfo(this, R.string.cash_success);
                    // money is the float from the text watcher, so 12.0 is sent as "12.0".
                    takemoney(money + "");
                    finish();
                } else {// 兑现失败
                    // On failure, data holds the server's error code as a string.
                    String error = (String) result.get("data");
                    // 兑现的金币不足
                    if ("206".equals(error)) {
                        Tools.showInfo(context, "兑现的金币不足");
                    }
                    // 存在未处理的兑现数据
                    else if ("208".equals(error)) {
                        Tools.showInfo(context, "上次兑现数据还在审核中");
                    }
                    // 兑换间隔时间不够
                    else if (error.contains("209")) {
                        try {
                            List<String> errorList = StringUtils.splitByComma(error);
                            String hasTime = StringUtils.hasTime(errorList.get(1));
                            Tools.showInfo(context, hasTime);
                        } catch (Exception e) {
                            Tools.showInfo(context, "下次兑现时间还未到");
                            ExceptionUtil.handle(e);
                        }
                    }
                    // 当前兑现金币的数量过高
                    else if ("207".equals(error)) {
                        Tools.showInfo(context, "兑现金币超出用户最高兑现金币数");
                    } else {
                        Tools.showInfo(this, R.string.cash_failed);
                    }
                }
            } else {// 获取失败
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    /**
     * 判断app是否安装
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which makes
            // the method return false.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 加载用户信息
     */
    public void load_information(final String id) {
        // Fetches the member record for the given id; the reply is stored and posted as what 700.
        Thread loadDataThread = new Thread() {
            public void run() {
                try {
                    List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
                    Message msg = new Message();
                    paramsList.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    String timestamp = StringUtils.createTimestamp();
                    paramsList.add(new BasicNameValuePair("timestamp", timestamp));
                    paramsList.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
                    paramsList.add(new BasicNameValuePair("userid", id));
                    userInfromationResult = HttpUtil.getResult("https://api.homework.example/members2/findMemberInfo.do", paramsList, 2);
                    msg.what = 700;
                    msg.obj = userInfromationResult;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtil.i(TAG, "失败");
                    ExceptionUtil.handle(e);
                }
            }
        };
        // 加入线程池管理
        ThreadPollUtil.getInstance().execute(loadDataThread);
    }


    private void userInfromationResultHandle() {
        try {
            if (null != userInfromationResult && !"".equals(userInfromationResult)) {
                // Code "1": the first row's cashdiscount and goldnum replace the fields, and the
                // same display arithmetic as setData runs again.
                if ("1".equals(userInfromationResult.get("code"))) {// 获取数据成功
                    Map<String, Object> data = (Map<String, Object>) userInfromationResult.get("data");
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) data.get("Rows");// 记录
                    // Only the first row is read.
                    Map<String, Object> item = rows.get(0);
                    cashDiscount = StringUtils.toString(item.get("cashdiscount"));
                    golds = StringUtils.toInt(item.get("goldnum"));

                    if (golds * Float.valueOf(cashDiscount) > 50) {
                        tvAllGold.setText(golds * Float.valueOf(cashDiscount) - 50 + "");
                        Float as = (golds * Float.valueOf(cashDiscount) - 50) / 10;
                        cash_explain.setText("（1）10学分=￥1元\n"+"（2）注册送50学分\n"
	                + "（3）账户内必须保留50学分不可兑换\n"
	                + "（4）每次兑换申请需要间隔30天\n"
	                + "（5）每次兑换￥10元起兑");
                        DecimalFormat fnum = new DecimalFormat("##0.00");
                        tvAllMoney.setText("￥" + Float.parseFloat(fnum.format(as)) + "元");
                    }else{
                    	tvAllGold.setText("0");
                        tvAllMoney.setText("￥0元");
                    }
                } else { // 获取数据失败
                    String error = (String) userInfromationResult.get("data");
                    // A data value of "200" shows the stopped-user message; any other failure
                    // shows the generic load error.
                    if ("200".equals(error)) {
                        Tools.showInfo(context, R.string.user_stop);
                    } else {
                        Tools.showInfo(context, R.string.load_user_infromation_failed);
                    }
                }
            } else { // 接口请求失败
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 获取ucode
     */
    public void getucode() {
        Thread loadDataThread = new Thread() {
            public void run() {
                try {
                    List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
                    Message msg = new Message();
                    paramsList.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    String timestamp = StringUtils.createTimestamp();
                    paramsList.add(new BasicNameValuePair("timestamp", timestamp));

                    paramsList.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));


                    // The login type picks the parameter name: "1" sends username, while "2" and
                    // "3" send userkey, both carrying biz.getMobil(). Any other type sends
                    // neither.
                    if (biz.getloginType().equals("1")){
                        paramsList.add(new BasicNameValuePair("username", biz.getMobil()));
                    }else if (biz.getloginType().equals("2")||biz.getloginType().equals("3")){
                        paramsList.add(new BasicNameValuePair("userkey", biz.getMobil()));
                    }

                    getucodeResult = HttpUtil.getResult("https://api.training.example/members/findDaDaMemberInfo.do", paramsList, 1);
                    msg.what = 200;
                    msg.obj = getucodeResult;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtil.i(TAG, "失败");
                    ExceptionUtil.handle(e);
                }
            }
        };
        // 加入线程池管理
        ThreadPollUtil.getInstance().execute(loadDataThread);
    }

    public void getucodeResultResultHandle() {
        try {
            if (null != getucodeResult && !"".equals(getucodeResult)) {
                if ("1".equals(getucodeResult.get("code"))) {
                    Map<String, Object> data1 = (Map<String, Object>) getucodeResult.get("data");
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) data1.get("Rows");
                    // Each row overwrites ucode, so the last row wins; an empty list leaves ucode
                    // unchanged.
                    for (int i = 0; i < rows.size(); i++) {
                        Map<String, Object> item = rows.get(i);
                        ucode = StringUtils.toString(item.get("ucode"));
                    }
                } else {// 获取失败
                    Tools.showInfo(getApplicationContext(), "加载数据失败");
                }
            } else { // 网络问题
                Tools.showInfo(getApplicationContext(), R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 查询微信是否绑定
     */
    public void load_wxbinding() {
        Thread loadDataThread = new Thread() {
            public void run() {
                try {
                    List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
                    Message msg = new Message();
                    paramsList.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    String timestamp = StringUtils.createTimestamp();
                    paramsList.add(new BasicNameValuePair("timestamp", timestamp));
                    paramsList.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));
                    // Uses the stored user id from biz rather than the userid field.
                    paramsList.add(new BasicNameValuePair("userid", biz.getUserid()));
                    getwxinResult = HttpUtil.getResult("https://api.homework.example/members2/findPayBindData.do", paramsList, 2);
                    msg.what = 300;
                    msg.obj = getwxinResult;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtil.i(TAG, "失败");
                    ExceptionUtil.handle(e);
                }
            }
        };

        // 加入线程池管理
        ThreadPollUtil.getInstance().execute(loadDataThread);
    }

    public void getwxinResultResultHandle() {
        try {
            if (null != getwxinResult && !"".equals(getwxinResult)) {
                if ("1".equals(getwxinResult.get("code"))) {
                    Map<String, Object> data1 = (Map<String, Object>) getwxinResult.get("data");
                    List<Map<String, Object>> rows = (List<Map<String, Object>>) data1.get("Rows");
                    // As with ucode, the last row's values are kept.
                    for (int i = 0; i < rows.size(); i++) {
                        Map<String, Object> item = rows.get(i);
                        pay_wx_key = StringUtils.toString(item.get("pay_wx_key"));
                        pay_phone = StringUtils.toString(item.get("pay_phone"));
                        sfzh = StringUtils.toString(item.get("sfzh"));
                        true_name = StringUtils.toString(item.get("true_name"));
                        pay_wx_nickname = StringUtils.toString(item.get("pay_wx_nickname"));
                    }
                    // Marks the account bound only when the key is non-empty; otherwise the labels
                    // are untouched and isbinding keeps its current value.
                    if (!pay_wx_key.equals("")) {
                        textview_text.setText("已绑定");
                        wx_name.setText(pay_wx_nickname);
                        isbinding = true;//点击事件启动
                    }
                } else {// 获取失败
                    Tools.showInfo(getApplicationContext(), "加载数据失败");
                }
            } else { // 网络问题
                Tools.showInfo(getApplicationContext(), R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 判断是否可以提现
     */
    public void isDayLimit() {
        Thread loadDataThread = new Thread() {
            public void run() {
                try {
                    List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
                    Message msg = new Message();
                    paramsList.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    String timestamp = StringUtils.createTimestamp();
                    paramsList.add(new BasicNameValuePair("timestamp", timestamp));
                    // Sends the ucode with a createSign2 signature.
                    paramsList.add(new BasicNameValuePair("sign", StringUtils.createSign2(timestamp)));
                    paramsList.add(new BasicNameValuePair("ucode", ucode));
                    isDayLimitResult = HttpUtil.getResult(Constant.RESULT_DADA_RELIEVE_ACCOUNT_URL, paramsList, 2);
                    msg.what = 400;
                    msg.obj = isDayLimitResult;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtil.i(TAG, "失败");
                    ExceptionUtil.handle(e);
                    // On failure, an empty 400 message is posted so the handler stores null and
                    // takes the network-failure branch, which clears the submit guard.
                    handler.sendEmptyMessage(400);
                }
            }
        };

        // 加入线程池管理
        ThreadPollUtil.getInstance().execute(loadDataThread);
    }

    public void isDayLimitResultResultHandle() {
        try {
            if (null != isDayLimitResult && !"".equals(isDayLimitResult)) {
                // Success here is code "200", not "1"; the apply request starts and the guard
                // stays set until its reply.
                if ("200".equals(isDayLimitResult.get("code"))) {

                     loadData(FLAG_REQ_CASH);
                } else {// 获取失败
                    operateLimitFlag = false;
                    // Code 703 shows the server's own msg text; other codes show the generic
                    // failure.
                    if ("703".equals(isDayLimitResult.get("code"))) {
                        Tools.showInfo(getApplicationContext(), (String) isDayLimitResult.get("msg"));
                    } else {
                        Tools.showInfo(getApplicationContext(), "加载数据失败");
                    }
                }
            } else { // 网络问题
                operateLimitFlag = false;
                Tools.showInfo(getApplicationContext(), R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 提现
     */
    public void takemoney(final String money) {
        Thread loadDataThread = new Thread() {
            public void run() {
                try {
                    List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
                    Message msg = new Message();
                    paramsList.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    String timestamp = StringUtils.createTimestamp();
                    paramsList.add(new BasicNameValuePair("timestamp", timestamp));
                    paramsList.add(new BasicNameValuePair("sign", StringUtils.createSign2(timestamp)));
                    paramsList.add(new BasicNameValuePair("ucode", ucode));
                    // Fixed type flags, followed by the amount string, the bound key as wxaccount
                    // and the trimmed mobile number from the input field.
                    paramsList.add(new BasicNameValuePair("optype", "2"));
                    paramsList.add(new BasicNameValuePair("opttype", "1"));
                    paramsList.add(new BasicNameValuePair("fromapp", "1"));
                    paramsList.add(new BasicNameValuePair("amount", money));
                    paramsList.add(new BasicNameValuePair("wxaccount", pay_wx_key));
                    paramsList.add(new BasicNameValuePair("mobile", etMobile.getText().toString().trim()));
                    paramsList.add(new BasicNameValuePair("makecashtype", "1"));
                    // The reply is posted as what 500.
                    takemoneyResut = HttpUtil.getResult(Constant.REQUEST_TAKEMONEY_URL123, paramsList, 2);
                    msg.what = 500;
                    msg.obj = takemoneyResut;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    LogUtil.i(TAG, "失败");
                    ExceptionUtil.handle(e);
                }
            }
        };

        // 加入线程池管理
        ThreadPollUtil.getInstance().execute(loadDataThread);
    }
    public void takemoneyResuttHandle() {
        try {
            if (null != takemoneyResut && !"".equals(takemoneyResut)) {
                // Code "200" means success. The application context is used, and it stays valid
                // after resultHandle has finished the activity.
                if ("200".equals(takemoneyResut.get("code"))) {// 提现成功

                    Tools.showInfo(getApplicationContext(), "提现成功,请等候到账");

                } else {// 获取失败

                    Tools.showInfo(getApplicationContext(), "提现失败");
                }
            } else { // 网络问题
                Tools.showInfo(getApplicationContext(), R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out animation as the back button.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Runs after every resume, so coming back from the binding app refreshes isbinding and the
        // bound-name labels.
        load_wxbinding();

    }
}

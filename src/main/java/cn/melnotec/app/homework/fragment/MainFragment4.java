/*
 * Shows the member's profile page: avatar, nickname, sex icon, follow and fan counts, coin total
 * and app version, with links to related screens. A user counts as signed in when biz.getUcode()
 * is non-empty; otherwise the logged-out layout is shown and most links open login. Data flows
 * from loadData, which shows a progress dialog and posts a request whose callback reaches the
 * shared handler under REQUEST_MY_RESULT_HANDLE; the handler stores the response in
 * myMessageResult and calls myMessageResultHandle, which closes the dialog, ends the
 * pull-to-refresh and fills or hides the views. A broadcast receiver registered in setData reloads
 * the profile after login and profile or follow changes and resets the page on logout, and it is
 * unregistered when the view is destroyed.
 */
package cn.melnotec.app.homework.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.AboutUsActivity;
import cn.melnotec.app.homework.activity.CenterEditActivity;
import cn.melnotec.app.homework.activity.CenterMyLoveListActivity;
import cn.melnotec.app.homework.activity.CenterMyWorksActivity;
import cn.melnotec.app.homework.activity.FeedBackActivity;
import cn.melnotec.app.homework.activity.FriendsListActivity;
import cn.melnotec.app.homework.activity.HisCenterActivity;
import cn.melnotec.app.homework.activity.LoginActivity;
import cn.melnotec.app.homework.activity.MyGrowthCoinsActivity;
import cn.melnotec.app.homework.activity.SystemSettingActivity;
import cn.melnotec.app.utils.DensityUtil;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Map;

/**
 * 描述: 个人中心
 * <p>
 */
public class MainFragment4 extends BaseFragment {

    public static final String canonicalName = MainFragment4.class.getCanonicalName();

    private static final String TAG = "MainFragment4";

    /**
     * Message code shared by loadData, the request callback and the handler; its value 1 keeps it
     * apart from the handler's other codes 101, 102, 105 and 106.
     */
    public static final int REQUEST_MY_RESULT_HANDLE = 1;

    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;// 下拉刷新、加载更多

    @ViewInject(R.id.iv_top_img)
    private ImageView iv_top_img;

    @ViewInject(R.id.ll_no_login)
    private LinearLayout ll_no_login;

    @ViewInject(R.id.ll_yes_login)
    private LinearLayout ll_yes_login;

    @ViewInject(R.id.btn_login_register)
    private Button btn_login_register;

    @ViewInject(R.id.iv_user_icon)
    private ImageView iv_user_icon;

    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;

    @ViewInject(R.id.iv_sex)
    private ImageView iv_sex;

    @ViewInject(R.id.tv_fans)
    private TextView tv_fans;

    @ViewInject(R.id.tv_attention)
    private TextView tv_attention;

    @ViewInject(R.id.tv_coins)
    private TextView tv_coins;

    @ViewInject(R.id.ll_growth_coins)
    private LinearLayout ll_growth_coins;

    @ViewInject(R.id.ll_my_works)
    private LinearLayout ll_my_works;

    @ViewInject(R.id.ll_my_loves)
    private LinearLayout ll_my_loves;

    @ViewInject(R.id.ll_center_account)
    private LinearLayout ll_center_account;

    @ViewInject(R.id.ll_sys_setting)
    private LinearLayout ll_sys_setting;

    @ViewInject(R.id.ll_feedback)
    private LinearLayout ll_feedback;

    @ViewInject(R.id.ll_about_us)
    private LinearLayout ll_about_us;

    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    /**
     * Coin count from the last successful profile load, passed on to MyGrowthCoinsActivity; it
     * stays null until a load succeeds.
     */
    private String goldnum;

    private DisplayImageOptions options;
    private DialogLoad progressDialog;
    /**
     * Set in setData and cleared in onDestroyView after unregistering, so the null check in
     * onDestroy skips a second unregister.
     */
    private SDKReceiver mReceiver; // 自定义广播接收者

    private boolean operateLimitFlag = false;


    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment, so
     * messages sent from the request callback or from the load-more thread are processed there.
     * Returning false lets the Handler's own handleMessage see each message too.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 105:// 刷新列表
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:// 加载更多
                        smartRefreshLayout.finishLoadMore();
                        break;
                    case 101:// 开启进度条
                        // Avoids calling show again on a dialog that is already visible when loads
                        // start back to back.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    case 102:// 关闭进度条
                        progressDialog.dismiss();
                        break;

                    case REQUEST_MY_RESULT_HANDLE:
                        // msg.obj must be the parsed response map; a null map is still handed on,
                        // and myMessageResultHandle treats it as a network failure.
                        myMessageResult = (Map<String, Object>) msg.obj;
                        if (myMessageResult != null) {
                            LogUtil.i(TAG, "个人信息：" + myMessageResult.toString());
                        }
                        myMessageResultHandle();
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
     * Raw response of the last profile request; result holds the first row of its data.
     */
    private Map<String, Object> myMessageResult;
    private Map<String, Object> result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // setData and addListeners use the annotated view fields, so these must be bound by
            // the time they run; any exception stops the chain and goes to ExceptionUtil.
            thisView = inflater.inflate(R.layout.fragment_main_layout_four, container, false);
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

            IntentFilter iFilter = new IntentFilter();
            // Each of these five actions has a matching branch in SDKReceiver.onReceive.
            iFilter.addAction("cn.melnotec.traindd.login");// 登录成功
            iFilter.addAction("cn.melnotec.traindd.logout");// 退出登录成功
            iFilter.addAction("cn.melnotec.traindd.info.icon.change.success");// 修改头像成功
            iFilter.addAction("cn.melnotec.traindd.info.change.success");// 修改个人信息成功
            iFilter.addAction("cn.melnotec.traindd.city.ACTION_ABOUT_ATTENTION_UPDATE_MESSAGE");// 关注取关
            mReceiver = new SDKReceiver();
            // Passing the app's BROADCAST permission as broadcastPermission means only senders
            // holding it reach the receiver; with a null scheduler onReceive runs on the main
            // thread.
            context.registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);

            progressDialog = new DialogLoad(context, R.style.CustomDialog);

            // The default avatar stands in while loading, for an empty URI and on failure; images
            // are cached in memory and on disk and drawn with corners rounded by 70dp converted to
            // pixels.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_center_user_default)
                    .showImageForEmptyUri(R.drawable.icon_center_user_default)
                    .showImageOnFail(R.drawable.icon_center_user_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 70))) // 图片圆角显示
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

            // A request is sent only when a ucode is stored; otherwise the logged-out layout is
            // shown and nothing is loaded.
            if (!StringUtils.isEmpty(biz.getUcode())) {
                loadData(REQUEST_MY_RESULT_HANDLE);
            } else {
                ll_no_login.setVisibility(View.VISIBLE);
                ll_yes_login.setVisibility(View.GONE);
            }

            PackageManager pm = context.getPackageManager();
            // getPackageInfo can throw NameNotFoundException, in which case the catch below leaves
            // the version label unset.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String versionNameDa = pi.versionName;
            tv_version.setText("版本号：" + versionNameDa);

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void addListeners() {
        try {

            iv_user_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isSoFastClick comes from BaseFragment; a click it reports as too quick does
                    // nothing.
                    if (!isSoFastClick()) {
                        // A signed-in user opens their own public page, with their own user id and
                        // ucode passed as the hisuserid and hisucode extras; others are sent to
                        // login.
                        if (StringUtils.isNotEmpty(biz.getUcode())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("hisuserid", biz.getUserid());
                            bundle.putString("hisucode", biz.getUcode());
                            enterPage(HisCenterActivity.class, bundle);
                        } else {
                            enterPage(LoginActivity.class);
                        }
                    }
                }
            });

            btn_login_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        enterPage(LoginActivity.class);
                    }
                }
            });

            // The follow count and the fan count both open FriendsListActivity with frompage set
            // to 1 and the current user's id.
            tv_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("frompage", "1");
                        bundle.putString("hisuserid", biz.getUserid());
                        enterPage(FriendsListActivity.class, bundle);
                    }
                }
            });

            tv_fans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("frompage", "1");
                        bundle.putString("hisuserid", biz.getUserid());
                        enterPage(FriendsListActivity.class, bundle);
                    }
                }
            });

            ll_growth_coins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        if (StringUtils.isNotEmpty(biz.getUcode())) {
                            Bundle bundle = new Bundle();
                            // goldnum holds whatever the last load stored, or null if no load has
                            // succeeded.
                            bundle.putString("goldnum", goldnum);
                            enterPage(MyGrowthCoinsActivity.class, bundle);
                        } else {
                            enterPage(LoginActivity.class);
                        }
                    }
                }
            });

            ll_my_works.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        if (StringUtils.isNotEmpty(biz.getUcode())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("hisucode", biz.getUcode());
                            enterPage(CenterMyWorksActivity.class, bundle);
                        } else {
                            enterPage(LoginActivity.class);
                        }
                    }
                }
            });

            ll_my_loves.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotEmpty(biz.getUcode())) {
                        enterPage(CenterMyLoveListActivity.class);
                    } else {
                        enterPage(LoginActivity.class);
                    }
                }
            });

            ll_center_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotEmpty(biz.getUcode())) {
                        Bundle bundle = new Bundle();
                        enterPage(CenterEditActivity.class, bundle);
                    } else {
                        enterPage(LoginActivity.class);
                    }
                }
            });

            ll_sys_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotEmpty(biz.getUcode())) {
                        enterPage(SystemSettingActivity.class);
                    } else {
                        enterPage(LoginActivity.class);
                    }
                }
            });

            ll_feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotEmpty(biz.getUcode())) {
                        enterPage(FeedBackActivity.class);
                    } else {
                        enterPage(LoginActivity.class);
                    }
                }
            });

            ll_about_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotEmpty(biz.getUcode())) {
                        enterPage(AboutUsActivity.class);
                    } else {
                        enterPage(LoginActivity.class);
                    }
                }
            });

            // 刷新
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // When signed in, the reload ends the refresh later through message 105 in
                    // myMessageResultHandle; when signed out, 105 is sent at once so the spinner
                    // stops.
                    if (StringUtils.isNotEmpty(biz.getUcode())) {
                        loadData(REQUEST_MY_RESULT_HANDLE);
                    } else {
                        handler.sendEmptyMessage(105);
                    }
                }
            });

            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // There is nothing more to load, so a background thread just posts 106 and
                    // finishLoadMore then runs on the handler's thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // 不加载更多，直接结束
                            handler.sendEmptyMessage(106);
                        }
                    }).start();
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 加载数据
     */
    private void loadData(int flag) {
        try {
            HttpUtils http = new HttpUtils();
            // A new client is built on every call and given a cache expiry of 2000 before the
            // request is sent.
            http.configCurrentHttpCacheExpiry(2000L);
            RequestParams params = RequestUtils.getRequestParams();
            switch (flag) {
                case REQUEST_MY_RESULT_HANDLE:// 个人信息
                    // Shows the progress dialog before the request; myMessageResultHandle closes
                    // it when the reply comes back.
                    handler.sendEmptyMessage(101);
                    // The member is looked up by userid, and the callback is tagged with
                    // REQUEST_MY_RESULT_HANDLE so the handler routes the reply to
                    // myMessageResultHandle.
                    params.addBodyParameter("userid", biz.getUserid());
                    http.send(HttpRequest.HttpMethod.POST, "https://homework-api.example/members2/findMemberInfo.do", params, new MyHttpRequestCallBack(handler, REQUEST_MY_RESULT_HANDLE));
                    LogUtil.i(TAG, Tools.getRequstUrl(params, "https://homework-api.example/members2/findMemberInfo.do"));
                    break;
                // Any other flag sends nothing and shows no dialog.
                default:
                    break;
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected void myMessageResultHandle() {
        try {
            operateLimitFlag = false;
            // The dialog is closed through message 102 on the handler, and only while it is
            // showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }

            // Sent whatever the outcome, so a refresh started in onRefresh never keeps spinning.
            handler.sendEmptyMessage(105);

            if (myMessageResult != null && !"".equals(myMessageResult)) {
                // Code "1" means success; the profile is the first entry of data.Rows, and an
                // empty or missing Rows list leaves every view as it was.
                if ("1".equals(myMessageResult.get("code"))) {

                    Map<String, Object> maps = (Map<String, Object>) myMessageResult.get("data");
                    List<Map<String, Object>> lists = (List<Map<String, Object>>) maps.get("Rows");

                    if (lists != null && lists.size() > 0) {
                        result = lists.get(0);

                        String icon = StringUtils.toString(result.get("icon"));
                        String nickname = StringUtils.toString(result.get("nickname"));
                        // sex goes through toInt and back to text: 1 gives "1" and the boy icon, 2
                        // gives "2" and the girl icon, and any other number hides the icon.
                        String sex = StringUtils.toInt(result.get("sex")) + "";
                        String attentions = StringUtils.toString(result.get("attentions"));
                        String fans = StringUtils.toString(result.get("fans"));

                        goldnum = StringUtils.toString(result.get("goldnum"));

                        ll_no_login.setVisibility(View.GONE);
                        ll_yes_login.setVisibility(View.VISIBLE);

                        // An empty field keeps what the view showed before; a non-empty icon,
                        // nickname or sex is also stored in biz for other screens.
                        if (StringUtils.isNotEmpty(icon)) {
                            biz.setUserIcon(icon);
                            // 加载头像
                            imageLoader.displayImage(StringUtils.getImgUrl(icon), iv_user_icon, options);
                        }

                        if (StringUtils.isNotEmpty(nickname)) {
                            biz.setNickname(nickname);
                            tv_nickname.setText(nickname);
                        }

                        if (StringUtils.isNotEmpty(sex)) {
                            biz.setUserSex(sex);
                            iv_sex.setVisibility(View.VISIBLE);
                            if ("1".equals(sex)) {
                                // 男
                                iv_sex.setImageResource(R.drawable.icon_sex_boy);
                            } else if ("2".equals(sex)) {
                                // 女
                                iv_sex.setImageResource(R.drawable.icon_sex_gril);
                            } else {
                                iv_sex.setVisibility(View.GONE);
                            }
                        } else {
                            iv_sex.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(attentions)) {
                            // The count is shown followed by its label, for example "12" becomes
                            // "12关注".
                            tv_attention.setText(attentions + "关注");
                        }

                        if (StringUtils.isNotEmpty(fans)) {
                            tv_fans.setText(fans + "粉丝");
                        }

                        if (StringUtils.isNotEmpty(goldnum)) {
                            tv_coins.setText(goldnum);
                        }

                    }


                } else {

                    // On failure data is read as a String: "200" means the account is disabled and
                    // anything else asks for a new login; either way the logged-out layout is
                    // shown.
                    String error = (String) myMessageResult.get("data");
                    if ("200".equals(error)) {
                        Tools.showInfo(context, "该账户已被禁用");
                    } else {
                        Tools.showInfo(context, "登入失败，请重新登入");
                    }

                    ll_no_login.setVisibility(View.VISIBLE);
                    ll_yes_login.setVisibility(View.GONE);
                }
            } else {
                // A null response is treated as a network failure and switches to the logged-out
                // layout.
                Tools.showInfo(context, R.string.network_not_work);
                ll_no_login.setVisibility(View.VISIBLE);
                ll_yes_login.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver was registered in setData during onCreateView, so it is removed together
        // with the view; clearing the field stops onDestroy from unregistering it again.
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
        }
        // Drops pending messages such as 105 or 106 so none reach the views after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "-------------onResume");
    }


    /**
     * 自定义广播接收者
     */
    public class SDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter matches only these five actions, so the action is never null here. Four
            // of them reload the profile through loadData, while logout sends no request and only
            // resets the layout, the avatar and the coin text.
            String s = intent.getAction();
            if (s.equals("cn.melnotec.traindd.login")) {
                // 登录
                LogUtil.i(TAG, "登录界面成功");
                loadData(REQUEST_MY_RESULT_HANDLE);
            } else if (s.equals("cn.melnotec.traindd.logout")) {
                // 退出
                LogUtil.i(TAG, "退出界面成功");
                ll_no_login.setVisibility(View.VISIBLE);
                ll_yes_login.setVisibility(View.GONE);

                // Puts back the default avatar and clears the coin total, which the next
                // successful load fills in again.
                iv_user_icon.setImageResource(R.drawable.icon_center_user_default);
                tv_coins.setText("");
            } else if (s.equals("cn.melnotec.traindd.info.icon.change.success")) {
                // 修改头像成功
                LogUtil.i(TAG, "修改头像成功");
                loadData(REQUEST_MY_RESULT_HANDLE);
            } else if (s.equals("cn.melnotec.traindd.info.change.success")) {
                // 修改个人信息成功
                LogUtil.i(TAG, "修改信息成功");
                loadData(REQUEST_MY_RESULT_HANDLE);
            } else if (s.equals("cn.melnotec.traindd.city.ACTION_ABOUT_ATTENTION_UPDATE_MESSAGE")) {
                // 关注取关更新信息
                LogUtil.i(TAG, "关注取关更新");
                loadData(REQUEST_MY_RESULT_HANDLE);
            }
        }

    }

}

/*
 * Shows one ranked user's avatar, nickname and school above a paged list of that user's works,
 * with a button to follow or unfollow them. onCreate sets the layout, runs init, then setData and
 * addListeners: setData reads the Rank passed in the intent, builds the list adapter, requests
 * page 1 and, for a logged-in viewer of another user, asks whether they already follow. Every
 * network reply comes back through MyHttpRequestCallBack to the shared Handler. The Handler stores
 * the reply map in a field and calls the matching result method on the main thread; it also shows
 * or hides the loading dialog and ends the refresh or load-more animation when sent the numeric
 * message codes. Paging state (pageNo, isMore, isRefresh, isRefreshTop) is written by the refresh
 * listeners and read by the list result method. A login broadcast repeats the follow check once
 * the viewer signs in.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.Rank;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.MainTodayBoboListItemAdapter;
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
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.NoScrollListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainTodayBoboListItemActivity extends BaseBackActivity {

    /**
     * Tag passed to every LogUtil call in this activity.
     */
    private final static String TAG = "MainTodayBoboListItemActivity";

    /**
     * Message codes 1, 2 and 3 serve twice: each is the flag given to loadData and the callback's
     * message code. The Handler routes on them, so they must stay distinct from the UI codes 101,
     * 102, 105 and 106.
     */
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;

    private static final int FLAG_REQUEST_CHECK_ATTENTION = 2;
    private static final int FLAG_REQUEST_ATTENTION = 3;

    /**
     * Registered in setData and unregistered in onDestroy.
     */
    private SDKReceiver mReceiver;

    /**
     * Both refresh flags are set by the refresh listeners just before a list request.
     * dataResultHandle reads them to choose which animation to finish, then resets both to false.
     */
    private boolean isRefresh = false;//是否刷新过
    private boolean isRefreshTop = false;//是否是顶部刷新
    /**
     * Recomputed after each successful page. Load-more asks for another page only while this is
     * true.
     */
    private boolean isMore = false;
    /**
     * One-based page index. Pull-down resets it to 1, load-more increments it, and a failed reply
     * rolls it back by one, but never below 1.
     */
    private int pageNo = 1;

    @ViewInject(R.id.btn_left)
    private Button btn_left;

    @ViewInject(R.id.iv_icon_top)
    private ImageView iv_icon_top;
    @ViewInject(R.id.tv_name_top)
    private TextView tv_name_top;
    @ViewInject(R.id.tv_school_top)
    private TextView tv_school_top;
    @ViewInject(R.id.ll_attention)
    private LinearLayout ll_attention;
    @ViewInject(R.id.iv_attention)
    private ImageView iv_attention;
    @ViewInject(R.id.tv_attention)
    private TextView tv_attention;

    @ViewInject(R.id.listView)
    private NoScrollListView listView;
    @ViewInject(R.id.SmartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;

    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;//标题

    private DialogLoad progressDialog;

    /**
     * Local follow state, set from the check reply and flipped by the follow reply. A click uses
     * it to choose between following directly and asking to unfollow; loadData uses it to choose
     * opttype.
     */
    private boolean isAttention = false;//是否关注

    private Rank rank;
    private List<VideoEntity> dataList;
    private MainTodayBoboListItemAdapter listAdapter;

    /**
     * Set to true before a follow request is sent and cleared by both result methods, so a second
     * tap cannot start another request while one is pending.
     */
    private boolean operateLimitFlag;
    /**
     * Taken from the Rank in setData and sent as objid in both follow requests.
     */
    private String hisUserId;
    /**
     * Raw isattentioned value from the last check reply; only "1" counts as followed.
     */
    private String isAttentioned;

    /**
     * The Handler stores each reply here before calling its result method, and the result methods
     * read these fields rather than taking parameters. A null value means no reply map arrived.
     */
    private Map<String, Object> dataResult;
    private Map<String, Object> checkAttentionResult;
    private Map<String, Object> attentionResult;

    /**
     * Avatar display options, built once in setData.
     */
    private DisplayImageOptions optionsStar;

    /**
     * The Handler is created while the activity is constructed, so it runs on the main thread.
     * Result methods that touch views are therefore safe to call from it. Returning false lets the
     * Handler fall through to its own empty handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_LIST_RESULT_HANDLE:
                        // The cast is unchecked; a null obj is still passed on, and
                        // dataResultHandle reports it as a network problem.
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "列表：" + dataResult.toString());
                        }
                        dataResultHandle();
                        break;
                    case FLAG_REQUEST_CHECK_ATTENTION:
                        checkAttentionResult = (Map<String, Object>) msg.obj;
                        if (checkAttentionResult != null) {
                            LogUtil.i(TAG, "检查关注：" + checkAttentionResult.toString());
                        }
                        checkAttentionResultHandle();
                        break;
                    case FLAG_REQUEST_ATTENTION:
                        attentionResult = (Map<String, Object>) msg.obj;
                        if (attentionResult != null) {
                            LogUtil.i(TAG, "关注：" + attentionResult.toString());
                        }
                        attentionResultHandle();
                        break;
                    // Checking isShowing first means a repeated 101 does not show the dialog
                    // twice, and a repeated 102 does nothing once it is closed.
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
                    // 105 ends the pull-down header animation and 106 ends the load-more footer
                    // animation.
                    case 105:
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:
                        smartRefreshLayout.finishLoadMore();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions are handled here so that one bad reply cannot break the message loop.
                ExceptionUtil.handle(e);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The order matters: setData creates listAdapter, and addListeners attaches a listener
            // to it, so swapping the two would dereference a null adapter.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main_today_bobo_list_item);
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
            IntentFilter iFilter = new IntentFilter();
            // Listens for the login action. Passing a permission limits delivery to senders that
            // hold it.
            iFilter.addAction("cn.melnotec.traindd.login");
            // 注册广播
            mReceiver = new SDKReceiver();
            context.registerReceiver(mReceiver, iFilter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);

            // The caller is expected to put a Serializable Rank under "rank" in the "initValues"
            // bundle. Without it, rank stays null, the first dereference throws in loadData, and
            // the catch below skips the rest of setup.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("rank")) {
                    rank = (Rank) bundle.getSerializable("rank");
                    hisUserId = rank.getUserId();
                }
            }

            tv_title.setText("上榜作品");

            // Handler messages 101 and 102, and both follow result methods, use this dialog, so it
            // must exist before any request is sent.
            progressDialog = new DialogLoad(context, R.style.CustomDialog);

            //设置刷新区域高度
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);

            // The same default icon is used while loading, for an empty URI and on failure. Images
            // are cached in memory and on disk and drawn with rounded corners, using a 50dp radius
            // converted to pixels.
            optionsStar = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_center_user_default)    //设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.icon_center_user_default)  //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.icon_center_user_default)       //设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)                                        //设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)                                          //设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)       // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 50)))  //设置图片的显示方式
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();

            // The adapter is built on this same list. dataResultHandle mutates it and then calls
            // updateData.
            dataList = new ArrayList<>();
            listAdapter = new MainTodayBoboListItemAdapter(context, dataList);
            listView.setAdapter(listAdapter);

            // The first load takes neither refresh flag, so its reply ends the footer animation
            // (106).
            pageNo = 1;
            loadData(REQUEST_LIST_RESULT_HANDLE);

            // 加载图片
            imageLoader.displayImage(StringUtils.getImgUrl(rank.getUserIcon()), iv_icon_top, optionsStar);
            tv_name_top.setText(rank.getUserNickname());//昵称
            tv_school_top.setText(rank.getUserSchool());

            // The follow button is shown only to a logged-in viewer looking at someone else; for
            // their own entry it is hidden. When the viewer is not logged in, visibility stays as
            // the layout sets it until the login broadcast arrives.
            if (StringUtils.isNotEmpty(biz.getUcode())) {
                if (biz.getUserid().equals(rank.getUserId())) {
                    ll_attention.setVisibility(View.GONE);
                } else {
                    ll_attention.setVisibility(View.VISIBLE);
                    loadData(FLAG_REQUEST_CHECK_ATTENTION);
                }
            }

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // 返回
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //关注
            ll_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rapid taps are ignored. A viewer who is not logged in is sent to login; a
                    // followed user needs confirmation to unfollow; otherwise the follow request
                    // is sent at once, unless one is already pending.
                    if (!isSoFastClick()) {
                        if (StringUtils.isEmpty(biz.getUcode())) {
                            toLogin();
                        } else {
                            if (isAttention) {//取消关注
                                cancleAttentionDialog();
                            } else {
                                if (!operateLimitFlag) {
                                    operateLimitFlag = true;
                                    loadData(FLAG_REQUEST_ATTENTION);
                                }
                            }
                        }
                    }
                }
            });

            // An item tap only shows a toast, after the same fast-click check.
            listAdapter.setOnItemClickListener(new MainTodayBoboListItemAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int position, VideoEntity bean) {
                    if (!isSoFastClick()) {

                        Tools.showInfo(context, "哪个详情");
                    }
                }
            });

            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                    // Setting both flags makes dataResultHandle finish the header animation.
                    // Because pageNo is 1, the reply replaces the list instead of appending.
                    isRefresh = true;
                    isRefreshTop = true;
                    pageNo = 1;
                    loadData(REQUEST_LIST_RESULT_HANDLE);
                }
            });

            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                    // The request is started from the main thread through the handler. When no page
                    // is left, only the footer is closed, also posted through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // With isRefreshTop false, the reply ends the footer animation (106),
                            // not the header.
                            isRefresh = true;
                            isRefreshTop = false;

                            if (isMore) {
                                // Page 1 (20 items) is followed by page 2. If this request fails,
                                // dataResultHandle puts pageNo back to 1.
                                pageNo++;
                                loadData(REQUEST_LIST_RESULT_HANDLE);
                            } else {
                                handler.sendEmptyMessage(106);
                            }
                        }
                    });
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Each branch builds a POST from RequestUtils' shared parameters, adds its own fields and
     * sends it asynchronously with a fresh HttpUtils. The reply is posted to the Handler with the
     * same flag as its message code, and the request URL is logged after sending.
     */
    private void loadData(int flag) {
        switch (flag) {
            case REQUEST_LIST_RESULT_HANDLE:
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                // Works are looked up by the ranked user's ucode with objtype "3". Page number and
                // page size go as strings; for example, the third page sends pageNo "3" and
                // pageRows "20".
                params.addBodyParameter("ucode", rank.getUserUcode());
                params.addBodyParameter("objtype", "3");
                params.addBodyParameter("pageNo", String.valueOf(pageNo));
                params.addBodyParameter("pageRows", String.valueOf(20));
                http.send(HttpRequest.HttpMethod.POST, "https://list-api.example/common/stardubList.do", params, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://list-api.example/common/stardubList.do"));
                break;
            case FLAG_REQUEST_CHECK_ATTENTION:
                HttpUtils checkHttp = new HttpUtils();
                checkHttp.configCurrentHttpCacheExpiry(1000);
                RequestParams checkParams = RequestUtils.getRequestParams();
                // Asks whether the current user (userid) follows the ranked user (objid), with
                // objtype "0".
                checkParams.addBodyParameter("userid", biz.getUserid());
                checkParams.addBodyParameter("objid", hisUserId);
                checkParams.addBodyParameter("objtype", "0");
                checkHttp.send(HttpRequest.HttpMethod.POST, "https://user-api.example/common2/checkIsAttentioned.do", checkParams, new MyHttpRequestCallBack(handler, FLAG_REQUEST_CHECK_ATTENTION));
                LogUtil.i(TAG, Tools.getRequstUrl(checkParams, "https://user-api.example/common2/checkIsAttentioned.do"));
                break;
            case FLAG_REQUEST_ATTENTION:
                HttpUtils attentionHttp = new HttpUtils();
                attentionHttp.configCurrentHttpCacheExpiry(1000);
                RequestParams attentionParams = RequestUtils.getRequestParams();
                // The loading dialog is requested before the send; attentionResultHandle closes it
                // through message 102.
                handler.sendEmptyMessage(101);
                attentionParams.addBodyParameter("userid", biz.getUserid());
                attentionParams.addBodyParameter("objid", hisUserId);
                attentionParams.addBodyParameter("objtype", "0");
                // opttype is the opposite of the current state: a followed user is sent "1" to
                // unfollow, and anyone else is sent "0" to follow.
                if (isAttention) {
                    attentionParams.addBodyParameter("opttype", "1");// 关注操作类型 0：关注 1：取消关注
                } else {
                    attentionParams.addBodyParameter("opttype", "0");// 关注操作类型 0：关注 1：取消关注
                }
                attentionHttp.send(HttpRequest.HttpMethod.POST, "https://user-api.example/common2/addAttention.do", attentionParams, new MyHttpRequestCallBack(handler, FLAG_REQUEST_ATTENTION));
                LogUtil.i(TAG, Tools.getRequstUrl(attentionParams, "https://user-api.example/common2/addAttention.do"));
                break;
        }
    }

    @SuppressWarnings("unchecked")
    protected void dataResultHandle() {
        try {

            // Only pull-down sets both flags. The first load and load-more both send 106.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            isRefresh = false;
            isRefreshTop = false;

            // Only a null map counts as a network failure here, since a Map never equals a String.
            if (dataResult != null && !"".equals(dataResult)) {

                Object code = dataResult.get("code");
                // The code is compared as the string "200", so a reply carrying it as a number
                // would take the failure branch.
                if ("200".equals(code)) {
                    Map<String, Object> data = (Map<String, Object>) dataResult.get("data");

                    // Page 1 replaces the list and later pages append, so a pull-down discards
                    // everything loaded so far.
                    if (pageNo == 1) {
                        if (dataList != null && dataList.size() > 0) {
                            dataList.clear();
                        }
                    }

                    // Total is the server's count of all items; stardubList holds this page's
                    // items as maps.
                    int total = StringUtils.toInt(data.get("Total"));
                    List list = (List) data.get("stardubList");
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> videoEntityMap = (Map<String, Object>) list.get(i);

                        VideoEntity videoEntity = new VideoEntity();
                        // Each map key is copied into a VideoEntity. Numeric fields pass through
                        // StringUtils.toInt and back to String, while text fields pass through
                        // StringUtils.toString.
                        videoEntity.setIscollection(StringUtils.toString(videoEntityMap.get("iscollection")));
                        videoEntity.setIstop(String.valueOf(StringUtils.toInt(videoEntityMap.get("ISTOP"))));
                        videoEntity.setStoryid(String.valueOf(StringUtils.toInt(videoEntityMap.get("STORY_ID"))));
                        videoEntity.setUserschool(StringUtils.toString(videoEntityMap.get("userSchool")));
                        videoEntity.setUsericon(StringUtils.toString(videoEntityMap.get("userIcon")));
                        videoEntity.setVoice(StringUtils.toString(videoEntityMap.get("VOICE")));
                        videoEntity.setSicon(StringUtils.toString(videoEntityMap.get("SICON")));
                        videoEntity.setCretetime(StringUtils.toString(videoEntityMap.get("CREATETIME")));
                        videoEntity.setRole_name(StringUtils.toString(videoEntityMap.get("ROLE_NAME")));
                        videoEntity.setVideo(StringUtils.toString(videoEntityMap.get("VIDEO")));
                        videoEntity.setUsernickname(StringUtils.toString(videoEntityMap.get("userNickname")));
                        videoEntity.setRole_id(String.valueOf(StringUtils.toInt(videoEntityMap.get("ROLE_ID"))));
                        videoEntity.setDescript(StringUtils.toString(videoEntityMap.get("DESCRIPT")));
                        videoEntity.setFromapp(String.valueOf(StringUtils.toInt(videoEntityMap.get("FROMAPP"))));
                        videoEntity.setIcon(StringUtils.toString(videoEntityMap.get("ICON")));
                        videoEntity.setContent(StringUtils.toString(videoEntityMap.get("CONTENT")));
                        videoEntity.setId(String.valueOf(StringUtils.toInt(videoEntityMap.get("ID"))));
                        videoEntity.setShare_num(String.valueOf(StringUtils.toInt(videoEntityMap.get("SHARE_NUM"))));
                        videoEntity.setBrown_num(String.valueOf(StringUtils.toInt(videoEntityMap.get("BROWN_NUM"))));
                        videoEntity.setType(String.valueOf(StringUtils.toInt(videoEntityMap.get("TYPE"))));
                        videoEntity.setIsshow(String.valueOf(StringUtils.toInt(videoEntityMap.get("ISSHOW"))));
                        videoEntity.setTitle(StringUtils.toString(videoEntityMap.get("TITLE")));
                        videoEntity.setUserid(String.valueOf(StringUtils.toInt(videoEntityMap.get("USERID"))));
                        videoEntity.setCollection_num(String.valueOf(StringUtils.toInt(videoEntityMap.get("COLLECTION_NUM"))));

                        dataList.add(videoEntity);
                    }

                    LogUtil.i(TAG, "当前页数据条数：" + dataList.size());

                    // Example with Total 45: after page 1 the list holds 20 and 20 < 45, so isMore
                    // is true; after page 3 it holds 45, isMore becomes false, and further
                    // load-more only closes the footer.
                    isMore = dataList.size() < total ? true : false;
                    listAdapter.updateData(dataList);//刷新UI
                } else {
                    // Rolling back means the next load-more asks for the same page again. For
                    // example, a failed page 3 leaves pageNo at 2, and the next load-more asks for
                    // 3 again.
                    Tools.showInfo(context, "作品列表请求失败");
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }

            } else {
                Tools.showInfo(context, "请检查网络");
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Success is the string "1". The first row's isattentioned decides the state: "1" draws the
     * followed style, and any other value draws the not-followed style.
     */
    private void checkAttentionResultHandle() {
        try {
            // Clearing the flag here lets a follow tap through again after the check reply.
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                // The dialog is closed through message 102 rather than directly, so it is
                // dismissed by the Handler's own isShowing check.
                handler.sendEmptyMessage(102);
            }
            if (checkAttentionResult != null && !"".equals(checkAttentionResult)) {
                Object code = checkAttentionResult.get("code");
                if ("1".equals(code)) {
                    Map<String, Object> data = (Map<String, Object>) checkAttentionResult.get("data");
                    List<Map> rows = (List) data.get("Rows");
                    isAttentioned = StringUtils.toString(rows.get(0).get("isattentioned"));
                    LogUtil.i(TAG, "是否关注：" + isAttentioned);
                    if ("1".equals(isAttentioned)) {
                        isAttention = true;
                        // Followed style: shape1 background, icon hidden, "已关注" text in grey. The
                        // not-followed style below uses the other background, shows the icon and
                        // sets "关注" in the button color.
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                        iv_attention.setVisibility(View.GONE);
                        tv_attention.setText("已关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                    } else {
                        isAttention = false;
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                        iv_attention.setVisibility(View.VISIBLE);
                        tv_attention.setText("关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                    }
                } else {
                    String desc = (String) checkAttentionResult.get("data");
                    Tools.showInfo(context, "操作失败");
                }
            } else {
                // A null reply is reported with the network_not_work string.
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void attentionResultHandle() {
        // Handles a follow or unfollow reply: clears the pending flag, asks the Handler to close
        // the dialog, then redraws the button from the outcome.
        try {
            operateLimitFlag = false;
            if (progressDialog != null & progressDialog.isShowing()) {
                handler.sendEmptyMessage(102);
            }
            if (attentionResult != null && !"".equals(attentionResult)) {
                Object code = attentionResult.get("code");
                if ("1".equals(code)) {
                    String data = StringUtils.toString(attentionResult.get("data"));
                    // The state is flipped first, as if the requested change succeeded, and then
                    // checked. Trace: not followed, so the tap sent opttype "0"; data "true" makes
                    // isAttention true and draws followed. Any other data shows "关注失败" and
                    // restores not followed.
                    isAttention = !isAttention;
                    if ("true".equals(data)) {
                        if (isAttention) {
                            isAttention = true;
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                            iv_attention.setVisibility(View.GONE);
                            tv_attention.setText("已关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                        } else {
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                            iv_attention.setVisibility(View.VISIBLE);
                            tv_attention.setText("关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                        }
                    } else {
                        // At this point isAttention already holds the intended new state, so true
                        // means a follow was attempted and false means an unfollow was.
                        if (isAttention) {
                            Tools.showInfo(context, "关注失败");
                            isAttention = false;
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                            iv_attention.setVisibility(View.VISIBLE);
                            tv_attention.setText("关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                        } else {
                            Tools.showInfo(context, "取消关注失败");
                            isAttention = true;
                            ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                            iv_attention.setVisibility(View.GONE);
                            tv_attention.setText("已关注");
                            tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                        }
                    }
                } else {
                    // A code other than "1" also flips the state before reading data. "208" draws
                    // the not-followed style, "209" sets the followed state and style, and any
                    // other value only shows a toast.
                    isAttention = !isAttention;
                    String desc = (String) attentionResult.get("data");
                    if ("208".equals(desc)) {
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape));
                        iv_attention.setVisibility(View.VISIBLE);
                        tv_attention.setText("关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.btn_scenario_gz_color));
                    } else if ("209".equals(desc)) {
                        isAttention = true;
                        ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_scenario_work_gz_shape1));
                        iv_attention.setVisibility(View.GONE);
                        tv_attention.setText("已关注");
                        tv_attention.setTextColor(context.getResources().getColor(R.color.color_cccccc));
                    } else {
                        Tools.showInfo(context, "操作失败");
                    }
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering the receiver and clearing pending messages keeps late broadcasts and
        // replies from touching this activity's views after it is destroyed.
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 类描述：是否取消关注dialog
     */
    private void cancleAttentionDialog() {
        // The custom layout is set on the window after show(), because AlertDialog installs its
        // own content when it is first shown and would replace a layout set earlier.
        final AlertDialog dlg = new AlertDialog.Builder(context, R.style.CustomDialog).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.his_center_cancle_attention_dialog);
        Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_sure.setOnClickListener(new View.OnClickListener() { // 确定
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The dialog opens only when isAttention is true, so this request sends opttype
                // "1". The same pending flag blocks duplicate sends.
                if (!operateLimitFlag) {
                    operateLimitFlag = true;
                    loadData(FLAG_REQUEST_ATTENTION);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Repeats setData's follow-button logic when the login broadcast arrives: it hides the button
     * when the new user is the ranked user, and otherwise shows it and requests the follow state.
     */
    public class SDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("cn.melnotec.traindd.login")) {
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    if (biz.getUserid().equals(rank.getUserid())) {
                        ll_attention.setVisibility(View.GONE);
                    } else {
                        ll_attention.setVisibility(View.VISIBLE);
                        loadData(FLAG_REQUEST_CHECK_ATTENTION);
                    }
                }
            }
        }
    }

}

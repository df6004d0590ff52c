/*
 * Shows a story card screen with up to four story cards from a detail request and a rank list of
 * at most five entries from a second request. Both requests are keyed by the id passed in the
 * launching intent's initValues bundle. Each response reaches one Handler as a message, which
 * stores the result Map in a field and calls the matching result method on the main thread. The
 * result methods share the refresh flags and the operation-limit flag with the click and refresh
 * listeners. They use them to end the pull-refresh or load-more animation and to decide whether a
 * rank request must be resent. setData must run before addListeners, because addListeners attaches
 * the item listener to the adapter that setData creates.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.StoryEntity;
import cn.melnotec.app.entity.Storydubpd;
import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.CrazyStoryCardRankListAdapter;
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

/**
 * 我的故事卡
 */
public class MyStoryCardActivity extends BaseBackActivity {

    private static final String TAG = "MyStoryCardActivity";
    /**
     * Message codes that MyHttpRequestCallBack uses to route the detail and rank responses to the
     * handler. They must stay distinct from the 101, 102, 105 and 106 UI codes handled in the same
     * switch.
     */
    private static final int REQUEST_CRAZY_STORY_CARD_DETAIL_HANDLE = 1;
    private static final int REQUEST_RANK_LIST_RESULT_HANDLE = 2;
    /**
     * The text of this view doubles as the rank-order state: the click listener compares it with
     * the heat label to decide which order to switch to.
     */
    @ViewInject(R.id.tv_ranks)
    private TextView tv_ranks;
    @ViewInject(R.id.tv_rank_more)
    private TextView tv_rank_more;
    @ViewInject(R.id.lv_rank)
    private NoScrollListView lv_rank;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    @ViewInject(R.id.ll_rank)
    private LinearLayout ll_rank;
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    /**
     * The four rl_bg, iv_add and tv_add groups are fixed slots that showDetail fills by index with
     * the first four story cards.
     */
    @ViewInject(R.id.rl_bg1)
    private RelativeLayout rl_bg1;
    @ViewInject(R.id.rl_bg2)
    private RelativeLayout rl_bg2;
    @ViewInject(R.id.rl_bg3)
    private RelativeLayout rl_bg3;
    @ViewInject(R.id.rl_bg4)
    private RelativeLayout rl_bg4;
    @ViewInject(R.id.iv_add1)
    private ImageView iv_add1;
    @ViewInject(R.id.iv_add2)
    private ImageView iv_add2;
    @ViewInject(R.id.iv_add3)
    private ImageView iv_add3;
    @ViewInject(R.id.iv_add4)
    private ImageView iv_add4;
    @ViewInject(R.id.tv_add1)
    private TextView tv_add1;
    @ViewInject(R.id.tv_add2)
    private TextView tv_add2;
    @ViewInject(R.id.tv_add3)
    private TextView tv_add3;
    @ViewInject(R.id.tv_add4)
    private TextView tv_add4;
    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Built in setData for the story card icons: a default image while loading, for an empty URI
     * or on failure, memory and disk caching, and rounded corners.
     */
    private DisplayImageOptions options;
    /**
     * Created in setData; handler cases 101 and 102 dereference it, so those codes must not be
     * sent before setData runs.
     */
    private DialogLoad progressDialog;
    /**
     * Together with isRefreshTop, this selects which animation the result handlers end. Both true
     * after a pull-down refresh means finishRefresh (105); any other combination means
     * finishLoadMore (106). The handlers reset both to false afterwards.
     */
    private boolean isRefresh = false;
    private boolean isRefreshTop = false;
    private CrazyStoryCardRankListAdapter rankListAdapter;
    /**
     * Set to 2 in setData before the first rank request, so the initial list is ordered by heat.
     */
    private int rankType = 1;   // 榜单排名方式1:时间，2：热度
    /**
     * Recorded by loadData(2) at send time; rankResultHandle compares it with rankType to detect a
     * toggle made while the request was in flight.
     */
    private int sentRankType = 0;   // 最近一次榜单请求的排名方式
    /**
     * This is the same list instance handed to the adapter in setData, so rankResultHandle clears
     * and refills it in place instead of replacing it.
     */
    private List<VideoEntity> rankList;   // 排行榜单
    /**
     * Replaced with a new instance on each successful detail response; showDetail reads its story
     * list.
     */
    private  StoryEntity entity;
    /**
     * 操作限制标记
     */
    private boolean operateLimitFlag;
    /**
     * Story card id from the launching bundle, sent as crazyid in both requests and passed on to
     * the rank-more page. It stays null if the bundle or its id key is missing.
     */
    private String id;
    /**
     * Last response maps. The handler writes each one just before calling the result method that
     * reads it.
     */
    private Map<String, Object> rankResult;
    private Map<String, Object> cardRetailResult;
    /**
     * Single dispatch point for network responses and UI updates. Messages sent from inside the
     * result methods (102, 105, 106) are queued and run after the current method returns.
     * Returning false lets the Handler's own handleMessage run as well; it is not overridden here,
     * so it does nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_CRAZY_STORY_CARD_DETAIL_HANDLE   // 故事卡详情
                            :
                        cardRetailResult = (Map<String, Object>) msg.obj;
                        if (cardRetailResult != null) {
                            LogUtil.i(TAG, "详情：" + cardRetailResult.toString());
                        }
                        cardRetailResultHandle();
                        break;

                    case REQUEST_RANK_LIST_RESULT_HANDLE:   // 排行列表
                        rankResult = (Map<String, Object>) msg.obj;
                        if (rankResult != null) {
                            LogUtil.i(TAG, "排行列表：" + rankResult.toString());
                        }
                        rankResultHandle();
                        break;

                    case 101:   // 显示进度
                        // The isShowing checks make repeated 101 or 102 messages harmless: the
                        // dialog is never shown or dismissed twice.
                        if (!progressDialog.isShowing())
                            progressDialog.show();
                        break;
                    case 102:   // 隐藏进度
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        break;

                    case 105:   // 刷新完成
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:   // 加载更多完成
                        smartRefreshLayout.finishLoadMore();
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
        // Order matters: setContentView must precede init(), and setData must precede
        // addListeners, because addListeners attaches to the adapter that setData creates.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_my_story_card_layout);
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
            // 获取上个页面传过来的参数值
            Bundle args = getIntent().getBundleExtra("initValues");
            // When the bundle or its id key is missing, id stays null and both requests still run
            // with it.
            if (args != null) {
                if (args.containsKey("id")) {
                    id = args.getString("id");
                }
            }
            tv_title.setText("故事卡");
            // The initial order is heat (2); the toggle reads tv_ranks' text, which shows the
            // current order, to decide the next one.
            rankType = 2;
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            // 设置高度
            smartRefreshLayout.setHeaderHeight(50);
            smartRefreshLayout.setFooterHeight(50);
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_default) //
                    .showImageForEmptyUri(R.drawable.img_default).showImageOnFail(R.drawable.img_default) //
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5.0F))) //
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
            // The list and adapter must exist before any rank response arrives, since
            // rankResultHandle fills rankList and calls rankListAdapter.
            rankList = new ArrayList<VideoEntity>();
            rankListAdapter = new CrazyStoryCardRankListAdapter(context, rankList);   // 排行榜单
            lv_rank.setAdapter(rankListAdapter);
            // 首次加载
            loadData(1);
            // The detail and rank requests are sent together, and their responses may arrive in
            // either order. Each result handler ends the refresh state on its own.
            loadData(2);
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
            // 排行列表方式
            tv_ranks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        // The label shows the current order. If it reads heat, a click switches to
                        // time (1); any other text switches to heat (2). For example, two clicks
                        // go from heat to time and back to heat.
                        if ("按热度".equals(tv_ranks.getText())) {
                            rankType = 1;
                            tv_ranks.setText("按时间");
                        } else {
                            rankType = 2;
                            tv_ranks.setText("按热度");
                        }
                        // While a rank request is outstanding, further clicks still flip the label
                        // and rankType but send nothing; the rank handler then requests again when
                        // rankType differs from the one sent. Either response handler clears the flag.
                        if (!operateLimitFlag) {
                            operateLimitFlag = true;
                            loadData(2);
                        }
                    }
                }
            });
            // 排行列表更多
            tv_rank_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        // Passes the same story card id to the full rank list page; it may be null
                        // if none was received.
                        bundle.putString("id", id);
                        enterPage(CrazyStoryCardRankListActivity.class, bundle);
                    }
                }
            });
            // 排行列表点击
            rankListAdapter.setOnItemClickListener(new CrazyStoryCardRankListAdapter.OnItemClickListener() {

                @Override
                public void itemClickListener(int id, VideoEntity videoEntity) {
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        // Opens the clicked work, passing its id and the author's nickname.
                        bundle.putString("id", videoEntity.getId());
                        bundle.putString("nickname", videoEntity.getUsernickname());
                        enterPage(CrazyStoryWorkActivity.class, bundle);
                    }
                }

                @Override
                public void itemUserClickListener(int id, VideoEntity videoEntity) { // 跳转用户主页
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("hisuserid", videoEntity.getUserid());
                        bundle.putString("hisucode", videoEntity.getUcode());
                        enterPage(HisCenterActivity.class, bundle);
                    }
                }

            });
            // 刷新
            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

                @Override
                public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                    // Setting both flags marks a pull-down refresh. The first result handler to
                    // run ends the refresh animation with 105 and resets the flags, so the second
                    // sees them false and sends 106.
                    isRefresh = true;
                    isRefreshTop = true;
                    loadData(1);
                    loadData(2);
                }
            });
            // 加载更多
            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

                @Override
				public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // No request is made on load more. The posted runnable puts the flags in the
                    // load-more state and ends the footer animation with 106.
                    handler.post(new Runnable() {
						@Override
						public void run() {
							isRefresh = true;
							isRefreshTop = false;
							handler.sendEmptyMessage(106);	
						}
					});
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 加载数据
     *
     * @param type 1:详情，2：榜单
     */
    private void loadData(int type) {
        // Type 1 posts the detail request and type 2 posts the rank request; any other value sends
        // nothing. Each response is delivered to the handler under its own message code. A fresh
        // HttpUtils with a cache expiry of 1000 is built for every call.
        switch (type) {
            case 1:
                HttpUtils cardRetailRequest = new HttpUtils();
                cardRetailRequest.configCurrentHttpCacheExpiry(1000);

                RequestParams cardRetailParams = RequestUtils.getRequestParams();
                // ucode is added only when the current user has a non-empty one; otherwise the
                // request goes without it.
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    cardRetailParams.addBodyParameter("ucode", biz.getUcode());
                }
                cardRetailParams.addBodyParameter("crazyid", id);

                cardRetailRequest.send(HttpRequest.HttpMethod.POST, "https://storyapi.example/crazystory/crazyDetails.do", cardRetailParams, new MyHttpRequestCallBack(handler, REQUEST_CRAZY_STORY_CARD_DETAIL_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(cardRetailParams, "https://storyapi.example/crazystory/crazyDetails.do"));
                break;

            case 2:   // 榜单数据
                HttpUtils rankRequest = new HttpUtils();
                rankRequest.configCurrentHttpCacheExpiry(1000);
                RequestParams rankParams = RequestUtils.getRequestParams();
                if (StringUtils.isNotEmpty(biz.getUcode())) {
                    rankParams.addBodyParameter("ucode", biz.getUcode());
                }
                rankParams.addBodyParameter("crazyid", id);
                rankParams.addBodyParameter("objtype", "5");
                // Recorded before sending, so rankResultHandle can tell whether the user toggled
                // the order while this request was pending.
                sentRankType = rankType;
                rankParams.addBodyParameter("sorttype", rankType + "");   // 1:时间，2：热度
                // Always page 1 with 5 entries, so the list on this screen holds at most five
                // rows.
                rankParams.addBodyParameter("currentPage", "1");
                rankParams.addBodyParameter("showCount", "5");   // 每页显示数量

                rankRequest.send(HttpRequest.HttpMethod.POST, "https://storyapi.example/crazystory/crazydublist.do", rankParams, new MyHttpRequestCallBack(handler, REQUEST_RANK_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(rankParams, "https://storyapi.example/crazystory/crazydublist.do"));
                break;
        }
    }

    /**
     * 获取详情类封装
     */
    protected void cardRetailResultHandle() {
        try {
            /**
             * 解除操作限制
             */
            operateLimitFlag = false;
            // A pull-down refresh (both flags true) ends with 105; anything else, including the
            // first load, ends with 106. The flags are reset right after, so of the two responses
            // to one refresh, only the first one sends 105.
            if (isRefresh && isRefreshTop)
                handler.sendEmptyMessage(105);
            else
                handler.sendEmptyMessage(106);
            isRefresh = false;
            isRefreshTop = false;
            // A null result is reported to the user as a network problem.
            if (cardRetailResult != null && !"".equals(cardRetailResult)) {
                // The code must be the String "200"; a numeric value or any other code shows the
                // detail failure message.
                if ("200".equals(cardRetailResult.get("code"))) {   // 请求成功
                    entity = null;
                    entity = new StoryEntity();
                    Map<String, Object> data = (Map<String, Object>) cardRetailResult.get("data");
                    Map<String, Object> item = null;
                    // 故事卡集合
                    List<Map<String, Object>> crazyStorylst = (List<Map<String, Object>>) data.get("crazyStorylst");
                    if (crazyStorylst != null && crazyStorylst.size() > 0) {
                        List<Storydubpd> storydubpdList = new ArrayList<Storydubpd>();
                        Storydubpd storydubpd = null;
                        for (int i = 0; i < crazyStorylst.size(); i++) {
                            item = crazyStorylst.get(i);
                            storydubpd = new Storydubpd();
                            storydubpd.setICON(StringUtils.toString(item.get("ICON")));
                            // Numeric fields go through StringUtils.toInt and are stored as
                            // decimal strings; text fields go through StringUtils.toString.
                            storydubpd.setCREATEID("" + StringUtils.toInt(item.get("CREATEID")));
                            storydubpd.setID("" + StringUtils.toInt(item.get("ID")));
                            storydubpd.setCREATETIME(StringUtils.toString(item.get("CREATETIME")));
                            storydubpd.setISDEL("" + StringUtils.toInt(item.get("ISDEL")));
                            storydubpd.setTYPE("" + StringUtils.toInt(item.get("TYPE")));
                            storydubpd.setTITLE(StringUtils.toString(item.get("TITLE")));
                            storydubpdList.add(storydubpd);
                        }
                        entity.setStorydubpdList(storydubpdList);
                    }
                    // 动态显示详情（故事卡）
                    showDetail();
                } else {
                    Tools.showInfo(context, "请求详情失败");
                }
            } else {
                Tools.showInfo(context, "请检查网络");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 动态显示详情（故事卡）
     *
     */
    private void showDetail() {
        // Fills four fixed slots by index. Slot n+1 is shown only if at least n+1 cards exist and
        // card n has a non-empty icon; otherwise it is made INVISIBLE and keeps its space. For
        // example, with 3 cards where the second has no icon, slots 1 and 3 show and slots 2 and 4
        // stay invisible. Cards beyond the fourth are never shown.
        List<Storydubpd> storyList = entity.getStorydubpdList();
        int storyCount = storyList == null ? 0 : storyList.size();
        // 动态显示准备的故事卡
        if (storyCount > 0 && StringUtils.isNotEmpty(entity.getStorydubpdList().get(0).getICON())) {
            rl_bg1.setVisibility(View.VISIBLE);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(0).getICON()), iv_add1, options);
            tv_add1.setText(entity.getStorydubpdList().get(0).getTITLE());
        } else {
            rl_bg1.setVisibility(View.INVISIBLE);
        }
        // 动态显示准备的故事卡
        if (storyCount > 1 && StringUtils.isNotEmpty(entity.getStorydubpdList().get(1).getICON())) {
            rl_bg2.setVisibility(View.VISIBLE);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(1).getICON()), iv_add2, options);
            tv_add2.setText(entity.getStorydubpdList().get(1).getTITLE());
        } else {
            rl_bg2.setVisibility(View.INVISIBLE);
        }
        // 动态显示准备的故事卡
        if (storyCount > 2 && StringUtils.isNotEmpty(entity.getStorydubpdList().get(2).getICON())) {
            rl_bg3.setVisibility(View.VISIBLE);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(2).getICON()), iv_add3, options);
            tv_add3.setText(entity.getStorydubpdList().get(2).getTITLE());
        } else {
            rl_bg3.setVisibility(View.INVISIBLE);
        }
        // 动态显示准备的故事卡
        if (storyCount > 3 && StringUtils.isNotEmpty(entity.getStorydubpdList().get(3).getICON())) {
            rl_bg4.setVisibility(View.VISIBLE);
            imageLoader.displayImage(StringUtils.getImgUrl(entity.getStorydubpdList().get(3).getICON()), iv_add4, options);
            tv_add4.setText(entity.getStorydubpdList().get(3).getTITLE());
        } else {
            rl_bg4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 榜单数据封装
     */
    protected void rankResultHandle() {
        try {
            /**
             * 解除操作限制
             */
            operateLimitFlag = false;
            // If the order was toggled while this request was in flight, one more rank request is
            // sent with the current order and the lock stays set. For example, a request sent with
            // 2 and a toggle to 1 trigger a request with sorttype 1. The results below still fill
            // the list until that reply arrives.
            if (sentRankType != rankType) {
                operateLimitFlag = true;
                loadData(2);
            }
            // Same refresh-ending rule as in cardRetailResultHandle: 105 only for a pull-down
            // refresh, 106 otherwise, then both flags are reset.
            if (isRefresh && isRefreshTop)
                handler.sendEmptyMessage(105);
            else
                handler.sendEmptyMessage(106);
            isRefresh = false;
            isRefreshTop = false;
            if (progressDialog != null && progressDialog.isShowing())
                handler.sendEmptyMessage(102);
            if (rankResult != null && !"".equals(rankResult)) {
                if ("200".equals(rankResult.get("code"))) {   // 请求成功
                    Map<String, Object> data = (Map<String, Object>) rankResult.get("data");
                    // The list is cleared in place because the adapter holds this same instance.
                    // It is cleared only on a 200 response, so a failed request keeps the previous
                    // rows.
                    if (rankList != null && rankList.size() > 0)
                        rankList.clear();
                    Map<String, Object> item = null;
                    StringUtils.toInt(data.get("Total"));
                    // 排行列表
                    List<Map<String, Object>> crazylist = (List<Map<String, Object>>) data.get("crazylist");
                    VideoEntity videoEntity = null;
                    for (int i = 0; i < crazylist.size(); i++) {
                        item = crazylist.get(i);
                        videoEntity = new VideoEntity();
                        videoEntity.setIscollection(StringUtils.toString(item.get("iscollection")));
                        videoEntity.setObjid("" + StringUtils.toInt(item.get("OBJID")));
                        videoEntity.setIstop("" + StringUtils.toInt(item.get("ISTOP")));
                        videoEntity.setUsericon(StringUtils.toString(item.get("userIcon")));
                        videoEntity.setSicon(StringUtils.toString(item.get("SICON")));
                        videoEntity.setVideo(StringUtils.toString(item.get("VIDEO")));
                        videoEntity.setCretetime(StringUtils.toString(item.get("CREATETIME")));
                        videoEntity.setRole_id("" + StringUtils.toInt(item.get("ROLE_ID")));
                        videoEntity.setIcon(StringUtils.toString(item.get("ICON")));
                        videoEntity.setShare_num("" + StringUtils.toInt(item.get("SHARE_NUM")));
                        videoEntity.setId("" + StringUtils.toInt(item.get("ID")));
                        videoEntity.setBrown_num("" + StringUtils.toInt(item.get("BROWN_NUM")));
                        videoEntity.setType("" + StringUtils.toInt(item.get("TYPE")));
                        videoEntity.setUcode(StringUtils.toString(item.get("ucode")));
                        videoEntity.setZan_num("" + StringUtils.toInt(item.get("ZAN_NUM")));
                        videoEntity.setStoryid("" + StringUtils.toInt(item.get("STORY_ID")));
                        videoEntity.setUserschool(StringUtils.toString(item.get("userSchool")));
                        videoEntity.setVoice(StringUtils.toString(item.get("VOICE")));
                        videoEntity.setRole_name(StringUtils.toString(item.get("ROLE_NAME")));
                        videoEntity.setUsernickname(StringUtils.toString(item.get("userNickname")));
                        videoEntity.setObjtype("" + StringUtils.toInt(item.get("OBJTYPE")));
                        videoEntity.setFromapp("" + StringUtils.toInt(item.get("FROMAPP")));
                        videoEntity.setIsshow("" + StringUtils.toInt(item.get("ISSHOW")));
                        videoEntity.setCollection_num("" + StringUtils.toInt(item.get("COLLECTION_NUM")));
                        videoEntity.setUserid("" + StringUtils.toInt(item.get("USERID")));
                        videoEntity.setTitle(StringUtils.toString(item.get("TITLE")));
                        rankList.add(videoEntity);
                    }
                    LogUtil.i(TAG, "当前页排行榜数据条数：" + rankList.size());
                    // Hands the refilled list to the adapter so the rows are redrawn.
                    rankListAdapter.updateData(rankList);
                } else {
                    // Rank failures are only logged, whereas detail failures are shown to the
                    // user.
                    LogUtil.i(TAG, "排行榜请求数据失败");
                }
            } else {
                LogUtil.i(TAG, "排行榜请检查网络");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message and runnable, so no queued response or UI code touches the
        // views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

}

/*
 * Shows a paged feed of posts in a pull-to-refresh list, with a header of up to two hot topics and
 * per-item actions for video, voice, pictures, following and author pages. Network replies reach
 * the fragment as Maps through handler messages: 200 carries a feed page, 300 the topic list and
 * 450 a follow result, while 100, 250 and 350 only drive UI steps. onCreateView must run initView,
 * setData and addListeners in that order, because setData fills listView and creates the adapter
 * and audio player that addListeners then uses. pageNo, isMore and list_data are shared by the
 * refresh, load-more and event-bus paths, and list_resultHandle moves pageNo forward only while
 * items remain.
 */
package cn.melnotec.app.homework.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.entity.MessageEvent;
import cn.melnotec.app.entity.dongtai_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.BigPicture_check;
import cn.melnotec.app.homework.activity.HisCenterActivity;
import cn.melnotec.app.homework.activity.Hot_topic;
import cn.melnotec.app.homework.activity.Topic_detail;
import cn.melnotec.app.homework.activity.dongtai_detail;
import cn.melnotec.app.homework.adapter.dongtai_adapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
import cn.melnotec.app.network_video.PlayEmptyControlActivity;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class dongtai_fragment extends BaseFragment {
    View thisView;
    SmartRefreshLayout refreshLayout;
    ListView listView;
    /**
     * Feed items backing the adapter; it is cleared only when page 1 arrives, and later pages are
     * appended to it.
     */
    List<dongtai_entity> list_data;
    /**
     * Topics shown in the list header; list_result_hotHandle appends to it, and only the first two
     * entries are ever displayed.
     */
    List<dongtai_entity> list_data_hot;
    LinearLayout layout_empty;
    ImageView empty_img;
    TextView empty_text;
    dongtai_adapter adapter;
    /**
     * Icon of the item whose voice clip was last started; the player callbacks and
     * removeAudioAnimation animate and reset this view, so it must be set before playback begins.
     */
    ImageView img_voice;
    AudioPlayer audioPlayer;
    AnimationDrawable animationDrawable;
    /**
     * Follow button of the item whose follow request is in flight; the 450 branch hides it once
     * the server reports success.
     */
    TextView tv_guanzhu;

    /**
     * Header view for hot topics, inflated once in initView and then added to or removed from
     * listView by the 350 branch.
     */
    View hotView;
    LinearLayout layout_hot;
    LinearLayout hot_layout1;
    LinearLayout hot_layout2;
    TextView hot_more;
    TextView hot_layout1_tv;
    TextView hot_layout2_tv;
    ImageView hot_img1;
    ImageView hot_img2;

    private Map<String, Object> list_result;
    private Map<String, Object> list_result_hot;
    private Map<String, Object> guanzhu_result;
    /**
     * Wraps the handler for feed requests together with the page number they asked for, through
     * forRequest.
     */
    private final LatestReply latestReply = new LatestReply();

    int screenWidth;

    /**
     * Every network reply and UI step arrives here on the thread that created the handler.
     * Returning false lets Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                // Sent by load-more when isMore is false, so the footer spinner stops even though
                // no request is made.
                refreshLayout.finishLoadMore();
            }
            if (msg.what == 200) {
                // The callback built in load_data with code 200 puts the parsed reply Map in
                // msg.obj.
                list_result = (Map<String, Object>) msg.obj;
                if (list_result != null) {
                    LogUtil.i("列表数据", list_result.toString());
                }
                list_resultHandle();
            }
            if (msg.what == 250) {
                adapter.notifyDataSetChanged();
            }
            if (msg.what == 300) {
                // Topic-list reply from load_hot; list_result_hotHandle parses it and then posts
                // 350 to build the header.
                list_result_hot = (Map<String, Object>) msg.obj;
                if (list_result_hot != null) {
                    LogUtil.i("热门列表数据", list_result_hot.toString());
                }
                list_result_hotHandle();
            }
            // Builds the topic header from list_data_hot: one topic fills only the first slot, two
            // or more fill both, and an empty list removes the header.
            if (msg.what == 350) {
                if (list_data_hot.size() > 0) {
                    // Adding the header shifts every adapter position by one, which showHeadView
                    // records for the item-click listener.
                    listView.addHeaderView(hotView);
                    showHeadView=true;
                    if (list_data_hot.size() == 1) {
                        hot_layout1.setVisibility(View.VISIBLE);
                        hot_layout2.setVisibility(View.GONE);
                        hot_layout1_tv.setText("#" + list_data_hot.get(0).getTitle() + "#");
                        // Topic icons are scaled to 100x100, centre-cropped and then given corners
                        // of radius 15 on all sides; failed loads show the empty-photo drawable.
                        Glide.with((Context) context)
                                .load(StringUtils.getImgUrl(StringUtils.toString(list_data_hot.get(0).getICON())))
                                .override(100, 100)
                                .error(R.drawable.em_empty_photo)
                                .bitmapTransform(new MultiTransformation(
                                        new CenterCrop(context),
                                        new RoundedCornersTransformation(context, 15,0, RoundedCornersTransformation.CornerType.ALL)))
                                .into(hot_img1);

                    } else if (list_data_hot.size() > 1) {
                        hot_layout1.setVisibility(View.VISIBLE);
                        hot_layout2.setVisibility(View.VISIBLE);
                        hot_layout1_tv.setText("#" + list_data_hot.get(0).getTitle() + "#");
                        hot_layout2_tv.setText("#" + list_data_hot.get(1).getTitle() + "#");
                        Glide.with((Context) context)
                                .load(StringUtils.getImgUrl(StringUtils.toString(list_data_hot.get(0).getICON())))
                                .override(100, 100)
                                .error(R.drawable.em_empty_photo)
                                .bitmapTransform(new MultiTransformation(
                                        new CenterCrop(context),
                                        new RoundedCornersTransformation(context, 15,0, RoundedCornersTransformation.CornerType.ALL)))
                                .into(hot_img1);
                        Glide.with((Context) context)
                                .load(StringUtils.getImgUrl(StringUtils.toString(list_data_hot.get(1).getICON())))
                                .override(100, 100)
                                .error(R.drawable.em_empty_photo)
                                .bitmapTransform(new MultiTransformation(
                                        new CenterCrop(context),
                                        new RoundedCornersTransformation(context, 15,0, RoundedCornersTransformation.CornerType.ALL)))
                                .into(hot_img2);
                    }
                } else {
                    // With no topics the header is taken out and showHeadView cleared, so item
                    // clicks use the raw position.
                    listView.removeHeaderView(hotView);
                    showHeadView=false;
                }
            }
            if (msg.what == 450) {
                guanzhu_result = (Map<String, Object>) msg.obj;
                if (guanzhu_result != null) {
                    LogUtil.i("关注结果", guanzhu_result.toString());
                }
                // A reply counts as a success only when its code is "1"; any other code falls
                // through to the data check below.
                if (guanzhu_result != null && !"".equals(guanzhu_result)) {
                    if ("1".equals(guanzhu_result.get("code"))) {
                        Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
                        tv_guanzhu.setVisibility(View.GONE);
                        // Tells other subscribers to reload their follow lists and sends a
                        // broadcast with a fixed action, both only on this path.
                        EventBus.getDefault().post(new MessageEvent("load_guanzhu"));
                        Intent intent = new Intent();
                        intent.setAction("cn.melnotec.traindd.city.ACTION_ABOUT_ATTENTION_UPDATE_MESSAGE");
                        context.sendBroadcast(intent);
                    } else {
                        // The error payload is read as a String; "209" is treated like success,
                        // hiding the button with no event or broadcast.
                        String msg_data = (String) guanzhu_result.get("data");
                        if ("209".equals(msg_data)) {
                            Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
                            tv_guanzhu.setVisibility(View.GONE);

                        } else {
                            Toast.makeText(getActivity(), "关注失败", Toast.LENGTH_SHORT).show();
                        }


                    }



                }
            }
            return false;
        }
    });
    /**
     * Next feed page to request; it is reset to 1 on refresh, on the reload event and in setData.
     */
    int pageNo = 1;
    /**
     * Whether the server reported more items than are loaded; load-more checks it before sending a
     * request.
     */
    Boolean isMore = true;
    /**
     * True while hotView is attached to listView, so clicked positions must be shifted down by
     * one.
     */
    Boolean showHeadView = false;
    /**
     * Last reported scroll position and counts, refreshed only when the first visible item
     * changes.
     */
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against a container.
        thisView = inflater.inflate(R.layout.dongtai_fragment_layout, null);
        init();
        initView();
        setData();
        addListeners();
        return thisView;
    }

    private void initView() {
        layout_empty = thisView.findViewById(R.id.layout_empty);
        empty_img = thisView.findViewById(R.id.empty_img);
        empty_text = thisView.findViewById(R.id.empty_text);

        refreshLayout = thisView.findViewById(R.id.SmartRefreshLayout);
        // Header and footer heights are both set to 50 before any refresh or load-more can start.
        refreshLayout.setHeaderHeight(50);
        refreshLayout.setFooterHeight(50);

        listView = thisView.findViewById(R.id.listView);
        // Inflated with listView as parent but not attached, so the header keeps its list layout
        // parameters until addHeaderView adds it.
        hotView = LayoutInflater.from(context).inflate(R.layout.dongtai_hotlayout, listView, false);
        hot_more = hotView.findViewById(R.id.hot_more);
        layout_hot = hotView.findViewById(R.id.layout_hot);
        hot_layout1 = hotView.findViewById(R.id.hot_layout1);
        hot_layout2 = hotView.findViewById(R.id.hot_layout2);
        hot_layout1_tv = hotView.findViewById(R.id.hot_layout1_tv);
        hot_layout2_tv = hotView.findViewById(R.id.hot_layout2_tv);
        hot_img1 = hotView.findViewById(R.id.img1);
        hot_img2 = hotView.findViewById(R.id.img2);

    }

    @Override
    protected void setData() {
        // The check avoids registering twice, since EventBus throws when a subscriber is
        // registered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A player left from an earlier call is released first, so only one AudioPlayer holds
        // resources at a time.
        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
        }
        audioPlayer = new AudioPlayer();
        list_data = new ArrayList<>();
        list_data_hot = new ArrayList<>();

        // 获取宽度
        DisplayMetrics dm = new DisplayMetrics();
        // Screen width in pixels is handed to the adapter and later to the detail page.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // The adapter holds this very list object, so setData must run again whenever list_data is
        // replaced, while edits to it only need notifyDataSetChanged.
        adapter = new dongtai_adapter(screenWidth, list_data, "all");
        listView.setAdapter(adapter);
        pageNo = 1;
        // Both requests start at once; each reply is handled separately, in whatever order it
        // arrives.
        load_data();
        load_hot();
    }

    /**
     * Runs on the main thread, so it may change pageNo and start a request while other replies are
     * pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent messageEvent) {
        // Only the "load_dongtai" message type reloads the feed from page 1; other types are
        // ignored here.
        if (messageEvent.getMessage_type().equals("load_dongtai")) {
            pageNo = 1;
            load_data();
        }
    }

    @Override
    protected void addListeners() {
        // Both topic slots send the whole entity under key "data"; slot two is visible only when
        // at least two topics exist.
        hot_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", list_data_hot.get(0));
                enterPage(Topic_detail.class, bundle);

            }
        });
        hot_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", list_data_hot.get(1));
                enterPage(Topic_detail.class, bundle);
            }
        });
        hot_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterPage(Hot_topic.class);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With the header shown, position 0 is the header and is ignored, and position i
                // maps to list_data index i-1; for example a tap at position 3 opens item 2.
                if(showHeadView){
                    if(i>0){
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", list_data.get(i-1).getID());
                        bundle.putInt("screenWidth", screenWidth);
                        enterPage(dongtai_detail.class, bundle);
                    }
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", list_data.get(i).getID());
                    bundle.putInt("screenWidth", screenWidth);
                    enterPage(dongtai_detail.class, bundle);
                }
            }
        });

        // Item-level actions come from the adapter with the tapped item's index po into list_data.
        adapter.click(new dongtai_adapter.Adapter_Click() {
            @Override
            public void Video_click(int po) {
                Bundle bundle = new Bundle();
                bundle.putString("path", list_data.get(po).getVIDEO());
                enterPage(PlayEmptyControlActivity.class, bundle);
            }

            @Override
            public void Voice_click(ImageView img, int po) {
                // A second tap while a clip plays only shows a toast, so the current playback and
                // icon are left alone.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    Toast.makeText(context, "正在播放", Toast.LENGTH_SHORT).show();
                } else if (audioPlayer != null) {
                    // Stored before play so the onStart callback animates the icon of this item.
                    img_voice = img;
                    try {
                        if (!audioPlayer.isPlaying()) {
                            // An empty VOICE value shows a failure toast instead of calling play.
                            if (list_data.get(po).getVOICE().equals("")) {
                                Toast.makeText(getActivity(),
                                        "播放失败", Toast.LENGTH_SHORT).show();
                            } else {
                                audioPlayer.play(list_data.get(po).getVOICE());
                            }
                        } else {
                            removeAudioAnimation();
                        }
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }
            }

            @Override
            public void Pic_click(int po, int index) {
                // SICON holds comma-separated image paths; "a,b,c" becomes three paths, and index
                // selects the one opened first in the viewer.
                List<String> result = Arrays.asList(list_data.get(po).getSICON().split(","));
                ArrayList<String> arrayList = new ArrayList<>();
                for (int i = 0; i < result.size(); i++) {
                    arrayList.add(result.get(i));
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("path", arrayList);
                bundle.putInt("index", index);
                enterPage(BigPicture_check.class, bundle);
            }

            @Override
            public void Add_guanzhu(TextView tv, int po) {
                // Without a user code the user is sent to log in first, and no request is sent.
                if(biz.getUcode().equals("")){
                    toLogin();
                }else{
                    // Items already marked "1" in isfollow only show a toast, avoiding a repeat
                    // follow request.
                    if (list_data.get(po).getIsfollow().equals("1")) {
                        Toast.makeText(getActivity(), "已经关注", Toast.LENGTH_SHORT).show();
                    } else {
                        tv_guanzhu = tv;
                        add_guanzhu("" + list_data.get(po).getUSERID());
                    }
                }

            }

            @Override
            public void Icon_click(int po) {
                Bundle bundle = new Bundle();
                // USERID is an int and is sent as a String under "hisuserid" along with the
                // creator's ucode.
                bundle.putString("hisuserid",""+list_data.get(po).getUSERID());
                bundle.putString("hisucode",list_data.get(po).getCreateUcode());
                enterPage(HisCenterActivity.class, bundle);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull-to-refresh always asks for page 1; list_resultHandle then clears list_data
                // before appending.
                pageNo = 1;
                load_data();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // With more items, the current pageNo is already the next page, since
                // list_resultHandle raised it after the previous reply.
                if (isMore) {
                    load_data();
                } else {
                    handler.sendEmptyMessage(100);
                }
            }
        });

        //监听结束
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
                // Skips the icon reset if no animation was ever started, but the failure toast
                // still shows.
                if (animationDrawable != null) {
                    animationDrawable.stop();
                    img_voice.setImageResource(R.drawable.voice1);
                }
                Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    // When scrolling stops, every JCVideoPlayer in the list is released, so inline
                    // videos stop once the list settles.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        JCVideoPlayer.releaseAllVideos();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    default:
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fields are updated only when the first visible item changes, not on every scroll
                // callback.
                if (firstVisible != firstVisibleItem) {
                    firstVisible = firstVisibleItem;
                    visibleCount = visibleItemCount;
                    totalCount = totalItemCount;
                }
            }
        });


    }

    /**
     * 获取动态列表
     */
    public void load_data(){
        HttpUtils http = new HttpUtils();
        // Cache expiry is set to 1 * 1000 before sending, on a new HttpUtils for each request.
        http.configCurrentHttpCacheExpiry(1 * 1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("currentPage", "" + pageNo);
        // Pages hold 20 items; for Total 45, pages 1 and 2 bring 40 items, so pageNo reaches 3,
        // and page 3 brings the list to 45, which sets isMore false.
        params.addBodyParameter("showCount", "20");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://feed-api.example/dongtai/dongtaiList.do"));
        // The reply is posted with code 200 through the handler returned by latestReply.forRequest
        // for this pageNo; 100 is also passed.
        http.send(HttpRequest.HttpMethod.POST, "https://feed-api.example/dongtai/dongtaiList.do", params, new MyHttpRequestCallBack(latestReply.forRequest(handler, pageNo, 100), 200));
    }

    /**
     * 获取话题列表
     */
    public void load_hot(){
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1 * 1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        LogUtil.i("http", Tools.getRequstUrl(params, "https://feed-api.example/dongtai/topicList.do"));
        // The topic reply goes to the handler directly as message 300.
        http.send(HttpRequest.HttpMethod.POST, "https://feed-api.example/dongtai/topicList.do", params, new MyHttpRequestCallBack(handler, 300));
    }

    /**
     * 列表结果处理
     */
    public void list_resultHandle() {
        // Both spinners are stopped first, whatever the outcome, so neither stays open after a
        // failed reply.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (list_result != null && !"".equals(list_result)) {
            // Only code "200" is parsed; any other code leaves list_data untouched and shows the
            // load-failed state only when the list is empty.
            if ("200".equals(list_result.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) list_result.get("data");
                List<Map<String, Object>> result = (List<Map<String, Object>>) data.get("dongtaiList");
                // Page 1 replaces the list, so a refresh does not stack duplicate items on top of
                // the old ones.
                if (pageNo == 1 && list_data != null && list_data.size() > 0) {
                    list_data.clear();
                }
                // Total is the server's full item count and decides whether another page is
                // requested.
                int Total = StringUtils.toInt(data.get("Total"));
                for (int i = 0; i < result.size(); i++) {
                    Map<String, Object> item_data = (Map<String, Object>) result.get(i);
                    // Each reply Map becomes one entity; missing keys pass through
                    // StringUtils.toString and toInt, not straight casts.
                    dongtai_entity dongtai_entity = new dongtai_entity();
                    dongtai_entity.setCONTENT(StringUtils.toString(item_data.get("CONTENT")));
                    dongtai_entity.setCREATETIME(StringUtils.toString(item_data.get("CREATETIME")));
                    dongtai_entity.setFROMAPP(StringUtils.toInt(item_data.get("FROMAPP")));
                    dongtai_entity.setID(StringUtils.toInt(item_data.get("ID")));
                    dongtai_entity.setISHOT(StringUtils.toInt(item_data.get("ISHOT")));
                    dongtai_entity.setISTOP(StringUtils.toInt(item_data.get("ISTOP")));
                    dongtai_entity.setREVIEW_NUM(StringUtils.toInt(item_data.get("REVIEW_NUM")));
                    dongtai_entity.setSHARE_NUM(StringUtils.toInt(item_data.get("SHARE_NUM")));
                    dongtai_entity.setUSERID(StringUtils.toInt(item_data.get("USERID")));
                    dongtai_entity.setVIDEO(StringUtils.toString(item_data.get("VIDEO")));
                    dongtai_entity.setVOICE(StringUtils.toString(item_data.get("VOICE")));
                    dongtai_entity.setZAN_NUM(StringUtils.toInt(item_data.get("ZAN_NUM")));
                    dongtai_entity.setICON(StringUtils.toString(item_data.get("ICON")));
                    dongtai_entity.setSICON(StringUtils.toString(item_data.get("SICON")));
                    dongtai_entity.setIszan(StringUtils.toString(item_data.get("iszan")));
                    dongtai_entity.setNAME(StringUtils.toString(item_data.get("userNickname")));
                    dongtai_entity.setUSERICON(StringUtils.toString(item_data.get("userIcon")));
                    dongtai_entity.setIsfollow(StringUtils.toString(item_data.get("isfollow")));
                    dongtai_entity.setTopicid(StringUtils.toInt(item_data.get("TOPICID")));
                    dongtai_entity.setTopic_title(StringUtils.toString(item_data.get("topicTitle")));
                    dongtai_entity.setReviewContent(StringUtils.toString(item_data.get("reviewContent")));
                    dongtai_entity.setReviewUserNickname(StringUtils.toString(item_data.get("reviewUserNickname")));
                    dongtai_entity.setCreateUcode(StringUtils.toString(item_data.get("createUcode")));

                    list_data.add(dongtai_entity);
                }
                // The empty view is shown only when no items exist at all after merging this page.
                if (list_data.size() == 0) {
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("当前还没有数据哦!");
                } else {
                    layout_empty.setVisibility(View.GONE);
                }
                // The adapter is notified right after the list has been changed.
                adapter.notifyDataSetChanged();
                // pageNo moves on only while fewer items are held than Total, so load-more after
                // the last page sends message 100 and no request.
                if (list_data.size() < Total) {
                    pageNo += 1;
                    isMore = true;
                } else {
                    isMore = false;
                }
            }else if (list_data.size() == 0) {
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_data);
                empty_text.setText("加载失败!");
            }
        } else if (list_data.size() == 0) {
            layout_empty.setVisibility(View.VISIBLE);
            empty_img.setBackgroundResource(R.drawable.no_data);
            empty_text.setText("加载失败!");
        }
    }

    /**
     * 话题结果处理
     */
    public void list_result_hotHandle() {
        if (list_result_hot != null && !"".equals(list_result_hot)) {
            if ("200".equals(list_result_hot.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) list_result_hot.get("data");
                List<Map<String, Object>> result = (List<Map<String, Object>>) data.get("topicList");
                // Topic keys are lowercase, unlike feed keys, and the topic image comes from
                // "sicon" into the ICON field that the header loads.
                for (int i = 0; i < result.size(); i++) {
                    Map<String, Object> item_data = (Map<String, Object>) result.get(i);
                    dongtai_entity entity = new dongtai_entity();
                    entity.setCONTENT(StringUtils.toString(item_data.get("content")));
                    entity.setCREATETIME(StringUtils.toString(item_data.get("createtime")));
                    entity.setTitle(StringUtils.toString(item_data.get("title")));
                    entity.setID(StringUtils.toInt(item_data.get("id")));
                    entity.setICON(StringUtils.toString(item_data.get("sicon")));
                    list_data_hot.add(entity);
                }
                // Header work is posted as message 350 and not done inline; it runs after this
                // message returns.
                handler.sendEmptyMessage(350);
            }
        }
    }

    /**
     * 添加关注
     */
    public void add_guanzhu(String id) {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1 * 1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("userid", biz.getUserid());
        params.addBodyParameter("objid",id);
        // objtype and opttype are both sent as "0" together with the target id in objid.
        params.addBodyParameter("objtype","0");
        params.addBodyParameter("opttype","0");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://common-api.example/common2/addAttention.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://common-api.example/common2/addAttention.do", params, new MyHttpRequestCallBack(handler, 450));
    }

    /**
     * img_voice must already be set by Voice_click; its drawable is the animation resource, cast
     * to AnimationDrawable and started.
     */
    protected void addAudioAnimation() {
        img_voice.setImageResource(R.drawable.audio_playing_animation);
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();
    }

    /**
     * Stops the icon animation, restores the static voice icon and stops playback, in that order.
     */
    protected void removeAudioAnimation() {
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voice1);
        audioPlayer.stop();
    }

    @Override
    public void onDestroy() {
        // The player is released and set to null, so a later setData creates a fresh one.
        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
            audioPlayer = null;
        }

        // Unregistering here stops EventBus from calling messageEventBus on a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}

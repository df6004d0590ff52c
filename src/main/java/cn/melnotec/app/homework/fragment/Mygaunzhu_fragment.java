/*
 * Shows a paged feed of posts for the current user's follows, with pull-to-refresh, load-more,
 * inline voice playback and links to video, picture, profile and detail screens. onCreateView runs
 * initView, setData and addListeners in that order, because addListeners uses the adapter and
 * AudioPlayer that setData creates. load_data posts a request for page pageNo. The handler's 200
 * branch passes the reply map to list_resultHandle, which fills list_data, toggles the empty view
 * and advances pageNo or clears isMore. list_data is the same list object the adapter holds, so
 * rows change in place and appear after notifyDataSetChanged.
 */
package cn.melnotec.app.homework.fragment;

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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的关注
 */
public class Mygaunzhu_fragment extends BaseFragment {

    View thisview;
    SmartRefreshLayout refreshLayout;
    ListView listView;

    dongtai_adapter adapter;
    List<dongtai_entity> list_data;
    int screenWidth;
    LinearLayout layout_empty;
    ImageView empty_img;
    TextView empty_text;

    ImageView img_voice;

    AnimationDrawable animationDrawable;

    public int firstVisible = 0;//当前屏幕第一个可见的item position
    public int visibleCount = 0;//当前屏幕可见条目总数
    public int totalCount = 0;//listview总条目总数

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied against a container.
        thisview = inflater.inflate(R.layout.information_fragment_layout, null);
        init();
        initView();
        setData();
        addListeners();
        return thisview;
    }

    private void initView() {
        refreshLayout = (SmartRefreshLayout) thisview.findViewById(R.id.SmartRefreshLayout);
        refreshLayout.setHeaderHeight(50);//下拉刷新的高度
        refreshLayout.setFooterHeight(50);//上拉加载的高度
        listView = (ListView) thisview.findViewById(R.id.listView);

        layout_empty = (LinearLayout) thisview.findViewById(R.id.layout_empty);
        empty_img = (ImageView) thisview.findViewById(R.id.empty_img);
        empty_text = (TextView) thisview.findViewById(R.id.empty_text);
    }

    /**
     * Runs on the main thread. Both "load_dongtai" and "load_guanzhu" reset to the first page, so
     * list_resultHandle clears the existing rows and reloads from the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent event) {
        if (event.getMessage_type().equals("load_dongtai")) {
            pageNo = 1;
            load_data();
        }
        if (event.getMessage_type().equals("load_guanzhu")) {
            pageNo = 1;
            load_data();
        }
    }

    /**
     * Releases the shared AudioPlayer and undoes the EventBus registration made in setData, so no
     * events are delivered to a destroyed fragment.
     */
    public void onDestroy() {
        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
            audioPlayer = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void setData() {
        // The isRegistered guard matters because setData runs on every onCreateView, and EventBus
        // throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A player left over from an earlier view of this fragment is destroyed before a new one
        // replaces it.
        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
        }
        audioPlayer = new AudioPlayer();
        list_data = new ArrayList<>();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The pixel width is handed to the adapter for row layout and to the detail screen.
        screenWidth = dm.widthPixels;

        // The adapter keeps this exact list, so later add and clear calls on list_data change what
        // it shows.
        adapter = new dongtai_adapter(screenWidth, list_data, "my");
        listView.setAdapter(adapter);

        pageNo = 1;
        load_data();
    }

    @Override
    protected void addListeners() {

        // Each callback receives the row position po, which indexes list_data directly.
        adapter.click(new dongtai_adapter.Adapter_Click() {
            @Override
            public void Video_click(int po) {
                Bundle bundle = new Bundle();
                bundle.putString("path", list_data.get(po).getVIDEO());
                enterPage(PlayEmptyControlActivity.class, bundle);
            }

            @Override
            public void Voice_click(ImageView img, int po) {
                // Only one clip plays at a time; a tap while audio is playing just shows a toast.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    Toast.makeText(context, "正在播放", Toast.LENGTH_SHORT).show();
                } else if (audioPlayer != null) {
                    // The tapped icon is stored before play so that onStart animates this row's
                    // icon and not a previous one.
                    img_voice = img;
                    try {
                        if (!audioPlayer.isPlaying()) {
                            // An empty VOICE string is reported as a playback failure instead of
                            // being handed to the player.
                            if (list_data.get(po).getVOICE().equals("")) {
                                Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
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
                // SICON holds comma-separated image paths. For example "a.jpg,b.jpg" becomes two
                // entries, and index picks the one shown first. The copy into an ArrayList is
                // needed because putStringArrayList takes an ArrayList, and Arrays.asList returns
                // a fixed-size list of another type.
                List<String> result = Arrays.asList(list_data.get(po).getSICON().split(","));
                ArrayList<String> arrayList = new ArrayList<String>();//创建新的集合arrayList
                for (int i = 0; i < result.size(); i++) {
                    arrayList.add(result.get(i));
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("path", arrayList);
                bundle.putInt("index", index);
                enterPage(BigPicture_check.class, bundle);
            }

            @Override
            public void Add_guanzhu(TextView tv_guanzhu, int po) {

            }

            @Override
            public void Icon_click(int po) {
                Bundle bundle = new Bundle();
                // USERID is an int, so it is concatenated with "" to produce the string the
                // profile screen expects.
                bundle.putString("hisuserid", list_data.get(po).getUSERID() + "");
                bundle.putString("hisucode", list_data.get(po).getCreateUcode());
                enterPage(HisCenterActivity.class, bundle);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting pageNo to 1 makes list_resultHandle finish the refresh header and
                // replace the list instead of appending to it.
                pageNo = 1;
                load_data();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageNo already points at the next page, advanced after the previous reply. With
                // nothing left, message 100 just closes the load-more footer.
                if (isMore) {
                    load_data();
                } else {
                    handler.sendEmptyMessage(100);
                }
            }
        });

        // Drives the voice icon from player state: the animation starts on onStart and is removed
        // on completion. On error the animation is stopped only if one was ever created, and the
        // static icon is restored.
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
                if (animationDrawable != null) {
                    animationDrawable.stop();
                    img_voice.setImageResource(R.drawable.voice1);
                }
                Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                // Position i is used unchanged as an index into list_data, so list rows and
                // list_data must stay in the same order.
                bundle.putInt("id", list_data.get(i).getID());
                bundle.putInt("screenWidth", screenWidth);
                enterPage(dongtai_detail.class, bundle);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling settles, every JCVideoPlayer video is released, so inline
                        // video does not keep playing for rows that moved.
                        JCVideoPlayer.releaseAllVideos();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The three counters are refreshed only when the first visible position changes,
                // not on every scroll callback.
                if (firstVisible != firstVisibleItem) {
                    firstVisible = firstVisibleItem;
                    visibleCount = visibleItemCount;
                    totalCount = totalItemCount;
                }
            }
        });

    }

    /**
     * Created without a Looper, so it runs on the thread that built the fragment. Message 100
     * closes the load-more footer, 200 carries the reply map for list_resultHandle, and 250 only
     * redraws the list. Returning false lets the Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                refreshLayout.finishLoadMore();
            }
            if (msg.what == 200) {
                list_result = (Map<String, Object>) msg.obj;
                if (list_result != null) {
                    LogUtil.i("我的关注", list_result.toString());
                }
                list_resultHandle();
            }

            if (msg.what == 250) {
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    private Map<String, Object> list_result;
    private final LatestReply latestReply = new LatestReply();
    /**
     * The next page to request; it starts at 1 and only list_resultHandle advances it.
     */
    int pageNo = 1;
    /**
     * Whether the server reported more rows than are loaded; it gates load-more.
     */
    Boolean isMore = true;

    /**
     * Requests up to 20 posts of objtype 1 for the current ucode, at page pageNo.
     */
    public void load_data() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("objtype", "1");
        params.addBodyParameter("currentPage", pageNo + "");
        params.addBodyParameter("showCount", "20");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://feed.example/dongtai/dongtaiList.do"));
        // The callback is built from latestReply.forRequest(handler, pageNo, 100) rather than the
        // bare handler, with 200 as the message code that the handler treats as a reply.
        http.send(HttpRequest.HttpMethod.POST, "https://feed.example/dongtai/dongtaiList.do",
                params, new MyHttpRequestCallBack(latestReply.forRequest(handler, pageNo, 100), 200));
    }

    public void list_resultHandle() {
        // pageNo is still the page just requested here. Page 1 came from a refresh or the first
        // load, so the header is finished; any later page closes the footer through message 100.
        if (pageNo == 1) {
            refreshLayout.finishRefresh();
        } else {
            handler.sendEmptyMessage(100);
        }
        // With no reply map, existing rows are kept; the empty view appears only when nothing has
        // loaded yet.
        if (null == list_result || "".equals(list_result)) {
            if (list_data.size() == 0) {
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_data);
                empty_text.setText("没有数据!");
            }
            return;
        }
        Object code = list_result.get("code");
        // The code must be the String "200"; any other value, including a non-string 200, falls
        // through to the final branch.
        if ("200".equals(code)) {
            Map<String, Object> data = (Map<String, Object>) list_result.get("data");
            List lists = (List) data.get("dongtaiList");
            // Clearing happens only for page 1, so a refresh replaces the list while later pages
            // append.
            if (pageNo == 1 && list_data != null && list_data.size() > 0) {
                list_data.clear();
            }
            int total = StringUtils.toInt(data.get("Total"));
            for (int i = 0; i < lists.size(); i++) {
                Map<String, Object> users = (Map<String, Object>) lists.get(i);
                dongtai_entity entity = new dongtai_entity();
                entity.setCONTENT(StringUtils.toString(users.get("CONTENT")));
                entity.setCREATETIME(StringUtils.toString(users.get("CREATETIME")));
                entity.setFROMAPP(StringUtils.toInt(users.get("FROMAPP")));
                entity.setID(StringUtils.toInt(users.get("ID")));
                entity.setISHOT(StringUtils.toInt(users.get("ISHOT")));
                entity.setISTOP(StringUtils.toInt(users.get("ISTOP")));
                entity.setREVIEW_NUM(StringUtils.toInt(users.get("REVIEW_NUM")));
                entity.setSHARE_NUM(StringUtils.toInt(users.get("SHARE_NUM")));
                entity.setUSERID(StringUtils.toInt(users.get("USERID")));
                entity.setVIDEO(StringUtils.toString(users.get("VIDEO")));
                entity.setVOICE(StringUtils.toString(users.get("VOICE")));
                entity.setZAN_NUM(StringUtils.toInt(users.get("ZAN_NUM")));
                entity.setICON(StringUtils.toString(users.get("ICON")));
                entity.setSICON(StringUtils.toString(users.get("SICON")));
                entity.setIszan(StringUtils.toString(users.get("iszan")));
                entity.setNAME(StringUtils.toString(users.get("userNickname")));
                entity.setUSERICON(StringUtils.toString(users.get("userIcon")));
                entity.setIsfollow(StringUtils.toString(users.get("isfollow")));
                entity.setTopicid(StringUtils.toInt(users.get("TOPICID")));
                entity.setTopic_title(StringUtils.toString(users.get("topicTitle")));
                entity.setReviewContent(StringUtils.toString(users.get("reviewContent")));
                entity.setReviewUserNickname(StringUtils.toString(users.get("reviewUserNickname")));
                entity.setCreateUcode(StringUtils.toString(users.get("createUcode")));
                list_data.add(entity);
            }
            if (list_data.size() == 0) {
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_data);
                empty_text.setText("当前还没有关注哦!");
            } else {
                layout_empty.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            // Paging continues while fewer rows are loaded than Total. For example, with Total 45
            // and 20 per page, the lists after each page hold 20, 40 and 45 rows: pageNo moves to
            // 2, then 3, and then isMore becomes false.
            if (list_data.size() < total) {
                pageNo++;
                isMore = true;
            } else {
                isMore = false;
            }
        } else if (list_data.size() == 0) {
            layout_empty.setVisibility(View.VISIBLE);
            empty_img.setBackgroundResource(R.drawable.no_data);
            empty_text.setText("没有数据!");
        }
    }

    /**
     * Needs img_voice to be set, and audio_playing_animation must inflate to an AnimationDrawable,
     * or the cast fails.
     */
    protected void addAudioAnimation() {
        img_voice.setImageResource(R.drawable.audio_playing_animation);
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();
    }

    /**
     * Needs animationDrawable to have been assigned by addAudioAnimation first. It also stops the
     * player, so calling it ends playback as well as the animation.
     */
    protected void removeAudioAnimation() {
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voice1);
        audioPlayer.stop();
    }

    /**
     * One player is shared by all rows. It is created in setData and destroyed and nulled in
     * onDestroy.
     */
    AudioPlayer audioPlayer;

}

/*
 * Shows the current user's feed of posts as a paginated list, loading 20 rows per request from the
 * dongtaiList endpoint with objtype 2. onCreateView runs initView, setData and addListeners in
 * that order. setData registers for EventBus, builds the audio player and adapter, then loads page
 * 1. Each reply reaches the handler as message 200; list_resultHandle turns the row maps into
 * entities, updates the empty view and moves pageNo and isMore forward. Pull-to-refresh, load-more
 * and EventBus messages all go through load_data, and the row callbacks read the shared list_data
 * by position.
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
 * describe: 密友圈数据
 */

public class My_dongtai_fragment extends BaseFragment
{
    /**
     * Empty-state views, made visible by list_resultHandle whenever list_data is still empty after
     * a reply.
     */
    LinearLayout layout_empty;
    ImageView    empty_img;
    TextView     empty_text;

    ListView                      listView;
    dongtai_adapter               adapter;
    SmartRefreshLayout            refreshLayout;
    /**
     * Backing list handed to the adapter in setData; after that it is only cleared and appended,
     * and notifyDataSetChanged makes the changes appear.
     */
    List<dongtai_entity>          list_data;
    /**
     * True while the loaded row count is below the server's Total; onLoadMore requests another
     * page only when it is true.
     */
    Boolean                       isMore = true;
    /**
     * Next page to request; 1 means a refresh. Refresh, setData and EventBus reset it to 1, and
     * only a "200" reply with rows still missing moves it forward.
     */
    int                           pageNo = 1;
    /**
     * Last reply map, stored by the handler just before list_resultHandle reads it.
     */
    private Map<String, Object> list_result;
    /**
     * One instance shared by every request; load_data gives it the handler, the requested page and
     * the code 100 each time.
     */
    private final LatestReply latestReply = new LatestReply();

    /**
     * Updated together only when the first visible row changes, so visibleCount and totalCount
     * hold the values from that moment.
     */
    public int    firstVisible    = 0, visibleCount = 0, totalCount = 0;
    View          thisview;
    /**
     * Voice playback state: img_voice is the row icon of the clip last started, and
     * animationDrawable is the animation running on it. The player callbacks both read these.
     */
    AudioPlayer   audioPlayer;
    AnimationDrawable animationDrawable;
    ImageView         img_voice;
    /**
     * Screen width in pixels, measured in setData and passed to the adapter and the detail page.
     */
    int               screenWidth;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thisview = inflater.inflate(R.layout.mydongtai_fragment_layout, null);
        // Order matters: setData uses the views found by initView, and addListeners attaches to
        // the adapter and audioPlayer that setData creates.
        this.init();
        initView();
        setData();
        addListeners();
        return thisview;
    }

    /**
     * Both message types reset to page 1 and reload; ThreadMode.MAIN delivers them on the UI
     * thread, where the list views can be touched. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent messageEvent) {
        if (messageEvent.getMessage_type().equals("load_dongtai")){
            pageNo = 1;
            load_data();
        }

        if (messageEvent.getMessage_type().equals("load_guanzhu")){
            pageNo = 1;
            load_data();
        }
    }

    private void initView() {

        refreshLayout = (SmartRefreshLayout) thisview.findViewById(R.id.SmartRefreshLayout);//上下拉刷新 加载
        refreshLayout.setHeaderHeight(50);//设置头高
        refreshLayout.setFooterHeight(50);//设置底高
        listView = (ListView) thisview.findViewById(R.id.listView);
        layout_empty = (LinearLayout) thisview.findViewById(R.id.layout_empty);
        empty_img =  (ImageView) thisview.findViewById(R.id.empty_img);
        empty_text =  (TextView) thisview.findViewById(R.id.empty_text);
    }

    @Override
    protected void setData() {

      // The check skips a second registration when setData runs again, since EventBus throws if a
      // subscriber is registered twice.
      if (!EventBus.getDefault().isRegistered(this)){
          EventBus.getDefault().register(this);//EventBus注册
      }
        // Releases any earlier player before it is replaced, so an old one does not keep playing.
        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
        }
        audioPlayer = new AudioPlayer();
        list_data = new ArrayList<>();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        adapter = new dongtai_adapter(screenWidth, list_data,"my");
        listView.setAdapter(adapter);
        pageNo = 1;
        load_data();
    }

    @Override
    protected void addListeners() {

        // Opens the detail page for the tapped post by its ID.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", list_data.get(position).getID());
                bundle.putInt("screenWidth",screenWidth);
                enterPage(dongtai_detail.class, bundle);
            }
        });

        // Each callback's po is an index into list_data.
        adapter.click(new dongtai_adapter.Adapter_Click() {
            @Override
            public void Video_click(int po) {
                Bundle bundle = new Bundle();
                bundle.putString("path", list_data.get(po).getVIDEO());
                enterPage(PlayEmptyControlActivity.class, bundle);
            }

            @Override
            public void Voice_click(ImageView img, int po) {
                // Only one clip plays at a time: a tap during playback gives a toast and does not
                // start another clip.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    Toast.makeText(context, "正在播放", Toast.LENGTH_SHORT).show();
                } else {
                    if (audioPlayer != null) {
                        // Remembers the tapped row's icon so the onStart and onCompletion
                        // callbacks animate that row.
                        img_voice = img;
                        try {
                            if (!audioPlayer.isPlaying()) {
                                // An empty voice path gives a failure toast and no playback.
                                if(list_data.get(po).getVOICE().equals("")){
                                    Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
                                }else{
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

            }

            @Override
            public void Pic_click(int po, int index) {
                // SICON holds comma-separated image paths, so "a.jpg,b.jpg" gives two entries.
                // They are copied into an ArrayList because putStringArrayList needs one. index is
                // the picture that was tapped.
                List<String> result = Arrays.asList(list_data.get(po).getSICON().split(","));
                ArrayList<String> arrayList = new ArrayList<String>();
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
               //关注
            }

            @Override
            public void Icon_click(int po) {
                Bundle bundle = new Bundle();
                // The numeric user id is sent as a string, together with the author's ucode.
                bundle.putString("hisuserid",list_data.get(po).getUSERID()+"");
                bundle.putString("hisucode",list_data.get(po).getCreateUcode());
                enterPage(HisCenterActivity.class, bundle);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Rows are not cleared here. list_resultHandle clears them only after a successful
                // reply, so a failed refresh keeps the old rows.
                pageNo = 1;
                load_data();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                if (isMore) {
                    load_data();
                } else {
                    // With no more pages, message 100 closes the load-more footer at once.
                    handler.sendEmptyMessage(100);
                }
            }
        });


        // This listener sits on the player created in setData; start and completion turn the
        // animation on img_voice on and off.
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
                // The icon is reset only if an animation was started.
                if (animationDrawable != null) {
                    animationDrawable.stop();
                    img_voice.setImageResource(R.drawable.voice1);
                }
                Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Once scrolling stops, all inline videos are released, so a video moved
                        // off screen does not keep playing.
                        JCVideoPlayer.releaseAllVideos();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (firstVisible != firstVisibleItem) {
                    firstVisible = firstVisibleItem;
                    visibleCount = visibleItemCount;
                    totalCount = totalItemCount;
                }
            }
        });
    }

    /**
     * Requests page pageNo with 20 rows and a 1000 ms cache expiry. pageNo is not changed here, so
     * two load-more calls made before a reply both ask for the same page.
     */
    public void load_data() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("objtype", "2");
        params.addBodyParameter("currentPage", pageNo + "");
        params.addBodyParameter("showCount", "20");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api.example/dongtai/dongtaiList.do"));
        http.send(HttpRequest.HttpMethod.POST,
                "https://api.example/dongtai/dongtaiList.do",
                params,
                new MyHttpRequestCallBack(latestReply.forRequest(handler, pageNo, 100), 200));
    }

    public void list_resultHandle() {
        // Ends the refresh or load-more indicator first, so it stops whatever the reply holds.
        if (pageNo == 1) {
            refreshLayout.finishRefresh();
        } else {
            handler.sendEmptyMessage(100);
        }
        if (list_result != null && !"".equals(list_result)) {
            Object code = list_result.get("code");
            // The code is compared as the string "200", so a numeric 200 in the map would not
            // match.
            if ("200".equals(code)) {
                // The data map carries the row list under dongtaiList and the overall row count
                // under Total.
                Map<String, Object> data = (Map<String, Object>) list_result.get("data");
                List<Map<String, Object>> lists = (List<Map<String, Object>>) data.get("dongtaiList");
                // On page 1, old rows are dropped only now, after a successful reply.
                if (pageNo == 1) {
                    if (list_data != null && list_data.size() > 0) {
                        list_data.clear();//刷新时清除旧数据
                    }
                }
                int Total = StringUtils.toInt(data.get("Total"));
                // Each row map becomes one entity, and every field goes through StringUtils
                // conversion.
                for (int i = 0; i < lists.size(); i++) {
                    Map<String, Object> m = lists.get(i);
                    dongtai_entity entity = new dongtai_entity();
                    entity.setCONTENT(StringUtils.toString(m.get("CONTENT")));
                    entity.setCREATETIME(StringUtils.toString(m.get("CREATETIME")));
                    entity.setFROMAPP(StringUtils.toInt(m.get("FROMAPP")));
                    entity.setID(StringUtils.toInt(m.get("ID")));
                    entity.setISHOT(StringUtils.toInt(m.get("ISHOT")));
                    entity.setISTOP(StringUtils.toInt(m.get("ISTOP")));
                    entity.setREVIEW_NUM(StringUtils.toInt(m.get("REVIEW_NUM")));
                    entity.setSHARE_NUM(StringUtils.toInt(m.get("SHARE_NUM")));
                    entity.setUSERID(StringUtils.toInt(m.get("USERID")));
                    entity.setVIDEO(StringUtils.toString(m.get("VIDEO")));
                    entity.setVOICE(StringUtils.toString(m.get("VOICE")));
                    entity.setZAN_NUM(StringUtils.toInt(m.get("ZAN_NUM")));
                    entity.setICON(StringUtils.toString(m.get("ICON")));
                    entity.setSICON(StringUtils.toString(m.get("SICON")));

                    entity.setIszan(StringUtils.toString(m.get("iszan")));
                    entity.setNAME(StringUtils.toString(m.get("userNickname")));
                    entity.setUSERICON(StringUtils.toString(m.get("userIcon")));
                    entity.setIsfollow(StringUtils.toString(m.get("isfollow")));
                    entity.setTopicid(StringUtils.toInt(m.get("TOPICID")));
                    entity.setTopic_title(StringUtils.toString(m.get("topicTitle")));
                    entity.setReviewContent(StringUtils.toString(m.get("reviewContent")));
                    entity.setReviewUserNickname(StringUtils.toString(m.get("reviewUserNickname")));
                    entity.setCreateUcode(StringUtils.toString(m.get("createUcode")));
                    list_data.add(entity);
                }
                if (list_data.size() == 0) {
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("当前还没有数据哦!");
                } else {
                    layout_empty.setVisibility(View.GONE);
                }
                // The adapter is notified right after the list has been changed.
                adapter.notifyDataSetChanged();
                // If Total is 45: after page 1 there are 20 rows, so pageNo becomes 2; after page
                // 2 there are 40, so it becomes 3; page 3 adds 5, making 45, which is not below
                // 45. isMore then becomes false and pageNo stays at 3.
                if (list_data.size() < Total) {
                    pageNo = pageNo + 1;
                    isMore = true;
                } else {
                    isMore = false;
                }
            } else if (list_data.size() == 0) {
                // Any code other than "200" keeps list_data; the empty view shows only when it is empty.
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_data);
                empty_text.setText("没有数据!");
            }
        } else if (list_data.size() == 0) {
            layout_empty.setVisibility(View.VISIBLE);
            empty_img.setBackgroundResource(R.drawable.no_data);
            empty_text.setText("没有数据!");
        }
    }

    /**
     * Replaces the icon with the playing animation. That resource must be an AnimationDrawable, or
     * the cast fails.
     */
    protected void addAudioAnimation() {
        img_voice.setImageResource(R.drawable.audio_playing_animation);
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();
    }

    /**
     * Expects an animation to have been started earlier. It also stops the player, so it ends
     * playback as well as the visuals.
     */
    protected void removeAudioAnimation() {
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voice1);
        audioPlayer.stop();
    }

    /**
     * Message codes: 100 ends load-more, 200 carries a reply map in obj, and 250 refreshes the
     * adapter. Returning false lets Handler's own handleMessage run as well.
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
                    LogUtil.i("密友圈", list_result.toString());
                }
                list_resultHandle();
            }
            if (msg.what == 250) {
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        // Frees the player and clears the field so later callbacks do not reuse a released
        // instance.
        if (audioPlayer != null) {
            audioPlayer.destroyAudioPlayer();
            audioPlayer = null;
        }

        // Unregistering stops EventBus from sending events to a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

}

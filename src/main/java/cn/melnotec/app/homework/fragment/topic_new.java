/*
 * Shows the posts of one topic, taking the topic id from the fragment arguments and filling a
 * single list that the adapter draws. `load_data` posts a request whose reply comes back to the
 * handler as what 200, and `list_resultHandle` parses that reply into the list. Row callbacks from
 * the adapter open the video, picture, profile and detail screens, play a post's voice clip with
 * an animated icon, or send a follow request whose reply comes back as what 450. `setData` must
 * run before `addListeners`, because it creates the adapter and audio player that `addListeners`
 * attaches to. An EventBus message reloads the list, and `onDestroy` releases the player and
 * unregisters.
 */
package cn.melnotec.app.homework.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import cn.melnotec.app.view.NoScrollListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class topic_new extends BaseFragment {

    View thisView;
    dongtai_adapter adapter;
    NoScrollListView listView;

    /**
     * The list the adapter draws, created once in setData and afterwards only cleared and
     * refilled, so the adapter's reference to it stays valid.
     */
    List<dongtai_entity> list_data;
    /**
     * Raw reply of the last list request, stored by the handler before list_resultHandle reads it.
     */
    Map<String, Object> list_result;

    /**
     * Display width in pixels, handed to the adapter and passed on to the detail screen.
     */
    int screenWidth;
    /**
     * Icon of the row whose clip was last started; the player callbacks animate and reset this
     * view.
     */
    ImageView img_voice;
    AnimationDrawable animationDrawable;
    AudioPlayer audioPlayer;


    //是否关注成功
    TextView tv_guanzhu;
    /**
     * Together with tv_guanzhu, remembers the row that asked to follow so the 450 reply can update
     * it; a second tap before the reply overwrites both.
     */
    dongtai_entity guanzhu_entity;
    Map<String, Object> guanzhu_result;

    /**
     * Replies are dispatched by what: 200 for the list, 250 for a plain redraw, 450 for the follow
     * result, with msg.obj cast to a map. Returning false leaves the message unconsumed.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 200) {
                list_result = (Map<String, Object>) msg.obj;
                if (list_result != null) {
                    LogUtil.i("列表数据", list_result.toString());
                }
                list_resultHandle();
            }
            if (msg.what == 250) {
                adapter.notifyDataSetChanged();
            }
            if (msg.what == 450) {
                // The follow reply can arrive after the fragment has left its activity;
                // getActivity() is then null and there is no context for the toast, so the reply
                // is dropped.
                if (getActivity() == null) {
                    return false;
                }
                guanzhu_result = (Map<String, Object>) msg.obj;
                if (guanzhu_result != null) {
                    LogUtil.i("关注结果", guanzhu_result.toString());
                }
                if (guanzhu_result != null && !"".equals(guanzhu_result)) {
                    // Follow success is the code string "1", unlike the list's "200"; a missing
                    // code compares as not equal and counts as failure.
                    if ("1".equals(guanzhu_result.get("code"))) {
                        Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
                        // The entity is changed in place so the row keeps its followed state when
                        // redrawn, and the button view handed over by the adapter is hidden at
                        // once.
                        guanzhu_entity.setIsfollow("1");
                        tv_guanzhu.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "关注失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            return false;
        }
    });

    /**
     * Empty until setData reads it from the arguments; the event-bus reload reuses it.
     */
    String topicid = "";




    /**
     * Inflated without a parent, then init, setData and addListeners run in that order, since the
     * listeners need the adapter and player made in setData.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.topic_new_layout, null);
        listView = (NoScrollListView) thisView.findViewById(R.id.NoScrollListView);
        init();
        setData();
        addListeners();
        return thisView;
    }
    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageEvent event){
        // Only events of type topic_hot_new trigger a reload, using the stored topic id;
        // ThreadMode.MAIN delivers them on the main thread.
        if (event.getMessage_type().equals("topic_hot_new")) {
            load_data(topicid);
        }
    }


    @Override
    protected void setData() {
        // EventBus throws if a subscriber registers twice, so registration is checked first.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Requires arguments carrying an "id" string.
        topicid = getArguments().getString("id");
        audioPlayer = new AudioPlayer();
        list_data = new ArrayList<>();
        //获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        adapter = new dongtai_adapter(screenWidth, list_data, "my");
        listView.setAdapter(adapter);
        // First load of the list; rows appear once the 200 reply has been handled.
        load_data(topicid);
    }

    @Override
    protected void addListeners() {
        // Every callback receives the row position po, which indexes list_data directly.
        adapter.click(new dongtai_adapter.Adapter_Click() {
            @Override
            public void Video_click(int po) {
                Bundle bundle = new Bundle();
                bundle.putString("path", list_data.get(po).getVIDEO());
                enterPage(PlayEmptyControlActivity.class, bundle);
            }

            @Override
            public void Voice_click(ImageView img, int po) {
                // A tap only starts playback while the player is idle; during playback it just
                // shows a toast.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    Toast.makeText(context, "正在播放", Toast.LENGTH_SHORT).show();
                } else if (audioPlayer != null) {
                    // Stored before play() so that onStart animates the icon of the tapped row.
                    img_voice = img;
                    try {
                        if (!audioPlayer.isPlaying()) {
                            // An empty VOICE string means the post has no clip, so a failure toast
                            // is shown instead.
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
                // SICON holds comma-separated image paths; "a.jpg,b.jpg" gives two entries, and
                // index chooses the one shown first. The copy into an ArrayList is needed because
                // putStringArrayList takes an ArrayList, which Arrays.asList does not return.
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
            public void Add_guanzhu(TextView tv_guanzhua, int po) {
                // An isfollow of "1" means the user already follows, so no request is sent.
                if (list_data.get(po).getIsfollow().equals("1")) {
                    Toast.makeText(getActivity(), "已经关注", Toast.LENGTH_SHORT).show();
                } else {
                    tv_guanzhu = tv_guanzhua;
                    guanzhu_entity = list_data.get(po);
                    // The row's ID is sent as a string as the follow target.
                    add_guanzhu("" + list_data.get(po).getID());
                }

            }

            @Override
            public void Icon_click(int po) {
                Bundle bundle = new Bundle();
                // The author is identified to the profile screen by USERID and createUcode.
                bundle.putString("hisuserid", "" + list_data.get(po).getUSERID());
                bundle.putString("hisucode", list_data.get(po).getCreateUcode());
                enterPage(HisCenterActivity.class, bundle);
            }
        });
        //监听动画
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
                // animationDrawable is still null if no clip has ever started.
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
                // The click position is used directly as the list index; the detail screen gets
                // the post id and the screen width.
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
                        // When scrolling stops, all JCVideoPlayer instances are released, so
                        // inline video does not keep running in rows that scrolled away.
                        JCVideoPlayer.releaseAllVideos();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                //可见屏幕的第一个Item的索引      visibleItemCount：当前可见Item数   totalItemCount：所有Item数量
                //判断firstVisibleItem索引值是否与之前相同
                if (firstVisible != firstVisibleItem) {
                    firstVisible = firstVisibleItem;
                    visibleCount = visibleItemCount;
                    totalCount = totalItemCount;
                }

            }
        });
    }

    //加载列表数据

    public void load_data(String id) {
        // Always requests page 1 with up to 30 items, so each load replaces the list rather than
        // extending it; the reply comes back to the handler as what 200.
        HttpUtils http = new HttpUtils();
        // Gives this HttpUtils instance a cache expiry of 1000 ms.
        http.configCurrentHttpCacheExpiry(1000L);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("currentPage", "1");
        params.addBodyParameter("showCount", "30");
        params.addBodyParameter("topictype", "2");
        params.addBodyParameter("topicid", id);
        // Logs the full request URL with its parameters before sending.
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api-one.example/dongtai/dongtaiList.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://api-one.example/dongtai/dongtaiList.do", params, new MyHttpRequestCallBack(handler, 200));
    }

    //列表数据处理
    public void list_resultHandle() {
        // A null reply, or any code other than "200", returns early and leaves the current rows as
        // they are.
        if (list_result == null || "".equals(list_result)) {
            return;
        } else {
            if (!"200".equals(list_result.get("code"))) {
                return;
            } else {
                Map<String, Object> data = (Map<String, Object>) list_result.get("data");
                List list = (List) data.get("dongtaiList");
                // Cleared only after a successful reply, so a failed reload keeps the old rows on
                // screen.
                list_data.clear();
                int Total = StringUtils.toInt(data.get("Total"));
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> item = (Map<String, Object>) list.get(i);
                    dongtai_entity entity = new dongtai_entity();
                    // Each item map is copied field by field through StringUtils; note that key
                    // userNickname fills NAME and userIcon fills USERICON.
                    entity.setCONTENT(StringUtils.toString(item.get("CONTENT")));
                    entity.setCREATETIME(StringUtils.toString(item.get("CREATETIME")));
                    entity.setFROMAPP(StringUtils.toInt(item.get("FROMAPP")));
                    entity.setID(StringUtils.toInt(item.get("ID")));
                    entity.setISHOT(StringUtils.toInt(item.get("ISHOT")));
                    entity.setISTOP(StringUtils.toInt(item.get("ISTOP")));
                    entity.setREVIEW_NUM(StringUtils.toInt(item.get("REVIEW_NUM")));
                    entity.setSHARE_NUM(StringUtils.toInt(item.get("SHARE_NUM")));
                    entity.setUSERID(StringUtils.toInt(item.get("USERID")));
                    entity.setVIDEO(StringUtils.toString(item.get("VIDEO")));
                    entity.setVOICE(StringUtils.toString(item.get("VOICE")));
                    entity.setZAN_NUM(StringUtils.toInt(item.get("ZAN_NUM")));
                    entity.setICON(StringUtils.toString(item.get("ICON")));
                    entity.setSICON(StringUtils.toString(item.get("SICON")));

                    entity.setIszan(StringUtils.toString(item.get("iszan")));
                    entity.setNAME(StringUtils.toString(item.get("userNickname")));
                    entity.setUSERICON(StringUtils.toString(item.get("userIcon")));
                    entity.setIsfollow(StringUtils.toString(item.get("isfollow")));
                    entity.setTopicid(StringUtils.toInt(item.get("TOPICID")));
                    entity.setTopic_title(StringUtils.toString(item.get("topicTitle")));
                    entity.setReviewContent(StringUtils.toString(item.get("reviewContent")));
                    entity.setReviewUserNickname(StringUtils.toString(item.get("reviewUserNickname")));
                    entity.setCreateUcode(StringUtils.toString(item.get("createUcode")));
                    list_data.add(entity);
                }
                // Redraw once, after the whole list has been refilled.
                adapter.notifyDataSetChanged();
            }
        }
    }

    //进行关注
    public void add_guanzhu(String id) {
        // Sends objtype "1" and opttype "0" with the user's ucode and userid; the reply comes back
        // to the handler as what 450.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1000L);
        RequestParams params = RequestUtils.getRequestParams();
        params.addBodyParameter("ucode", biz.getUcode());
        params.addBodyParameter("userid", biz.getUserid());
        params.addBodyParameter("objid", id);
        params.addBodyParameter("objtype", "1");
        params.addBodyParameter("opttype", "0");
        LogUtil.i("http", Tools.getRequstUrl(params, "https://api-two.example/common2/addAttention.do"));
        http.send(HttpRequest.HttpMethod.POST, "https://api-two.example/common2/addAttention.do", params, new MyHttpRequestCallBack(handler, 450));
    }


    //播放动画
    protected void addAudioAnimation() {
        img_voice.setImageResource(R.drawable.audio_playing_animation);
        // The drawable is fetched after setImageResource, because only then does the view hold the
        // AnimationDrawable that has to be started.
        animationDrawable = (AnimationDrawable) img_voice.getDrawable();
        animationDrawable.start();
    }

    protected void removeAudioAnimation() {
        // Stops the animation, restores the static voice icon and also stops the player, so it is
        // used both on completion and to end playback.
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voice1);
        audioPlayer.stop();
    }


    @Override
    public void onDestroy() {
        if (audioPlayer != null) {
            // The player is set to null after being destroyed, so Voice_click's null checks ignore
            // any later taps.
            audioPlayer.destroyAudioPlayer();
            audioPlayer = null;
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Scroll bookkeeping written by onScroll.
     */
    public int firstVisible = 0;    //可见屏幕的第一个Item的索引
    public int visibleCount = 0;    //当前可见Item数
    public int totalCount = 0;

}

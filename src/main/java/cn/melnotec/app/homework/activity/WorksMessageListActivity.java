/*
 * Shows the signed-in user's works messages as a paged list with pull-to-refresh, load-more and
 * inline voice playback. setData opens the first page and also asks the server to mark these
 * messages read. Every network reply comes back through handler, which hands list replies to
 * dataResultHandle. That method turns each server item into a MessageEntity, appends it to
 * dataList, and derives isMore from the server total; the load-more listener reads isMore to
 * decide whether to request pageNo + 1. Tapping a row opens a detail screen chosen by the
 * message's objtype, and tapping its voice icon toggles the shared AudioPlayer.
 */
package cn.melnotec.app.homework.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.MessageEntity;
import cn.melnotec.app.entity.works_ranking_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.CommunityMessageListAdapter;
import cn.melnotec.app.homework.audio.AudioPlayer;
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 作品消息列表
 */
public class WorksMessageListActivity extends BaseBackActivity {
    private static final String TAG = "WorksMessageListActivity";
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.list_View)
    private ListView list_View;
    private CommunityMessageListAdapter messageListAdapter;
    @ViewInject(R.id.empty_img)
    private ImageView empty_img;
    @ViewInject(R.id.empty_text)
    private TextView empty_text;
    @ViewInject(R.id.layout_empty)
    private LinearLayout layout_empty;

    /**
     * Backing list shared with the adapter; page 1 results replace its contents and later pages
     * append to it.
     */
    private List<MessageEntity> dataList;
    /**
     * Set by both swipe listeners and cleared once a list reply is handled; together with
     * isRefreshTop it picks which swipe animation to end.
     */
    private boolean isRefresh = false;
    /**
     * True only for a pull-down refresh, so that refresh's reply ends the header animation rather
     * than the footer one.
     */
    private boolean isRefreshTop = false;
    /**
     * Whether the server reports more items than dataList holds; load-more only requests another
     * page while this is true.
     */
    private boolean isMore = false;
    /**
     * One-based page requested by loadData(1); it is reset to 1 on refresh and stepped back after
     * a failed later page.
     */
    private int pageNo = 1;

    private DialogLoad progressDialog;
    AnimationDrawable animationDrawable;
    /**
     * A single player is shared by all rows, so starting one voice requires stopping any other
     * first.
     */
    AudioPlayer audioPlayer;
    /**
     * Icon of the row whose voice was last started; the animation helpers draw on it.
     */
    ImageView img_voice;

    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;

    private boolean operateLimitFlag;
    private Map<String, Object> dataResult;
    private Map<String, Object> statusResult;
    private static final int REQUEST_LIST_RESULT_HANDLE = 1;
    private static final int REQUEST_UNREAD_STATUS_HANDLE = 2;
    /**
     * Runs on the main thread and receives both network replies and swipe-finish requests, so UI
     * updates and the paging state change on one thread; it returns false after each message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_LIST_RESULT_HANDLE:
                        // The request callback delivers the parsed reply as msg.obj; it is kept in
                        // a field because dataResultHandle reads it from there.
                        dataResult = (Map<String, Object>) msg.obj;
                        if (dataResult != null) {
                            LogUtil.i(TAG, "作品消息列表：" + dataResult.toString());
                        }
                        dataResultHandle();
                        break;
                    case REQUEST_UNREAD_STATUS_HANDLE:
                        // Mark-read replies are only stored and logged; nothing on screen depends
                        // on them.
                        statusResult = (Map<String, Object>) msg.obj;
                        if (statusResult != null) {
                            LogUtil.i(TAG, "作品消息列表改变未读状态：" + statusResult.toString());
                        }
                        break;

                    // 105 ends the pull-down header animation and 106 ends the load-more footer
                    // animation; dataResultHandle and the load-more listener post these.
                    case 105:
                        smartRefreshLayout.finishRefresh();
                        break;
                    case 106:
                        smartRefreshLayout.finishLoadMore();
                        break;
                    // 101 and 102 show and hide the loading dialog, and the isShowing checks make
                    // repeated posts harmless.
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
                    default:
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
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_works_message_list);
            init();
            //默认着色状态栏
            setTranslucentStatusAndDarkText(true);
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 设置数据
     */
    @Override
    protected void setData() {
        // Created before the try block so addListeners and onDestroy have a player even if the
        // rest of setup throws.
        audioPlayer = new AudioPlayer();
        try {
            getIntent().getBundleExtra("initValues");
            tv_title.setText("作品消息");
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            smartRefreshLayout.setHeaderHeight(50f);
            smartRefreshLayout.setFooterHeight(50f);

            // The adapter is given this same list instance, so later appends appear once
            // updateData is called; the 3 is a mode value passed straight to
            // CommunityMessageListAdapter.
            dataList = new ArrayList<>();
            messageListAdapter = new CommunityMessageListAdapter(context, dataList, 3);
            list_View.setAdapter(messageListAdapter);
            pageNo = 1;
            // Fetches page 1 of the list and then marks the messages read; the two requests are
            // independent and their replies may arrive in either order.
            loadData(1);
            loadData(2);

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 添加监听事件
     */
    @Override
    protected void addListeners() {
        try {
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            messageListAdapter.setOnItemClickListener(new CommunityMessageListAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(int id, MessageEntity messageEntity, int type) {
                    // isSoFastClick drops rapid repeat taps so one row does not open two screens.
                    if (!isSoFastClick()) {
                        // Any voice still playing is stopped before leaving the page so it does
                        // not continue behind the detail screen.
                        if (null != audioPlayer && audioPlayer.isPlaying()) {
                            audioPlayer.stop();
                            removeAudioAnimation();
                        }
                        // objtype holds the server value re-rendered from an int, so "2", "3" and
                        // "5" match the form written by dataResultHandle, and any other type opens
                        // nothing. Type 2 passes actid as a works_ranking_entity id, type 3 passes
                        // the dubid and type 5 passes the crazyid.
                        if (dataList.get(id).getObjtype().equals("2")) {
                            Bundle bundle = new Bundle();
                            works_ranking_entity worksRankingEntity = new works_ranking_entity();
                            worksRankingEntity.setId(StringUtils.toInt(dataList.get(id).getActid()));
                            bundle.putSerializable("data", worksRankingEntity);
                            enterPage(works_detail.class, bundle);
                        } else if (dataList.get(id).getObjtype().equals("3")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", dataList.get(id).getDubid());
                            enterPage(ChangJingPaoDetailActivity.class, bundle);
                        } else if (dataList.get(id).getObjtype().equals("5")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", dataList.get(id).getCrazyid());
                            enterPage(CrazyStoryWorkActivity.class, bundle);
                        }
                    }
                }

                @Override
                public void voice_click(ImageView img, int id) {
                    // Toggles playback: a tap while anything is playing only stops it, even when a
                    // different row was tapped, and a tap while idle plays this row's dtvoice.
                    if (null != audioPlayer && audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                        removeAudioAnimation();
                    } else if (null != audioPlayer) {
                        // Remembered before play so the onStart callback animates the tapped row's
                        // icon.
                        img_voice = img;
                        try {
                            if (!audioPlayer.isPlaying()) {
                                // An empty voice URL gives a failure toast instead of a play call.
                                if (dataList.get(id).getDtvoice().equals("")) {
                                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    audioPlayer.play(dataList.get(id).getDtvoice());
                                }
                            } else {
                                removeAudioAnimation();
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handle(e);
                        }
                    }
                }
            });

            // Playback events drive the icon: onStart begins the animation on img_voice, and
            // onCompletion restores the icon and stops the player.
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
                    Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
                }
            });

            smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // Both flags are set so the reply finishes the header animation; page 1 makes
                    // dataResultHandle clear dataList before refilling it.
                    isRefresh = true;
                    isRefreshTop = true;
                    pageNo = 1;
                    loadData(1);
                }
            });

            smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                    // Posted to the main-thread handler, so the paging flags are only touched on
                    // the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isRefresh = true;
                            isRefreshTop = false;
                            // With no more pages the footer is closed at once and no request is
                            // sent.
                            if (isMore) {
                                // The page is advanced before the request is sent; a failed reply
                                // steps it back in dataResultHandle.
                                pageNo = pageNo + 1;
                                loadData(1);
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
     * 加载数据
     *
     * @param flag 1 消息列表，2 修改未读状态
     */
    private void loadData(int flag) {
        // Each request builds its own HttpUtils and parameter set, tags them with ucode and
        // objtype "2", and names the handler message code that will carry its reply.
        switch (flag) {
            case 1:
                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000);
                RequestParams params = RequestUtils.getRequestParams();
                params.addBodyParameter("ucode", biz.getUcode());
                params.addBodyParameter("objtype", "2");
                params.addBodyParameter("currentPage", String.valueOf(pageNo));
                // Pages hold 20 items; dataResultHandle compares the accumulated count against the
                // server Total rather than against this size.
                params.addBodyParameter("showCount", String.valueOf(20));
                http.send(HttpRequest.HttpMethod.POST, "https://api.example/story/worksIfoList.do", params, new MyHttpRequestCallBack(handler, REQUEST_LIST_RESULT_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params, "https://api.example/story/worksIfoList.do"));
                break;
            case 2:
                HttpUtils http2 = new HttpUtils();
                http2.configCurrentHttpCacheExpiry(1000);
                RequestParams params2 = RequestUtils.getRequestParams();
                params2.addBodyParameter("ucode", biz.getUcode());
                params2.addBodyParameter("objtype", "2");
                // Marks this user's works messages read; only ucode and objtype are sent, so the
                // call is not limited to one page.
                http2.send(HttpRequest.HttpMethod.POST, "https://api.example/story/editWorkIsread.do", params2, new MyHttpRequestCallBack(handler, REQUEST_UNREAD_STATUS_HANDLE));
                LogUtil.i(TAG, Tools.getRequstUrl(params2, "https://api.example/story/editWorkIsread.do"));
                break;
        }
    }

    /**
     * 处理数据
     */
    protected void dataResultHandle() {
        try {
            // The swipe animation is ended before parsing so it stops even when the reply fails;
            // the initial load has neither flag set and therefore posts 106.
            if (isRefresh && isRefreshTop) {
                handler.sendEmptyMessage(105);
            } else {
                handler.sendEmptyMessage(106);
            }
            // Flags are cleared so a later reply without a swipe does not end the wrong animation.
            isRefresh = false;
            isRefreshTop = false;
            int total;
            int size;
            if (null != dataResult && !"".equals(dataResult)) {
                if ("200".equals(dataResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) dataResult.get("data");
                    // Page 1 replaces the list and later pages append, which is what makes size
                    // grow toward total.
                    if (pageNo == 1) {
                        if (dataList != null && dataList.size() > 0) {
                            dataList.clear();
                        }
                    }
                    total = StringUtils.toInt(data.get("Total"));
                    // The empty view follows the server Total, not the number of rows in this
                    // page.
                    if (total == 0) {
                        layout_empty.setVisibility(View.VISIBLE);
                        empty_img.setBackgroundResource(R.drawable.no_data);
                        empty_text.setText("当前还没有数据哦!");
                    } else {
                        layout_empty.setVisibility(View.GONE);
                    }
                    List<Map<String, Object>> infolst = (List<Map<String, Object>>) data.get("infolst");
                    for (int i = 0; i < infolst.size(); i++) {
                        Map<String, Object> item = infolst.get(i);
                        MessageEntity messageEntity = new MessageEntity();
                        messageEntity.setActcreatetime(StringUtils.toString(item.get("actcreatetime")));
                        // Numeric fields pass through toInt and back to text, so ids and counts
                        // are stored as plain integer strings.
                        messageEntity.setObjid(StringUtils.toInt(item.get("objid")) + "");
                        messageEntity.setObjtype(StringUtils.toInt(item.get("objtype")) + "");
                        messageEntity.setIsread(StringUtils.toInt(item.get("isread")) + "");
                        messageEntity.setUserid(StringUtils.toInt(item.get("userid")) + "");
                        messageEntity.setUserIcon(StringUtils.toString(item.get("userIcon")));
                        messageEntity.setUserNickname(StringUtils.toString(item.get("userNickname")));
                        messageEntity.setType(StringUtils.toInt(item.get("type")) + "");
                        messageEntity.setId(StringUtils.toInt(item.get("id")) + "");
                        messageEntity.setContent(StringUtils.toString(item.get("content")));
                        messageEntity.setCreatetime(StringUtils.toString(item.get("createtime")));
                        messageEntity.setActcontent(StringUtils.toString(item.get("actcontent")));
                        // The row's main voice comes from a different server key for each objtype:
                        // actvoice for 2, dubvoice for 3 and crazyvoice for 5. Other types leave
                        // it unset.
                        if (StringUtils.toInt(item.get("objtype")) == 2) {
                            messageEntity.setActvoice(StringUtils.toString(item.get("actvoice")));
                        } else if (StringUtils.toInt(item.get("objtype")) == 3) {
                            messageEntity.setActvoice(StringUtils.toString(item.get("dubvoice")));
                        } else if (StringUtils.toInt(item.get("objtype")) == 5) {
                            messageEntity.setActvoice(StringUtils.toString(item.get("crazyvoice")));
                        }
                        // dtvoice is the clip that voice_click plays.
                        messageEntity.setDtvoice(StringUtils.toString(item.get("voice")));
                        messageEntity.setZannum(StringUtils.toInt(item.get("zannum")) + "");
                        messageEntity.setReplays(StringUtils.toInt(item.get("replays")) + "");
                        messageEntity.setChalluserid(StringUtils.toInt(item.get("challuserid")) + "");
                        messageEntity.setActid(StringUtils.toInt(item.get("actid")) + "");

                        messageEntity.setDubvoice(StringUtils.toString(item.get("dubvoice")));
                        messageEntity.setDubcontent(StringUtils.toString(item.get("dubcontent")));
                        messageEntity.setSicon(StringUtils.toString(item.get("sicon")));
                        messageEntity.setDtvideo(StringUtils.toString(item.get("dubvideo")));
                        messageEntity.setDubicon(StringUtils.toString(item.get("dubicon")));
                        messageEntity.setDubtitle(StringUtils.toString(item.get("dubtitle")));
                        messageEntity.setDubid(StringUtils.toInt(item.get("dubid")) + "");
                        messageEntity.setDubcreatetime(StringUtils.toString(item.get("dubcreatetime")));

                        messageEntity.setCrazyid(StringUtils.toInt(item.get("crazyid")) + "");
                        dataList.add(messageEntity);
                    }
                    LogUtil.i(TAG, "当前页数据条数：" + dataList.size());
                    size = dataList.size();
                    // Example with Total 45: page 1 gives size 20 and page 2 gives size 40, so
                    // isMore stays true; page 3 reaches 45 and turns it off.
                    if (size >= total) {
                        isMore = false;
                    } else {
                        isMore = true;
                    }
                    //刷新数据
                    messageListAdapter.updateData(dataList);
                } else {
                    // A reply with a code other than "200" shows the failure text, and the page is
                    // stepped back so the next load-more asks for the same page again. For
                    // example, a failed page 3 leaves pageNo at 2, and load-more raises it to 3
                    // again.
                    layout_empty.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.drawable.no_data);
                    empty_text.setText("请求数据失败!");
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
            } else {
                // A null reply shows the no-network image, keeps the previous text, and also steps
                // back the page.
                layout_empty.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.drawable.no_network);
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Needs img_voice to be set by voice_click first; it swaps in the playing animation and keeps
     * its drawable so removeAudioAnimation can stop it.
     */
    protected void addAudioAnimation() {
        img_voice.setImageResource(R.drawable.audio_playing_animation);
        animationDrawable = (AnimationDrawable) img_voice
                .getDrawable();
        animationDrawable.start();
    }

    /**
     * Expects addAudioAnimation to have run so animationDrawable is set. It also stops the player,
     * so it serves both as the stop action and as the completion handler.
     */
    protected void removeAudioAnimation() {
        animationDrawable.stop();
        img_voice.setImageResource(R.drawable.voice1);
        audioPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        // The player is released and dropped before the base teardown.
        if (null != audioPlayer) {
            audioPlayer.destroyAudioPlayer();
            audioPlayer = null;
        }
        super.onDestroy();
        // Pending messages and posted runnables are removed so none of them touches the views
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows a paged ranking of members fetched from a server, with the first three of page 1 in a
 * header row and every later entry in the pull-to-refresh list below it. onCreateView runs init,
 * setData and addListeners in that order, and setData starts the first loadData. loadData sends
 * the request on a pooled worker and posts the result map to handler, which calls resultHandle.
 * resultHandle adds the rows to rankList, splits them into myList (header) and otherList
 * (adapter), and sets the paging mode. The fields pageNo, isMore and rankResult are shared by the
 * pull listeners, the worker and the handler.
 */
package cn.melnotec.app.homework.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.HisHomePageActivity;
import cn.melnotec.app.homework.activity.MainActivity;
import cn.melnotec.app.homework.adapter.ListAdapter;
import cn.melnotec.app.homework.entity.Rank;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class ListAcceptFragment extends BaseFragment{
    
    private final static String TAG = "ListAcceptFragment";

    /**
     * The what code for the rank-list reply; handler processes only this code and 104, and ignores
     * other messages.
     */
    private final static int FLAG_REQUEST_RANK_LIST = 0x0c;

    /**
     * Id of the logged-in user, taken from biz in setData; the click handlers compare it with each
     * entry's id to choose between the user's own page and another member's page.
     */
    private String userid;

    /**
     * Every row loaded so far, across all pages, in server order; it is cleared only when page 1
     * arrives while it already holds data.
     */
    private List<Rank> rankList;

    /**
     * Entries from the fourth onward of rankList, rebuilt after each page and passed to lvAdapter,
     * so list row n (below the header) is otherList.get(n-1).
     */
    private List<Rank> otherList;

    /**
     * At most three entries, the first three of page 1, shown in the header slots by showView; it
     * is filled only when pageNo is 1.
     */
    private List<Rank> myList;

    private ListAdapter lvAdapter;

    private PullToRefreshListView pullList;

    private ListView lvRank;

    /**
     * The "Total" count from the latest reply; it is compared with rankList.size() to decide
     * whether pull-up may load another page.
     */
    private int total;

    /**
     * 1-based page number sent with each request; it is incremented before a pull-up load and
     * decremented again when that load fails.
     */
    private int pageNo;

    /**
     * Whether pull-up may request the next page; resultHandle sets it together with the list's
     * pull mode.
     */
    private boolean isMore = true;

    /**
     * Latest server reply; it is written on the worker in loadData and again from msg.obj in
     * handler before resultHandle reads it.
     */
    private Map<String, Object> rankResult;

    private View headerView;

    /**
     * Placeholder attached as the list's empty view, with ivEmpty switched between the no-data and
     * no-network images.
     */
    private View emptyView;
    
    private ImageView ivEmpty;

    private LinearLayout llUser;

    private RelativeLayout rlUser1;

    private ImageView ivUserIcon1;

    private ImageView ivUserRank1;
    private ImageView ivUserAccept1;
    private TextView tvUserAcceptnum1;

    private TextView tvUserName1;

    private RelativeLayout rlUser2;

    private ImageView ivUserIcon2;

    private ImageView ivUserRank2;
    private ImageView ivUserAccept2;
    private TextView tvUserAcceptnum2;

    private TextView tvUserName2;

    private RelativeLayout rlUser3;

    private ImageView ivUserIcon3;

    private ImageView ivUserRank3;
    private ImageView ivUserAccept3;
    private TextView tvUserAcceptnum3;


    private TextView tvUserName3;

    /**
     * Avatar display settings: the default icon while loading, on an empty URI or on failure,
     * memory and disk caching, and rounded corners of 5dp converted to pixels.
     */
    DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // init and setData both read thisView and context, so they must be set before those calls;
        // addListeners runs last because it needs the views that init finds.
        thisView = inflater.inflate(R.layout.fragment_listaccept, null);
        context = getActivity();
        init();
        setData();
        addListeners();
        return thisView;
    }

    @Override
    protected void init() {
        try {
            // The header holds the three top-rank slots; its views are looked up here once and
            // reused on every showView call.
            headerView = LayoutInflater.from(context).inflate(R.layout.fragment_list_headerview, null);
            llUser = (LinearLayout)headerView.findViewById(R.id.ll_user);

            ivUserIcon1 = (ImageView)headerView.findViewById(R.id.iv_usericon1);
            ivUserIcon2 = (ImageView)headerView.findViewById(R.id.iv_usericon2);
            ivUserIcon3 = (ImageView)headerView.findViewById(R.id.iv_usericon3);

            ivUserRank1 = (ImageView)headerView.findViewById(R.id.iv_usernum1);
            ivUserRank2 = (ImageView)headerView.findViewById(R.id.iv_usernum2);
            ivUserRank3 = (ImageView)headerView.findViewById(R.id.iv_usernum3);

            ivUserAccept1 = (ImageView)headerView.findViewById(R.id.iv_useraccept1);
            ivUserAccept2 = (ImageView)headerView.findViewById(R.id.iv_useraccept2);
            ivUserAccept3 = (ImageView)headerView.findViewById(R.id.iv_useraccept3);

            tvUserName1 = (TextView)headerView.findViewById(R.id.tv_username1);
            tvUserName2 = (TextView)headerView.findViewById(R.id.tv_username2);
            tvUserName3 = (TextView)headerView.findViewById(R.id.tv_username3);

            tvUserAcceptnum1 = (TextView)headerView.findViewById(R.id.tv_useracceptnum1);
            tvUserAcceptnum2 = (TextView)headerView.findViewById(R.id.tv_useracceptnum2);
            tvUserAcceptnum3 = (TextView)headerView.findViewById(R.id.tv_useracceptnum3);

            pullList = (PullToRefreshListView) thisView
                    .findViewById(R.id.lv_list_accept);

            rlUser1 = (RelativeLayout)headerView.findViewById(R.id.rl_user1);
            rlUser2 = (RelativeLayout)headerView.findViewById(R.id.rl_user2);
            rlUser3 = (RelativeLayout)headerView.findViewById(R.id.rl_user3);


            lvRank = pullList.getRefreshableView();
            // Added here, before setData calls setAdapter; on older Android versions a header must
            // be added before the adapter. The header takes list position 0, which the item click
            // handler skips.
            lvRank.addHeaderView(headerView);

            /**************空白页*****************/
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
            ivEmpty = (ImageView)emptyView.findViewById(R.id.iv_empty_view);

            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.usericon_default)
                    .showImageForEmptyUri(R.drawable.usericon_default)
                    .showImageOnFail(R.drawable.usericon_default)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context,5)))
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            // biz comes from BaseFragment and is created only if that class has not set it yet.
            if(biz==null){
                biz = new StatusRecordBiz(context);
            }
            userid = biz.getUserid();

            rankList = new ArrayList<Rank>();
            myList = new ArrayList<Rank>();
            otherList = new ArrayList<Rank>();

            // The adapter starts on the empty otherList and is handed the refilled list by
            // updateData after each reply.
            lvAdapter = new ListAdapter(context,otherList,false);
            lvRank.setAdapter(lvAdapter);
            pullList.setRefreshing(false);

            // Starting at page 1 makes the first resultHandle fill the header from the first three
            // rows.
            pageNo = 1;
            loadData();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Fills the header from myList: 0 entries hide the whole row, and 1 or 2 entries fill those
     * slots and make the unused ones INVISIBLE, which keeps their space. Three entries fill every
     * slot. For each slot it loads the avatar, shows the rank image, sets the nickname and number,
     * and adds a gender icon after the name.
     */
    private void showView(){
        try{

            Resources res = context.getResources();
            Drawable img_male = res.getDrawable(R.drawable.male);
            Drawable img_female = res.getDrawable(R.drawable.female);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // the intrinsic minimum size or the icon would not appear.
            img_male.setBounds(0, 0, img_male.getMinimumWidth(), img_male.getMinimumHeight());
            img_female.setBounds(0, 0, img_female.getMinimumWidth(), img_female.getMinimumHeight());

            // Sizes above three cannot occur, because resultHandle adds at most three entries to
            // myList.
            if(myList.size()==0){
                llUser.setVisibility(View.GONE);
            }else if(myList.size()==1){
                imageLoader.displayImage(myList.get(0).getUserIcon(),ivUserIcon1, options);
                ivUserRank1.setVisibility(View.VISIBLE);

                // dealDetailString gets the view, the nickname and 75dp converted to pixels, and
                // its return value becomes the displayed name.
                tvUserName1.setText(StringUtils.dealDetailString(tvUserName1, myList.get(0).getNickname(),DensityUtil.dip2px(context, 75)));

                tvUserAcceptnum1.setText(myList.get(0).getUserNum());

                ivUserAccept1.setImageResource(R.drawable.accept);

                // Sex "1" gets the male icon and "2" the female icon; any other value leaves
                // whatever icon the view already had.
                if("1".equals(myList.get(0).getUserSex())){
                    tvUserName1.setCompoundDrawables(null, null, img_male, null);
                }else if("2".equals(myList.get(0).getUserSex())){
                    tvUserName1.setCompoundDrawables(null, null, img_female, null);
                }

                // INVISIBLE views take no touches, so the slot 2 and slot 3 click handlers cannot
                // run while those slots are hidden.
                rlUser2.setVisibility(View.INVISIBLE);
                rlUser3.setVisibility(View.INVISIBLE);

                llUser.setVisibility(View.VISIBLE);
            }else if(myList.size()==2){
                imageLoader.displayImage(myList.get(0).getUserIcon(),ivUserIcon1, options);
                imageLoader.displayImage(myList.get(1).getUserIcon(),ivUserIcon2, options);
                ivUserRank1.setVisibility(View.VISIBLE);
                ivUserRank2.setVisibility(View.VISIBLE);

                tvUserName1.setText(StringUtils.dealDetailString(tvUserName1, myList.get(0).getNickname(),DensityUtil.dip2px(context, 75)));
                tvUserName2.setText(StringUtils.dealDetailString(tvUserName2, myList.get(1).getNickname(),DensityUtil.dip2px(context, 75)));

                tvUserAcceptnum1.setText(myList.get(0).getUserNum());
                tvUserAcceptnum2.setText(myList.get(1).getUserNum());

                ivUserAccept1.setImageResource(R.drawable.accept);
                ivUserAccept2.setImageResource(R.drawable.accept);

                if("1".equals(myList.get(0).getUserSex())){
                    tvUserName1.setCompoundDrawables(null, null, img_male, null);
                }else if("2".equals(myList.get(0).getUserSex())){
                    tvUserName1.setCompoundDrawables(null, null, img_female, null);
                }

                if("1".equals(myList.get(1).getUserSex())){
                    tvUserName2.setCompoundDrawables(null, null, img_male, null);
                }else if("2".equals(myList.get(1).getUserSex())){
                    tvUserName2.setCompoundDrawables(null, null, img_female, null);
                }

                rlUser2.setVisibility(View.VISIBLE);
                rlUser3.setVisibility(View.INVISIBLE);

                llUser.setVisibility(View.VISIBLE);
            }else if(myList.size()==3){
                imageLoader.displayImage(myList.get(0).getUserIcon(),ivUserIcon1, options);
                imageLoader.displayImage(myList.get(1).getUserIcon(),ivUserIcon2, options);
                imageLoader.displayImage(myList.get(2).getUserIcon(),ivUserIcon3, options);
                ivUserRank1.setVisibility(View.VISIBLE);
                ivUserRank2.setVisibility(View.VISIBLE);
                ivUserRank3.setVisibility(View.VISIBLE);

                tvUserName1.setText(StringUtils.dealDetailString(tvUserName1, myList.get(0).getNickname(),DensityUtil.dip2px(context, 75)));
                tvUserName2.setText(StringUtils.dealDetailString(tvUserName2, myList.get(1).getNickname(),DensityUtil.dip2px(context, 75)));
                tvUserName3.setText(StringUtils.dealDetailString(tvUserName3, myList.get(2).getNickname(),DensityUtil.dip2px(context, 75)));

                tvUserAcceptnum1.setText(myList.get(0).getUserNum());
                tvUserAcceptnum2.setText(myList.get(1).getUserNum());
                tvUserAcceptnum3.setText(myList.get(2).getUserNum());

                ivUserAccept1.setImageResource(R.drawable.accept);
                ivUserAccept2.setImageResource(R.drawable.accept);
                ivUserAccept3.setImageResource(R.drawable.accept);

                rlUser2.setVisibility(View.VISIBLE);
                rlUser3.setVisibility(View.VISIBLE);
                llUser.setVisibility(View.VISIBLE);
                LogUtil.i(TAG, "<-1->"+myList.get(0).getUserSex());
                LogUtil.i(TAG, "<-2->"+myList.get(1).getUserSex());
                LogUtil.i(TAG, "<-3->"+myList.get(2).getUserSex());

                if("1".equals(myList.get(0).getUserSex())){
                    tvUserName1.setCompoundDrawables(null, null, img_male, null);
                }else if("2".equals(myList.get(0).getUserSex())){
                    tvUserName1.setCompoundDrawables(null, null, img_female, null);
                }

                if("1".equals(myList.get(1).getUserSex())){
                    tvUserName2.setCompoundDrawables(null, null, img_male, null);
                }else if("2".equals(myList.get(1).getUserSex())){
                    tvUserName2.setCompoundDrawables(null, null, img_female, null);
                }
                if("1".equals(myList.get(2).getUserSex())){
                    tvUserName3.setCompoundDrawables(null, null, img_male, null);
                }else if("2".equals(myList.get(2).getUserSex())){
                    tvUserName3.setCompoundDrawables(null, null, img_female, null);
                }
            }

        }catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // Each header slot and each list row opens a profile. If the entry is the logged-in
            // user, MainActivity opens with flag 3 in the "initValues" bundle; otherwise
            // HisHomePageActivity opens with the entry's id as "memberid". Both use a
            // slide-in-from-right animation.
            rlUser1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Slot 1 stays clickable whenever the header row is visible, so an empty list
                    // is checked before reading index 0.
                    if(myList.isEmpty()){
                        return;
                    }
                    //如果本人
                    if(userid.equals(myList.get(0).getUserId())) {
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        Bundle initValues = new Bundle();
                        initValues.putInt("flag", 3);
                        intent.putExtra("initValues", initValues);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                    }else {
                        Intent intent = new Intent(context,HisHomePageActivity.class);
                        Bundle initValues = new Bundle();
                        initValues.putString("memberid",myList.get(0).getUserId());
                        intent.putExtra("initValues", initValues);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                    }
                }
            });


            // Reads myList index 1; slot 2 is made VISIBLE only when myList holds at least two
            // entries.
            rlUser2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //如果本人
                    if(userid.equals(myList.get(1).getUserId())) {
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        Bundle initValues = new Bundle();
                        initValues.putInt("flag", 3);
                        intent.putExtra("initValues", initValues);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                    }else {
                        Intent intent = new Intent(context,HisHomePageActivity.class);
                        Bundle initValues = new Bundle();
                        initValues.putString("memberid",myList.get(1).getUserId());
                        intent.putExtra("initValues", initValues);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                    }
                }
            });

            // Reads myList index 2; slot 3 is made VISIBLE only when myList holds three entries.
            rlUser3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //如果本人
                    if(userid.equals(myList.get(2).getUserId())) {
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        Bundle initValues = new Bundle();
                        initValues.putInt("flag", 3);
                        intent.putExtra("initValues", initValues);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                    }else {
                        Intent intent = new Intent(context,HisHomePageActivity.class);
                        Bundle initValues = new Bundle();
                        initValues.putString("memberid",myList.get(2).getUserId());
                        intent.putExtra("initValues", initValues);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                    }
                }
            });


            lvRank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // 跳过列表头部
                    if(position>0) {
                        //如果本人
                        if(userid.equals(otherList.get(position-1).getUserId())){
                            Intent intent = new Intent();
                            intent.setClass(context, MainActivity.class);
                            Bundle initValues = new Bundle();
                            initValues.putInt("flag",3);
                            intent.putExtra("initValues",initValues);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                        }else {
                            Intent intent = new Intent(context, HisHomePageActivity.class);
                            Bundle initValues = new Bundle();
                            initValues.putString("memberid",otherList.get(position-1).getUserId());
                            intent.putExtra("initValues",initValues);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                        }
                    }
                }
            });

            // Pull from the top reloads page 1, and resultHandle then clears the old lists. Pull
            // from the bottom asks for the next page only while isMore is true.
            pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG,"上拉刷新");
                        pageNo = 1;
                        loadData();
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    try {
                        LogUtil.i(TAG, "下拉更多");
                        // When isMore is false, the mode is already PULL_FROM_START, so this
                        // branch is normally not reached; no request is made and pageNo stays
                        // unchanged.
                        if (isMore) {
                            pageNo++;
                            loadData();
                        }
                    } catch (Exception e) {
                        ExceptionUtil.handle(e);
                    }
                }


            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

 // 消息处理
    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {

        // For the rank reply it stores the map and calls resultHandle; code 104 only ends the
        // refresh indicator; any other code returns before onRefreshComplete.
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case FLAG_REQUEST_RANK_LIST:
                    // msg.obj is the same map the worker already wrote to rankResult; reading it
                    // here again keeps the field in step with the message being handled.
                    rankResult = (Map<String, Object>) msg.obj;
                    // 处理
                    if(rankResult!=null){
                        LogUtil.i(TAG, "Result" + rankResult.toString());
                    }
                    resultHandle();
                    break;
                case 104:
                    break;
                default:
                    return;
                }
                // Reached for the rank reply and for code 104, so the pull indicator is closed
                // even when resultHandle returns early.
                pullList.onRefreshComplete();
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
    };


    /**
     * Builds the signed request for the current pageNo and runs it on a ThreadPollUtil worker, so
     * the HTTP call does not block the UI. The result map, possibly null, is posted to handler
     * with FLAG_REQUEST_RANK_LIST. pageNo is read when the task runs, not when it is queued.
     */
    private void loadData() {
        // The Thread subclass is passed to execute as a task, so its run method is called by the
        // worker rather than started as a separate thread.
        Thread registerThread = new Thread() {
            @Override
            public void run() {
                try {
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    // 签名
                    params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    // The same timestamp is sent as a parameter and used to compute the sign, so
                    // both values match.
                    String timestamp = StringUtils.createTimestamp();
                    params.add(new BasicNameValuePair("timestamp", timestamp));
                    params.add(new BasicNameValuePair("sign", StringUtils
                            .createSign(timestamp)));

                    Message msg = new Message();

                    // Asks for type "2" with 20 rows per page; the 80-row limit in resultHandle is
                    // four such pages.
                    params.add(new BasicNameValuePair("type", "2"));
                    params.add(new BasicNameValuePair("pageNo", pageNo + ""));
                    params.add(new BasicNameValuePair("pageRows", "20"));
                    rankResult = HttpUtil.getResult("https://api.example/members2/findMemberRankList.do",
                            params, 2);
                    msg.what = FLAG_REQUEST_RANK_LIST;
                    msg.obj = rankResult;
                    handler.sendMessage(msg);
                    LogUtil.i(TAG, "Result ok");
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        };
        ThreadPollUtil.getInstance().execute(registerThread);
    }

    @SuppressWarnings("unchecked")
    private void resultHandle(){
        try {
            pullList.onRefreshComplete();
            if (rankResult != null&&!"".equals(rankResult)) {
                if ("1".equals(rankResult.get("code"))) {
                    Map<String, Object> data = (Map<String, Object>) rankResult
                            .get("data");
                    // The clear runs only on page 1 with existing data, so the very first load
                    // skips it. A pull-down clears all three lists before the new rows arrive.
                    if (this.pageNo == 1 &&rankList!=null&&rankList.size()>0) {
                        // 下拉刷新，清空就得集合
                        rankList.clear();
                        myList.clear();
                        otherList.clear();
                    }

                    // 更新total
                    total = StringUtils.toInt(data.get("Total"));

                    // A total of 0 attaches the no-data empty view; the rows loop that follows
                    // then normally adds nothing.
                    if(total==0){
                        ivEmpty.setImageResource(R.drawable.no_data);
                        pullList.setEmptyView(emptyView);
                    }

                    // 更新Rows
                    List<Object> rows = (List<Object>) data.get("Rows");
                    // Each row map becomes a Rank with every value converted by
                    // StringUtils.toString; rows are appended, so rankList grows by one page each
                    // time.
                    for (int i = 0; i < rows.size(); i++) {
                        Map<String, Object> item = (Map<String, Object>) rows.get(i);
                        Rank rank = new Rank();

                        rank.setUserId(StringUtils.toString(item.get("id")));
                        rank.setUserIcon(StringUtils.toString(item.get("icon")));
                        rank.setNickname(StringUtils.toString(item.get("nickname")));
                        rank.setUserNum(StringUtils.toString(item.get("buyanswers")));
                        rank.setUserSex(StringUtils.toString(item.get("sex")));

                        rankList.add(rank);
                    }

                    LogUtil.i(TAG,"当前页数据条数："+rankList.size());

                    // 前三名放入头部
                    if (pageNo == 1) {
                        // The i<rankList.size() guard handles pages with fewer than three rows;
                        // for example, 2 rows put 2 entries in myList and none in otherList.
                        for(int i=0;i<3&&i<rankList.size();i++){
                            myList.add(rankList.get(i));
                        }
                        //添加用户列表头部信息
                        showView();
                    }

                    // otherList is rebuilt from index 3 of the whole rankList, so it holds every
                    // entry except the top three. For example, after pages 1 and 2 of 20 rows each
                    // it holds entries 4 to 40, which is 37 items.
                    otherList.clear();

                    for(int i=3;i<rankList.size();i++){
                        otherList.add(rankList.get(i));
                    }

                    //以下根据总条数和当前一页显示最大条数进行判定是否显示分页
                    if((rankList.size()<total)&&rankList.size()<=80){
                        //可以分页
                        isMore = true;
                        pullList.setMode(PullToRefreshBase.Mode.BOTH);
                    }else{
                        isMore = false;
                        pullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    lvAdapter.updateData(otherList);
                }else if (pageNo > 1) {
                    pageNo--;
                }
            }else{
                if (pageNo > 1) {
                    pageNo--;
                }
                ivEmpty.setImageResource(R.drawable.no_network);
                // Shown for a null result whatever the page; rows already loaded stay in the
                // adapter.
                pullList.setEmptyView(emptyView);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
}

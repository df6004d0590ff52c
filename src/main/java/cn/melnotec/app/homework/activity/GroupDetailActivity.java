/*
 * Shows one discussion group's details and lets the current user join it, edit it, leave it,
 * switch whether it is public, invite members and remove members, with the choices set by the
 * group's status string. Each action calls loadData, which builds signed parameters, calls the
 * server on a pooled worker thread and posts the reply map to the main-thread handler under its
 * request flag. The handler stores the map and calls the matching result method, which dismisses
 * the progress dialog and updates the views. The Group in info is shared state: it arrives in the
 * launching intent, is changed by the join and visibility replies or replaced by the edit screen's
 * result, and is handed back to the caller with result code 4097 when the screen closes.
 */
package cn.melnotec.app.homework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.MyApplication;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.GroupsMembersGridViewAdapter;
import cn.melnotec.app.homework.entity.Group;
import cn.melnotec.app.homework.entity.User;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.HttpUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.ThreadPollUtil;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.view.SlipButton;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Description:讨论室的详情界面
 */
public class GroupDetailActivity extends BaseActivity {
    /**
     * aty tag
     */
    private static final String TAG = "GroupDetailActivity";

    /**
     * 请求id
     */
    private static final int REQUEST_JOINGROUP_HANDLER = 2;
    /**
     * Flags 2 to 6 both pick the request inside loadData and serve as the Message.what the handler
     * dispatches on, so they must stay distinct from each other and from 101 and 102, which show
     * and dismiss the progress dialog.
     */
    private static final int REQUEST_UPDATEGROUPINFO_HANDLER = 3;
    private static final int REQUEST_DELGROUPSMEMBER_HANDLER = 4;
    private static final int FLAG_REQUEST_MEMBER_INFO = 5;
    private static final int FLAG_REQUEST_KICKOUTMEMBER = 6;

    /**
     * bt
     */
    private Button btnGoBack;
    //是否加入，或者编辑，还是退出
    private TextView tvGroupStatus;
    /**
     * tv
     */
    private TextView tvGroupname;//小组名称
    private TextView tvTeamleader;//组长
    private TextView tvGroupIntroduction;//小组简介
    private TextView tvGroupPerNum;//组人员个数
    private TextView tvChatroomflag;//小组标志

    /**
     * RelativeLayout
     */
    private RelativeLayout rlChatroomflag;
    /**
     * slipbutton
     */
    private SlipButton sbShow;
    /**
     * json
     */
    private Map<String, Object> joinGroupResult;
    /**
     * Each result map is first written by the worker thread in loadData and then set again by the
     * handler from msg.obj, which carries the same reference.
     */
    private Map<String, Object> isShowResult;
    private Map<String, Object> delMemberResult;
    private Map<String, Object> memberResult;
    private Map<String, Object> kickoutResult;

    /**
     * 小组信息
     */
    private Group info;
    /**
     * 用户信息
     */
    private String userid;
    /**
     * 头像grideview
     */
    private GridView gridView;
    /**
     * groupsMembers holds the members in grid order. The click listeners treat a position equal to
     * its size as the invite cell after the last member; for example, with three members,
     * positions 0 to 2 are members and position 3 invites.
     */
    private GroupsMembersGridViewAdapter gvAdapter;
    private List<User> groupsMembers;
    /**
     * Starts from the group's membernum in showView and is replaced by the list size after a
     * member is removed.
     */
    private int groupMemberNum;
    /**
     * 删除人
     */
    private String memberid = null;
    /**
     * memberid and userpositionid are captured on a long press and read later by the kick-out
     * request and its result handler, so a confirmed kick-out removes the list entry at the
     * position recorded at that press.
     */
    private int userpositionid;

    /**
     * 主线程Handler 更新UI
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. For each request flag it keeps the posted map, logs it when
            // present, and calls the result method even when the map is null, so that method still
            // dismisses the progress dialog.
            try {
                switch (msg.what) {
                    case REQUEST_JOINGROUP_HANDLER:
                        joinGroupResult = (Map<String, Object>) msg.obj;
                        if (joinGroupResult != null) {
                            LogUtil.i(TAG, joinGroupResult.toString());
                        }
                        joinGroupresultHandle();
                        break;

                    case REQUEST_UPDATEGROUPINFO_HANDLER:
                        isShowResult = (Map<String, Object>) msg.obj;
                        if (isShowResult != null) {
                            LogUtil.i(TAG, isShowResult.toString());
                        }
                        isShowresultHandle();
                        break;

                    case REQUEST_DELGROUPSMEMBER_HANDLER:
                        delMemberResult = (Map<String, Object>) msg.obj;
                        if (delMemberResult != null) {
                            LogUtil.i(TAG, delMemberResult.toString());
                        }
                        delMemberResultHandle();
                        break;

                    case FLAG_REQUEST_MEMBER_INFO:
                        memberResult = (Map<String, Object>) msg.obj;
                        if (memberResult != null) {
                            LogUtil.i(TAG, "memberResult" + memberResult.toString());
                        }
                        memberResultHandle();
                        break;

                    case FLAG_REQUEST_KICKOUTMEMBER:
                        kickoutResult = (Map<String, Object>) msg.obj;
                        if (kickoutResult != null) {
                            LogUtil.i(TAG, "kickoutResult" + kickoutResult.toString());
                        }
                        kickoutResultHandle();
                        break;

                    // 101 and 102 come from loadData and from every result method, and they show
                    // and dismiss the inherited progressDialog.
                    case 101:
                        progressDialog.show();
                        break;

                    case 102:
                        progressDialog.dismiss();
                        break;
                }
            } catch (Exception e) {
                // Any exception here, such as a failed cast of msg.obj, is passed to
                // ExceptionUtil.handle rather than thrown out of the handler.
                ExceptionUtil.handle(e);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics are opened here and closed in onPause under the same page name, so both
        // calls must use matching strings.
        StatService.onPageStart(this, "讨论室详情页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "讨论室详情页面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupdetail);
        // The order matters: init finds the views, setData fills them and builds the adapter, and
        // addListeners then attaches handlers that read info and the views.
        init();
        setData();
        addListeners();
    }

    @Override
    protected void init() {
        // Every view this screen uses is looked up here; a failure is passed to
        // ExceptionUtil.handle, so the later steps would then find null fields.
        try {
            /**
             * 返回
             */
            btnGoBack = (Button) findViewById(R.id.btn_go_back);

            /**
             * tv
             */
            tvGroupname = (TextView) findViewById(R.id.tv_chatroom_groupname);
            tvTeamleader = (TextView) findViewById(R.id.tv_chatroom_team_leader);
            tvGroupIntroduction = (TextView) findViewById(R.id.tv_chatroom_introduction);
            tvGroupPerNum = (TextView) findViewById(R.id.tv_group_pernum);
            tvChatroomflag = (TextView) findViewById(R.id.tv_chatroom_flag);
            /**
             * rl
             */
            rlChatroomflag = (RelativeLayout) findViewById(R.id.rl_chatroom_flag);
            //是否加入
            tvGroupStatus = (TextView) findViewById(R.id.btn_setting);
            /**
             * switch
             */
            sbShow = (SlipButton) findViewById(R.id.sb_chatroom_flag);
            /**
             * gridview
             */
            gridView = (GridView) findViewById(R.id.gv_chatroom_allper);


        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            this.biz = new StatusRecordBiz(this);
            // userid comes from the stored login record. The invite actions call toLogin when it
            // is empty, and the join and leave requests send it as the acting user.
            userid = biz.getUserid();

            // The launching intent must carry an "initValues" bundle holding a serialized Group
            // under "groupInfo". If the key is absent, info stays null and the status checks below
            // throw into the catch block.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            assert bundle != null;

            //小组信息
            if (bundle.containsKey("groupInfo")) {
                info = (Group) bundle.getSerializable("groupInfo");
            }

            // The texts and the switch are filled from info before the status decides which
            // controls are shown.
            showView();
            // Status "0" and any unknown value show the join label and hide the public flag row.
            // Status "1" shows the edit label and the switch. Status "2" shows the exit label and
            // the read-only on/off text instead of the switch. The adapter gets false for the
            // first case and true for the other two.
            if ("0".equals(info.getStatus())) {
                rlChatroomflag.setVisibility(View.GONE);
                tvGroupStatus.setText(R.string.chatroom_join);
                gvAdapter = new GroupsMembersGridViewAdapter(context, groupsMembers, false);
            } else if ("1".equals(info.getStatus())) {
                tvGroupStatus.setText(R.string.chatroom_editer);
                rlChatroomflag.setVisibility(View.VISIBLE);
                sbShow.setVisibility(View.VISIBLE);
                tvChatroomflag.setVisibility(View.GONE);
                gvAdapter = new GroupsMembersGridViewAdapter(context, groupsMembers, true);
            } else if ("2".equals(info.getStatus())) {
                sbShow.setVisibility(View.GONE);
                tvChatroomflag.setVisibility(View.VISIBLE);
                tvGroupStatus.setText(R.string.chatroom_exit);
                gvAdapter = new GroupsMembersGridViewAdapter(context, groupsMembers, true);
            } else {
                rlChatroomflag.setVisibility(View.GONE);
                tvGroupStatus.setText(R.string.chatroom_join);
                gvAdapter = new GroupsMembersGridViewAdapter(context, groupsMembers, false);
            }

            /**
             * gridview
             */
            groupsMembers=new ArrayList<User>();

            // The member request starts before the adapter is attached. Its reply is posted to the
            // handler on this same main thread, so it can only run after setData returns and the
            // adapter is in place.
            loadData(FLAG_REQUEST_MEMBER_INFO);
            gridView.setAdapter(gvAdapter);
            // The grid starts with a transparent selector; tapping or long-pressing a cell that
            // triggers an action switches it to the item background.
            gridView.setSelector(android.R.color.transparent);

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // Returns the current info with result code 4097, the same as onBackPressed, so the
            // caller receives any status or visibility change made here.
            btnGoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle initValues = new Bundle();
                    //更新是否可见
                    initValues.putSerializable("groupInfo", info);
                    intent.putExtra("initValues", initValues);
                    setResult(4097, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
            //公开和不公开
            sbShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(REQUEST_UPDATEGROUPINFO_HANDLER);
                }
            });

            //加入or编辑
            tvGroupStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //加入
                    if ("0".equals(info.getStatus())) {
                        loadData(REQUEST_JOINGROUP_HANDLER);
                    }
                    //编辑
                    if ("1".equals(info.getStatus())) {
                        Intent intent = new Intent(context, CreateGroupActivity.class);
                        Bundle initValues = new Bundle();
                        initValues.putString("state", "1");
                        initValues.putSerializable("groupInfo", info);
                        intent.putExtra("initValues", initValues);
                        startActivityForResult(intent, 4097);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    //退出
                    if ("2".equals(info.getStatus())) {
                        loadData(REQUEST_DELGROUPSMEMBER_HANDLER);
                    }
                }
            });

            // Only the invite cell reacts to a plain tap. It requires a logged-in user and opens
            // InviteMemberActivity under request code 4096, whose result reloads the member list.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //邀请成员
                    if (position == groupsMembers.size()) {
                        gridView.setSelector(R.drawable.gridview_item_bg);
                        if (StringUtils.isEmpty(userid)) {
                            toLogin();
                            return;
                        }
                        Intent intent = new Intent(context, InviteMemberActivity.class);
                        Bundle initValues = new Bundle();
                        initValues.putString("groupid", info.getGroupId());
                        intent.putExtra("initValues", initValues);
                        startActivityForResult(intent, 4096);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });

            //长按删除小组成员
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    LogUtil.i(TAG,"小组人数"+groupsMembers.size()+"  position:"+position);
                    // The pressed member and its position are recorded only when the position
                    // falls on a member cell.
                    if ((groupsMembers.size() > position)){
                        userpositionid=position;
                        memberid = groupsMembers.get(position).getUserid();
                    }
                    // Non-members (status "0") get no action, and the method returns false.
                    if (!"0".equals(info.getStatus())){
                        if (memberid!=null) {
                            //组长不能删除
                            if (memberid.equals(userid) && "1".equals(info.getStatus())) {
                                Tools.showInfo(context, "自己创建的讨论室");
                            }else{
                                gridView.setSelector(R.drawable.gridview_item_bg);
                                //如果是gv成员
                                if ("1".equals(info.getStatus())) {
                                    if (groupsMembers.size() > position) {
                                        AlertDialog alertDialog = createDialog();
                                        alertDialog.show();
                                    }
                                } else if ("2".equals(info.getStatus())) {

                                }
                            }
                        }
                        //邀请成员
                        if (position == groupsMembers.size()) {
                            gridView.setSelector(R.drawable.gridview_item_bg);
                            if (StringUtils.isEmpty(userid)) {
                                toLogin();
                                return true;
                            }
                            Intent intent = new Intent(context, InviteMemberActivity.class);
                            Bundle initValues = new Bundle();
                            initValues.putString("groupid", info.getGroupId());
                            intent.putExtra("initValues", initValues);
                            startActivityForResult(intent, 4096);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            return true;
                        }
                    }
                    return false;
                }

            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
    /**
     * The confirm button dismisses the dialog and sends the kick-out request for the memberid
     * captured at the long press; the cancel button only dismisses.
     */
    private AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.chatroom_kickout_title);
        builder.setMessage(R.string.chatroom_kickout_message);
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //删除
                loadData(FLAG_REQUEST_KICKOUTMEMBER);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * 显示界面
     */
    private void showView() {
        // The member count text comes from the group's membernum until the member list loads. An
        // isShow of "0" means public: the switch is checked and the text reads "开". "1" means not
        // public: unchecked and "关". Any other value leaves both unchanged, and invalidate redraws
        // the custom switch.
        try {
            tvGroupname.setText(info.getGroupName());
            tvTeamleader.setText(info.getQnickname());
            tvGroupIntroduction.setText(info.getDescript());
            tvGroupPerNum.setText("当前" + info.getMembernum() + "人");
            groupMemberNum=StringUtils.toInt(info.getMembernum());

            if ("0".equals(info.getIsShow())) {//公开
                tvChatroomflag.setText("开");
                sbShow.setChecked(true);//公开
                sbShow.invalidate();
            } else if ("1".equals(info.getIsShow())) {//不公开
                tvChatroomflag.setText("关");
                sbShow.setChecked(false);
                sbShow.invalidate();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 加载数据
     */
    private void loadData(final int flag) {
        // Shows the progress dialog first through message 101. The request then runs on the pooled
        // thread, and each known flag posts exactly one message whose what equals the flag; an
        // unknown flag posts nothing.
        handler.sendEmptyMessage(101);
        Thread registerThread = new Thread() {
            @Override
            public void run() {
                try {
                    /**
                     * 参数
                     */
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    // Every request carries the same three fields: the app key, a fresh timestamp,
                    // and a sign that StringUtils.createSign derives from that timestamp.
                    params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
                    String timestamp = StringUtils.createTimestamp();
                    params.add(new BasicNameValuePair("timestamp", timestamp));
                    params.add(new BasicNameValuePair("sign", StringUtils.createSign(timestamp)));

                    // A new Message is built per request, because a message handed to sendMessage
                    // must not be reused.
                    Message msg = new Message();
                    switch (flag) {
                        //加入小组
                        case REQUEST_JOINGROUP_HANDLER:
                            params.add(new BasicNameValuePair("groupsid", info.getGroupId()));
                            /**
                             * 网络请求
                             */
                            params.add(new BasicNameValuePair("userid", userid));
                            joinGroupResult = HttpUtil.getResult("https://api.example/groups2/addGroupsMembers.do", params, 2);
                            msg.what = REQUEST_JOINGROUP_HANDLER;
                            msg.obj = joinGroupResult;
                            handler.sendMessage(msg);
                            break;
                        //更新小组信息--可见不可见
                        case REQUEST_UPDATEGROUPINFO_HANDLER:
                            params.add(new BasicNameValuePair("groupsid", info.getGroupId()));
                            // Sends the opposite of the current flag, "0" becoming "1" and "1"
                            // becoming "0". Any other value sends no isshow field, and info is
                            // left unchanged until the reply arrives.
                            if ("0".equals(info.getIsShow())) {
                                params.add(new BasicNameValuePair("isshow", "1"));
                            } else if ("1".equals(info.getIsShow())) {
                                params.add(new BasicNameValuePair("isshow", "0"));
                            }
                            isShowResult = HttpUtil.getResult("https://api.example/groups2/updateGroupsInfo.do", params, 2);
                            msg.what = REQUEST_UPDATEGROUPINFO_HANDLER;
                            msg.obj = isShowResult;
                            handler.sendMessage(msg);
                            break;
                        //退出
                        case REQUEST_DELGROUPSMEMBER_HANDLER:
                            params.add(new BasicNameValuePair("groupsid", info.getGroupId()));
                            params.add(new BasicNameValuePair("userid", userid));
                            // Leaving sends opttype "1" with the user's own id. Kicking out uses
                            // the same endpoint with opttype "2", the chosen member's id and
                            // fromapp "1".
                            params.add(new BasicNameValuePair("opttype", "1"));
                            delMemberResult = HttpUtil.getResult("https://api.example/groups2/delGroupsMember.do", params, 2);
                            msg.what = REQUEST_DELGROUPSMEMBER_HANDLER;
                            msg.obj = delMemberResult;
                            handler.sendMessage(msg);
                            break;

                        //获取小组人数
                        case FLAG_REQUEST_MEMBER_INFO:
                            // Only the group id is needed to list members; the reply is read by
                            // memberResultHandle.
                            params.add(new BasicNameValuePair("groupsid", info.getGroupId()));
                            memberResult = HttpUtil.getResult("https://api.example/groups2/findGroupsMembers.do", params, 2);
                            msg.what = FLAG_REQUEST_MEMBER_INFO;
                            msg.obj = memberResult;
                            handler.sendMessage(msg);
                            break;
                        //删除成员
                        case FLAG_REQUEST_KICKOUTMEMBER:
                            params.add(new BasicNameValuePair("groupsid", info.getGroupId()));
                            params.add(new BasicNameValuePair("userid", memberid));
                            params.add(new BasicNameValuePair("opttype", "2"));
                            params.add(new BasicNameValuePair("fromapp","1"));
                            // The reply is stored in delMemberResult here, but it is posted under
                            // FLAG_REQUEST_KICKOUTMEMBER, so the handler places it in
                            // kickoutResult and calls kickoutResultHandle.
                            delMemberResult = HttpUtil.getResult("https://api.example/groups2/delGroupsMember.do", params, 2);
                            msg.what = FLAG_REQUEST_KICKOUTMEMBER;
                            msg.obj = delMemberResult;
                            handler.sendMessage(msg);
                            break;
                    }
                } catch (Exception e) {
                    ExceptionUtil.handle(e);
                }
            }
        };
        ThreadPollUtil.getInstance().execute(registerThread);
    }
    private void memberResultHandle() {
        try {
            handler.sendEmptyMessage(102);
            // On code "1", each map in data.Rows becomes a User built from icon, nickname and
            // userid, and is appended to groupsMembers. The count text then shows the list size
            // rather than membernum. Any other code shows nothing, while a null map shows the
            // network error.
            if (memberResult!= null && ! "".equals(memberResult)) {
                Object code = memberResult.get("code");
                if ("1".equals(code)) {
                    Map<String, Object> map = (Map<String, Object>) memberResult.get("data");
                    List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("Rows");
                        // Rows are appended, not replaced, which is why onActivityResult clears
                        // the list before asking for it again.
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, Object> map2 = list.get(i);
                            User allgroupMembers=new User();
                            allgroupMembers.setUserIcon(StringUtils.toString(map2.get("icon")));
                            allgroupMembers.setNickname(StringUtils.toString(map2.get("nickname")));
                            allgroupMembers.setUserid(StringUtils.toString(map2.get("userid")));
                            groupsMembers.add(allgroupMembers);
                        }
                    LogUtil.i(TAG,"当前讨论室的人数"+groupsMembers.size());
                    gvAdapter.updateData(groupsMembers);
                    tvGroupPerNum.setText("当前" + groupsMembers.size() + "人");
                }
            } else {
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
    private void joinGroupresultHandle() {
        try {
            handler.sendEmptyMessage(102);
            if (joinGroupResult!= null && ! "".equals(joinGroupResult)) {
                Object code = joinGroupResult.get("code");
                // On success the status becomes "2" (member), and the group is returned with code
                // 4097 before finishing, so the caller sees the new status.
                if ("1".equals(code)) {
                    Tools.showInfo(context, "加入成功");
                    info.setStatus("2");
                    Intent intent = new Intent();
                    Bundle initValues = new Bundle();
                    initValues.putSerializable("groupInfo", info);
                    intent.putExtra("initValues", initValues);
                    setResult(4097, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    // On failure the server puts an error code in data: "561" means the user has
                    // already joined and "560" means the group is full. Other codes and a null
                    // reply show nothing.
                    String errorCode = String.valueOf(joinGroupResult.get("data"));
                    if ("561".equals(errorCode)) {
                        Tools.showInfo(context, "已经加入讨论室了");
                    } else if ("560".equals(errorCode)) {
                        Tools.showInfo(context, "讨论室人员已经满了");
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 得到退出的返回信息
     */
    private void delMemberResultHandle() {
        try {
            handler.sendEmptyMessage(102);
            if (delMemberResult != null && ! "".equals(delMemberResult)) {
                Object code = delMemberResult.get("code");
                // On success this screen finishes and MyApplication is asked to finish
                // GroupChattingActivity too. A reply with any other code only dismisses the
                // dialog.
                if ("1".equals(code)) {
                    Tools.showInfo(context, "退出成功");
                    finish();
                    MyApplication.getInstance().finishActivity(GroupChattingActivity.class);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

 /**
     * 踢出组员信息返回接口
     */
    private void kickoutResultHandle(){
        try {
            handler.sendEmptyMessage(102);
            if (kickoutResult != null && ! "".equals(kickoutResult)) {
                Object code = kickoutResult.get("code");
                // For example, with members [A, B, C] and a long press at position 1, B's userid
                // was sent. On code "1", B is removed, leaving [A, C] and the text "当前2人".
                if ("1".equals(code)) {
                    LogUtil.i(TAG,"当前的成员个数"+groupsMembers.size()+"  userpositionid:"+userpositionid);
                    groupsMembers.remove(userpositionid);
                    gvAdapter.updateData(groupsMembers);
                    groupMemberNum = groupsMembers.size();
                    tvGroupPerNum.setText("当前" + groupMemberNum + "人");
                }
            } else {
                Tools.showInfo(this, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 得到返回信息 判断是否显示关闭
     */
    private void isShowresultHandle() {
        try {
            handler.sendEmptyMessage(102);
            if (isShowResult != null && ! "".equals(isShowResult)) {
                Object code = isShowResult.get("code");
                // On code "1" the stored flag flips ("0" to "1" or back) and the switch's checked
                // state is reversed to match.
                if ("1".equals(code)) {
                    if ("0".equals(info.getIsShow())) {
                        info.setIsShow("1");
                    } else if ("1".equals(info.getIsShow())) {
                        info.setIsShow("0");
                    }
                    boolean cur = sbShow.getChecked();
                    if (cur) {
                        sbShow.setChecked(false);
                        sbShow.invalidate();
                    } else {
                        sbShow.setChecked(true);
                        sbShow.invalidate();
                    }
                } else {
                    // On failure the error code in data picks the message: "111" reports an empty
                    // group id, and anything else reports a generic failure. A null reply only
                    // dismisses the dialog.
                    String errorCode = String.valueOf(isShowResult.get("data"));
                    if ("111".equals(errorCode)) {
                        Tools.showInfo(context, "讨论室id为空");
                    } else {
                        Tools.showInfo(context, "修改失败");
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The result code is not checked; only non-null data counts. Request 4097 comes back
            // from the edit screen and replaces info when the bundle carries groupInfo, then
            // redraws. Request 4096 comes back from inviting: the list is cleared and shown empty,
            // then fetched again, because memberResultHandle appends.
            if (requestCode == 4097 && data != null) {
                Bundle bundle = data.getBundleExtra("initValues");
                if (bundle != null) {
                    if (bundle.containsKey("groupInfo")) {
                        info = (Group) bundle.getSerializable("groupInfo");
                    }
                }
                showView();
            } else if (requestCode == 4096 && data != null) {
                groupsMembers.clear();
                gvAdapter.updateData(groupsMembers);
                loadData(FLAG_REQUEST_MEMBER_INFO);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, so the caller
        // receives the group with code 4097, as with the back button.
        Intent intent = new Intent();
        Bundle initValues = new Bundle();
        initValues.putSerializable("groupInfo", info);
        intent.putExtra("initValues", initValues);
        setResult(4097, intent);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

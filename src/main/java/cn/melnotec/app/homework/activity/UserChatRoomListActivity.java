/*
 * Hosts a MyGroupFragment that lists discussion rooms for the member id passed in the "initValues"
 * bundle, under a title that says whether the list is the viewer's own. onCreate runs init,
 * setData and addListeners in that order, so views exist before the title is set. setData adds the
 * fragment with memberid as its argument, and on restart the fragment is told to update with the
 * signed-in user's id.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragmentActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.MyGroupFragment;
import cn.melnotec.app.utils.ExceptionUtil;

import com.baidu.mobstat.StatService;

/**
 * 功能：
 * 用户的讨论室列表
 */

public class UserChatRoomListActivity extends BaseFragmentActivity{

    private static final String TAG = "UserChatRoomListActivity";

    private Button btnGoback;//返回按钮

    private TextView tvTitle;

    private String memberid;//用户id

    private MyGroupFragment myGroupFragment;


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "用户的讨论室列表页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "用户的讨论室列表页面");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_chatroom_list);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            // Setup failures are only printed, so the activity stays open with whatever views were
            // already set.
            e.printStackTrace();
        }
    }

    @Override
    protected void init() {
        try {
            btnGoback = (Button) findViewById(R.id.btn_go_back);
            tvTitle = (TextView) findViewById(R.id.tv_user_chatroom_list_title);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The fragment is null if setData threw before creating it; update receives the signed-in
        // user's id, not memberid.
        if (myGroupFragment != null){
            myGroupFragment.update(biz.getUserid());
        }
    }

    @Override
    protected void setData() {
        try {
            Bundle initValues = this.getIntent().getBundleExtra("initValues");
            assert initValues != null;
            if(initValues.containsKey("memberid")){
                memberid = initValues.getString("memberid");
            }
            String userid = biz.getUserid();
            // When the bundle has no memberid, equals(null) is false and the other-user title is
            // shown.
            if(userid.equals(memberid)){
                tvTitle.setText(R.string.my_chat_room);
            }else{
                tvTitle.setText(R.string.ta_chat_room);
            }
            // 获取fragment管理器
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // 创建讨论室列表fragment并添加到容器
            myGroupFragment = new MyGroupFragment();
            fragmentTransaction.add(R.id.chatroom_fragment_container, myGroupFragment);
            Bundle bundle = new Bundle();
            bundle.putString("memberid",memberid);
            // The arguments are set before commit, so the fragment can read memberid once it
            // attaches.
            myGroupFragment.setArguments(bundle);
            // 提交更改
            fragmentTransaction.commit();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btnGoback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 返回按钮事件
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same slide as the back button, so both exits animate alike.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

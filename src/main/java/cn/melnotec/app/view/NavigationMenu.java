/*
 * Drives a four-tab bottom menu inside a host activity. It looks up the tab layouts, their icons
 * and two buttons by id, then attaches click handlers. Each tab click shows one of MainActivity's
 * four fragments and hides the other three in a single transaction. setButtonBackground then swaps
 * that tab's icon to its pressed image and records the tab index in flag. The ask button opens
 * AskQuestionActivity with a slide animation, and update shows the application's unread count on
 * the news button. The activity's content view must already hold these ids when the menu is built,
 * since init looks them up at once.
 */
package cn.melnotec.app.view;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melnotec.app.homework.MyApplication;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.AskQuestionActivity;
import cn.melnotec.app.homework.activity.MainActivity;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * Although the constructor takes a FragmentActivity, the tab handlers cast it to MainActivity, so
 * only a MainActivity host can switch tabs without a ClassCastException.
 */
public class NavigationMenu {
    private static final String TAG = "NavigationMenu";
    private ImageView ivWorkroom;
    private ImageView ivList;
    private ImageView ivChatRoom;
    private ImageView ivMy;
    public RelativeLayout rlWorkroom;
    public RelativeLayout rlList;
    public RelativeLayout rlChatRoom;
    public RelativeLayout rlMy;
    private Button btnAsk;
    private Button btnNews;
    /**
     * Index of the selected tab: 0 workroom, 1 list, 2 chat room, 3 my. It starts at 0 to match
     * the pressed workroom icon that init sets.
     */
    private int flag = 0;
    private FragmentActivity fragmentActivity;

    /**
     * init must run before addListeners because the listeners are attached to views that init
     * looks up. Any exception goes to ExceptionUtil.handle, and the steps after it are skipped,
     * leaving the menu partly built.
     */
    public NavigationMenu(FragmentActivity activity) {
        try {
            this.fragmentActivity = activity;
            init();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void init() {
        try {
            rlWorkroom = (RelativeLayout) fragmentActivity.findViewById(R.id.rl_menu_item_workroom);
            rlList = (RelativeLayout) fragmentActivity.findViewById(R.id.rl_menu_item_list);
            rlChatRoom = (RelativeLayout) fragmentActivity.findViewById(R.id.rl_menu_item_chatroom);
            rlMy = (RelativeLayout) fragmentActivity.findViewById(R.id.rl_menu_item_my);

            ivWorkroom = (ImageView) fragmentActivity.findViewById(R.id.iv_menu_item_workroom);
            // Workroom is shown pressed from the start, in step with flag's initial value of 0.
            ivWorkroom.setImageResource(R.drawable.btn_menu_item_workroom_press);
            ivList = (ImageView) fragmentActivity.findViewById(R.id.iv_menu_item_list);
            ivChatRoom = (ImageView) fragmentActivity.findViewById(R.id.iv_menu_item_chatroom);
            ivMy = (ImageView) fragmentActivity.findViewById(R.id.iv_menu_item_my);

            btnAsk = (Button) fragmentActivity.findViewById(R.id.btn_menu_item_ask);
            btnNews = (Button) fragmentActivity.findViewById(R.id.btn_menu_item_my_new);
            // update writes to btnNews, so it can only run after that lookup.
            update();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void addListeners() {
        try {
            // All four tab handlers follow one pattern and differ only in which fragment is shown
            // and which icon is pressed.
            rlWorkroom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The fragments are read from MainActivity's fields at click time, so they
                    // must already be created by then. Showing one fragment and hiding the rest in
                    // one commit means only one tab's content is visible.
                    FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.show(((MainActivity) fragmentActivity).workroomFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).listFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).chatRoomFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).myFragment);
                    fragmentTransaction.commit();
                    // v is the clicked layout, so its id selects the matching case in
                    // setButtonBackground.
                    setButtonBackground(v);
                }
            });

            rlList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.show(((MainActivity) fragmentActivity).listFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).workroomFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).chatRoomFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).myFragment);
                    fragmentTransaction.commit();
                    setButtonBackground(v);
                }
            });

            rlChatRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.show(((MainActivity) fragmentActivity).chatRoomFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).workroomFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).listFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).myFragment);
                    fragmentTransaction.commit();
                    setButtonBackground(v);
                }
            });

            rlMy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.show(((MainActivity) fragmentActivity).myFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).workroomFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).listFragment);
                    fragmentTransaction.hide(((MainActivity) fragmentActivity).chatRoomFragment);
                    fragmentTransaction.commit();
                    setButtonBackground(v);
                }
            });

            btnAsk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(fragmentActivity,
                            AskQuestionActivity.class);
                    fragmentActivity.startActivity(intent);
                    // Called right after startActivity so that the new screen slides in from the
                    // bottom while the current one slides out to the top.
                    fragmentActivity.overridePendingTransition(
                            R.anim.slide_in_from_bottom,
                            R.anim.slide_out_to_top);
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 修改菜单图标和指示图标
     */
    public void setButtonBackground(View v) {
        // Each case sets flag and gives only the clicked tab its pressed drawable, resetting the
        // other three to normal. For example, clicking rl_menu_item_list sets flag to 1 and
        // presses only ivList. Any other id falls to default and changes nothing.
        switch (v.getId()) {
            case R.id.rl_menu_item_workroom:
                flag = 0;
                ivWorkroom.setImageResource(R.drawable.btn_menu_item_workroom_press);
                ivList.setImageResource(R.drawable.btn_menu_item_list);
                ivChatRoom
                        .setImageResource(R.drawable.btn_menu_item_chatroom);
                ivMy.setImageResource(R.drawable.btn_menu_item_my);
                break;

            case R.id.rl_menu_item_list:
                flag = 1;
                ivWorkroom.setImageResource(R.drawable.btn_menu_item_workroom);
                ivList.setImageResource(R.drawable.btn_menu_item_list_press);
                ivChatRoom
                        .setImageResource(R.drawable.btn_menu_item_chatroom);
                ivMy.setImageResource(R.drawable.btn_menu_item_my);
                break;

            case R.id.rl_menu_item_chatroom:
                flag = 2;
                ivWorkroom.setImageResource(R.drawable.btn_menu_item_workroom);
                ivList.setImageResource(R.drawable.btn_menu_item_list);
                ivChatRoom
                        .setImageResource(R.drawable.btn_menu_item_chatroom_press);
                ivMy.setImageResource(R.drawable.btn_menu_item_my);
                break;

            case R.id.rl_menu_item_my:
                flag = 3;
                ivWorkroom.setImageResource(R.drawable.btn_menu_item_workroom);
                ivList.setImageResource(R.drawable.btn_menu_item_list);
                ivChatRoom
                        .setImageResource(R.drawable.btn_menu_item_chatroom);
                ivMy.setImageResource(R.drawable.btn_menu_item_my_press);
                break;

            default:
                break;
        }
    }

    /**
     * 更新未读消息
     */
    public void update() {
        try {
            // The count comes from MyApplication, so the activity's Application must be that
            // class; a failed cast is caught below. For example, num 3 shows the button with the
            // text "3", while 0 or less hides it with GONE so it takes no space.
            int num = ((MyApplication) fragmentActivity.getApplication()).getUnreadMessage();
            if (num > 0) {
                btnNews.setVisibility(View.VISIBLE);
                btnNews.setText(num + "");
            } else {
                btnNews.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    /**
     * Returns the index stored by the last setButtonBackground call, or 0 if no tab has been
     * clicked yet.
     */
    public int getFlag() {
        return flag;
    }
}

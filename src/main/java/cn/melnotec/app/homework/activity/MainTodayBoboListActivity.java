/*
 * Hosts two tabbed list pages, each a MainTodayBoboListFragment that differs only by its "type"
 * argument, swiped through a ViewPager whose tabs come from the titles list. onCreate sets the
 * layout, finds the views, then setData builds tabs, fragments and adapter before showing a rules
 * dialog. While that dialog is up the activity window is made half transparent, and its dismiss
 * listener restores full opacity; onDestroy dismisses it if it is still showing.
 */
package cn.melnotec.app.homework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.MainTodayBoboListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.DialogLoad;

import java.util.ArrayList;
import java.util.List;

public class MainTodayBoboListActivity extends BaseBackActivity {
    private static final String TAG = "MainTodayBoboListActivity";
    // 按钮
    private Button btn_left;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private MainTodayBoboListFragment fragment1;
    private MainTodayBoboListFragment fragment2;

    private boolean operateLimitFlag;
    private DialogLoad progressDialog;
    private AlertDialog ragulationDialog;

    /**
     * Parallel to titles: the adapter reads both lists by the same position, so they must be
     * filled in the same order and to the same length.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titles = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main_today_bobo_list);
            init();

            setTranslucentStatusAndDarkText(true);

            initView();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void initView() {
        btn_left = (Button) findViewById(R.id.btn_left);

        tabLayout = (TabLayout) findViewById(R.id.TabLayout);
        viewPager = (ViewPager) findViewById(R.id.ViewPager);
    }

    @Override
    protected void setData() {
        try {
            // With only two pages, a limit of 2 keeps both fragments' views alive, so switching
            // tabs does not tear down the other page.
            viewPager.setOffscreenPageLimit(2);
            titles.add("主播榜");
            titles.add("人气榜");

            for (int i = 0; i < titles.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
            }

            // The first tab, titled "主播榜", gets type "2" and the second, "人气榜", gets type "1";
            // adding the fragments in another order would put each list under the wrong title.
            fragment1 = new MainTodayBoboListFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("type", "2");
            fragment1.setArguments(bundle1);

            fragment2 = new MainTodayBoboListFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("type", "1");
            fragment2.setArguments(bundle2);

            fragments.add(fragment1);
            fragments.add(fragment2);

            ViewPagetadapter mFragmentAdapteradapter = new ViewPagetadapter(getSupportFragmentManager());
            viewPager.setAdapter(mFragmentAdapteradapter);
            // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the labels
            // shown come from getPageTitle, which reads the same titles list.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabsFromPagerAdapter(mFragmentAdapteradapter);

            // 弹出
            createRagulationDialog();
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
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the window goes away keeps the dialog from outliving its activity.
        if (ragulationDialog != null && ragulationDialog.isShowing()) {
            ragulationDialog.dismiss();
        }
        super.onDestroy();
    }

    class ViewPagetadapter extends FragmentPagerAdapter {

        public ViewPagetadapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    // 添加自定义的dialog
    private void createRagulationDialog() {
        // 进入界面时弹框
        backgroundAlpha(this, (float)0.5);
        // The content view is set after show(), because an AlertDialog builds its own content when
        // first shown and would replace a layout set earlier.
        AlertDialog dlg = new AlertDialog.Builder(context, R.style.CustomDialog).create();
        ragulationDialog = dlg;
        dlg.show();
        dlg.getWindow().setContentView(R.layout.dialog_today_bobo_ragulation_dialog);
        // Dismissal by any route brings the activity window back to alpha 1.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                backgroundAlpha(MainTodayBoboListActivity.this, (float)1);
            }
        });
    }

    /**
     * 背景变暗
     * @param bgAlpha 1~0度
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Sets the given activity's whole window alpha, e.g. 0.5 while the dialog shows and 1
        // afterwards, and adds FLAG_DIM_BEHIND to that window before applying the changed
        // attributes.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
}

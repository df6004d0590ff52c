/*
 * Hosts the my-favourites screen as three swipeable tabs. setData fills two parallel lists, titles
 * and fragments, indexed by page position. The inner adapter serves the fragment and the title at
 * each position, and the TabLayout is bound to the ViewPager so that tabs and pages follow each
 * other. initView must run before setData, which uses the looked-up views, and the back button
 * closes the screen.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.MyLoveListFragment1;
import cn.melnotec.app.homework.fragment.MyLoveListFragment2;
import cn.melnotec.app.homework.fragment.MyLoveListFragment3;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.DialogLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心-我的喜爱界面
 */
public class CenterMyLoveListActivity extends BaseBackActivity {

    private static final String TAG = "CenterMyLoveListActivity";
    private Button btn_left;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private MyLoveListFragment1 fragment1;
    private MyLoveListFragment2 fragment2;
    private MyLoveListFragment3 fragment3;

    private boolean operateLimitFlag;
    private DialogLoad progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_center_my_love_list);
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
        tabLayout = (TabLayout) findViewById( R.id.TabLayout );
        viewPager = (ViewPager) findViewById(R.id.ViewPager);
    }

    @Override
    protected void setData() {
        try {
            Intent intent = getIntent();
            intent.getBundleExtra("initValues");

            // With three pages, a limit of two keeps every page alive. From page 0, pages 1 and 2
            // stay loaded, so switching tabs does not recreate the fragments.
            viewPager.setOffscreenPageLimit(2);
            titles.add("场景");
            titles.add("疯狂故事");
            titles.add("冒泡");
            for (int i = 0; i <titles.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
            }
            fragment1 = new MyLoveListFragment1();
            fragment3 = new MyLoveListFragment3();
            fragment2 = new MyLoveListFragment2();
            // List order sets page order. Position 1, titled "疯狂故事", shows MyLoveListFragment3,
            // and position 2, titled "冒泡", shows MyLoveListFragment2.
            fragments.add(fragment1);
            fragments.add(fragment3);
            fragments.add(fragment2);

            ViewPagetadapter mFragmentAdapteradapter = new ViewPagetadapter(getSupportFragmentManager());
            viewPager.setAdapter(mFragmentAdapteradapter);
            // setupWithViewPager fills the tab strip from the adapter's getPageTitle, so titles
            // must keep the same length and order as fragments.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabsFromPagerAdapter(mFragmentAdapteradapter);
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
        super.onDestroy();
    }

    /**
     * getItem hands out the prebuilt instances from fragments rather than creating new ones, and
     * getPageTitle reads titles at the same position. An index past the three entries would throw.
     */
    class ViewPagetadapter extends FragmentPagerAdapter{

        public ViewPagetadapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get( position );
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

}

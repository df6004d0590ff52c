/*
 * Builds a three-tab feed screen. onCreateView inflates the layout and looks up the tab strip, the
 * pager and the add button. setData then fills matching lists of tab titles and child fragments
 * and gives them to a pager adapter, and the tab strip is bound to that adapter. The inner adapter
 * reads both lists by index, so their entries must stay in the same order and have the same
 * length. The add button opens the Task screen, and any exception during setup goes to
 * ExceptionUtil while the view is returned as far as it was built.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.Task;
import cn.melnotec.app.utils.ExceptionUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 动态Fragment
 */
public class MainFragment2 extends BaseFragment {

    public static final String canonicalName = MainFragment2.class.getCanonicalName();

    SmartRefreshLayout refreshLayout;

    TabLayout tabLayout;
    ViewPager viewPager;
    Button btn_add;
    dongtai_fragment dongtaiFragment;
    My_dongtai_fragment my_dongtai_fragment;
    Mygaunzhu_fragment informationFragment;

    /**
     * Kept index-aligned with titles: position i shows fragments.get(i) under titles.get(i), and
     * the adapter takes its page count from this list alone.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Order matters: initView must find the views before setData and addListeners use
            // them, so a failed inflate leaves every later step to throw into the catch.
            thisView = inflater.inflate(R.layout.fragment_main_layout_two, container, false);
            init();
            initView();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return thisView;
    }

    private void initView() {
        tabLayout = thisView.findViewById(R.id.TabLayout);
        viewPager = thisView.findViewById(R.id.ViewPager);
        btn_add = thisView.findViewById(R.id.btn_add);

    }

    @Override
    protected void setData() {
        // With three pages a limit of 3 keeps every page alive: from page 0 the pager retains
        // pages up to index 3, so pages 1 and 2 keep their fragments and views while the user
        // swipes.
        viewPager.setOffscreenPageLimit(3);

        titles.add("全部动态");
        titles.add("密友圈");
        titles.add("我的关注");

        //添加TabLayout的选项卡(标签)
        for (int i = 0; i < titles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }

        // setData creates new child instances each time it runs and appends them to fragments,
        // which the adapter below serves through getChildFragmentManager so the pages are nested
        // under this fragment.
        dongtaiFragment = new dongtai_fragment();
        my_dongtai_fragment = new My_dongtai_fragment();
        informationFragment = new Mygaunzhu_fragment();


        //向ArrayList中添加Fragment
        fragments.add(dongtaiFragment);
        fragments.add(my_dongtai_fragment);
        fragments.add(informationFragment);

        //获取Adapter值
        ViewPagetadapter mFragmentAdapteradapter = new ViewPagetadapter(getChildFragmentManager());
        //将Adapter添加到viewPager中
        viewPager.setAdapter(mFragmentAdapteradapter);
        //绑定ViewPager
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager links tab clicks with page scrolling, and setTabsFromPagerAdapter
        // rebuilds the tabs from the adapter's getPageTitle, which reads the same titles list used
        // for the tabs added above.
        tabLayout.setTabsFromPagerAdapter(mFragmentAdapteradapter);
    }

    @Override
    protected void addListeners() {

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // enterPage comes from BaseFragment; here it opens Task without extras.
                enterPage(Task.class);
            }
        });


    }


    //ViewPager适配器，提供各页的Fragment和标题
    class ViewPagetadapter extends FragmentPagerAdapter {

        /**
         * Receives the child fragment manager from setData; FragmentPagerAdapter calls getItem for
         * a position only when the manager holds no fragment for that page yet.
         */
        public ViewPagetadapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // An index at or past fragments.size() throws IndexOutOfBoundsException; getCount
            // keeps the pager within that range.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Read by the tab strip when it is set up from this adapter, so this title list
            // decides the text of each tab.
            return titles.get(position);
        }
    }


}

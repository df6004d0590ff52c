/*
 * Two-tab pager screen. setData hands the screen's "initValues" bundle to the first fragment,
 * binds a pager adapter over the fixed fragment and title arrays, and links the TabLayout to the
 * pager. The back button only finishes the screen.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.hegemony_history;
import cn.melnotec.app.homework.fragment.hegemony_new;

/**
 * 冠军争霸列表 (home carousel type 3): the current contests (hegemony_new, given the entry's
 * "activeid") and the past ones (hegemony_history) as two tabs.
 */
public class Champion_hegemony_list extends BaseBackActivity {

    /**
     * Created with the activity and returned as-is by getItem; titles must stay index-aligned with
     * this array.
     */
    private final Fragment[] fragments = {new hegemony_new(), new hegemony_history()};
    private final String[] titles = {"进行中", "往期回顾"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_champion_hegemony_list);
        // setContentView must come before init, and setData needs the pager and tabs from that
        // layout.
        init();
        setData();
        addListeners();
    }

    @Override
    protected void setData() {
        // Must run before the pager attaches the fragment, because Fragment rejects new arguments
        // once it is active. A screen started without initValues passes null here.
        fragments[0].setArguments(getIntent().getBundleExtra("initValues"));
        ViewPager viewPager = (ViewPager) findViewById(R.id.ViewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.TabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    protected void addListeners() {
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

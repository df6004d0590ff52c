/*
 * Hosts two fixed pages in a ViewPager with tabs, the question list and the adoption ranking, plus
 * a back button.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.Task_site;
import cn.melnotec.app.homework.fragment.caina_bang;

/**
 * Homework help (作业), opened by the community tab's add button: the question list (作业场,
 * Task_site) and the adoption ranking (采纳榜, caina_bang) as two tabs.
 */
public class Task extends BaseBackActivity {
    /**
     * Both fragments are created once with the activity, and the pager adapter hands out these
     * same instances. Index i of fragments pairs with titles[i].
     */
    private final Fragment[] fragments = {new Task_site(), new caina_bang()};
    private final String[] titles = {"作业场", "采纳榜"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        setData();
        addListeners();
    }

    @Override
    protected void setData() {
        // This screen never calls init(); the views are looked up directly here.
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
        // The back button only closes the screen.
        findViewById(R.id.btn_left).setOnClickListener(v -> finish());
    }
}

/*
 * Hosts two tabs in a ViewPager, the attention list at position 0 and the fans list at position 1.
 * Both tabs get the same "initValues" bundle from the launching intent, and the title is chosen
 * from frompage. The two fragment fields let one tab ask the other to reload through
 * upAttentionList and upFansList. The adapter's instantiateItem keeps the fragments list and both
 * fields in step with the instances the FragmentManager returns.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.view.MarqueeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的粉丝
 */

public class FriendsListActivity extends BaseBackActivity {
    private final static String TAG = "FriendsListActivity";
    private Button btn_left;
    private MarqueeView tv_title;
    private TabLayout tabLayout;
    private ViewPager viewPager;


    private String hisuserid, frompage;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    private FriendsAttentionListFragment attentionListFragment;
    private FriendsFansListFragment fansListFragment;

    /**
     * The fragment calls this after a successful follow. Both fragment fields are assigned in
     * setData and replaced by the adapter with the instances it actually shows, so these methods
     * rely on setData having run.
     */
    public void upAttentionList() {
        attentionListFragment.upData();
    }

    /**
     * Reloads page 1 of the fans tab through its upData.
     */
    public void upFansList() {
        fansListFragment.upData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout is set before initView looks up views, and initView runs before setData,
            // which writes the title and builds the tabs.
            setContentView(R.layout.activity_friends_list);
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
        tv_title = (MarqueeView) findViewById(R.id.tv_title);
        tabLayout = (TabLayout) findViewById(R.id.TabLayout);
        viewPager = (ViewPager) findViewById(R.id.ViewPager);
    }

    @Override
    protected void setData() {
        try {
            // The bundle may be null; it is still passed to both fragments, which then have no
            // hisuserid or frompage.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("hisuserid")) {
                    hisuserid = bundle.getString("hisuserid");
                }
                if (bundle.containsKey("frompage")) {
                    frompage = bundle.getString("frompage");
                }
            }

            // A frompage other than "1" or "2" leaves the title as the layout set it.
            if ("1".equals(frompage)) {
                tv_title.setText("我的粉丝");
            } else if ("2".equals(frompage)) {
                tv_title.setText("他的粉丝");
            }
            // Keeps both pages alive, so upAttentionList and upFansList reach fragments whose
            // views exist.
            viewPager.setOffscreenPageLimit(2); // 设置预加载的页面数
            // Titles must be in the same order as fragments, since getPageTitle and getItem index
            // them by the same position.
            titles.add("关注");
            titles.add("粉丝");
            // 循环注入标签
            for (int i = 0; i < titles.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
            }
            attentionListFragment = new FriendsAttentionListFragment();
            attentionListFragment.setArguments(bundle);
            fansListFragment = new FriendsFansListFragment();
            fansListFragment.setArguments(bundle);
            fragments.add(attentionListFragment);
            fragments.add(fansListFragment);
            ViewPagetadapter mFragmentAdapteradapter = new ViewPagetadapter(getSupportFragmentManager());
            viewPager.setAdapter(mFragmentAdapteradapter);
            // setupWithViewPager fills the tabs from the adapter's getPageTitle, so the labels
            // shown come from titles through the adapter.
            tabLayout.setupWithViewPager(viewPager);// 将TabLayout和ViewPager关联起来。
            tabLayout.setTabsFromPagerAdapter(mFragmentAdapteradapter);  // 给Tabs设置适配器

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // 返回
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

    class ViewPagetadapter extends FragmentPagerAdapter {

        public ViewPagetadapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem hands out the instances built in setData; a fragment the manager already
            // holds for a position is returned by instantiateItem without calling this.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned fragment is written back into fragments and the matching field so later
            // calls reach the instance on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            if (position == 0) {
                attentionListFragment = (FriendsAttentionListFragment) fragment;
            } else if (position == 1) {
                fansListFragment = (FriendsFansListFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Both lists have two entries, added together in setData.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}

package cn.melnotec.app.homework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a category list screen: one fragment per category tab, handed over with setFragments.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public MainFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** Shows these fragments as the pages, in order. */
    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = new ArrayList<Fragment>(fragments);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

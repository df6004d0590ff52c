package cn.melnotec.app.homework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of fragments, in the order of the list (tabbed screens: rankings, groups, crazy story). */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments;
	private final List<String> titles;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		this(fm, fragments, null);
	}

	/** titles: the pages' titles, or null for none. */
	public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles == null ? null : titles.get(position);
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

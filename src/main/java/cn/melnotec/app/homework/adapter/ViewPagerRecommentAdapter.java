/*
 * Pages through a list of ready-made views, one per page, using the view itself as the page key.
 * Each view is added to the container when the pager creates its page and removed when the page is
 * destroyed.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Banner pages: one prepared view (an advert picture) a page. */
public class ViewPagerRecommentAdapter extends PagerAdapter {

	private final List<? extends View> views;

	public ViewPagerRecommentAdapter(Context context, List<? extends View> views) {
		this.views = views;
	}

	public ViewPagerRecommentAdapter(ViewPager pager, List<? extends View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view can have only one parent, so the same view may not appear twice in the list.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

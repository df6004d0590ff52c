package cn.melnotec.app.homework.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of the first-launch intro (homework.FirstInViewImg): one prepared view a page, added
 * to the pager when shown and removed when left.
 */
public class ViewPagerFirstEnterAdapter extends PagerAdapter {
    private ViewPager viewPager;
    private List<View> views;

    public ViewPagerFirstEnterAdapter(ViewPager viewPager, List<View> views) {
        this.viewPager = viewPager;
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
        viewPager.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        viewPager.removeView((View) object);
    }
}

package cn.melnotec.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of a category list screen, below its horizontal tab strip; pages swipe sideways.
 */
public class MyHorizonableViewPager extends ViewPager {

    public MyHorizonableViewPager(Context context) {
        super(context);
    }

    public MyHorizonableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package cn.melnotec.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The horizontal strip of category tabs: the left shade shows while tabs are scrolled out to the
 * left, the right shade while tabs lie beyond the right edge.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
    private LinearLayout content;
    private ImageView shadeLeft;
    private ImageView shadeRight;
    private int screenWidth;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Names the tab container, the two shades and the screen width; unused is null at every
     * caller, column is the strip's frame.
     */
    public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView shadeLeft,
                         ImageView shadeRight, Object unused, RelativeLayout column) {
        this.screenWidth = screenWidth;
        this.content = content;
        this.shadeLeft = shadeLeft;
        this.shadeRight = shadeRight;
        updateShades(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades(l);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateShades(getScrollX());
    }

    private void updateShades(int scrollX) {
        if (content == null) {
            return;
        }
        shadeLeft.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
        shadeRight.setVisibility(content.getWidth() > scrollX + screenWidth ? View.VISIBLE : View.GONE);
    }
}

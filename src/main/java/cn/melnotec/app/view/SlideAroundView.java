/*
 * Horizontally scrolling strip holding one GridView, inflated from a layout and sized so that all
 * adapter items sit in a single row. setOnSlideAroundListener stores the listener and the item
 * layout id, then setParams takes the adapter from the listener, measures one item to get the
 * column width, and sets the column count and grid width. startScrollerTask polls the scroll
 * position every 100 ms until it stops changing. It then tells the listener if the view rests at
 * its right edge.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.melnotec.app.homework.R;

public class SlideAroundView extends HorizontalScrollView {

    private Context context;
    private LinearLayout mLinearLayoutBar;
    public GridView mGridView;
    private int resId;
    /**
     * Polling delay for scrollerTask, in milliseconds.
     */
    private int newCheck = 100;
    /**
     * Total width of the children, summed lazily by checkTotalWidth; 0 means it has not been
     * computed yet.
     */
    private int childWidth = 0;
    private SlideAroundListener mSlideAroundListener = null;
    private int intitPosition;

    public SlideAroundView(Context context) {
        this(context, null);
    }

    public SlideAroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        scrollerTask = new Runnable() {

            public void run() {
                int newPosition = getScrollX();

                // If the position is the same as 100 ms earlier, scrolling has stopped; otherwise
                // the task records the new position and checks again.
                if (intitPosition - newPosition == 0) {
                    if (mSlideAroundListener != null) {
                        Rect outRect = new Rect();
                        getDrawingRect(outRect);
                        // The view counts as at the right edge when it is scrolled away from 0 and
                        // the visible rect's right side equals the content width plus padding.
                        if ((SlideAroundView.this.getScrollX() != 0) && (childWidth + SlideAroundView.this.getPaddingLeft() + SlideAroundView.this.getPaddingRight() == outRect.right)) {
                            mSlideAroundListener.onScrollToRightEdge();
                        }
                    }
                } else {
                    intitPosition = getScrollX();
                    SlideAroundView.this.postDelayed(scrollerTask,
                            newCheck);
                }
            }
        };

    }

    private Runnable scrollerTask;

    public interface SlideAroundListener {
        public BaseAdapter setAdapter();

        public void onScrollToRightEdge();

    }

    /**
     * Must be called before the grid is usable, since setParams reads both fields and the
     * listener's adapter.
     */
    public void setOnSlideAroundListener(
            SlideAroundListener slideAroundListener, int resId) {
        this.mSlideAroundListener = slideAroundListener;
        this.resId = resId;
        setParams();
    }

    public void init() {

        mLinearLayoutBar = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.slide_around_bar, null);
        addView(mLinearLayoutBar);
        mGridView = (GridView) findViewById(R.id.slide_around_gridview);
    }

    public void setParams() {
        BaseAdapter adapter = mSlideAroundListener.setAdapter();

        View item = LayoutInflater.from(context).inflate(resId, null);
        measureView(item);

        int columnWidth = item.getMeasuredWidth();
        mGridView.setColumnWidth(columnWidth);

        int numColumns = adapter.getCount();
        mGridView.setNumColumns(numColumns);

        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        // For example, 3 items of 80 px give 3*80 + 2*10 = 260 px, allowing 10 px for each gap
        // between columns.
        params.width = columnWidth * numColumns + (numColumns - 1) * 10;

        mGridView.setAdapter(adapter);

    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(-1, -2);
        }

        // A parent spec of 0 is unspecified with size 0, so the item is measured by its own width
        // and height. Items without layout params get match_parent and wrap_content.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0,
                p.height);
        child.measure(childWidthSpec, childHeightSpec);
    }

    public void startScrollerTask() {
        intitPosition = getScrollX();
        SlideAroundView.this.postDelayed(scrollerTask, newCheck);
        // childWidth is summed here, after posting, so it is ready before the first check runs 100
        // ms later.
        checkTotalWidth();
    }

    private void checkTotalWidth() {
        if (childWidth <= 0)
            for (int i = 0; i < getChildCount(); i++)
                childWidth += getChildAt(i).getWidth();
    }
}

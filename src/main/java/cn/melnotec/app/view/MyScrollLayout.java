/*
 * Lays its children side by side as horizontal pages that the user drags with a finger. On release
 * the touch velocity picks the previous or next page, or the nearest one when the velocity is
 * small, and snapToPage starts a Scroller animation that computeScroll plays frame by frame.
 * currentPage, lastTouchX and the VelocityTracker carry state from one touch event to the next.
 * pageListener hears each snap, and edgeListener hears a fling past the last page.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class MyScrollLayout extends ViewGroup {

	private Scroller scroller;
	private Context context;
	private VelocityTracker velocityTracker;
	private float lastTouchX;
	/**
	 * Index of the page last snapped to; onMeasure scrolls back to it after each measure pass.
	 */
	private int currentPage;
	private int initialPage = 0;
	private EdgeListener edgeListener = null;
	private PageChangeListener pageListener;

	public MyScrollLayout(Context context) {
		super(context);
		this.context = context;
		initScroller(context);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initScroller(context);
	}

	public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initScroller(context);

	}

	public final void setEdgeListener(EdgeListener listener) {
		edgeListener = listener;
	}

	public final void setPageListener(PageChangeListener listener) {
		pageListener = listener;
	}

	/**
	 * Clamps the target to a real page and animates at 2 ms per pixel: width 480 and scrollX 300
	 * to page 1 gives delta 180 over 360 ms. When already aligned nothing starts and no listener
	 * is called.
	 */
	private void snapToPage(int whichPage) {
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		if (getScrollX() != (whichPage * getWidth())) {
			final int delta = whichPage * getWidth() - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0,
					Math.abs(delta) * 2);
			currentPage = whichPage;
			invalidate();
			if (pageListener != null) {
				pageListener.onPageChanged(currentPage);
			}

		}
	}

	private void initScroller(Context context) {
		currentPage = initialPage;
		scroller = new Scroller(context);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childCount = getChildCount();
		// Places visible children left to right at their measured widths, and only when the layout
		// changed; the page math elsewhere treats each page as getWidth() wide.
		if (changed) {
			for (int i = 0; i < childCount; i++) {
				final View childView = getChildAt(i);

				if (childView.getVisibility() != View.GONE) {
					final int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft + childWidth,
							childView.getMeasuredHeight());
					childLeft += childWidth;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int coutnt = getChildCount();
		for (int i = 0; i < coutnt; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current page aligned after a size change.
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int velocityX = 0;
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A tracker is obtained only when none exists, and only then is this down event added
			// to it.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which scrolls toward later pages.
			int deltaX = (int) (lastTouchX - x);
			// Stops drags past either end: with 3 pages of width 480, scrollX cannot grow past
			// 960.
			boolean scrolledLeft = (getScrollX() <= 0 && deltaX < 0);
			boolean scrolledRight = (getScrollX() >= (getChildCount() - 1)
					* getWidth() && deltaX > 0);
			if (!scrolledLeft && !scrolledRight) {
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}
				lastTouchX = x;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			// With no tracker the velocity stays 0, so the release falls to the nearest page
			// branch.
			int vTracker = velocityX;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				// Units of 1000 give pixels per second; a positive value means the finger moved
				// right, toward the previous page.
				velocityTracker.computeCurrentVelocity(1000);
				vTracker = (int) velocityTracker.getXVelocity();
			}
			if (vTracker > 100 && currentPage > 0) {
				Log.e("ScrollLayout", "snap left");
				snapToPage(currentPage - 1);
			} else if (vTracker < -100 && (currentPage < getChildCount() - 1)) {
				Log.e("ScrollLayout", "snap right");
				snapToPage(currentPage + 1);
			} else if (vTracker < -100 && (currentPage >= getChildCount() - 1)) {
				// Flinging past the last page
				if (edgeListener != null) {
					edgeListener.onEdgeReached();
				}
				
			} else {
				int width = getWidth();
				int scrollX = getScrollX();
				// Rounds to the nearest page: width 480 and scrollX 700 give (700+240)/480 = 1.
				int whichScreen = (scrollX + (width / 2)) / width;
				snapToPage(whichScreen);
			}
			if (velocityTracker != null) {
				// Dropping the tracker lets the next down event obtain a new one.
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		// Consuming every event keeps the move and up events coming to this view.
		return true;
	}

}

/*
 * Image view that runs ScaleAnimationHelper's in-animation on press and its out-animation on
 * release or cancel. It fires its own OnViewClick callback only when the finger lifts inside the
 * view's screen bounds. Both constructors read the scale factor from the HomeRelativeLayout
 * styleable, with 1.0 as the default.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.melnotec.app.homework.R;

public class HomeImageView extends ImageView {
    private OnViewClick mOnViewClick;
    private float scale_size = 1.0f;
    private ScaleAnimationHelper scaleAnimationHelper;

    public HomeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
// Reads the attribute at index 0 of that styleable, then recycles the TypedArray back to the
// system pool.
TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeRelativeLayout);
        scale_size = typedArray.getFloat(0,1.0f);
        typedArray.recycle();
        scaleAnimationHelper = new ScaleAnimationHelper(scale_size);
    }

    public HomeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeRelativeLayout);
        scale_size = typedArray.getFloat(0,1.0f);
        typedArray.recycle();
        scaleAnimationHelper = new ScaleAnimationHelper(scale_size);
    }

    public static interface OnViewClick{
        public void onClick(View v);
    }
    public void setOnViewClick(OnViewClick onViewClick){
        mOnViewClick = onViewClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still runs, so ImageView's normal press and click handling happens; its return
        // value is ignored.
        super.onTouchEvent(event);
         // The mask drops the pointer-index bits, so multi-touch variants still match these cases.
         int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
    	   scaleAnimationHelper.ScaleInAnimation(this);
    		break;

        case MotionEvent.ACTION_UP:
        {
         int[] location = new int[2];
            getLocationOnScreen(location);
             // Lifting the finger outside the bounds still plays the out-animation but does not
             // call mOnViewClick.
             if(inRangeOfView(this,event))
             {
               if(mOnViewClick != null)
               {
                   Log.e("water","is range");
                   mOnViewClick.onClick(this);
               }
             }
            scaleAnimationHelper.ScaleOutAnimation(this);
        }
            break;

        case MotionEvent.ACTION_CANCEL:
        {
             scaleAnimationHelper.ScaleOutAnimation(this);
        }
            break;
        }
    	 // Consuming every event makes sure UP or CANCEL arrives after DOWN, so the scale always
    	 // returns.
    	 return true;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle and counts the edges as
     * inside: for example, a 100-wide view at x = 50 accepts X from 50 to 150.
     */
    private boolean inRangeOfView(View view,MotionEvent ev){
         float X = ev.getRawX();
        float Y = ev.getRawY();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int view_fromx = location[0];
        int view_tox = location[0] +  view.getWidth();
        int view_fromy =location[1];
        int view_toy = location[1] + view.getHeight();

        if(X < view_fromx||X > view_tox||Y < view_fromy|| Y> view_toy){
            return false;
        }
        return true;
    }
}

package cn.melnotec.app.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The zoomable picture of PictureZoomActivity: view.PhotoView's pinch and drag, plus a listener
 * for single taps and a rotation set in degrees.
 */
public class PhotoView extends cn.melnotec.app.view.PhotoView {

    private PhotoViewAttacher.OnViewTapListener tapListener;
    private final GestureDetector taps;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        tapListener = listener;
    }

    /** Turns the picture to degrees (multiples of 90 from the rotate buttons). */
    public void setRotationTo(float degrees) {
        setRotation(degrees);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        taps.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

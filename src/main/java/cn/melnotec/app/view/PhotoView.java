/*
 * Keeps the user's zoom and pan in one matrix and rebuilds the image matrix from it each time: the
 * picture fitted whole and centred into the view, then that matrix applied on top in view
 * coordinates. The pinch and drag detectors both see every touch and change only that matrix; a
 * new picture or a double tap resets it.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A zoomable picture: shown whole and centred, pinched to zoom (1x to 4x), dragged while zoomed,
 * and back to whole on a double tap. While zoomed it keeps the touches from a parent pager.
 */
public class PhotoView extends ImageView {

    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaler;
    private final GestureDetector mover;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = zoomScale();
                // Clamps the total scale rather than the step: at 3x a factor of 2 would reach 6,
                // so it is cut to 4 and f becomes 4/3.
                float f = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                zoom.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        mover = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoomScale() > 1f) {
                    // dx and dy are the previous position minus the current one, opposite to the
                    // finger's motion, hence negated.
                    zoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom.reset();
                apply();
                return true;
            }
        });
    }

    private float zoomScale() {
        float[] v = new float[9];
        zoom.getValues(v);
        // Only uniform scales and translations go into the matrix, so its X scale is the whole
        // zoom.
        return v[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        mover.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoomScale() > 1f);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can set a drawable before this class's fields are initialised,
        // while zoom is still null.
        if (zoom != null) {
            zoom.reset();
            apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    /** The picture fitted whole into the view, then the user's zoom on top. */
    private void apply() {
        Drawable d = getDrawable();
        // Skips drawables with no intrinsic size and views not yet laid out; onSizeChanged calls
        // again once the size is known.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
            return;
        }
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        m.postConcat(zoom);
        setImageMatrix(m);
    }
}

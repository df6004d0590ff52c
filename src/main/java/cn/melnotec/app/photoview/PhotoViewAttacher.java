package cn.melnotec.app.photoview;

import android.view.View;

/** What the zoomable PhotoView tells about taps. */
public class PhotoViewAttacher {

    /** A single tap on the picture, at x, y in the view. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}

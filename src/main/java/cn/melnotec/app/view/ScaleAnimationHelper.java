package cn.melnotec.app.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The press feedback of HomeImageView: scales the view about its centre to the given size on
 * press and back to its own size on release.
 */
public class ScaleAnimationHelper {

    private final float scale;

    public ScaleAnimationHelper(float scale) {
        this.scale = scale;
    }

    public void ScaleInAnimation(View view) {
        start(view, 1f, scale);
    }

    public void ScaleOutAnimation(View view) {
        start(view, scale, 1f);
    }

    private void start(View view, float from, float to) {
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}

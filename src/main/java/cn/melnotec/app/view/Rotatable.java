package cn.melnotec.app.view;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a view with two sides, two of its children: side 0 faces the viewer at 0 degrees, side 180 at 180
 * (that one is set mirrored by the caller, so it reads right when turned). While the view turns, the side
 * that faces the viewer is shown and the other is gone. Direction 1 turns around the X axis, 2 around Y.
 * With touch enabled, a drag turns the view and the release settles it on the nearest side, at most
 * rotationCount half turns away from 0.
 */
public class Rotatable {

    private final View view;
    private final View side0;
    private final View side180;
    private final int direction;
    private final int rotationCount;
    private float downX;
    private float downY;
    private float downAngle;

    private Rotatable(Builder b) {
        view = b.view;
        side0 = view.findViewById(b.side0Id);
        side180 = view.findViewById(b.side180Id);
        direction = b.direction;
        rotationCount = b.rotationCount;
    }

    public static class Builder {
        private final View view;
        private int side0Id;
        private int side180Id;
        private int direction = 2;
        private int rotationCount = 1;

        public Builder(View view) {
            this.view = view;
        }

        /** The ids of the child facing the viewer at 0 degrees and of the one facing at 180. */
        public Builder sides(int side0Id, int side180Id) {
            this.side0Id = side0Id;
            this.side180Id = side180Id;
            return this;
        }

        /** The axis a drag turns around: 1 X, 2 Y. */
        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        /** How many half turns a drag may take the view from 0 (either way). */
        public Builder rotationCount(int rotationCount) {
            this.rotationCount = rotationCount;
            return this;
        }

        public Rotatable build() {
            return new Rotatable(this);
        }
    }

    /** Lets a drag on the view turn it, or leaves turning to rotate() alone. */
    public void setTouchEnable(boolean enable) {
        view.setOnTouchListener(enable ? new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                float moved = direction == 1 ? downY - e.getY() : e.getX() - downX;
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = e.getX();
                    downY = e.getY();
                    downAngle = angle(direction);
                } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    turnTo(direction, downAngle + moved / 2);
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    int half = Math.max(-rotationCount, Math.min(rotationCount, Math.round(angle(direction) / 180)));
                    rotate(direction, half * 180, 300);
                }
                return true;
            }
        } : null);
    }

    /** Turns the view around axis direction to degree (absolute) in duration ms. */
    public void rotate(final int direction, int degree, int duration) {
        ValueAnimator turn = ValueAnimator.ofFloat(angle(direction), degree);
        turn.setDuration(duration);
        turn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                turnTo(direction, (Float) animation.getAnimatedValue());
            }
        });
        turn.start();
    }

    private float angle(int direction) {
        return direction == 1 ? view.getRotationX() : view.getRotationY();
    }

    private void turnTo(int direction, float angle) {
        if (direction == 1) {
            view.setRotationX(angle);
        } else {
            view.setRotationY(angle);
        }
        // the side facing the viewer: within a quarter turn of 0 (mod 360) it is side 0
        float a = Math.abs(angle % 360);
        boolean front = a < 90 || a > 270;
        side0.setVisibility(front ? View.VISIBLE : View.GONE);
        side180.setVisibility(front ? View.GONE : View.VISIBLE);
    }
}

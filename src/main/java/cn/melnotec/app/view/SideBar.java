/*
 * Draws 27 index labels, A to Z then "#", in equal bands down the view, and maps a touch's Y
 * position to one band. Each time the finger enters a new band, its label goes once to the
 * listener and into the optional text view; lifting or cancelling clears the choice and hides that
 * view. The chosen field links the two paths: onTouchEvent sets it and calls invalidate, and
 * onDraw colours that band.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.melnotec.app.homework.R;

/**
 * The letter index at the right of the city list: A to Z and "#". Touching or sliding over a
 * letter tells the listener and shows the letter in the given text view until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no letter is held; it lies outside 0 to 26, so onDraw highlights no band.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /** Unless given a size, 24dp wide and 16dp a letter high. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (24 * dp), widthMeasureSpec),
                resolveSize((int) (16 * dp * LETTERS.length), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each label gets an equal band, with text at 70% of the band and the baseline 0.8 of the
        // way down it; for a 432 px view, bands are 16 px, the text is 11.2 px and "C" (index 2)
        // sits at 16 * 2.8 = 44.8.
        float h = getHeight() / (float) LETTERS.length;
        paint.setTextSize(h * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == chosen ? R.color.btn_scenario_gz_color : R.color.color_gray0));
            canvas.drawText(LETTERS[i], (getWidth() - paint.measureText(LETTERS[i])) / 2, h * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else {
            // The Y fraction times 27, truncated: at height 540 and y 100, 100 / 540 * 27 = 5.0,
            // giving "F". A point just above the top gives a fraction such as -0.5, which the cast
            // truncates to 0 ("A"); a point below the bottom gives 27 or more, which the range
            // check drops.
            int i = (int) (event.getY() / getHeight() * LETTERS.length);
            // Comparing with chosen means a slide within one band calls the listener only once.
            if (i != chosen && i >= 0 && i < LETTERS.length) {
                chosen = i;
                if (listener != null) {
                    listener.onTouchingLetterChanged(LETTERS[i]);
                }
                if (textView != null) {
                    textView.setText(LETTERS[i]);
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
        // Runs for every event, so the highlight follows the finger and clears on release.
        invalidate();
        return true;
    }
}

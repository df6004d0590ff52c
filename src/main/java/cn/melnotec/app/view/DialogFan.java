package cn.melnotec.app.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import cn.melnotec.app.homework.R;

/**
 * The waiting dialog of the crazy-story cards: a card that keeps turning over while a story is drawn or a
 * recording saved.
 */
public class DialogFan extends Dialog {

    private final ObjectAnimator turn;

    public DialogFan(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_fan);
        setCanceledOnTouchOutside(false);
        turn = ObjectAnimator.ofFloat(findViewById(R.id.iv_dialog_fan_card), "rotationY", 0f, 360f);
        turn.setDuration(1000);
        turn.setRepeatCount(ValueAnimator.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onStart() {
        super.onStart();
        turn.start();
    }

    @Override
    protected void onStop() {
        turn.cancel();
        super.onStop();
    }
}

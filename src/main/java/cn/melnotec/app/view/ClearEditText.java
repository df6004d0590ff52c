/*
 * Takes the right-hand compound drawable as the clear icon and shows it only while the box holds
 * text, refreshing the drawables after every edit. A finished touch over the icon empties the box.
 */
package cn.melnotec.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.melnotec.app.homework.R;

/**
 * An input box with a clear icon at its right end while it holds text; a tap on the icon empties
 * the box.
 */
public class ClearEditText extends EditText {

    private Drawable clear;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = getCompoundDrawables()[2];
        if (clear == null) {
            clear = getResources().getDrawable(R.drawable.edit_clear);
        }
        // setCompoundDrawables draws by the drawable's own bounds, so they must be set first.
        clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
        showClear();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClear();
            }
        });
    }

    private void showClear() {
        Drawable[] d = getCompoundDrawables();
        // Keeps the other three drawables and swaps only the right one.
        setCompoundDrawables(d[0], d[1], length() > 0 ? clear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the icon's width inside the right padding: width 500, padding 20 and
        // icon 40 give x from 440.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            // Emptying the text fires afterTextChanged, which hides the icon; returning true skips
            // the base touch handling.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}

package cn.melnotec.app.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.melnotec.app.homework.R;

/**
 * The loading dialog: a spinner over a line of text ("加载中…" until setText).
 */
public class DialogLoad extends Dialog {

    private TextView tvText;

    public DialogLoad(Context context) {
        this(context, R.style.CustomDialog);
    }

    public DialogLoad(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_load);
        setCanceledOnTouchOutside(false);
        tvText = (TextView) findViewById(R.id.tv_dialog_load_text);
    }

    /** Replaces the line under the spinner, e.g. the upload progress. */
    public void setText(String text) {
        tvText.setText(text);
    }
}

package cn.melnotec.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import cn.melnotec.app.homework.R;

/**
 * The hint shown while the user holds the "say" button to record: a microphone and how to send
 * or cancel. It takes no touches, so the held gesture stays with the button.
 */
public class DialogMainSay extends Dialog {

    public DialogMainSay(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_main_say);
        setCancelable(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}

package cn.melnotec.app.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melnotec.app.homework.R;

/**
 * The "uploading, please wait" window the publish screens show while their upload runs: a spinner
 * over the given text. It holds its PopupWindow rather than being one, so that
 * showAtLocation(findViewById(..), ...) has the one View form to call.
 */
public class progresspopwindow {
    private final PopupWindow window;

    public progresspopwindow(Activity activity, String text) {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundResource(R.color.color_333333);
        box.addView(new ProgressBar(activity));
        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(activity.getResources().getColor(R.color.color_white));
        box.addView(message);
        window = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}

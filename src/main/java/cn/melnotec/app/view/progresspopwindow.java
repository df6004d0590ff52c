package cn.melnotec.app.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melnotec.app.homework.R;

/**
 * The upload progress popup: a spinner over the text given (e.g. "正在上传,请稍后"), shown with
 * showAtLocation while an upload runs and dismissed when its result arrives.
 */
public class progresspopwindow extends PopupWindow {

    public progresspopwindow(Activity activity, String text) {
        super(activity.getLayoutInflater().inflate(R.layout.dialog_load, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) getContentView().findViewById(R.id.tv_dialog_load_text)).setText(text);
    }
}

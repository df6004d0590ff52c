/*
 * Dialog that shows one block of rule text, read from the "rule" argument and put into tv_text
 * when its view is created.
 */
package cn.melnotec.app.homework.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melnotec.app.homework.R;

/**
 * 规则
 */
public class guize_fragment extends DialogFragment {
    View thisView;
    TextView tv_text;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.guize_layout, null);

        // Arguments with a "rule" string must be set before showing; without arguments
        // getArguments returns null.
        String rule = getArguments().getString("rule");
        tv_text = (TextView)thisView.findViewById(R.id.tv_text);
        tv_text.setText(rule);
        return thisView;
    }
}

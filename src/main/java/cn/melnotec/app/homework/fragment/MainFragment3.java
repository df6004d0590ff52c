/*
 * Inflates a fixed layout and runs the base class setup; setData and addListeners are empty, so
 * the screen loads no data and handles no clicks of its own, and any exception during creation
 * goes to ExceptionUtil while the view is still returned.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;

public class MainFragment3 extends BaseFragment {

    public static final String canonicalName = MainFragment3.class.getCanonicalName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_main_layout_three, container, false);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return thisView;
    }

    /**
     * Left empty: the layout is shown as inflated.
     */
    @Override
    protected void setData() {

    }

    /**
     * Left empty: no view here gets a listener.
     */
    @Override
    protected void addListeners() {

    }
}

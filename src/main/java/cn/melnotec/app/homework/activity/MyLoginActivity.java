/*
 * Login screen that inflates its layout and runs the base class's init, setData and addListeners
 * steps in that order, with setData and addListeners left empty. Any exception during creation is
 * passed to ExceptionUtil instead of ending the activity.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 登录 Activity
 */
public class MyLoginActivity extends BaseBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_my_login);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the account management screen. onCreate inflates its layout and runs init, setData and
 * addListeners inside one try block, and both hooks are empty here, so no data or listeners are
 * attached by this class.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;

/**
 * 账号管理界面
 */
public class AccountManagementActivity extends BaseBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_account_management);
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
}

/*
 * Shows the growth-coin balance passed as "goldnum" in the "initValues" bundle, with a back
 * button.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;

/**
 * 我的成长币: shows the balance "goldnum" the "Me" tab passes.
 */
public class MyGrowthCoinsActivity extends BaseBackActivity {

    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_coins)
    private TextView tv_coins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_my_growth_coins);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            Bundle bundle = getIntent().getBundleExtra("initValues");
            // A missing bundle is treated the same as a missing value.
            String goldnum = bundle == null ? null : bundle.getString("goldnum");
            // An empty or missing balance is shown as "0", not left blank.
            tv_coins.setText(StringUtils.isEmpty(goldnum) ? "0" : goldnum);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
}

/*
 * Shows the about screen. onCreate inflates the layout and runs init, the status-bar setup,
 * setData and addListeners in that order. setData writes the installed version name into
 * tv_version_name, and addListeners wires three taps: back closes the screen, the introduction row
 * opens an in-app browser page, and the rating row opens an app-market chooser. Each step runs
 * inside try/catch, and any failure goes to ExceptionUtil.handle.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.constant.RequestConstant;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseBackActivity {
    private static final String TAG = "AboutUsActivity";

    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_version_name)
    private TextView tv_version_name;
    @ViewInject(R.id.ll_evaluation)
    private LinearLayout ll_evaluation;
    @ViewInject(R.id.ll_introduce)
    private LinearLayout ll_introduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_about_us);
            init();
            setTranslucentStatusAndDarkText(true);
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            PackageManager pm = context.getPackageManager();
            // Flags of 0 ask for no extra package details, because only versionName is needed. The
            // package is the app's own, so the label shows "版本号：" followed by that name.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            tv_version_name.setText("版本号：" + versionName);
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

            ll_introduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipped when isSoFastClick() reports true, so a burst of taps opens one
                    // page. The "browsertitle" key carries the page title to enterBrowserPage.
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        String browsertitle = "功能介绍";
                        bundle.putString("browsertitle", browsertitle);
                        // "&fromapp=1" is appended to RequestConstant.presentUrl as one more query
                        // parameter.
                        String url = RequestConstant.presentUrl + "&fromapp=1";
                        enterBrowserPage(bundle, url);
                    }
                }
            });

            ll_evaluation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        //用于评论该app，打开应用市场详情页
                        Uri localUri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, localUri), "亲，给个好评吧！");
                        // FLAG_ACTIVITY_NEW_TASK is set on the chooser intent itself, not on the
                        // inner ACTION_VIEW intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

}

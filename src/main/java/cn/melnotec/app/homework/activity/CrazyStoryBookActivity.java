/*
 * Hosts one CrazyStoryBookFragment1 inside the fl_mha container and passes it the "initValues"
 * bundle that the launching intent carries. onCreate sets the layout, runs the setup steps in a
 * fixed order, then puts the fragment in place and wires the left button to close the screen.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;

/**
 * @Description: (疯狂的故事书)
 */

public class CrazyStoryBookActivity extends BaseBackActivity {

    private static final String TAG = "CrazyStoryBookActivity";

    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.fl_mha)
    private FrameLayout fl_mha;              // 碎片容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The layout is inflated before init() and the later steps, so the views declared with
            // @ViewInject exist by the time they are used.
            setContentView(R.layout.activity_crazy_story_book_layout);
            init();
            setTranslucentStatusAndDarkText(true);
            setData();
            addListeners();
        } catch (Exception e) {
            // One catch covers every setup step, so a failure in an early step skips all the steps
            // after it.
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            // 如果该容器没有ID，Fragment添加不上去 必须要有容器ID
            Bundle initValues = getIntent().getBundleExtra("initValues");
            CrazyStoryBookFragment1 fragment = new CrazyStoryBookFragment1();
            fragment.setArguments(initValues);
            FragmentManager fm = getSupportFragmentManager();
            // replace() takes out any fragment already in fl_mha before adding the new one.
            fm.beginTransaction()
                    .replace(R.id.fl_mha, fragment).commit();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

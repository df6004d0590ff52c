/*
 * Shows one scene description on a single screen. onCreate sets the layout and calls init() first,
 * because setData then writes into tv_title and tv_message and addListeners hooks btn_left.
 * setData takes the title and description from the intent's "initValues" bundle and the back
 * button closes the screen. An exception in any step goes to ExceptionUtil.handle instead of
 * stopping the activity.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.MarqueeView;

/**
 * 场景描述详情
 */
public class ChangJingDescDetailActivity extends BaseBackActivity {

    private final static String TAG = "ChangJingDescDetailActivity";
    /**
     * 返回
     */
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    /**
     * 标题
     */
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    /**
     * 信息
     */
    @ViewInject(R.id.tv_message)
    private TextView tv_message;
    /**
     * 描述
     */
    private String descript;
    /**
     * 标题
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chang_jing_question_detail);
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
            // If the "initValues" bundle or one of its keys is missing, the matching field stays
            // null and that null is what gets passed to setText.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("descript")) {
                    descript = bundle.getString("descript");
                }

                if (bundle.containsKey("title")) {
                    title = bundle.getString("title");
                }
            }
            tv_title.setText(title);
            tv_message.setText(descript);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // The back button only calls finish(), so control returns to whichever screen started
            // this one.
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
}

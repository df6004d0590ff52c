/*
 * Shows one question's text from the "initValues" launch bundle under a title made of a fixed
 * prefix and the passed title, and the back button closes the page.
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
 * 场景问题详情
 */
public class ChangJingQuestionDetailActivity extends BaseBackActivity {

    private final static String TAG = "ChangJingQuestionDetailActivity";
    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    /**
     * 问题
     */
    private String question;
    private String title;
    @ViewInject(R.id.tv_message)
    private TextView tv_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exceptions during setup go to ExceptionUtil.handle, so onCreate returns normally.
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
            // Keys missing from the bundle leave question and title null.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("question")) {
                    question = bundle.getString("question");
                }
                if (bundle.containsKey("title")) {
                    title = bundle.getString("title");
                }
            }

            // A null title is joined as the word null, because Java string concatenation converts
            // null that way.
            tv_title.setText("问题" + title);
            tv_message.setText(question);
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

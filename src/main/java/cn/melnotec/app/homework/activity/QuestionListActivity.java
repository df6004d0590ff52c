/*
 * Shows the questions of one subject: the subject name from the launching intent's "initValues"
 * bundle becomes the page title. The same bundle, with an added "opttype" of 3, becomes the
 * arguments of a QuestionListFragment placed in the question container. onCreate runs init,
 * setData and addListeners in that order, because setData writes into the title view and the back
 * button listener needs the button that init looks up. Leaving through the back button or the back
 * key plays the same slide-out transition.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragmentActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.QuestionListFragment;
import cn.melnotec.app.utils.ExceptionUtil;

import com.baidu.mobstat.StatService;

/**
 * 科目的问题列表
 *
 */
public class QuestionListActivity extends BaseFragmentActivity {

    private static final String TAG = "QuestionListActivity";
    private QuestionListFragment questionListFragment;
    private Button btnGoback;
    private TextView tvTitle;
    /**
     * Defaults to empty, so the title is set to an empty string when the bundle has no
     * "subjectname" key.
     */
    private String subjectname="";

    @Override
    protected void onResume(){
        super.onResume();
        // Paired with onPageEnd in onPause under the same page label, so the statistics service
        // measures each span the page is visible.
        StatService.onPageStart(this,"问题列表页面");
    }

    protected void onPause(){
        super.onPause();
        StatService.onPageEnd(this,"问题列表页面");
    }
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_question_list);
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    protected void init() {
        try {
            btnGoback = (Button) findViewById(R.id.btn_go_back);
            tvTitle = (TextView) findViewById(R.id.tv_question_list_title);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 设置数据
     */
    protected void setData() {
        try {
            Bundle initValues =getIntent().getBundleExtra("initValues");
            assert initValues != null;
            if(initValues.containsKey("subjectname")) {
                subjectname = initValues.getString("subjectname");
            }
            tvTitle.setText(subjectname);

            // After a recreation the fragment manager restores the fragment on its own, so a new
            // one is added only when the container is empty; otherwise a second list would be
            // stacked on the first.
            questionListFragment = (QuestionListFragment) getSupportFragmentManager().findFragmentById(R.id.question_fragment_container);
            if (questionListFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            questionListFragment = new QuestionListFragment();
            fragmentTransaction.add(R.id.question_fragment_container, questionListFragment);
            // The fragment receives the caller's bundle itself, so besides "opttype" it sees
            // "subjectname" and any other keys the caller passed.
            initValues.putInt("opttype",3);
            questionListFragment.setArguments(initValues);
            fragmentTransaction.commit();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btnGoback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

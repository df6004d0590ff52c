/*
 * Lets the user type a keyword and shows matching questions in a QuestionListFragment hosted in
 * the question container. The fragment is added once with no arguments. Each search reads the
 * EditText into the shared keyword field and hands it to the fragment's update method. The search
 * button and the keyboard's search action follow the same path, and an empty keyword shows a hint
 * instead of searching. init must run before addListeners, which attaches listeners to the views
 * that init looks up.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melnotec.app.base.BaseFragmentActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.QuestionListFragment;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.baidu.mobstat.StatService;

/**
 * 搜索问题
 *
 */
public class SearchQuestionActivity extends BaseFragmentActivity {

    private static final String TAG = "SearchQuestionActivity";
    private QuestionListFragment questionListFragment;
    /**
     * Holds the text from the most recent search attempt; both listeners write it just before
     * search() reads it.
     */
    private String keyword;
    private EditText etContent;
    private Button btnGoback;
    private Button btnSearch;

    @Override
    protected void onResume(){
        super.onResume();
        StatService.onPageStart(this,"搜索问题页面");
    }

    protected void onPause(){
        super.onPause();
        StatService.onPageEnd(this,"搜索问题页面");
    }
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_search_question);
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
            btnSearch = (Button) findViewById(R.id.btn_search);
            etContent=(EditText) findViewById(R.id.et_search_content);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 设置数据
     */
    protected void setData() {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // A fragment restored after recreation is reused, and only a missing one is added, so
            // the container holds a single list.
            questionListFragment = (QuestionListFragment) getSupportFragmentManager().findFragmentById(R.id.question_fragment_container);
            if (questionListFragment == null) {
                questionListFragment = new QuestionListFragment();
                fragmentTransaction.add(R.id.question_fragment_container, questionListFragment);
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
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyword=etContent.getText().toString();
                    // An empty field only produces the hint toast, so update is not called with an
                    // empty keyword from this button.
                    if(StringUtils.isEmpty(keyword)){
                        Tools.showInfo(context, R.string.search_question_hint);
                    }else{
                        search();
                    }
                }
            });
            etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                    // Only the keyboard's search action is handled here; other actions fall
                    // through to return false and keep their default handling.
                    if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                        keyword=etContent.getText().toString();
                        if(StringUtils.isEmpty(keyword)){
                            Tools.showInfo(context, R.string.search_question_hint);
                            // Returning true consumes the search action when only the hint is
                            // shown; after a real search the method returns false instead.
                            return true;
                        }else{
                            search();
                        }
                    }
                    return false;
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    /**
     * 搜索
     */
    private void search() {
        // Results depend entirely on QuestionListFragment.update; the activity keeps no results of
        // its own and can be searched again with a new keyword at any time.
        questionListFragment.update(keyword);
    }


    @Override
    public void onBackPressed() {
        // Uses the same slide-out transition as the back button, so both ways of leaving look
        // alike.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}

/*
 * Shows a scene list screen whose header title comes from the launching intent and whose image
 * tiles lead to further pages. The views are annotated fields that setData and addListeners both
 * use, so onCreate calls those two only after setContentView and init(). The back button closes
 * the screen, and the crazy-story tile opens CrazyStoryActivity; any exception during setup is
 * passed to ExceptionUtil.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.MarqueeView;

public class MainVoiceToyListActivity extends BaseBackActivity {

    private static final String TAG = "MainVoiceToyListActivity";

    @ViewInject(R.id.btn_left)
    private Button btn_left;

    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;

    @ViewInject(R.id.iv_vp_shige)
    private ImageView iv_vp_shige;

    @ViewInject(R.id.iv_vp_jieshuo)
    private ImageView iv_vp_jieshuo;

    @ViewInject(R.id.iv_vp_kantu)
    private ImageView iv_vp_kantu;

    @ViewInject(R.id.iv_vp_crazy)
    private ImageView iv_vp_crazy;

    /**
     * Stays null unless the launching intent carries an "initValues" bundle holding a "title" key.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main_voice_toy_list_layout);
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
            // getBundleExtra returns null when no "initValues" extra was supplied, hence the check
            // before reading the title.
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("title")) {
                    title = bundle.getString("title");
                }
            }

            // An absent or empty title falls back to the default header "场景列表".
            if (StringUtils.isNotEmpty(title)) {
                tv_title.setText(title);
            } else {
                tv_title.setText("场景列表");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            iv_vp_shige.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            iv_vp_jieshuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            iv_vp_kantu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            iv_vp_crazy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that isSoFastClick reports as too quick are ignored, so rapid repeat
                    // taps do not start CrazyStoryActivity more than once.
                    if (!isSoFastClick()) {
                        enterPage(CrazyStoryActivity.class);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
}

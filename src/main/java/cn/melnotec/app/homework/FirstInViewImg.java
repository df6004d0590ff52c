/*
 * Shows a four-page swipeable welcome guide and then opens MainActivity. The version number,
 * version name and update text received in the "initValues" bundle are kept unchanged and passed
 * on to MainActivity when the start button is pressed. setData builds the pages before
 * addListeners attaches the page listener. The start button is visible only while the last page is
 * selected.
 */
package cn.melnotec.app.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.activity.MainActivity;
import cn.melnotec.app.homework.adapter.ViewPagerFirstEnterAdapter;
import cn.melnotec.app.utils.ExceptionUtil;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class FirstInViewImg extends BaseBackActivity {
    private static final String TAG = "FirstInViewImg";

    /**
     * Page order follows list order, and the list's size decides which page reveals btnStart.
     */
    private List<Integer> drawables; // 图片
    private Button btnStart; // 开始按钮
    private ViewPager viewPager;

    private int versioncode;
    private String app_version;
    private String app_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during set-up goes to ExceptionUtil.handle instead of crashing, which can
        // leave the screen only partly built.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_first_in_view_img);
            init();
            setTranslucentStatus(true);
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            Bundle bundle = this.getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("versioncode")){
                    versioncode = bundle.getInt("versioncode");
                }
                if (bundle.containsKey("app_version")){
                    app_version = bundle.getString("app_version");
                }
                if (bundle.containsKey("app_content")){
                    app_content = bundle.getString("app_content");
                }
            }

            // Must be filled before createView runs, because createView builds one page per entry.
            drawables = new ArrayList<Integer>();
            drawables.add(R.drawable.taoge1);// 欢迎1
            drawables.add(R.drawable.taoge2);// 欢迎2
            drawables.add(R.drawable.taoge3);// 欢迎3
            drawables.add(R.drawable.taoge4);// 欢迎4

            viewPager = (ViewPager) findViewById(R.id.vp_enter_first);
            ViewPagerFirstEnterAdapter adapter = new ViewPagerFirstEnterAdapter(viewPager, createView());
            viewPager.setAdapter(adapter);

            btnStart = (Button) findViewById(R.id.startBtn);
            // Hidden on the first page; only onPageSelected makes it visible.
            btnStart.setVisibility(View.GONE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    // With four images the last index is 3; swiping back from page 3 to page 2
                    // hides the button again.
                    if (arg0 == drawables.size() - 1) {
                        btnStart.setVisibility(View.VISIBLE);
                    } else {
                        btnStart.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterActivity();
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 创建视图
     *
     * @return
     */
    private List<View> createView() {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < drawables.size(); i++) {
            // context and imageLoader are inherited from BaseBackActivity; each page is a
            // full-size LinearLayout holding one centre-cropped ImageView.
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Universal Image Loader's DRAWABLE scheme wraps the resource id into a drawable URI,
            // so the loader decodes the bundled image through its own pipeline.
            imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(drawables.get(i))), img);
            layout.addView(img);
            views.add(layout);
        }
        return views;
    }

    /**
     * 跳入activity
     */
    public void enterActivity() {
        try {
            Intent intent = new Intent();
            // finish() only marks this Activity to close; startActivity below still runs, and the
            // guide is not kept on the back stack.
            finish();
            intent.setClass(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("versioncode",versioncode);
            bundle.putString("app_version",app_version);
            bundle.putString("app_content",app_content);
            intent.putExtra("initValues",bundle);
            startActivity(intent);
            // Replaces the default transition with the enteralpha and exitalpha animations for
            // this switch.
            overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
}

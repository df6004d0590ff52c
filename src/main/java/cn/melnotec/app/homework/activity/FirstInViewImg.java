/*
 * Shows a swipeable full-screen intro built from four drawable images, then sends the user on to
 * login or the main screen. onCreate must run init, setData and addListeners in that order,
 * because each later step uses the list and views the earlier one sets up. The pager's page
 * listener shows the start button only on the last page. The button's click handler picks the next
 * screen by whether a user id is stored, then writes the first-load tag and the version code.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melnotec.app.base.BaseActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.ViewPagerFirstEnterAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class FirstInViewImg extends BaseActivity {

    private ViewPager viewPager;
    private Button btnStart;
    /**
     * Holds drawable resource IDs, not images. Its size sets both the page count and the last-page
     * index the listener checks.
     */
    List<Integer> drawables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.first_in_view_img);
            // If any step throws, ExceptionUtil.handle receives it and the steps after it are
            // skipped.
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void init() {
        drawables = new ArrayList<Integer>();
        drawables.add(R.drawable.a1);
        drawables.add(R.drawable.a2);
        drawables.add(R.drawable.a3);
        drawables.add(R.drawable.a4);
        viewPager = (ViewPager) findViewById(R.id.vp_enter_first);
        btnStart = (Button) findViewById(R.id.startBtn);
    }

    @Override
    protected void setData() {
        try {
            ViewPagerFirstEnterAdapter adapter = new ViewPagerFirstEnterAdapter(viewPager, createView());
            viewPager.setAdapter(adapter);
            // The button starts hidden because the pager opens on page 0; only onPageSelected can
            // reveal it.
            btnStart.setVisibility(View.GONE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private List<View> createView() {
        List<View> list = new ArrayList<View>();
        // Builds one page per resource ID, so four IDs give four LinearLayout pages, each holding
        // one center-cropped ImageView.
        for (int i = 0; i < drawables.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // The integer ID is turned into a string and wrapped in the loader's drawable scheme,
            // so the inherited imageLoader loads the local resource into iv.
            imageLoader.displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(drawables.get(i))), iv);
            linearLayout.addView(iv);
            list.add(linearLayout);
        }
        return list;
    }

    @Override
    protected void addListeners() {
        try {
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    // With four images the last index is 3. Landing on page 3 shows the button,
                    // and swiping back to page 2 hides it again.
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

    public void enterActivity() {
        try {
            // Both branches pass a Bundle under "initValues" with a "flag" key, but the value
            // types differ. Login gets boolean true, and the main screen gets int 0 plus the slide
            // transition.
            if (StringUtils.isEmpty(biz.getUserid())) {
                Intent intent = new Intent();
                intent.setClass(FirstInViewImg.this, LoginActivity.class);
                Bundle initValues = new Bundle();
                initValues.putBoolean("flag", true);
                intent.putExtra("initValues", initValues);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(FirstInViewImg.this, MainActivity.class);
                Bundle initValues = new Bundle();
                initValues.putInt("flag", 0);
                intent.putExtra("initValues", initValues);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top); // 切换效果
            }
            // This runs after either branch, since finish() only schedules the close. The
            // first-load tag and the current version code are saved whichever screen is opened.
            biz.setFirstLoadTag(false);
            biz.setVersionCode(Tools.getVersionCode(this));
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }
}

/*
 * Full-screen image viewer. setData reads an "initValues" bundle holding a "path" string list and
 * an "index", then pages through the paths with a ViewPager opened at that index. The inner
 * adapter reads the activity's list_path directly, so the list must be assigned before the adapter
 * is created. initView must run before setData and addListeners, which both use the looked-up
 * views.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.BigPicture_fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图片
 */
public class BigPicture_check extends BaseBackActivity {

    TextView tv_back;


    List<String> list_path = new ArrayList<>();

    int po = 0;

    ViewPager viewPager;

    Myadapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_picture_check);
        init();
        initView();
        setData();
        addListeners();
    }

    private void initView() {
        tv_back = (TextView) findViewById(R.id.tv_back);
        viewPager = (ViewPager) findViewById(R.id.pic_detail_ViewPager);
    }

    @Override
    protected void setData() {
        Bundle bundle = getIntent().getBundleExtra("initValues");
        // With no bundle, or no "path" key, the adapter is never set, and the pager stays empty.
        if(bundle == null){
            return;
        }
        if(bundle.containsKey("path")){
            list_path = bundle.getStringArrayList("path");

            // Bundle.getInt returns 0 when "index" is absent, so the viewer then opens on the
            // first image.
            po = bundle.getInt("index");

            adapter = new Myadapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(po);

        }

    }

    @Override
    protected void addListeners() {
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // rebuilt when swiping back and forth.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Builds a fresh BigPicture_fragment for each position, passing that position's path as its
     * "path" argument. The count is the list size, so five paths give five pages.
     */
    class Myadapter extends FragmentStatePagerAdapter {

        public Myadapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BigPicture_fragment fragment = new BigPicture_fragment();
            Bundle bd = new Bundle();
            bd.putString("path", list_path.get(position));
            fragment.setArguments(bd);
            return fragment;
        }

        @Override
        public int getCount() {
            return list_path.size();
        }


    }

}

/*
 * Shows a topic's picture, "#title#" heading and text, with its posts below in two tabbed pages,
 * 热门 and 最新. setData requires an "initValues" bundle holding the topic as "data". It passes the
 * topic id to both fragments as the string argument "id" and pairs the fragments and titles lists
 * by index in the pager adapter.
 */
package cn.melnotec.app.homework.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.dongtai_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.fragment.topic_hot;
import cn.melnotec.app.homework.fragment.topic_new;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.CustomViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情: the topic passed as "data" (picture, title, text) over its posts, hot (topic_hot) and
 * newest (topic_new), each fragment given the topic id as the string argument "id".
 */
public class Topic_detail extends BaseBackActivity {
    ImageView img_back;
    ImageView img_icon;
    TextView tv_title;
    TextView tv_content;
    TabLayout tabLayout;
    CustomViewPager viewPager;
    dongtai_entity topic;
    /**
     * fragments and titles are filled in the same order, so index i of one matches index i of the
     * other.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        init();
        img_back = findViewById(R.id.img_back);
        img_icon = findViewById(R.id.img_icon);
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tabLayout = findViewById(R.id.TabLayout);
        viewPager = findViewById(R.id.ViewPager);
        setData();
        addListeners();
    }

    @Override
    protected void setData() {
        // Needs both the bundle and its "data" entry; the cast requires a dongtai_entity.
        topic = (dongtai_entity) getIntent().getBundleExtra("initValues").getSerializable("data");
        // The title is wrapped as "#title#".
        tv_title.setText("#" + topic.getTitle() + "#");
        tv_content.setText(topic.getCONTENT());
        // When the picture fails to load, em_empty_photo is shown instead.
        Glide.with(context).load(StringUtils.getImgUrl(topic.getICON())).error(R.drawable.em_empty_photo)
                .centerCrop().into(img_icon);

        Bundle bundle = new Bundle();
        // The id is converted to a string, and the same Bundle instance serves as the arguments of
        // both fragments.
        bundle.putString("id", "" + topic.getID());
        Fragment hot = new topic_hot();
        hot.setArguments(bundle);
        Fragment news = new topic_new();
        news.setArguments(bundle);
        fragments.add(hot);
        fragments.add(news);
        titles.add("热门");
        titles.add("最新");
        // getCount follows fragments.size(), so adding a page means adding to both lists together.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Tab labels come from getPageTitle, that is, from titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

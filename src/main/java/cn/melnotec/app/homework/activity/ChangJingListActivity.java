/*
 * Shows a row of category tabs above a ViewPager of scenario lists for one parent code. setData
 * reads title and pcode, builds an empty pager and sends a POST request for the child categories
 * of pcode. The reply comes back through handler, and cateResultHandle turns it into cateList with
 * a "全部" entry first. initFragment then builds one page per category and initTabColumn one tab per
 * category, both from the same list, so tab i always matches page i. Tab clicks move the pager,
 * and page changes call selectTab, which marks the tab and scrolls the strip; columnSelectIndex
 * and currentItem hold the current selection.
 */
package cn.melnotec.app.homework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.constant.RequestConstant;
import cn.melnotec.app.entity.Category;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.MainFragmentPagerAdapter;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.RequestUtils;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.ColumnHorizontalScrollView;
import cn.melnotec.app.view.DialogLoad;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.MyHorizonableViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 场景列表
 */
public class ChangJingListActivity extends BaseBackActivity {

    private final static String TAG = "ChangJingListActivity";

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
     * 导航分类
     */
    private Map<String, Object> cateResult;
    /**
     * The same code serves as the loadData flag and as the msg.what that handler switches on when
     * the reply arrives.
     */
    private static final int REQUEST_CATEGORY_LIST_RESULT_HANDLE = 1;
    /**
     * 分类数据
     */
    private List<Category> cateList;
    /**
     * 分类
     */
    @ViewInject(R.id.rl_column)
    public RelativeLayout rl_column;
    /**
     * 分类容器
     */
    @ViewInject(R.id.mRadioGroup_content)
    private LinearLayout mRadioGroup_content;
    /**
     * 左边阴影
     */
    @ViewInject(R.id.shade_left)
    public ImageView shade_left;
    /**
     * 右边阴影
     */
    @ViewInject(R.id.shade_right)
    public ImageView shade_right;
    /**
     * 分类滚动
     */
    @ViewInject(R.id.ability_tabs)
    private ColumnHorizontalScrollView ability_tabs;
    /**
     * 加载
     */
    private DialogLoad progressDialog;
    /**
     * 父ID
     */
    private String pcode;
    /**
     * 标题
     */
    private String title;
    /**
     * 操作限制
     */
    private boolean operateLimitFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chang_jing_list_layout);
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
            Bundle bundle = getIntent().getBundleExtra("initValues");
            if (bundle != null) {
                if (bundle.containsKey("title")) {
                    title = bundle.getString("title");

                }

                if (bundle.containsKey("pcode")) {
                    pcode = bundle.getString("pcode");
                }
            }
            // A missing or empty title falls back to "场景列表". A missing pcode stays null and is
            // still sent as categorypcode.
            if (StringUtils.isNotEmpty(title)) {
                tv_title.setText(title);
            } else {
                tv_title.setText("场景列表");
            }
            // The screen width must be set before any tab is built, because initTabColumn and
            // selectTab use it to centre tabs. cateList must exist before the reply reaches
            // cateResultHandle.
            mScreenWidth = DensityUtil.getWindowsWidth((Activity) context);
            cateList = new ArrayList<Category>();
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            // The pager and its adapter must exist before loadData, because the reply path ends in
            // initFragment calling mAdapetr.setFragments.
            initViewPager();
            loadData(1);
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
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 加载数据
     *
     * @param flag 类型
     */
    private void loadData(int flag) {
        try {
            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(5000);
            RequestParams params = RequestUtils.getRequestParams();
            switch (flag) {
                case REQUEST_CATEGORY_LIST_RESULT_HANDLE:
                    params.addBodyParameter("categorypcode", pcode);
                    // The callback is given handler and REQUEST_CATEGORY_LIST_RESULT_HANDLE.
                    // handleMessage treats a message with that what as this reply and reads
                    // msg.obj as a Map.
                    http.send(HttpRequest.HttpMethod.POST, RequestConstant
                                    .REQUEST_SCENARIO_CATA_LIST_URL, params,
                            new MyHttpRequestCallBack(handler,
                                    REQUEST_CATEGORY_LIST_RESULT_HANDLE));
                    // Logs the request URL together with its parameters, for tracing.
                    LogUtil.i(TAG, Tools.getRequstUrl(params, RequestConstant
                            .REQUEST_SCENARIO_CATA_LIST_URL));
                    break;
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Returning false after handling lets the Handler's own handleMessage run as well; the reply
     * is processed inside this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(final Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_CATEGORY_LIST_RESULT_HANDLE:
                        cateResult = (Map<String, Object>) msg.obj;
                        if (cateResult != null) {
                            LogUtil.i(TAG, "导航分类：" + cateResult.toString());
                        }
                        // cateResultHandle runs even when the reply is null, so a failed request
                        // still gets the fallback tab.
                        cateResultHandle();
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            return false;
        }
    });

    /**
     * 处理分类
     */
    private void cateResultHandle() {
        try {
            // A null reply goes to the else branch and gives a single "全部" tab plus a network
            // message. A reply whose code is not "200" builds no tabs or pages at all.
            if (cateResult != null && !"".equals(cateResult)) {
                if ("200".equals(cateResult.get("code"))) {
                    // Clearing first means a second successful reply replaces the categories
                    // instead of appending to them.
                    cateList.clear();

                    // The "全部" entry takes index 0 with an empty code. initFragment therefore
                    // gives page 0 the all-list fragment and no ccode.
                    Category quanbu = new Category();
                    quanbu.setName("全部");
                    quanbu.setCode("");
                    cateList.add(quanbu);

                    // The reply is expected to carry data.commonCatalogory, a list of maps with
                    // upper-case keys. Numeric columns go through toInt and back to text, so a
                    // SORT of 3 becomes "3".
                    Map<String, List> data = (Map<String, List>) cateResult.get("data");
                    List<Map<String, Object>> datas = data.get("commonCatalogory");
                    for (int i = 0; i < datas.size(); i++) {
                        Map<String, Object> map = datas.get(i);
                        Category channel = new Category();
                        channel.setIcon(StringUtils.toString(map.get("ICON")));
                        channel.setSort("" + StringUtils.toInt(map.get("SORT")));
                        channel.setName(StringUtils.toString(map.get("NAME")));
                        channel.setPcode(StringUtils.toString(map.get("PCODE")));
                        channel.setID("" + StringUtils.toInt(map.get("ID")));
                        channel.setSicon(StringUtils.toString(map.get("SICON")));
                        channel.setCreatetime(StringUtils.toString(map.get("CREATETIME")));
                        channel.setIsdel("" + StringUtils.toInt(map.get("ISDEL")));
                        channel.setIsshow("" + StringUtils.toInt(map.get("ISSHOW")));
                        channel.setType("" + StringUtils.toInt(map.get("TYPE")));
                        channel.setCode(StringUtils.toString(map.get("CODE")));
                        cateList.add(channel);
                    }
                    // Pages are built before tabs, and both follow the order of cateList.
                    initFragment();
                    initTabColumn();
                }
            } else {
                // This fallback does not clear cateList and leaves the code unset, so its page
                // gets only pcode.
                Category quanbu = new Category();
                quanbu.setName("全部");
                cateList.add(quanbu);
                initFragment();
                initTabColumn();
                Tools.showInfo(context, R.string.network_not_work);
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private int mScreenWidth = 0;

    private void initTabColumn() {
        // Existing tabs are removed first, so a rebuild does not leave duplicates.
        mRadioGroup_content.removeAllViews();
        int count = cateList.size();
        ability_tabs.setParam((Activity) context, mScreenWidth, mRadioGroup_content, shade_left, shade_right, null, rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dip2px(context, 5);
            params.rightMargin = DensityUtil.dip2px(context, 5);
            TextView columnTextView = new TextView(context);
            columnTextView.setTextAppearance(context, R.style.top_category_scroll_view_item_text);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5));
            // Each tab's view id is its index in cateList.
            columnTextView.setId(i);
            columnTextView.setTextSize(18);
            columnTextView.setText(cateList.get(i).getName());
            columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            // columnSelectIndex starts at 0, so the first tab is marked on the first build. On a
            // rebuild the tab chosen last stays marked.
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tab click scans every child, clears the others, marks the clicked one and
                    // sets the pager to its index. The pager change then reaches onPageSelected,
                    // which calls selectTab.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);
                            vp_ability.setCurrentItem(i);
                        }
                    }
                }
            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /** 当前选中的栏目 */
    private int columnSelectIndex = 0;
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentItem in step with the shown page. Setting the pager to the page it
            // already shows has no further effect before the tab strip is updated.
            currentItem = position;
            vp_ability.setCurrentItem(currentItem);
            selectTab(currentItem);
        }
    };
    private int currentItem = 0;
    @ViewInject(R.id.vp_paper)
    private MyHorizonableViewPager vp_ability;
    private MainFragmentPagerAdapter mAdapetr;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * 初始化ViewPager选项卡
     */
    private void initViewPager() {
        FragmentManager fm = getSupportFragmentManager();
        mAdapetr = new MainFragmentPagerAdapter(fm);
        // Keeps up to ten pages on each side alive, so list fragments for nearby categories are
        // not recreated while swiping.
        vp_ability.setOffscreenPageLimit(10);
        vp_ability.setAdapter(mAdapetr);
        vp_ability.setOnPageChangeListener(pageListener);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // The pager's child views are dropped before a fresh fragment list is handed to the
        // adapter.
        vp_ability.removeAllViews();
        fragments.clear();
        int count = cateList.size();
        for (int i = 0; i < count; i++) {
            Bundle data = new Bundle();
            // Each page gets pcode when it is non-empty and ccode when its category has a code.
            // For example, a category coded "A1" gets ccode "A1", while "全部" gets none.
            if (StringUtils.isNotEmpty(pcode)) {
                data.putString("pcode", pcode);
            }
            if (StringUtils.isNotEmpty(cateList.get(i).getCode())) {
                data.putString("ccode", cateList.get(i).getCode());
            }
            // Page 0 always gets MainScenarioListAllActivity and every later page gets
            // MainScenarioListActivity, matching the "全部" entry placed first.
            if (i == 0) {
                MainScenarioListAllActivity allListFragment = new MainScenarioListAllActivity();
                allListFragment.setArguments(data);
                fragments.add(allListFragment);
            } else {
                MainScenarioListActivity shiJianRewardListFragment = new MainScenarioListActivity();
                shiJianRewardListFragment.setArguments(data);
                fragments.add(shiJianRewardListFragment);
            }
        }
        mAdapetr.setFragments(fragments);
    }

    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        // The scroll target comes from tab_postion alone: the tab's centre minus half the screen
        // width. For a tab at left 800, width 120, on a 720 screen: 800 + 60 - 360 = 500, which
        // puts the tab's centre at the middle of the screen. The same scroll is issued once for
        // each child.
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            int i2 = l + k / 2 - mScreenWidth / 2;
            ability_tabs.smoothScrollTo(i2, 0);
        }
        // 判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed, so a reply that arrives late does not touch views after
        // the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows a scene list screen: a banner carousel at the top, filled from one POST request, and a
 * scrollable row of category tabs paired with a fragment pager, filled from a second POST request.
 * onCreate inflates the layout, then setData reads title and pcode from the "initValues" bundle,
 * sizes the banner, prepares the fragment pager and fires both requests with the same pcode.
 * Replies come back as messages on the shared handler, whose what values match the request codes.
 * lunboResultHandle builds the banner pages and dots, and cateResultHandle builds the category
 * list, its fragments and its tabs. Banner rotation is a self-reposting MSG_CHANGE_PHOTO message,
 * which onDestroy clears along with everything else queued.
 */
package cn.melnotec.app.homework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.constant.RequestConstant;
import cn.melnotec.app.entity.Category;
import cn.melnotec.app.entity.Shuffling;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.MainFragmentPagerAdapter;
import cn.melnotec.app.homework.adapter.ViewPagerRecommentAdapter;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 场景列表
 *
 */
public class ChangJingListActivityXgcz extends BaseBackActivity {
    private static final String TAG = "ChangJingListActivityXgcz";
    /**
     * 请求轮播图地址
     */
    private static final int REQUEST_MAIN_TOP_RECOMMEND_URL_HANDLE = 1;
    /**
     * Both request codes serve twice: as the page argument of loadData and as msg.what in handler,
     * so they must stay distinct from each other and from MSG_CHANGE_PHOTO.
     */
    private static final int REQUEST_CATEGORY_LIST_RESULT_HANDLE = 2;
    // 轮播图自动切换的消息及间隔（毫秒）
    private static final int MSG_CHANGE_PHOTO = 1499;
    private static final int PHOTO_CHANGE_TIME = 1500;

    @ViewInject(R.id.btn_left)
    private Button btn_left;
    @ViewInject(R.id.tv_title)
    private MarqueeView tv_title;
    /**
     * 轮播图
     */
    @ViewInject(R.id.vp_viewpager)
    private ViewPager vp_viewpager;
    @ViewInject(R.id.ll_dots)
    private LinearLayout ll_dots;
    @ViewInject(R.id.ic_main_recommend)
    private View ic_main_recommend;
    private int screenWidth;
    private int heightTop;
    /**
     * views and dots are rebuilt together in showTopRecomment, one pair per banner entry, so a
     * banner page position also indexes dots, except that a single entry's dot list is emptied.
     */
    private List<View> views;
    private List<ImageView> dots;
    /**
     * Index of the dot drawn in its disabled state, which marks the banner page on screen;
     * setCurrentDot moves it.
     */
    private int currentIndex = 0;

    private DisplayImageOptions options;
    private DialogLoad progressDialog;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    //轮播图
    private List<Shuffling> lunboList;
    private Map<String, Object> lunboResult;
    private Map<String, Object> cateResult;
    private boolean operateLimitFlag;
    private String title;
    private String pcode;

    @ViewInject(R.id.ability_tabs)
    private ColumnHorizontalScrollView ability_tabs;
    @ViewInject(R.id.vp_paper)
    private MyHorizonableViewPager vp_ability;
    @ViewInject(R.id.mRadioGroup_content)
    private LinearLayout mRadioGroup_content;
    @ViewInject(R.id.shade_left)
    public ImageView shade_left;
    @ViewInject(R.id.shade_right)
    public ImageView shade_right;
    @ViewInject(R.id.rl_column)
    public RelativeLayout rl_column;
    private MainFragmentPagerAdapter mAdapetr;
    /**
     * Banner page index that the rotation tick advances from; onPageSelected keeps it equal to the
     * pager's item after a manual swipe.
     */
    private int current = 0;
    private int mScreenWidth = 0;
    /**
     * Page last selected in the category pager vp_ability.
     */
    private int currentItem = 0;
    /**
     * Tab to mark selected when initTabColumn rebuilds the tab row; selectTab updates it.
     */
    private int columnSelectIndex = 0;
    private List<Category> cateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chang_jing_list_layoutxgcz);
            init();
            setTranslucentStatusAndDarkText(true);
            // setData starts both network requests, but their replies are handled later on the
            // main looper through handler, so the listeners added next are in place before any
            // banner page exists.
            this.setData();
            this.addListeners();
        } catch (Exception e) {
            // Any setup exception goes to ExceptionUtil.handle instead of propagating, so the
            // activity stays open with whatever was set up before the failure.
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            // 获得intent对象
            Bundle bundle = getIntent().getBundleExtra("initValues");
            // 获得intent里包含的值
            if (bundle != null) {
                // 获取前一个页面传递过来的值
                if (bundle.containsKey("title")) {
                    title = bundle.getString("title");
                }
                if (bundle.containsKey("pcode")) {
                    pcode = bundle.getString("pcode");
                }
            }
            // Falls back to the fixed title when the bundle gave no title or an empty one.
            if (StringUtils.isNotEmpty(title)) {
                tv_title.setText(title);
            } else {
                tv_title.setText("场景列表");
            }

            progressDialog = new DialogLoad(context,
                    R.style.CustomDialog);
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_default) //设置图片加载期间显示的图片
                    .showImageForEmptyUri(R.drawable.img_default) //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.img_default) //设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 0)))// 设置成圆角图片
                    .build();

            // 获取屏幕宽度
            DisplayMetrics metric = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metric);
            screenWidth = metric.widthPixels; // 屏幕宽度（像素）
            // Keeps the banner at an 8:3 ratio using integer division, e.g. a 1080 px wide screen
            // gives 1080 * 3 / 8 = 405 px.
            heightTop = (screenWidth * 3) / 8;
            RelativeLayout.LayoutParams paramsTop = (RelativeLayout.LayoutParams) ic_main_recommend
                    .getLayoutParams();
            paramsTop.width = screenWidth;
            paramsTop.height = heightTop;
            ic_main_recommend.setLayoutParams(paramsTop);

            // 轮播图列表
            lunboList = new ArrayList<Shuffling>();

            // Screen width kept for selectTab, which uses it to centre the chosen tab.
            mScreenWidth = DensityUtil.getWindowsWidth((Activity) context);
            cateList = new ArrayList<>();
            progressDialog = new DialogLoad(context, R.style.CustomDialog);
            // Must run before any category reply is handled, because initFragment passes its list
            // to mAdapetr, which is created here.
            initViewPager();
            // Both requests go out at once; their replies may arrive in either order and are
            // handled independently.
            loadData(1);
            loadData(2);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            // 返回
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Syncs the dot marker and current on every banner page change, so after a manual
            // swipe the rotation continues from the page the user chose.
            vp_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    setCurrentDot(position);
                    current = vp_viewpager.getCurrentItem();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 查询数据
     *
     * @param page 1轮播图，2导航分类
     */
    private void loadData(int page) {
        try {
            // 请求网络
            HttpUtils http = new HttpUtils();
            // Cached responses for this client expire after 1000 * 5 = 5000 ms.
            http.configCurrentHttpCacheExpiry(1000 * 5);
            RequestParams params = RequestUtils.getRequestParams();
            String url = "";
            // Only the two request codes send anything; any other page value returns without a
            // request.
            switch (page) {
                case REQUEST_MAIN_TOP_RECOMMEND_URL_HANDLE:
                    params.addBodyParameter("sorttype", "1");
                    params.addBodyParameter("categorypcode", pcode);
                    url = "https://api.example/story/storyList.do";
                    // The reply reaches handler under this same code, where the banner case casts
                    // msg.obj to a map.
                    http.send(HttpRequest.HttpMethod.POST, url, params,
                            new MyHttpRequestCallBack(handler, REQUEST_MAIN_TOP_RECOMMEND_URL_HANDLE));
                    LogUtil.i(TAG, Tools.getRequstUrl(params, url));
                    break;
                // Sends the category request with the same pcode, handled under the category code.
                case REQUEST_CATEGORY_LIST_RESULT_HANDLE:
                    params.addBodyParameter("categorypcode", pcode);
                    url = RequestConstant.REQUEST_SCENARIO_CATA_LIST_URL;
                    http.send(HttpRequest.HttpMethod.POST, url, params,
                            new MyHttpRequestCallBack(handler, REQUEST_CATEGORY_LIST_RESULT_HANDLE));
                    LogUtil.i(TAG, Tools.getRequstUrl(params, url));
                    break;

            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Runs on the main thread and routes each reply or timer tick by msg.what. Returning false
     * lets the Handler go on to its own handleMessage, which does nothing for a plain Handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REQUEST_MAIN_TOP_RECOMMEND_URL_HANDLE:
                        // msg.obj is cast unchecked; a null result is passed on, and
                        // lunboResultHandle treats it as a network failure.
                        lunboResult = (Map<String, Object>) msg.obj;
                        if (lunboResult != null)
                            LogUtil.i(TAG, "轮播图：" + lunboResult.toString());
                        lunboResultHandle();
                        break;
                    case REQUEST_CATEGORY_LIST_RESULT_HANDLE:
                        // Same pattern for categories; cateResultHandle handles a null result with
                        // a fallback tab.
                        cateResult = (Map<String, Object>) msg.obj;
                        if (cateResult != null)
                            LogUtil.i(TAG, "导航分类：" + cateResult.toString());
                        cateResultHandle();
                        break;
                    case MSG_CHANGE_PHOTO:
                        // Self-reposting rotation tick: while another page follows current it
                        // advances current and shows that page. Once current is the last page
                        // it wraps to page 0. The message is queued again every
                        // PHOTO_CHANGE_TIME ms, so the loop runs until its messages are removed.
                        if (current + 1 < views.size()) {
                            vp_viewpager.setCurrentItem(++current);
                        } else {
                            current = 0;
                            vp_viewpager.setCurrentItem(0);
                        }
                        handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
                        break;
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            return false;
        }
    });

    private void lunboResultHandle() {
        try {
            operateLimitFlag = false;
            handler.sendEmptyMessage(105);
            // A null result is only logged; the banner keeps whatever it showed before.
            if (lunboResult == null || "".equals(lunboResult)) {
                LogUtil.i(TAG, "首页轮播图请检查网络");
            } else if ("200".equals(lunboResult.get("code"))) {
                Map<String, Object> data = (Map<String, Object>) lunboResult.get("data");

                // Cleared before refilling so that a repeated reply replaces the entries instead
                // of appending to them.
                if (lunboList != null && lunboList.size() > 0)
                    lunboList.clear();
                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("storyList");
                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> entry = list.get(i);
                    Shuffling shuffling = new Shuffling();
                    // The ID goes through toInt and back to text, so the stored id is always a
                    // number string.
                    shuffling.setId("" + StringUtils.toInt(entry.get("ID")));
                    shuffling.setTITLE(StringUtils.toString(entry.get("TITLE")));
                    shuffling.setDESCRIPT(StringUtils.toString(entry.get("DESCRIPT")));
                    shuffling.setIcon(StringUtils.toString(entry.get("ICON")));
                    lunboList.add(shuffling);
                }
                // Only the first entry's icon is checked: with entries but an empty first icon the
                // whole banner is hidden, even if later entries have icons.
                if (!(lunboList.size() == 0) && !StringUtils.isEmpty(lunboList.get(0).getIcon())) {
                    ic_main_recommend.setVisibility(View.VISIBLE);
                    showTopRecomment();
                } else {
                    ic_main_recommend.setVisibility(View.GONE);
                }
            } else {
                LogUtil.i(TAG, "首页轮播图请求失败");
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 轮播图片
     */
    private void showTopRecomment() {
        try {
            // 手动恢复占位空间
            ic_main_recommend.setVisibility(View.VISIBLE);
            // 将图片装载到数组中
            if (views == null) {
                views = new ArrayList<View>();
            } else {
                views.clear();
            }
            if (dots == null) {
                dots = new ArrayList<ImageView>();
            } else {
                for (int i = 0; i < dots.size(); i++) {
                    ll_dots.removeView(dots.get(i));
                }
                dots.clear();
            }
            // Builds one inflated page and one dot for each banner entry, in list order.
            for (int i = 0; i < lunboList.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.xgcz_top_pictures_item_layout, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
                TextView tv_name = (TextView)  view.findViewById(R.id.tv_name);
                TextView tv_content = (TextView)  view.findViewById(R.id.tv_content);
                // HTTP加载网络图片
                imageLoader.displayImage(lunboList.get(i).getIcon(), imageView,
                        options);
                // The loop index is captured so each image's click opens the detail page for its
                // own entry's id.
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that isSoFastClick reports as too quick are ignored, so repeated
                        // taps do not open the detail page several times.
                        if (!isSoFastClick()) {
                            Bundle b = new Bundle();
                            b.putString("id", lunboList.get(finalI).getId());
                            enterPage(ChangJingDetailActivity2.class, b);
                        }
                    }
                });
                tv_name.setText(lunboList.get(i).getTITLE());
                tv_content.setText(lunboList.get(i).getDESCRIPT());

                views.add(view);
                // 创建小圆点
                ImageView dot = new ImageView(context);
                dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                dot.setImageResource(R.drawable.dot2);
                LinearLayout.LayoutParams lpIv = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(context, 8),
                        DensityUtil.dip2px(context, 8));
                lpIv.setMargins(DensityUtil.dip2px(context, 3),
                        DensityUtil.dip2px(context, 3),
                        DensityUtil.dip2px(context, 3),
                        DensityUtil.dip2px(context, 3));
                dot.setLayoutParams(lpIv);
                dots.add(dot);
                // With a single entry no dot is added to the layout, so a lone banner shows no
                // indicator.
                if (lunboList.size() != 1) {
                    ll_dots.addView(dots.get(i));
                }

                // All dots start enabled, which is the normal look; the disabled state marks the
                // page on screen.
                dots.get(i).setEnabled(true);
            }

            currentIndex = 0;
            // Marks page 0. For a single entry the list is then emptied, which stays consistent
            // because every position is then 0, equal to currentIndex, and setCurrentDot returns
            // before touching dots.
            dots.get(currentIndex).setEnabled(false);
            if (lunboList.size() == 1) {
                dots.clear();
            }

            ViewPagerRecommentAdapter adapter = new ViewPagerRecommentAdapter(
                    vp_viewpager, views);
            vp_viewpager.setAdapter(adapter);
            // Posted so the check runs after the adapter has added pages. Rotation starts only
            // with two or more pages, and any pending tick is removed first so a rebuild does not
            // start a second loop.
            vp_viewpager.post(new Runnable() {
                @Override
                public void run() {
                    if (vp_viewpager.getChildCount() > 1) {
                        handler.removeMessages(MSG_CHANGE_PHOTO);
                        handler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
                    }
                }
            });


        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 设置当前页的小圆点
     *
     * @param position
     */
    private void setCurrentDot(int position) {
        // Ignores positions outside the page list and the page already marked. For example, moving
        // from 0 to 2 disables dot 2, re-enables dot 0 and sets currentIndex to 2.
        if (position < 0 || position > views.size() - 1
                || currentIndex == position) {
            return;
        }

        dots.get(position).setEnabled(false);
        dots.get(currentIndex).setEnabled(true);

        currentIndex = position;
    }

    /**
     * 处理导航分类结果
     */
    private void cateResultHandle() {
        try {
            // On a null reply a lone "全部" category is appended without clearing the list, its tab
            // and page are built, and a network error message is shown.
            if (cateResult == null || "".equals(cateResult)) {
                Category area = new Category();
                area.setName("全部");
                cateList.add(area);
                initFragment();
                initTabColumn();
                Tools.showInfo(context, R.string.network_not_work);
            } else if ("200".equals(cateResult.get("code"))) {
                // On success the list is rebuilt from scratch with "全部" first and an empty code,
                // so tab 0 always means every category.
                cateList.clear();
                Category area = new Category();
                area.setName("全部");
                area.setCode("");
                cateList.add(area);
                Map<String, Object> data = (Map<String, Object>) cateResult.get("data");
                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("commonCatalogory");
                // Each commonCatalogory entry becomes a Category; the numeric fields go through
                // toInt and are stored as text.
                for (int index = 0; index < list.size(); index++) {
                    Map<String, Object> map = list.get(index);
                    Category entity = new Category();
                    entity.setIcon(StringUtils.toString(map.get("ICON")));
                    entity.setSort("" + StringUtils.toInt(map.get("SORT")));
                    entity.setName(StringUtils.toString(map.get("NAME")));
                    entity.setPcode(StringUtils.toString(map.get("PCODE")));
                    entity.setID("" + StringUtils.toInt(map.get("ID")));
                    entity.setSicon(StringUtils.toString(map.get("SICON")));
                    entity.setCreatetime(StringUtils.toString(map
                            .get("CREATETIME")));
                    entity.setIsdel("" + StringUtils.toInt(map.get("ISDEL")));
                    entity.setIsshow("" + StringUtils.toInt(map.get("ISSHOW")));
                    entity.setType("" + StringUtils.toInt(map.get("TYPE")));
                    entity.setCode(StringUtils.toString(map.get("CODE")));
                    cateList.add(entity);
                }
                initFragment();
                initTabColumn();
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 选项卡
     */
    private void initTabColumn() {
        // Old tabs are removed first so a repeated reply does not duplicate the row.
        mRadioGroup_content.removeAllViews();
        int count = cateList.size();
        // Passes the tab container, the edge shades and the screen width to the scroll view before
        // the tabs are added.
        ability_tabs.setParam((Activity) context, mScreenWidth,
                mRadioGroup_content, shade_left, shade_right, null, rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dip2px(context, 5); // px
            params.rightMargin = DensityUtil.dip2px(context, 5);
            TextView columnTextView = new TextView(context);

            columnTextView.setTextAppearance(context, R.style.top_category_scroll_view_item_text);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(DensityUtil.dip2px(context, 5),
                    DensityUtil.dip2px(context, 5),
                    DensityUtil.dip2px(context, 5),
                    DensityUtil.dip2px(context, 5));
            // The view id equals the list index, which is also the index of its fragment page.
            columnTextView.setId(i);
            columnTextView.setText(cateList.get(i).getName());
            columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            // Restores the previous selection when the row is rebuilt; it is index 0 until
            // selectTab changes it.
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks all tabs, selects only the clicked one, and turns the pager to its
                    // index. This works because tabs and fragments are both built from cateList in
                    // the same order.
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
            // Inserted at index i, so child order matches cateList order.
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /**
     * 初始化ViewPager,给TAB点击切换界面的操作提供监听器
     */
    private void initViewPager() {
        FragmentManager Manager = getSupportFragmentManager();
        mAdapetr = new MainFragmentPagerAdapter(Manager);
        // Keeps up to 10 pages on each side alive, so switching among that many categories does
        // not recreate their fragments.
        vp_ability.setOffscreenPageLimit(10);
        vp_ability.setAdapter(mAdapetr);
        // pageListener is a field initializer, so it already exists when setData calls this
        // method.
        vp_ability.setOnPageChangeListener(pageListener);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // Clears the old pages and fragments so each category reply replaces the set instead of
        // adding to it.
        vp_ability.removeAllViews();
        fragments.clear();
        int count = cateList.size();
        for (int i = 0; i < count; i++) {
            Bundle data = new Bundle();

            // Every page gets pcode when it is non-empty; ccode is added only for categories with
            // a code, so page 0 ("全部") receives pcode alone.
            if (StringUtils.isNotEmpty(pcode)) {
                data.putString("pcode", pcode);
            }
            if (StringUtils.isNotEmpty(cateList.get(i).getCode())) {
                data.putString("ccode", cateList.get(i).getCode());
            }
            // Page 0 uses the all-items fragment, and every later page uses the filtered list
            // fragment.
            if (i == 0) {
                MainXgczListAllFragment newfragment = new MainXgczListAllFragment();
                newfragment.setArguments(data);
                fragments.add(newfragment);
            } else {
                MainXgczListFragment finefragment = new MainXgczListFragment();
                finefragment.setArguments(data);
                fragments.add(finefragment);
            }
        }
        // The adapter receives the same list instance that later calls clear and refill.
        mAdapetr.setFragments(fragments);
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // A swipe in the category pager records the page and highlights the matching tab;
            // setting the current item to the page already shown has no visible effect.
            currentItem = position;

            vp_ability.setCurrentItem(currentItem);
            selectTab(currentItem);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * 选中TAB
     *
     * @param tab_postion
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // Scrolls so the chosen tab's centre lines up with the screen centre, e.g. left 600,
            // width 200, screen 1080 gives 600 + 100 - 540 = 160.
            int newScrollX = left + width / 2 - mScreenWidth / 2;
            ability_tabs.smoothScrollTo(newScrollX, 0);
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
        // Passing null removes every queued message and callback, which ends the banner rotation
        // loop that would otherwise keep reposting itself.
        handler.removeCallbacksAndMessages(null);
    }
}

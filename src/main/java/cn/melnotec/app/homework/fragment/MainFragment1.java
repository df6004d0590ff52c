/*
 * Builds the home tab: onCreateView inflates the layout and runs init, setData and addListeners in
 * that order. setData attaches a pager adapter and a grid adapter to the shared lunboList and
 * cateList, then sends two POST requests. Both replies come back to one handler and are told apart
 * by msg.what. The handler unwraps data, refills the matching list and notifies its adapter. A tap
 * on a module opens that category's scenario list. A tap on a carousel page goes through
 * openShuffling, which picks a screen by the entry's opttype.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.constant.RequestConstant;
import cn.melnotec.app.constant.enums.MainShufflingTypeEnum;
import cn.melnotec.app.entity.Category;
import cn.melnotec.app.entity.Shuffling;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.ChangJingDetailActivity2;
import cn.melnotec.app.homework.activity.Champion_hegemony_detail;
import cn.melnotec.app.homework.activity.Champion_hegemony_list;
import cn.melnotec.app.homework.activity.ChangJingListActivity;
import cn.melnotec.app.homework.activity.ChangJingListActivityXgcz;
import cn.melnotec.app.homework.adapter.MainMoKuaiGridAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.HttpUtils;
import cn.melnotec.app.utils.xutils.http.RequestParams;
import cn.melnotec.app.utils.xutils.http.client.HttpRequest;
import cn.melnotec.app.utils.xutils.util.MyHttpRequestCallBack;
import cn.melnotec.app.utils.xutils.util.RequestUtils;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述: 首页 — the carousel (轮播图) and the grid of modules (模块分类).
 */
public class MainFragment1 extends BaseFragment {

    public static final String canonicalName = MainFragment1.class.getCanonicalName();

    private static final String TAG = "MainFragment1";

    /**
     * Each value is the message what handed to MyHttpRequestCallBack, selects the URL in loadData
     * and selects the branch in the handler, so a new request kind needs all three places.
     */
    private static final int REQUEST_SHUFFLING_LIST_HANDLE = 1;
    private static final int REQUEST_MO_KUAI_LIST_HANDLE = 2;

    @ViewInject(R.id.vp_viewpager)
    private ViewPager vp_viewpager;
    @ViewInject(R.id.gv_mo_kuai)
    private GridView gv_mo_kuai;

    /**
     * LunboAdapter reads this list directly for its count and pages, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<Shuffling> lunboList = new ArrayList<Shuffling>();
    private List<Category> cateList = new ArrayList<Category>();
    private MainMoKuaiGridAdapter moKuaiAdapter;
    private DisplayImageOptions options;

    private Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            try {
                Map<String, Object> result = (Map<String, Object>) msg.obj;
                // A null result is treated as no network and shows a hint. A reply with any code
                // but "200" is dropped without a message, and both lists stay as they were.
                if (result == null) {
                    Tools.showInfo(context, R.string.network_not_work);
                } else if ("200".equals(result.get("code"))) {
                    LogUtil.i(TAG, "首页：" + result.toString());
                    // A reply without data, or with a list of another type, throws here or in the
                    // result handlers; the catch below passes the exception to ExceptionUtil
                    // instead of letting it crash the screen.
                    Map<String, Object> data = (Map<String, Object>) result.get("data");
                    switch (msg.what) {
                        case REQUEST_SHUFFLING_LIST_HANDLE:
                            lunboResultHandle((List<Map<String, Object>>) data.get("shufflingList"));
                            break;
                        case REQUEST_MO_KUAI_LIST_HANDLE:
                            cateResultHandle((List<Map<String, Object>>) data.get("commonCatalogory"));
                            break;
                    }
                }
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
            // Returning false lets the Handler then run its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            thisView = inflater.inflate(R.layout.fragment_main_layout_one, container, false);
            // The order matters: setData reads vp_viewpager and gv_mo_kuai and creates
            // moKuaiAdapter, and addListeners sets its listener on that adapter, so calling
            // addListeners first would throw on a null adapter.
            init();
            setData();
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        return thisView;
    }

    @Override
    protected void setData() {
        try {
            // Every carousel picture shows img_default while loading, for an empty address and on
            // failure; EXACTLY_STRETCHED scales the decoded bitmap to the target size, up as well
            // as down.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_default)
                    .showImageForEmptyUri(R.drawable.img_default)
                    .showImageOnFail(R.drawable.img_default)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .build();
            // Both adapters are bound to the still empty lists before any request goes out, so a
            // reply only has to refill a list and notify.
            vp_viewpager.setAdapter(new LunboAdapter());
            moKuaiAdapter = new MainMoKuaiGridAdapter(context, cateList);
            gv_mo_kuai.setAdapter(moKuaiAdapter);
            // The two requests are independent and may answer in either order, since each reply
            // touches only its own list.
            loadData(REQUEST_SHUFFLING_LIST_HANDLE);
            loadData(REQUEST_MO_KUAI_LIST_HANDLE);
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void addListeners() {
        try {
            moKuaiAdapter.setOnItemClickListener(new MainMoKuaiGridAdapter.OnItemClickListener() {
                @Override
                public void itemToGame(int position, Category strData) {
                    // isSoFastClick drops rapid repeat taps; the list screen gets the category
                    // code as pcode and its name as title.
                    if (!isSoFastClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("pcode", strData.getCode());
                        bundle.putString("title", strData.getName());
                        enterPage(ChangJingListActivity.class, bundle);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * 查询数据
     *
     * @param flag 1轮播图，2模块分类
     */
    private void loadData(int flag) {
        try {
            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(2000L);
            RequestParams params = RequestUtils.getRequestParams();
            // Any flag but 1 gets the catalog address; for example, flag 2 asks for
            // REQUEST_SCENARIO_CATA_LIST_URL. params carry only what RequestUtils adds.
            String url = flag == REQUEST_SHUFFLING_LIST_HANDLE ? "https://api.example/common/shufflingList.do"
                    : RequestConstant.REQUEST_SCENARIO_CATA_LIST_URL;
            // The modules are the top categories: no categorypcode.
            http.send(HttpRequest.HttpMethod.POST, url, params, new MyHttpRequestCallBack(handler, flag));
            LogUtil.i(TAG, Tools.getRequstUrl(params, url));
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    private void lunboResultHandle(List<Map<String, Object>> list) {
        // Refills in reply order; the notify then rebuilds every page, because LunboAdapter
        // answers POSITION_NONE for each old page.
        lunboList.clear();
        for (Map<String, Object> entry : list) {
            Shuffling shuffling = new Shuffling();
            shuffling.setId("" + StringUtils.toInt(entry.get("id")));
            shuffling.setIcon(StringUtils.toString(entry.get("icon")));
            shuffling.setOpttype(StringUtils.toInt(entry.get("opttype")));
            shuffling.setObjid(StringUtils.toString(entry.get("objid")));
            lunboList.add(shuffling);
        }
        vp_viewpager.getAdapter().notifyDataSetChanged();
    }

    private void cateResultHandle(List<Map<String, Object>> list) {
        // Module rows use upper-case keys (ID, CODE, PCODE, NAME, ICON), unlike the lower-case
        // keys of carousel rows; the grid adapter gets the same list object back through
        // updateData.
        cateList.clear();
        for (Map<String, Object> map : list) {
            Category category = new Category();
            category.setID("" + StringUtils.toInt(map.get("ID")));
            category.setCode(StringUtils.toString(map.get("CODE")));
            category.setPcode(StringUtils.toString(map.get("PCODE")));
            category.setName(StringUtils.toString(map.get("NAME")));
            category.setIcon(StringUtils.toString(map.get("ICON")));
            cateList.add(category);
        }
        moKuaiAdapter.updateData(cateList);
    }

    /**
     * Opens the screen a carousel entry's type names, with its objid.
     */
    private void openShuffling(Shuffling shuffling) {
        // opttype picks both the screen and the extra key. GUANZHENG_LIST puts objid under
        // "activeid" for Champion_hegemony_list, and GUANZHENG_DETAIL puts it under "zbid" for
        // Champion_hegemony_detail. Both detail types share ChangJingDetailActivity2 with "id".
        // The two list types send "pcode" to different list screens, without the title that the
        // module grid sends. Any other type opens nothing.
        int type = shuffling.getOpttype();
        if (type == MainShufflingTypeEnum.GUANZHENG_LIST.getVal()
                || type == MainShufflingTypeEnum.GUANZHENG_DETAIL.getVal()) {
            Bundle bundle = new Bundle();
            boolean list = type == MainShufflingTypeEnum.GUANZHENG_LIST.getVal();
            bundle.putString(list ? "activeid" : "zbid", shuffling.getObjid());
            enterPage(list ? Champion_hegemony_list.class : Champion_hegemony_detail.class, bundle);
        } else if (type == MainShufflingTypeEnum.SCENARIO_DETAIL.getVal()
                || type == MainShufflingTypeEnum.XINGGROWTH_DETAIL.getVal()) {
            Bundle bundle = new Bundle();
            bundle.putString("id", shuffling.getObjid());
            enterPage(ChangJingDetailActivity2.class, bundle);
        } else if (type == MainShufflingTypeEnum.SCENARIO_LIST.getVal()) {
            Bundle bundle = new Bundle();
            bundle.putString("pcode", shuffling.getObjid());
            enterPage(ChangJingListActivity.class, bundle);
        } else if (type == MainShufflingTypeEnum.XINGGROWTH_LIST.getVal()) {
            Bundle bundle = new Bundle();
            bundle.putString("pcode", shuffling.getObjid());
            enterPage(ChangJingListActivityXgcz.class, bundle);
        }
    }

    /** 轮播图: one picture per entry. */
    private class LunboAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return lunboList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's ImageView itself as its key object, so a view
            // matches only its own object and destroyItem can remove the key directly.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh ImageView. The entry is captured when the page is built, so its
            // click opens that entry until the page is rebuilt.
            final Shuffling shuffling = lunboList.get(position);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(shuffling.getIcon(), imageView, options);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSoFastClick()) {
                        openShuffling(shuffling);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt when the list is refilled.
            return POSITION_NONE;
        }
    }
}

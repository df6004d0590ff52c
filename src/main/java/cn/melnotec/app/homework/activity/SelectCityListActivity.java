/*
 * Shows a pinyin-sorted city list, with a header that holds the located city and a hot-city list;
 * the user can filter it by text, jump to a letter, and pick a city to open SelectCountyActivity.
 * setData reads the cities from CommonBiz, and if there are none it starts DownloadService and
 * waits for the "cn.melnotec.traindd.city" broadcast, which InnerReceiver handles by reloading
 * both lists. At the same time a Baidu LocationClient runs: MyLocationListenner stores the located
 * city and sets isGps, and matchCity checks that city against cityList to fill isOpen, citycode
 * and cityname, which the header's click handler reads. addListeners must run after setData,
 * because tvGpsCity and lvHotCity are only created there.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entity.City;
import cn.melnotec.app.homework.DownloadService;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.SelectCityAdapter;
import cn.melnotec.app.homework.adapter.SelectHotCityAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.LogUtil;
import cn.melnotec.app.utils.PinyinComparator;
import cn.melnotec.app.utils.Tools;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.ClearEditText;
import cn.melnotec.app.view.MarqueeView;
import cn.melnotec.app.view.SideBar;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCityListActivity extends BaseBackActivity {

    private static final String TAG = "SelectCityListActivity";
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.et_filter_edit)
    private ClearEditText mClearEditText;
    @ViewInject(R.id.lv_select_city)
    private ListView lvCity;
    private ListView lvHotCity;
    @ViewInject(R.id.tv_dialog)
    private TextView dialog;
    //右侧滚动条
    @ViewInject(R.id.sb_sidebar)
    private SideBar sideBar;
    private PinyinComparator pinyinComparator;
    private SelectCityAdapter adapter;
    private SelectHotCityAdapter Hotadapter;
    /**
     * Replaced, not mutated, whenever cities are reloaded; filterData and the letter bar read
     * whatever list is current here.
     */
    private List<City> cityList;
    private List<City> hotCityList;
    //定位城市
    private TextView tvGpsCity;
    public LocationClient mLocationClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * City name from the last successful location result; null until one arrives, and matchCity
     * does nothing while it is null.
     */
    private String gpscity;
    private CommonBiz commonTools;
    private InnerReceiver receiver;
    private int isGps = 0;//0:初始化 1:定位成功 2:定位失败
    public String lng;
    public String lat;
    private String citycode;
    private String cityname;
    /**
     * Set only by matchCity when the located city is found in cityList and never cleared, so the
     * header leads to the county page only after such a match.
     */
    private boolean isOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_select_city_list);
            //初始化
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
            tvTitle.setText("选择城市");
            getIntent().getBundleExtra("initValues");
            View headView = LayoutInflater.from(context).inflate(R.layout.select_city_header, null);
            // The header takes list position 0, so every city row in lvCity sits one position
            // after its adapter index, which the item and letter-bar listeners correct for.
            lvCity.addHeaderView(headView);
            tvGpsCity = (TextView) headView.findViewById(R.id.tv_gps_city);
            tvGpsCity.setText("正在定位城市");

            lvHotCity = (ListView) headView.findViewById(R.id.lv_hot_city);
            sideBar.setTextView(dialog);
            pinyinComparator = new PinyinComparator();
            hotCityList = new ArrayList<>();
            // Both adapters start on empty lists and receive real data later through
            // updateListView, so the views exist even while a download is pending.
            Hotadapter = new SelectHotCityAdapter(context, hotCityList);
            lvHotCity.setAdapter(Hotadapter);

            cityList = new ArrayList<>();
            adapter = new SelectCityAdapter(context, cityList);
            lvCity.setAdapter(adapter);

            commonTools = new CommonBiz(context);
            // cityList now refers to a new list, not the one handed to the adapter above;
            // updateListView passes the new list to the adapter.
            cityList = commonTools.getCitys2();
            if (cityList != null && cityList.size() > 0) {
                // Sorting groups cities by initial letter, which the letter bar relies on to find
                // the first row of a section.
                Collections.sort(cityList, pinyinComparator);
                adapter.updateListView(cityList);
                hotCityList = commonTools.getHotCitys();
                // 设置适配器
                Hotadapter.updateListView(hotCityList);
            } else {
                // No stored cities, so a download is requested with the stored city version; the
                // lists stay empty until InnerReceiver gets the finish broadcast.
                Intent intentcity = new Intent(context, DownloadService.class);
                Bundle b = new Bundle();
                b.putBoolean("city", true);
                b.putInt("cityVersion", biz.getCityVersion());
                intentcity.putExtra("initValues", b);
                startService(intentcity);
            }

            // Location starts each time the screen is created; the listener stops the client after
            // each result, and onDestroy stops it as well.
            mLocationClient = new LocationClient(context); //声明LocationClient类
            mLocationClient.registerLocationListener(myListener); //注册监听函数
            //初始化定位参数
            InitLocation();
            mLocationClient.start();
            // State 0 makes a header tap only show the loading message until the first result
            // arrives.
            isGps = 0;
            receiver = new InnerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.melnotec.traindd.city");
            // The receiver is registered with a custom permission, so only senders holding it can
            // deliver the reload broadcast; onDestroy unregisters it.
            registerReceiver(receiver, filter, cn.melnotec.app.homework.Manifest.permission.BROADCAST, null);

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


    @Override
    protected void addListeners() {
        try {
            btnLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            //点GPS 定位城市
            tvGpsCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 here is the code onRequestPermissionsResult handles; once
                    // permission is granted the user has to tap again.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SelectCityListActivity.this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    } else {
                        // State 1 opens the county page only if matchCity found the city; state 2
                        // restarts location because the client was stopped after the failed
                        // result; state 0 means a result is still pending.
                        if (isGps == 1) {
                            if (isOpen) {
                                City city = new City();
                                city.setCode(citycode);
                                city.setName(cityname);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("city", city);
                                //跳转县城界面
                                enterPage(SelectCountyActivity.class, bundle);
                                finish();
                            } else {
                                Tools.showInfo(context, "暂未开放当前城市，如有合作意向请与工作人员联系！！");
                            }


                        } else if (isGps == 2) {
                            mLocationClient.start();
                            tvGpsCity.setText(R.string.gps_city_loading);
                        } else {
                            Tools.showInfo(context, R.string.gps_city_loading);
                        }

                    }


                }
            });

            //ListView的item点击监听
            lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Position 0 is the header, so i - 1 gives the adapter index: tapping list
                    // position 3 opens adapter item 2. The entry named "全国" is ignored.
                    if (i > 0) {
                        City city = adapter.getItem(i - 1);
                        if (!"全国".equals(city.getName())) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("city", city);
                            //跳转县城界面
                            enterPage(SelectCountyActivity.class, bundle);
                            finish();
                        }
                    }
                }
            });

            lvHotCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The hot-city list has no header, so the tapped position is already the
                    // adapter index.
                    City city = Hotadapter.getItem(i);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("city", city);
                    //跳转县城界面
                    enterPage(SelectCountyActivity.class, bundle);
                    finish();
                }
            });
            //右侧导航条监听
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    //该字母首次出现的位置
                    if (cityList != null && cityList.size() > 0) {
                        // getPositionForSection is given the first character of the touched
                        // letter; -1 means no city starts with it, and +1 skips the header, so
                        // adapter index 5 becomes list position 6.
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            lvCity.setSelection(position + 1);
                        }
                    }
                }
            });

            //绑定监听器
            mClearEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //当输入框里面的值为空，更新为原来的列表，否则为过滤后的列表
                    filterData(mClearEditText.getText().toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    /**
     * Compares the located city name with each city's name, in sorted order, and uses the first
     * one where either name contains the other. A located name with an extra suffix therefore
     * still matches the shorter stored name. If nothing matches, isOpen stays false and the header
     * keeps the raw located name.
     */
    private void matchCity() {
        LogUtil.i(TAG, "定位成功，匹配城市");
        if (cityList == null || gpscity == null)
            return;
        if (cityList.size() > 0) {
            for (int i = 0; i < cityList.size(); i++) {
                if (gpscity.contains(cityList.get(i).getName()) || cityList.get(i).getName().contains(gpscity)) {
                    isOpen = true;
                    citycode = cityList.get(i).getCode();
                    cityname = cityList.get(i).getName();
                    // On a match the header shows the stored city name in place of the located
                    // one.
                    tvGpsCity.setText(cityname);
                    return;
                }
            }
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // An empty filter restores the full cityList object itself, sorted in place. Otherwise a
        // city is kept when its name or its getSpell value contains the text; the match is
        // case-sensitive and in the order of the current cityList.
        List<City> filterDateList = new ArrayList<City>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = cityList;
        } else {
            filterDateList.clear();
            for (City city : cityList) {
                String name = city.getName();
                if (name.indexOf(filterStr.toString()) != -1 || city.getSpell().contains(filterStr.toString())) {
                    filterDateList.add(city);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * Asks for address details so that getCity returns a city name. The 1000 ms scan span would
     * repeat requests, but the listener stops the client after each non-null result, so each start
     * yields one result.
     */
    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        mLocationClient.setLocOption(option);
    }

    @Override

    public void onRequestPermissionsResult(int requestCode,

                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If the request is denied or cancelled (an empty result array), the app's system settings
        // page opens so the user can grant location there; a grant itself takes no action.
        switch (requestCode) {
            case 1: {
                // 如果请求被取消，那么结果数组就会是空
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // gps（定位）
                } else {// Permission Denied权限被拒绝
                    Intent intent = new Intent();  //跳转到自己的应用权限页面
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止位置服务
        if (null != mLocationClient)
            mLocationClient.stop();
        // Pairs with the registerReceiver call in setData.
        unregisterReceiver(receiver);
    }

    /**
     * Runs for each location result; the screen state changes only for non-null results.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                lat = String.valueOf(location.getLatitude());//纬度
                LogUtil.i(TAG, "纬度：" + lat);
                lng = String.valueOf(location.getLongitude());//经度
                LogUtil.i(TAG, "经度：" + lng);

                // A network-type result or a satellite fix counts as success. Any other location
                // type sets state 2 and shows the failure text.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation
                        || location.getLocType() == BDLocation.TypeGpsLocation) {
                    // Replaces the options set by InitLocation with a new object that only
                    // requests the address.
                    LocationClientOption option = new LocationClientOption();
                    option.setIsNeedAddress(true);
                    mLocationClient.setLocOption(option);
                    gpscity = location.getCity();
                    LogUtil.i(TAG, "定位的当前城市：" + gpscity);
                    tvGpsCity.setText(gpscity);
                    tvGpsCity.setEnabled(true);
                    // State 1 lets a header tap go on to the county page, but only if matchCity
                    // later sets isOpen.
                    isGps = 1;

                } else {
                    tvGpsCity.setText("定位城市失败,请打开权限并检查网络");
                    isGps = 2;
                }

                // 定位无效时经纬度为Double.MIN_VALUE
                if (!Double.toString(Double.MIN_VALUE).equals(lng) && !Double.toString(Double.MIN_VALUE).equals(lat)) {
                    matchCity();
                    biz.setLng(lng);
                    biz.setLat(lat);
                } else {
                    biz.setFirstApp(false);
                }

                // Stopping here is why a header tap in state 2 has to call start again.
                if (null != mLocationClient) {
                    mLocationClient.stop();

                }
            }
        }


        public void onReceivePoi(BDLocation poiLocation) {
        }

    }


    /**
     * Handles the broadcast that follows the city download and repeats the load, sort and refresh
     * steps of setData. matchCity is not rerun, so a location that arrived before the download
     * stays unmatched, and any filter text is not reapplied.
     */
    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.melnotec.traindd.city".equals(action)) {
                cityList = commonTools.getCitys2();
                Collections.sort(cityList, pinyinComparator);
                adapter.updateListView(cityList);
                hotCityList = commonTools.getHotCitys();

                Hotadapter.updateListView(hotCityList);
            }
        }

    }
}

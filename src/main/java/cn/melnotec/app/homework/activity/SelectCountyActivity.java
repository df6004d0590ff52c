/*
 * Lists the districts of the city passed in the "initValues" bundle under key "city", loaded from
 * CommonBiz.getAreas with that city's code. Picking a district sends a broadcast with the choice
 * and closes this screen. setData must run before addListeners, because the click handler uses
 * city and countyAdapter, which are set there.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.bll.CommonBiz;
import cn.melnotec.app.entity.City;
import cn.melnotec.app.entity.CommonSelect;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.SelectSortListViewAdapter;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.xutils.view.annotation.ViewInject;
import cn.melnotec.app.view.MarqueeView;

import java.util.List;

public class SelectCountyActivity extends BaseBackActivity {

    private static final String TAG = "SelectCountyActivity";
    @ViewInject(R.id.btn_left)
    private Button btnLeft;
    @ViewInject(R.id.tv_title)
    private MarqueeView tvTitle;
    @ViewInject(R.id.lv_select_county)
    private ListView lvCounty;
    private SelectSortListViewAdapter countyAdapter;
    private CommonBiz commonBiz;
    /**
     * Filled only from the incoming bundle; it stays null when the bundle or its "city" key is
     * missing, and then getCode throws in setData, where ExceptionUtil handles it.
     */
    private City city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_select_county);
            init();
            setData();
            setTranslucentStatusAndDarkText(true);
            addListeners();
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }

    @Override
    protected void setData() {
        try {
            tvTitle.setText("选择区县");
            commonBiz = new CommonBiz(context);
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("initValues");
            if (bundle != null && bundle.containsKey("city")) {
                city = (City) bundle.getSerializable("city");
            }
            // An empty or null result leaves countyAdapter unset, so the list shows nothing and no
            // item can be tapped.
            List<CommonSelect> areas = commonBiz.getAreas(city.getCode());
            if (areas != null && areas.size() > 0) {
                countyAdapter = new SelectSortListViewAdapter(context, areas);
                lvCounty.setAdapter(countyAdapter);
            }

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

            // The county list has no header, so the tapped position is the adapter index itself.
            lvCounty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The choice goes out as a "cn.melnotec.traindd.select.county" broadcast carrying
                    // the area key and value plus the city name and code, not as an activity
                    // result.
                    CommonSelect item = countyAdapter.getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("value", item.getValue());
                    intent.putExtra("key", item.getKey());
                    intent.putExtra("cityName", city.getName());
                    intent.putExtra("cityCode", city.getCode());
                    intent.setAction("cn.melnotec.traindd.select.county");
                    sendBroadcast(intent);
                    // Closes this screen after the broadcast; SelectCityListActivity has already
                    // finished itself before opening this one.
                    finish();
                }
            });

        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
    }


}

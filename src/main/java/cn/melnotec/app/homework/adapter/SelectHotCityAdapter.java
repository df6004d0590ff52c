/*
 * Shows one city name per row from a list that updateListView can replace, refreshing the view at
 * once. A null list is held as an empty one, so the view shows zero rows instead of failing.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entity.City;
import cn.melnotec.app.homework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot cities (ishot "1") at the top of the city picker, one name a row.
 */
public class SelectHotCityAdapter extends BaseAdapter {
    private List<City> list;
    private LayoutInflater inflater;

    public SelectHotCityAdapter(Context context, List<City> list) {
        inflater = LayoutInflater.from(context);
        setList(list);
    }

    private void setList(List<City> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<City>();
        }
    }

    public void updateListView(List<City> list) {
        setList(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public City getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv_name;
        if (convertView == null) {
            // The row is inflated with no parent, and its TextView is stored as the row's tag so a
            // recycled row skips the lookup.
            convertView = inflater.inflate(R.layout.item_select_hot_city_adapter_layout, null);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(tv_name);
        } else {
            tv_name = (TextView) convertView.getTag();
        }
        // Goes through getItem, so the name comes from the current list at draw time.
        tv_name.setText(getItem(position).getName());
        return convertView;
    }
}

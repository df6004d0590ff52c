/*
 * Shows the value of each CommonSelect in a one-text row. The list field is private and set only
 * in the constructor. To show other data, the caller changes that same list and notifies, or
 * builds a new adapter.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entity.CommonSelect;
import cn.melnotec.app.homework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain selection list (the areas of SelectCountyActivity): each row shows the choice's value.
 */
public class SelectSortListViewAdapter extends BaseAdapter {
    private List<CommonSelect> list;
    private LayoutInflater inflater;

    public SelectSortListViewAdapter(Context context, List<CommonSelect> list) {
        inflater = LayoutInflater.from(context);
        // Null becomes an empty list, which gives zero rows instead of an exception in getCount.
        this.list = list != null ? list : new ArrayList<CommonSelect>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CommonSelect getItem(int position) {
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
            convertView = inflater.inflate(R.layout.select_sort_item, null);
            tv_name = (TextView) convertView.findViewById(R.id.tv_select_sort_item);
            // The text view is cached as the tag; recycled rows read it back instead of searching
            // the layout.
            convertView.setTag(tv_name);
        } else {
            tv_name = (TextView) convertView.getTag();
        }
        tv_name.setText(getItem(position).getValue());
        return convertView;
    }
}

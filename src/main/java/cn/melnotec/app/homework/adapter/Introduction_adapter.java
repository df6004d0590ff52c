/*
 * Lists guide entities as a 1-based number plus a title, with views recycled through a tagged
 * ViewHolder. The list is held as passed, with no method to replace it, and the adapter sets no
 * click listeners itself.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entity.Introduction_entity;
import cn.melnotec.app.homework.R;

import java.util.List;

/**
 * The guide list of Introduction_detail's bottom sheet: number and title of each guide; the
 * screen plays the tapped one.
 */
public class Introduction_adapter extends BaseAdapter {
    List<Introduction_entity> list_data;

    public Introduction_adapter(List<Introduction_entity> list_data) {
        this.list_data = list_data;
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int i) {
        return list_data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.introduction_adapter_layout, null);
            holder = new ViewHolder();
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Position 0 is shown as "1", so the numbers follow list order.
        holder.tv_num.setText((i + 1) + "");
        holder.tv_title.setText(list_data.get(i).getTitle());
        return view;
    }

    class ViewHolder {
        TextView tv_num;
        TextView tv_title;
    }
}

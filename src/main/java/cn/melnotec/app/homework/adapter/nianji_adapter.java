/*
 * Shows grade names in cells and marks one as picked. The cell whose position equals check gets
 * the highlighted background, and the others get the plain one. The adapter keeps the caller's
 * list, which must not be null.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entity.kemu_entity;
import cn.melnotec.app.homework.R;

import java.util.List;

/**
 * The grades (年级) of the ask screen as a grid of names; the cell at position check (-1: none) is
 * shown picked.
 */
public class nianji_adapter extends BaseAdapter {
    List<kemu_entity> list;
    int check;

    public nianji_adapter(List<kemu_entity> list, int check) {
        this.list = list;
        this.check = check;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kemu_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.textView);
        name.setText(list.get(position).getName());
        // Both backgrounds are set on every bind, so a recycled cell never keeps an old highlight;
        // with check at -1, no position matches.
        name.setBackgroundResource(position == check ? R.drawable.round_73c7e6 : R.drawable.round_bbbbbb);
        return convertView;
    }
}

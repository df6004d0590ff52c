/*
 * Shows reading-guide entities with icon, title, description, read time and view count, and caps
 * the visible rows at an optional maximum. getCount returns the smaller of the list size and
 * maxCount, so the list view never asks for positions past the cap even when more data is held.
 * updateData swaps the data and treats null as empty. Views are recycled through a ViewHolder tag,
 * and a tap on a row container hands the position and entity to the listener.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entity.Introduction_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading guides (导读) of a scenario: picture, title, description, read time and views. With a
 * maximum (the scenario page shows 3, "more" opens DaoDuActivity) only the first rows are shown.
 */
public class ChangJingDaoDuListAdapter extends BaseAdapter {
    private OnItemClickListener listener;
    private List<Introduction_entity> dataList;
    private LayoutInflater inflater;
    /**
     * Unless the three-argument constructor is used this stays Integer.MAX_VALUE, so every row
     * shows.
     */
    private int maxCount = Integer.MAX_VALUE;

    public ChangJingDaoDuListAdapter(Context context, List<Introduction_entity> dataList) {
        inflater = LayoutInflater.from(context);
        setList(dataList);
    }

    public ChangJingDaoDuListAdapter(Context context, List<Introduction_entity> dataList, int maxCount) {
        this(context, dataList);
        // Set after the delegating constructor: maxCount 3 with 5 guides gives getCount 3, and
        // with 2 guides it gives 2.
        this.maxCount = maxCount;
    }

    private void setList(List<Introduction_entity> dataList) {
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<Introduction_entity>();
        }
    }

    public void updateData(List<Introduction_entity> dataList) {
        setList(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Taking the minimum keeps every reported position inside the data list, so getItem stays
        // in range.
        return Math.min(dataList.size(), maxCount);
    }

    @Override
    public Introduction_entity getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chang_jing_dao_du_list_adapter_layout, null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_browser = (TextView) convertView.findViewById(R.id.tv_browser);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Introduction_entity entity = getItem(position);
        Glide.with(parent.getContext()).load(StringUtils.getImgUrl(entity.getIcon()))
                .error(R.drawable.img_defalt2).into(holder.iv_icon);
        holder.tv_name.setText(entity.getTitle());
        holder.tv_content.setText(entity.getDescript());
        holder.tv_time.setText(entity.getReadtime());
        // Appending "" turns the value into a String, so setText takes it as text whatever its
        // type.
        holder.tv_browser.setText(entity.getBrown_num() + "");
        // A fresh listener per bind captures the position now shown, since the row view may be
        // recycled.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClickListener(position, getItem(position));
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void itemClickListener(int position, Introduction_entity entity);
    }

    private class ViewHolder {
        private LinearLayout ll_item;
        private ImageView iv_icon;
        private TextView tv_name, tv_content, tv_time, tv_browser;
    }
}

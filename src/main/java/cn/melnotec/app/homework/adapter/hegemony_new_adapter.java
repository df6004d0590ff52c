/*
 * Lists contests; each row shows a picture loaded by Glide, the title, the start and end times
 * joined by " ~ ", and the entry count followed by 人参赛. A ViewHolder keeps each row's four views,
 * so recycled rows are refilled without lookups. The list is held as given and must not be null.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entity.hegemony_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 争霸列表: one contest per row, its picture, title, dates and number of entries.
 */
public class hegemony_new_adapter extends BaseAdapter {
    List<hegemony_entity> list_data;

    public hegemony_new_adapter(List<hegemony_entity> list) {
        this.list_data = list;
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int position) {
        return list_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hegemony_adapter_layout, null);
            holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_Num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        hegemony_entity entity = list_data.get(position);
        Glide.with(parent.getContext()).load(StringUtils.getImgUrl(entity.getSICON()))
                .error(R.drawable.img_default).into(holder.img_icon);
        holder.tv_title.setText(entity.getTITLE());
        // A start of S and an end of E show as "S ~ E"; a null value appears as "null".
        holder.tv_time.setText(entity.getSTART_TIME() + " ~ " + entity.getEND_TIME());
        // A count of 12 shows as "12人参赛".
        holder.tv_num.setText(entity.getREVIEW_NUM() + "人参赛");
        return convertView;
    }

    class ViewHolder {
        ImageView img_icon;
        TextView tv_title, tv_time, tv_num;
    }
}

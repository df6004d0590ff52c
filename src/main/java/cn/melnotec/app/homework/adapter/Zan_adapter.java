/*
 * Lists the users who liked something: each row shows the name and loads a circular avatar from
 * the user's icon value. Avatar taps go, with the row position, to the Adapter_Click registered
 * with click(); the caller maps the position back to the list entry.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entity.dongtai_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Who liked a post (Zan_fragment): round avatar and nickname; a tap on the avatar is reported
 * through Adapter_Click.
 */
public class Zan_adapter extends BaseAdapter {
    List<dongtai_entity> list_data;
    Adapter_Click adapter_click;

    public Zan_adapter(List<dongtai_entity> list_data) {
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // The context comes from the parent view group, because the adapter holds none of its
            // own.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.zan_adapter_layout, null);
            viewHolder.img_icon = (ImageView) view.findViewById(R.id.img_icon);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Glide loads into the recycled ImageView, replacing any earlier request for that view;
        // the user drawable is shown if loading fails.
        Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(list_data.get(i).getUSERICON()))
                .error(R.drawable.user).bitmapTransform(new CropCircleTransformation(viewGroup.getContext()))
                .into(viewHolder.img_icon);
        viewHolder.tv_name.setText(list_data.get(i).getNAME());
        viewHolder.img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter_click is used without a check, so click() has to be called before any
                // avatar can be tapped.
                adapter_click.Icon_click(i);
            }
        });
        return view;
    }

    public void click(Adapter_Click adapter_click) {
        this.adapter_click = adapter_click;
    }

    public interface Adapter_Click {
        void Icon_click(int position);
    }

    class ViewHolder {
        ImageView img_icon;
        TextView tv_name;
    }
}

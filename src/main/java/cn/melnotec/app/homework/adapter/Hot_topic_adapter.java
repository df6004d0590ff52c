/*
 * Shows topic entities with a center-cropped icon, the title wrapped in '#' marks and the content
 * text. Inflated rows are reused, but their child views are looked up with findViewById on every
 * bind, with no holder.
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

/**
 * A list of topics (Hot_topic): picture, "#title#" and the topic's text.
 */
public class Hot_topic_adapter extends BaseAdapter {
    List<dongtai_entity> list_data;

    public Hot_topic_adapter(List<dongtai_entity> list_data) {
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
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.topic_adapter_item, null);
        }
        ImageView img_icon = (ImageView) view.findViewById(R.id.img_icon);
        // Icons that fail to load fall back to the empty-photo drawable. The title line below
        // wraps the title in '#' marks, so a title music reads #music#.
        Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(list_data.get(i).getICON()))
                .error(R.drawable.em_empty_photo).centerCrop().into(img_icon);
        ((TextView) view.findViewById(R.id.tv_title)).setText("#" + list_data.get(i).getTitle() + "#");
        ((TextView) view.findViewById(R.id.tv_content)).setText(list_data.get(i).getCONTENT());
        return view;
    }
}

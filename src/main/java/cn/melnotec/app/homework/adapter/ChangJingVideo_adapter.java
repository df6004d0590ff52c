/*
 * Builds rows from three parallel string lists: icon paths, titles and descriptions, matched by
 * index. The icon list alone fixes the row count, and getItem returns the icon path. Titles or
 * descriptions shorter than the icon list leave the matching text empty. Views are inflated from
 * the parent's context and recycled through a tagged ViewHolder.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The videos of a scenario (ChangJingVideo): picture, title and description, from three lists of
 * the same order. The screen plays the video of the tapped row.
 */
public class ChangJingVideo_adapter extends BaseAdapter {
    List<String> videoIcons;
    List<String> titles;
    List<String> des;

    public ChangJingVideo_adapter(List<String> videoIcons, List<String> titles, List<String> des) {
        this.videoIcons = videoIcons;
        this.titles = titles;
        this.des = des;
    }

    @Override
    public int getCount() {
        // The row count follows videoIcons only; the other two lists are read with bounds checks.
        return videoIcons.size();
    }

    @Override
    public Object getItem(int i) {
        return videoIcons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.changjing_video_adapter_layout, null);
            holder = new ViewHolder();
            holder.img_video = (ImageView) view.findViewById(R.id.img_video);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_describe = (TextView) view.findViewById(R.id.tv_describe);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(videoIcons.get(i)))
                .error(R.drawable.img_defalt2).into(holder.img_video);
        // Guards for shorter lists: with 4 icons and 3 titles, row 3 shows an empty title.
        holder.tv_title.setText(i < titles.size() ? titles.get(i) : "");
        holder.tv_describe.setText(i < des.size() ? des.get(i) : "");
        return view;
    }

    class ViewHolder {
        ImageView img_video;
        TextView tv_title;
        TextView tv_describe;
    }
}

/*
 * Shows a post's pictures as square cells sized from the screen width given at construction. Glide
 * loads each picture from its stored path through StringUtils.getImgUrl.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The pictures of a post (its SICON split at ","), as square cells of a quarter of the screen
 * width; the grid's own item listener opens them.
 */
public class dongtai_adapter_pic extends BaseAdapter {
    int screenWidth;
    List<String> list_pic;

    public dongtai_adapter_pic(int screenWidth, List<String> list_pic) {
        this.screenWidth = screenWidth;
        this.list_pic = list_pic;
    }

    @Override
    public int getCount() {
        return list_pic.size();
    }

    @Override
    public Object getItem(int position) {
        return list_pic.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView img_pic;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dongtai_adapter_pic_item, null);
            img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
            // Uses integer division, then subtracts an 8-pixel margin: a 1080-pixel screen width
            // gives sides of 1080 / 4 - 8 = 262. The size is set only on inflation, and recycled
            // cells keep it.
            img_pic.getLayoutParams().width = screenWidth / 4 - 8;
            img_pic.getLayoutParams().height = screenWidth / 4 - 8;
            convertView.setTag(img_pic);
        } else {
            img_pic = (ImageView) convertView.getTag();
        }
        // The placeholder shows while loading, which clears a recycled cell's old picture, and the
        // same drawable shows on failure. centerCrop fills the square.
        Glide.with(parent.getContext()).load(StringUtils.getImgUrl(list_pic.get(position)))
                .placeholder(R.drawable.em_empty_photo).error(R.drawable.em_empty_photo)
                .centerCrop().into(img_pic);
        return convertView;
    }
}

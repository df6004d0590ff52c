/*
 * Feeds Category records into a grid, each cell showing the category's icon through Universal
 * Image Loader and its name, and reporting cell taps through itemToGame. The constructor builds
 * one set of display options used by every cell: img_default while loading, for an empty URI and
 * on failure, memory and disk caching, EXIF orientation, and exact stretched scaling. The list is
 * kept non-null and swapped through updateData, and cells reuse their views through a tag-held
 * ViewHolder.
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

import cn.melnotec.app.entity.Category;
import cn.melnotec.app.homework.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MainMoKuaiGridAdapter extends BaseAdapter {

    private static final String TAG = "MainMoKuaiGridAdapter";
    private LayoutInflater inflater;
    private Context context;

    /**
     * Never null after setList; a null input becomes an empty list so the grid shows no cells.
     */
    private List<Category> dataGet;

    /**
     * The shared Universal Image Loader instance; ImageLoader.init must have been called with a
     * configuration before displayImage is used.
     */
    private ImageLoader imageLoader;

    /**
     * Built once in the constructor and shared by every cell, so the default drawable and caching
     * apply alike to all icons.
     */
    private DisplayImageOptions options;
    private OnItemClickListener listener;


    public MainMoKuaiGridAdapter(Context context, List<Category> dataGet) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        setList(dataGet);
        imageLoader = ImageLoader.getInstance();
        // EXACTLY_STRETCHED scales the decoded image to exactly the target size, up as well as
        // down, so small icons get enlarged to fill the cell.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default)
                .showImageForEmptyUri(R.drawable.img_default).showImageOnFail(R.drawable.img_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }


    private void setList(List<Category> dataGet) {
        if (dataGet != null) {
            this.dataGet = dataGet;
        } else {
            this.dataGet = new ArrayList<Category>();
        }
    }

    public void updateData(List<Category> dataGet) {
        setList(dataGet);
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return dataGet.size();
    }

    @Override
    public Category getItem(int position) {
        return dataGet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_mo_kuai_grid_item, null);
            holder = new ViewHolder();
            holder.ll_main_mo_kuai_item = (LinearLayout) convertView.findViewById(R.id.ll_main_mo_kuai_item);
            holder.iv_main_mo_kuai_item = (ImageView) convertView.findViewById(R.id.iv_main_mo_kuai_item);
            holder.tv_main_mo_kuai_item = (TextView) convertView.findViewById(R.id.tv_main_mo_kuai_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The loader ties the request to this ImageView, so a recycled cell shows img_default
        // until its new icon arrives instead of the previous one.
        imageLoader.displayImage(getItem(position).getIcon(), holder.iv_main_mo_kuai_item, options);
        holder.tv_main_mo_kuai_item.setText(getItem(position).getName());
        // The listener captures this bind's position and re-reads the Category when the cell is
        // tapped.
        holder.ll_main_mo_kuai_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemToGame(position, getItem(position));
            }
        });
        return convertView;
    }

    private class ViewHolder {
        LinearLayout ll_main_mo_kuai_item;
        ImageView iv_main_mo_kuai_item;
        TextView tv_main_mo_kuai_item;
    }

    /**
     * Replaces any earlier listener; the adapter keeps only one receiver.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the tapped cell's position and its Category.
         */
        void itemToGame(int position, Category strData);

    }
}

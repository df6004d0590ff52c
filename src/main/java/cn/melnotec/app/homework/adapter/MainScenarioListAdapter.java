/*
 * Shows scenario entities with their video icon at a fixed pixel height, a title and a
 * description. updateData stores the list, treating null as empty, and notifies. The constructor
 * uses updateData too, which notifies before any observer can be registered. Recycled views carry
 * a ViewHolder, and a tap on the whole row calls the listener only when one is set. Subclasses
 * inherit these cells and the listener unchanged.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of scenarios: picture (the scenario icon, at the given height), title and description;
 * a tap on a row tells the listener.
 */
public class MainScenarioListAdapter extends BaseAdapter {
    private OnItemClickListener listener;
    private List<VideoEntity> dataList;
    private LayoutInflater inflater;
    /**
     * Applied to the icon's layout params at first inflation only; recycled views keep it.
     */
    private int heightImg;

    public MainScenarioListAdapter(Context context, List<VideoEntity> dataList, int heightImg) {
        inflater = LayoutInflater.from(context);
        this.heightImg = heightImg;
        updateData(dataList);
    }

    public void updateData(List<VideoEntity> dataList) {
        this.dataList = dataList != null ? dataList : new ArrayList<VideoEntity>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public VideoEntity getItem(int position) {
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
            // Inflated against the parent but not attached, so the layout's own params for the
            // parent type are kept and the adapter view adds the row itself.
            convertView = inflater.inflate(R.layout.item_main_scenario_list_adapter_layout, parent, false);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.iv_icon.getLayoutParams().height = heightImg;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoEntity entity = getItem(position);
        // Loads getVideoicon rather than getIcon, and falls back to img_default when loading
        // fails.
        Glide.with(parent.getContext()).load(StringUtils.getImgUrl(entity.getVideoicon()))
                .error(R.drawable.img_default).into(holder.iv_icon);
        holder.tv_title.setText(entity.getTitle());
        holder.tv_content.setText(entity.getDescript());
        // Set on the root view on each bind; the null check lets the grid work before
        // setOnItemClickListener is called.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.itemClickListener(position, getItem(position));
                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void itemClickListener(int position, VideoEntity entity);
    }

    private static class ViewHolder {
        private ImageView iv_icon;
        private TextView tv_title;
        private TextView tv_content;
    }
}

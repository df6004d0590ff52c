/*
 * Binds VideoEntity rows to item views, each showing the loaded icon at a fixed height plus the
 * title, role name and play count. The list is swapped as a whole through updateData, which also
 * refreshes the view. A null list becomes an empty one, so getCount never sees null. getView
 * reuses recycled views through a tagged ViewHolder and reports taps on the row container to the
 * listener from setOnItemClickListener.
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

import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * My works (CenterMyWorksActivity): the scenario picture at the given height, title, the role I
 * dubbed and the play count.
 */
public class CenterMyWorkAdapter extends BaseAdapter {
    private OnItemClickListener listener;
    private List<VideoEntity> dataList;
    private LayoutInflater inflater;
    /**
     * Pixel height applied to the icon's layout params once per inflated view; recycled views keep
     * it.
     */
    private int heightTop;

    public CenterMyWorkAdapter(Context context, List<VideoEntity> dataList, int heightTop) {
        inflater = LayoutInflater.from(context);
        this.heightTop = heightTop;
        setList(dataList);
    }

    /**
     * Keeps the caller's list object rather than a copy, so later changes to it show after the
     * next notify; null becomes an empty list.
     */
    private void setList(List<VideoEntity> dataList) {
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<VideoEntity>();
        }
    }

    public void updateData(List<VideoEntity> dataList) {
        setList(dataList);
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
            // Inflated without a parent, so the layout's root params are not applied; only the
            // icon height is set below.
            convertView = inflater.inflate(R.layout.item_center_my_work_adapter_layout, null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            // Set only on first inflation, because the holder and its sized icon travel with the
            // recycled view.
            holder.iv_icon.getLayoutParams().height = heightTop;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoEntity entity = getItem(position);
        // The icon path goes through StringUtils.getImgUrl before loading; a failed load shows the
        // fallback drawable instead.
        Glide.with(parent.getContext()).load(StringUtils.getImgUrl(entity.getIcon()))
                .error(R.drawable.img_defalt2).into(holder.iv_icon);
        holder.tv_title.setText(entity.getTitle());
        holder.tv_name.setText(entity.getRole_name());
        holder.tv_num.setText(entity.getBrown_num());
        // A new click listener is set on every bind so the captured position matches the row now
        // shown, not the one the recycled view held before.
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
        void itemClickListener(int pos, VideoEntity entity);
    }

    private class ViewHolder {
        private LinearLayout ll_item;
        private ImageView iv_icon;
        private TextView tv_title, tv_name, tv_num;
    }
}

/*
 * Binds favourite scenarios to list rows (picture, title, description, view count, favourite
 * count) and sends row taps to a listener. The list is held by reference, with null replaced by an
 * empty list, and updateData swaps it in and refreshes. Rows are recycled through a ViewHolder
 * kept in the view's tag.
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

import cn.melnotec.app.entity.LikeEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * My favourite scenarios (MyLoveListFragment1): picture at the given height, title, description,
 * views and favourites.
 */
public class CenterMyLoveListAdapter extends BaseAdapter {
    private OnItemClickListener listener;
    private List<LikeEntity> dataList;
    private LayoutInflater inflater;
    /**
     * Fixed picture height in pixels, applied to each row's image when the row is inflated.
     */
    private int heightImg;

    public CenterMyLoveListAdapter(Context context, List<LikeEntity> dataList, int heightImg) {
        inflater = LayoutInflater.from(context);
        this.heightImg = heightImg;
        setList(dataList);
    }

    /**
     * A null list becomes an empty one, so getCount never sees null; a non-null list is kept as
     * given, not copied.
     */
    private void setList(List<LikeEntity> dataList) {
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<LikeEntity>();
        }
    }

    /**
     * Swaps in the new list and redraws.
     */
    public void updateData(List<LikeEntity> dataList) {
        setList(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public LikeEntity getItem(int position) {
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
            // A null parent is passed here, so the row's own layout parameters are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.item_center_my_love_list_adapter_layout, null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_browser = (TextView) convertView.findViewById(R.id.tv_browser);
            holder.tv_love = (TextView) convertView.findViewById(R.id.tv_love);
            // Set only at inflation; recycled rows keep this height.
            holder.iv_icon.getLayoutParams().height = heightImg;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LikeEntity entity = getItem(position);
        Glide.with(parent.getContext()).load(StringUtils.getImgUrl(entity.getIcon()))
                .error(R.drawable.img_defalt2).into(holder.iv_icon);
        holder.tv_title.setText(entity.getTitle());
        holder.tv_content.setText(entity.getDescript());
        holder.tv_browser.setText(entity.getBrown_num());
        holder.tv_love.setText(entity.getCollection_num());
        // The listener is replaced on every binding, so a recycled row reports its current
        // position.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClickListener must have been called before a row is tapped. The item is
                // fetched again at click time.
                listener.itemClickListener(position, getItem(position));
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void itemClickListener(int pos, LikeEntity entity);
    }

    /**
     * Caches the row's views so a recycled row is not searched again.
     */
    private class ViewHolder {
        private LinearLayout ll_item;
        private ImageView iv_icon;
        private TextView tv_title, tv_content, tv_browser, tv_love;
    }
}

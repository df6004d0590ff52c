/*
 * Binds WorkEntity records to rows showing a cover image, a title and a browse count, forwarding
 * row taps to a listener. The list is held by reference, replaced with an empty list when null,
 * and swapped through updateData, which also asks the attached view to redraw. getView inflates
 * each row once and keeps its child views in a tag-held ViewHolder for reuse.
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

import cn.melnotec.app.entity.WorkEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人作业列表的列表适配器
 */
public class HisCenterWorksListAdapter extends BaseAdapter {


    /**
     * getCount, getItem and the click handler all read this list, so a replaced list takes effect
     * for taps once the view redraws.
     */
    private List<WorkEntity> dataList;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Called directly from the row's click handler, so it must be set through
     * setOnItemClickListener before rows can be tapped.
     */
    private OnItemClickListener listener;

    public HisCenterWorksListAdapter(Context context, List<WorkEntity> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        setList(dataList);
    }

    private void setList(List<WorkEntity> dataList) {
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<WorkEntity>();
        }
    }

    public void updateData(List<WorkEntity> dataList) {
        setList(dataList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public WorkEntity getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        HisCenterWorksListAdapter.ViewHolder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.item_his_center_works_list_adapter_layout, null);
            holder = new ViewHolder();

            holder.ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
            holder.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
            holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
            holder.tv_num = (TextView) v.findViewById(R.id.tv_num);
            holder.tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
            holder.iv_cancle = (ImageView) v.findViewById(R.id.iv_cancle);

            v.setTag(holder);

        } else {
            // A recycled row carries its holder as the tag, so no view lookups are repeated.
            holder = (HisCenterWorksListAdapter.ViewHolder) v.getTag();

        }
        WorkEntity entity = getItem(i);
        // The cover loads without a circle crop or cross-fade, falling back to img_defalt2 when
        // the load fails.
        Glide.with(viewGroup.getContext()).
                load(StringUtils.getImgUrl(entity.getIcon()))
                .error(R.drawable.img_defalt2)
                .into(holder.iv_icon);
        holder.tv_title.setText(entity.getTitle());
        holder.tv_num.setText(entity.getBrown_num());
        // The listener captures this bind's position i and reads the item again at tap time.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClickListener(i, getItem(i));
            }
        });
        return v;
    }

    private class ViewHolder {
        private LinearLayout ll_item;
        private ImageView iv_icon;
        private TextView tv_title;
        private TextView tv_num;
        private ImageView iv_cancle;
        private TextView tv_cancle;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the tapped row's position and its WorkEntity.
         */
        void itemClickListener(int i, WorkEntity list);

        void cancleClickListener(int i, WorkEntity list);

    }
}

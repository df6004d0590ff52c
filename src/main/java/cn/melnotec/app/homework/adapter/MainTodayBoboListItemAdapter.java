/*
 * Binds a list of VideoEntity items to list rows, each with a rounded thumbnail, a title, content
 * text and two counts. The list comes from the constructor and can be swapped with updateData,
 * which also refreshes the view. getView recycles row views through a ViewHolder stored as the
 * view's tag. Row clicks go to the OnItemClickListener set through setOnItemClickListener, with
 * the position and its entity.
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
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MainTodayBoboListItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Never null after construction, because setList puts an empty list in place of null, so
     * getCount returns 0 and no rows are built.
     */
    private List<VideoEntity> dataList;

    public MainTodayBoboListItemAdapter(Context context, List<VideoEntity> dataList){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        setList(dataList);
    }

    /**
     * A non-null list is kept by reference, not copied, so later changes to it appear once the
     * adapter is notified.
     */
    private void setList(List<VideoEntity> dataList){
        if (dataList != null) {
            this.dataList = dataList;
        }else{
            this.dataList = new ArrayList<>();
        }
    }

    /**
     * notifyDataSetChanged must follow the swap so that the list view calls getCount and getView
     * again with the new data.
     */
    public void updateData(List<VideoEntity> dataList){
        setList(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public VideoEntity getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is also the id, so ids follow the row position rather than the entity.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up only once. A recycled row reuses
        // the holder from its tag, so every field set below must be set again or it would keep the
        // last item's values.
        if(view == null){
            view = inflater.inflate(R.layout.item_today_bobo_list_item_adapter_layout, null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout)view.findViewById(R.id.ll_item);
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.tv_love = (TextView) view.findViewById(R.id.tv_love);
            holder.tv_play = (TextView) view.findViewById(R.id.tv_play);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        VideoEntity entity = getItem(i);
        // The icon value goes through StringUtils.toString and then getImgUrl before loading. The
        // bitmap is center-cropped and given rounded corners of radius 5 on all corners, and
        // img_default is shown if the load fails.
        Glide.with(context)
                .load(StringUtils.getImgUrl(StringUtils.toString(entity.getIcon())))
                .error(R.drawable.img_default).bitmapTransform(new MultiTransformation<>(new CenterCrop(context),new RoundedCornersTransformation(context,5,0,RoundedCornersTransformation.CornerType.ALL)))
                .into(holder.iv_icon);
        holder.tv_name.setText(entity.getTitle());
        holder.tv_content.setText(entity.getContent());
        holder.tv_love.setText(entity.getCollection_num());
        holder.tv_play.setText(entity.getBrown_num());
        /**** 条目点击事件 ****/
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.itemClickListener(i,getItem(i));
            }
        });
        return view;
    }

    private class ViewHolder{
        private LinearLayout ll_item;
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_love;
        private TextView tv_play;
    }
    /**条目点击事件**/
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    public interface OnItemClickListener{
        void itemClickListener(int position, VideoEntity entity);
    }

}

/*
 * Binds dongtai_entity records to rows with a circular avatar, a name, a formatted creation time
 * and a voice icon. updateData replaces the list and refreshes the view. Rows are recycled through
 * a ViewHolder stored as the view's tag. Each row reports three separate clicks to the one
 * registered OnItemClickListener: the whole row, the avatar and the voice icon. Each click passes
 * the position and entity, and the voice click also passes the icon's ImageView.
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

import cn.melnotec.app.entity.dongtai_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MainVoiceRiZhiListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Never null after construction, because setList puts an empty list in place of null, so
     * getCount returns 0.
     */
    private List<dongtai_entity> dataList;

    public MainVoiceRiZhiListAdapter(Context context, List<dongtai_entity> dataList){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        setList(dataList);
    }

    /**
     * A non-null list is kept by reference rather than copied.
     */
    private void setList(List<dongtai_entity> dataList){
        if (dataList != null) {
            this.dataList = dataList;
        }else{
            this.dataList = new ArrayList<>();
        }
    }

    /**
     * The data must be swapped before notifyDataSetChanged, so that the rebuilt rows read the new
     * list.
     */
    public void updateData(List<dongtai_entity> dataList){
        setList(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public dongtai_entity getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Child views are looked up only on inflation. Recycled rows take the holder from the tag,
        // so every view below is bound again on each call.
        if(view == null){
            view = inflater.inflate(R.layout.item_main_voice_rizhi_list_adapter, null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout)view.findViewById(R.id.ll_item);
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        // Declared final, like finalHolder below, so the anonymous click listeners can capture it.
        final dongtai_entity entity = getItem(i);
        Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(StringUtils.toString(entity.getUSERICON()))).error(R.drawable.user).bitmapTransform(new CropCircleTransformation(viewGroup.getContext())).crossFade(200).into(holder.iv_icon);
        holder.tv_name.setText(entity.getNAME());
        // CREATETIME is passed through StringUtils.showTime rather than shown as it is.
        holder.tv_date.setText(StringUtils.showTime(entity.getCREATETIME()));
        /**** 条目点击事件 ****/
        final ViewHolder finalHolder = holder;
        // All three listeners are replaced on every bind, so a recycled row reports its current
        // position and entity, not those of the item it first showed.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.itemClickListener(i,entity);
            }
        });
        holder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.userClickListener(i,entity);
            }
        });
        // The voice ImageView itself is passed on so the listener can act on that exact view in
        // this row.
        holder.iv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.voiceClickListener(i,entity, finalHolder.iv_voice);
            }
        });

        return view;
    }

    private class ViewHolder{
        private LinearLayout ll_item;
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_date;
        private ImageView iv_voice;
    }
    /**条目点击事件**/
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    /**
     * One implementation receives all three kinds of click, so each of the three methods must be
     * implemented.
     */
    public interface OnItemClickListener{
        void itemClickListener(int position, dongtai_entity entity);
        void userClickListener(int position, dongtai_entity entity);
        void voiceClickListener(int position, dongtai_entity entity, ImageView imageView);
    }

}

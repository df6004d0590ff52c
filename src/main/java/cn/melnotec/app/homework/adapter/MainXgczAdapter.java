/*
 * Binds Introduction_entity items to rows with an icon, a label, a title, a description, a read
 * time and a view count. updateData replaces the list and refreshes the view. Rows reuse a
 * ViewHolder kept in the view's tag, and every field is set again on each bind. A row click goes
 * to the registered OnItemClickListener with its position and entity.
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

import cn.melnotec.app.entity.Introduction_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MainXgczAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Never null after construction, because setList puts an empty list in place of null, so
     * getCount returns 0.
     */
    private List<Introduction_entity> dataList;
    private int height;

    public MainXgczAdapter(Context context, List<Introduction_entity> dataList,int height){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        setList(dataList);
        this.height = height;
    }

    /**
     * A non-null list is kept by reference rather than copied, so the caller's later edits show
     * after a refresh.
     */
    private void setList(List<Introduction_entity> dataList){
        if (dataList != null) {
            this.dataList = dataList;
        }else{
            this.dataList = new ArrayList<>();
        }
    }

    /**
     * notifyDataSetChanged after the swap makes the list view query the new list again.
     */
    public void updateData(List<Introduction_entity> dataList){
        setList(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Introduction_entity getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is also the row id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are looked up once when a row is inflated. A recycled row gets its holder back
        // from the tag, so the binding below must overwrite every field.
        if(view == null){
            view = inflater.inflate(R.layout.item_main_xgcz_list_adapter_layout, null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout)view.findViewById(R.id.ll_item);
            holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.tv_lable = (TextView) view.findViewById(R.id.tv_lable);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_browser = (TextView) view.findViewById(R.id.tv_browser);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        Introduction_entity entity = getItem(i);
        // The icon path goes through StringUtils.getImgUrl, and img_defalt2 is shown when the load
        // fails.
        Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(entity.getIcon())).error(R.drawable.img_defalt2).into(holder.iv_icon);
        holder.tv_lable.setText(entity.getCodename());
        holder.tv_name.setText(entity.getTitle());
        holder.tv_content.setText(entity.getDescript());
        holder.tv_time.setText(entity.getReadtime());
        // Adding the empty string makes the count text. Passing an int to setText would treat it
        // as a resource id.
        holder.tv_browser.setText(entity.getBrown_num()+"");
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
        private TextView tv_lable;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_time;
        private TextView tv_browser;
    }
    /**条目点击事件**/
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    public interface OnItemClickListener{
        void itemClickListener(int position, Introduction_entity entity);
    }

}

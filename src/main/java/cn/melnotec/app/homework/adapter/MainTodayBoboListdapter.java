/*
 * Shows a ranking list from its fourth entry onward, so list row i shows rankList entry i+3. Each
 * row has a rank number, a circular avatar, a nickname, a school and a count. Row views are
 * recycled through a ViewHolder kept in the view's tag. Clicking a row calls the registered
 * OnItemClickListener with the row position and the Rank that row shows.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entity.Rank;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MainTodayBoboListdapter extends BaseAdapter{
    /**
     * Held by reference, not copied, and read on every getCount and getView call.
     */
    List<Rank> rankList;

    public MainTodayBoboListdapter(List<Rank> rankList) {
        this.rankList = rankList;
    }

    @Override
    public int getCount() {
        // The first three entries are not rows here, so the count is the list size minus 3, never below 0.
        return Math.max(rankList.size()-3, 0);
    }

    @Override
    public Rank getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view==null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main_today_bobo_list_adapter_layout, null);
            viewHolder.ll_item = (LinearLayout)view.findViewById(R.id.ll_item);
            viewHolder.tv_Num = (TextView) view.findViewById(R.id.tv_Num);
            viewHolder.img_icon = (ImageView) view.findViewById(R.id.img_icon);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_school = (TextView) view.findViewById(R.id.tv_school);
            viewHolder.tv_cainaNum = (TextView) view.findViewById(R.id.tv_cainaNum);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // The label is the 1-based rank of the entry shown: row 0 shows entry 3 and reads "4", and
        // row 2 shows entry 5 and reads "6". Adding the empty string turns the int into text,
        // since setText(int) would treat it as a resource id.
        viewHolder.tv_Num.setText((i+4)+"");
        // The avatar is cropped to a circle and cross-fades in over 200 ms. The user drawable is
        // shown if loading fails.
        Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(StringUtils.toString(rankList.get(i+3).getUserIcon()))).error(R.drawable.user).bitmapTransform(new CropCircleTransformation(viewGroup.getContext())).crossFade(200).into(viewHolder.img_icon);
        viewHolder.tv_name.setText(rankList.get(i+3).getUserNickname());
        viewHolder.tv_school.setText(rankList.get(i+3).getUserSchool());
        viewHolder.tv_cainaNum.setText(rankList.get(i+3).getCollection_num());
        // The callback gets the row position i, not the list index. The Rank it gets is already
        // offset by 3, so row 0 reports rankList entry 3.
        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.itemClickListener(i,rankList.get(i+3));
            }
        });
        return view;
    }
    class ViewHolder{
        LinearLayout ll_item;
        TextView tv_Num;
        ImageView img_icon;
        TextView tv_name,tv_school,tv_cainaNum;
    }

    /**条目点击事件**/
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    public interface OnItemClickListener{
        void itemClickListener(int position, Rank rank);
    }
}

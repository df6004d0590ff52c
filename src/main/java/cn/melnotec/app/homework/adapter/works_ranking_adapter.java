/*
 * Draws a ranking list in which rank comes only from list position, so list_data's order defines
 * the ranking. The first three rows show the medal images rank_1 to rank_3 in place of a number;
 * later rows show a 1-based number. Each row also shows the love icon chosen from iszan, the zan
 * count, a round avatar, nickname and school. Views are cached in a ViewHolder stored as the row
 * tag.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entity.works_ranking_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class works_ranking_adapter extends BaseAdapter {
    /**
     * Kept by reference; no sorting is done here.
     */
    List<works_ranking_entity> list_data;

    public works_ranking_adapter(List<works_ranking_entity> list) {
        this.list_data = list;
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.works_ranking_adapter_layout, null);
            holder.img_Num = (ImageView) convertView.findViewById(R.id.img_Num);
            holder.tv_Num = (TextView) convertView.findViewById(R.id.tv_Num);
            holder.img_userIcon = (ImageView) convertView.findViewById(R.id.img_userIcon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
            holder.tv_loveNum = (TextView) convertView.findViewById(R.id.tv_loveNum);
            holder.img_love = (ImageView) convertView.findViewById(R.id.img_love);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The medal image and number text swap visibility in both branches, so a recycled
        // top-three view shows a number again further down.
        if (position == 0 || position == 1 || position == 2) {
            holder.img_Num.setVisibility(View.VISIBLE);
            holder.tv_Num.setVisibility(View.GONE);
            if(position==0){
                holder.img_Num.setBackgroundResource(R.drawable.rank_1);
            }else if(position==1){
                holder.img_Num.setBackgroundResource(R.drawable.rank_2);
            }else if(position==2){
                holder.img_Num.setBackgroundResource(R.drawable.rank_3);
            }
        } else {
            holder.img_Num.setVisibility(View.GONE);
            holder.tv_Num.setVisibility(View.VISIBLE);
            // Rank is position plus one, so position 3 shows "4". The "" prefix makes setText take
            // text rather than a resource id.
            holder.tv_Num.setText(""+(position+1));
        }
        // An iszan of "0" gives love and "1" gives love_green; any other value leaves the icon
        // unchanged.
        if (list_data.get(position).getIszan().equals("0")) {
            holder.img_love.setBackgroundResource(R.drawable.love);
        } else if (list_data.get(position).getIszan().equals("1")) {
            holder.img_love.setBackgroundResource(R.drawable.love_green);
        }
        // The zan count is made a String for the same reason as the rank number.
        holder.tv_loveNum.setText(""+ list_data.get(position).getZan_num());
        // The avatar is cropped to a circle and falls back to R.drawable.user if the load fails.
        Glide.with(parent.getContext())
                .load(StringUtils.getImgUrl(StringUtils.toString(list_data.get(position).getUserIcon())))
                .error(R.drawable.user)
                .bitmapTransform(new CropCircleTransformation(parent.getContext()))
                .crossFade(200)
                .into(holder.img_userIcon);
        holder.tv_name.setText(list_data.get(position).getUserNickname());
        holder.tv_school.setText(list_data.get(position).getUserSchool());
        return convertView;
    }

    /**
     * Holds the row's views so they are looked up only at inflation.
     */
    class ViewHolder {
        ImageView img_Num, img_userIcon, img_love;
        TextView tv_Num, tv_name, tv_school, tv_loveNum;
    }
}

/*
 * Feeds a ranked list of video entries, each row showing its rank, the uploader's avatar, name and
 * school, favourite count, play count, time, and a play button with a progress bar and two time
 * labels. The adapter keeps the caller's list, substituting an empty list for null, and updateData
 * swaps it and redraws. getView binds each row through a cached ViewHolder; a row tap and a
 * play-button tap both go to the one OnItemClickListener, the latter together with the row's
 * playback views, leaving any playback display to the listener.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ChangJingPaoRankListAdapter extends BaseAdapter {
    private OnItemClickListener listener;
    private List<VideoEntity> dataList;
    private Context context;
    private LayoutInflater inflater;

    public ChangJingPaoRankListAdapter(Context context, List<VideoEntity> dataList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        setList(dataList);
    }

    /**
     * 设置数据列表，为空时使用空列表
     *
     * @param dataList
     */
    private void setList(List<VideoEntity> dataList) {
        if (dataList != null) {
            // The caller's list is kept by reference, so later edits to it appear once
            // notifyDataSetChanged runs.
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<VideoEntity>();
        }
    }

    /**
     * 刷新数据的操作
     *
     * @param dataList
     */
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cjpr_list_adapter_layout, null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.iv_dicon = (ImageView) convertView.findViewById(R.id.iv_dicon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
            holder.tv_heart = (TextView) convertView.findViewById(R.id.tv_heart);

            holder.img_bf = (ImageView) convertView.findViewById(R.id.img_bf);
            holder.seekBar = (SeekBar) convertView.findViewById(R.id.SeekBar);
            holder.tv_Nowtime = (TextView) convertView.findViewById(R.id.tv_Nowtime);
            holder.tv_Alltime = (TextView) convertView.findViewById(R.id.tv_Alltime);
            holder.tv_bonum = (TextView) convertView.findViewById(R.id.tv_bonum);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoEntity entity = getItem(position);
        // Rank is one-based: position 0 shows "1", position 9 shows "10". Concatenating with ""
        // turns the int into text, since setText with a bare int would be read as a string
        // resource id.
        holder.tv_num.setText((position + 1) + "");

        Glide.with(parent.getContext())
                .load(StringUtils.getImgUrl(StringUtils.toString(entity.getUsericon())))
                .error(R.drawable.user)
                .bitmapTransform(new CropCircleTransformation(parent.getContext()))
                .crossFade(200)
                .into(holder.iv_dicon);
        holder.tv_name.setText(entity.getUsernickname());
        holder.tv_school.setText(entity.getUserschool());
        holder.tv_heart.setText(entity.getCollection_num());
        // Only "0" and "1" change the heart icon; any other value leaves the drawable the recycled
        // view already had.
        if ("0".equals(entity.getIscollection())) {
            holder.tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
        } else if ("1".equals(entity.getIscollection())) {
            holder.tv_heart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
        }
        holder.tv_bonum.setText("播放量：" + entity.getBrown_num());
        holder.tv_time.setText(entity.getCretetime());
        // Final copy so the anonymous listener can capture the holder, whose variable is
        // reassigned above.
        final ViewHolder finalHolder = holder;
        holder.img_bf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views passed are the ones currently attached to this recycled row; once the
                // list scrolls and the view is rebound, the same objects belong to another
                // position.
                listener.itemIvClickListener(position, getItem(position), finalHolder.img_bf, finalHolder.seekBar, finalHolder.tv_Nowtime, finalHolder.tv_Alltime);
            }
        });

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClickListener(position, getItem(position));
            }
        });
        // 进度条只用于显示，屏蔽用户拖动
        holder.seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch before the SeekBar's own handling, so its
                // progress moves only when code sets it.
                return true;
            }
        });
        return convertView;
    }

    //为监听器接口提供注册入口
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //对外部提供接口
    public interface OnItemClickListener {
        void itemClickListener(int pos, VideoEntity entity);

        /**
         * Receives the play button, progress bar and both time labels of the tapped row, besides
         * its position and entity.
         */
        void itemIvClickListener(int pos, VideoEntity entity, ImageView img_bf, SeekBar seekBar, TextView tv_Nowtime, TextView tv_Alltime);
    }

    private class ViewHolder {
        private LinearLayout ll_item;
        private TextView tv_num, tv_name, tv_school, tv_heart, tv_bonum, tv_time;
        private ImageView iv_dicon;

        private ImageView img_bf;
        private SeekBar seekBar;
        private TextView tv_Nowtime, tv_Alltime;
    }
}

/*
 * Binds favourite dubbings to list rows (author picture and name, school, scenario title,
 * favourite count) plus a play button, a read-only progress bar and two time labels. The adapter
 * only resets those playback views. The tap listener receives the row's actual views and drives
 * them while playing. Each holder remembers which voice its row last showed, so a recycled row
 * clears stale playback state only when it is bound to a different voice. The list handling and
 * holder recycling are the same as in CenterMyLoveListAdapter.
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

/**
 * My favourite dubbings (MyLoveListFragment2): author, scenario title, favourites, and a play
 * button with its progress bar and time labels, which the fragment drives while the voice plays.
 */
public class CenterMyLoveListAdapter2 extends BaseAdapter {
    private OnItemClickListener listener;
    private List<VideoEntity> dataList;
    private LayoutInflater inflater;

    public CenterMyLoveListAdapter2(Context context, List<VideoEntity> dataList) {
        inflater = LayoutInflater.from(context);
        setList(dataList);
    }

    /**
     * A null list becomes an empty one; a non-null list is kept by reference.
     */
    private void setList(List<VideoEntity> dataList) {
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<VideoEntity>();
        }
    }

    /**
     * Swaps in the new list and redraws.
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_center_my_love_list_adapter_layout2, null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.iv_dicon = (ImageView) convertView.findViewById(R.id.iv_dicon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_heart = (TextView) convertView.findViewById(R.id.tv_heart);
            holder.img_bf = (ImageView) convertView.findViewById(R.id.img_bf);
            holder.seekBar = (SeekBar) convertView.findViewById(R.id.SeekBar);
            holder.tv_Nowtime = (TextView) convertView.findViewById(R.id.tv_Nowtime);
            holder.tv_Alltime = (TextView) convertView.findViewById(R.id.tv_Alltime);
            // 进度条只用于显示，屏蔽用户拖动
            holder.seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true stops the SeekBar from handling the touch itself.
                    return true;
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoEntity entity = getItem(position);
        // The user picture is cropped to a circle, with the user drawable shown on failure.
        Glide.with(parent.getContext())
                .load(StringUtils.getImgUrl(StringUtils.toString(entity.getUsericon())))
                .error(R.drawable.user)
                .bitmapTransform(new CropCircleTransformation(parent.getContext()))
                .into(holder.iv_dicon);
        holder.tv_name.setText(entity.getUsernickname());
        holder.tv_school.setText(entity.getUserschool());
        holder.tv_title.setText(entity.getTitle());
        holder.tv_heart.setText(entity.getCollection_num());
        // 复用的行换了配音时，清掉上一条的播放图标、进度和时间
        if (!StringUtils.toString(entity.getVoice()).equals(holder.voice)) {
            // Restores the play icon.
            holder.img_bf.setBackgroundResource(R.drawable.green_zt);
            holder.seekBar.setProgress(0);
            holder.tv_Nowtime.setText("00:00");
            holder.tv_Alltime.setText("00:00");
            // Records the voice now bound, so the next comparison is against it.
            holder.voice = StringUtils.toString(entity.getVoice());
        }
        // A final copy lets the anonymous listener capture this row's holder.
        final ViewHolder finalHolder = holder;
        holder.img_bf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over this row's own views so the listener can update the icon, bar and
                // times directly.
                listener.itemIvClickListener(position, getItem(position), finalHolder.img_bf,
                        finalHolder.seekBar, finalHolder.tv_Nowtime, finalHolder.tv_Alltime);
            }
        });
        // The listener is reassigned on each binding, so a tap reports the row's current position.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClickListener must have been set before any tap.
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

        /**
         * Called for the play button; the views passed are the ones shown for that row at tap
         * time.
         */
        void itemIvClickListener(int pos, VideoEntity entity, ImageView img_bf, SeekBar seekBar, TextView tv_Nowtime, TextView tv_Alltime);
    }

    private class ViewHolder {
        private LinearLayout ll_item;
        private ImageView iv_dicon, img_bf;
        private TextView tv_name, tv_school, tv_title, tv_heart, tv_Nowtime, tv_Alltime;
        private SeekBar seekBar;
        /**
         * The voice this row was last reset for, compared by string in getView.
         */
        private String voice;
    }
}

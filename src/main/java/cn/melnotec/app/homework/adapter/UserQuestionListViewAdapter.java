/*
 * Supplies the rows of a ListView of questions, each with its content, an optional picture, an
 * answer count, its creation time and an optional isshow area. The list is kept by reference with
 * null replaced by an empty list, and rows are recycled through a ViewHolder stored as the view's
 * tag. The constructor's isshow flag decides whether the isshow area may appear at all; for each
 * row it then depends on the question's isshow and isdel values. Tapping the picture opens
 * PictureZoomActivity with the question content and icon.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Question;
import cn.melnotec.app.photoview.PictureZoomActivity;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的问题列表适配器
 */
public class UserQuestionListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Question> list;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Fixed at construction; when false, llIsshow is hidden on every row whatever the question
     * holds.
     */
    private boolean isshow;

    public UserQuestionListViewAdapter(Context context, List<Question> list, boolean isshow) {
        this.inflater = LayoutInflater.from(context);
        setList(list);
        this.context = context;
        this.isshow = isshow;
        this.imageLoader = ImageLoader.getInstance();
    }


    /**
     * Stores the caller's list without copying, and null becomes an empty list.
     */
    public void setList(List<Question> list) {

        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<Question>();
        }

    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Question getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates only when no recycled row is offered, then caches the child views in a new
            // holder.
            convertView = this.inflater.inflate(R.layout.user_question_listview_item, null);

            holder = new UserQuestionListViewAdapter.ViewHolder();
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_user_question_listview_item_content);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_user_question_listview_item_icon);
            holder.tvAnswernum = (TextView) convertView.findViewById(R.id.tv_user_question_listview_item_answernum);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_user_question_listview_item_time);
            holder.llIsshow = (LinearLayout) convertView.findViewById(R.id.ll_user_question_listview_item_isshow);
            holder.tvIsshow = (TextView) convertView.findViewById(R.id.tv_user_question_listview_item_isshow);


            convertView.setTag(holder);
        } else {
            holder = (UserQuestionListViewAdapter.ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener captures this row's question.
        final Question question = list.get(position);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.usericon_default)
                .showImageForEmptyUri(R.drawable.usericon_default)
                .showImageOnFail(R.drawable.usericon_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        imageLoader.displayImage(question.getUsericon(), holder.ivIcon, options);
        holder.tvContent.setText(question.getContent());
        // Both branches set visibility, since a recycled row keeps its previous state; a non-empty
        // getSicon is loaded with loading and failure placeholders.
        if (StringUtils.isEmpty(question.getSicon())) {
            holder.ivIcon.setVisibility(View.GONE);
        } else {
            holder.ivIcon.setVisibility(View.VISIBLE);
            DisplayImageOptions op = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)         //加载图片时的图片
                    .showImageForEmptyUri(R.drawable.load_failed)    //没有图片资源时的图片
                    .showImageOnFail(R.drawable.load_failed)        //加载失败时的图片
                    .cacheInMemory(true)                   //启用内存缓存
                    .cacheOnDisk(true)                     //启用外存缓存
                    .considerExifParams(true)              //启用EXIF和JPEG图像格式
                    .build();
            imageLoader.displayImage(question.getSicon(), holder.ivIcon, op);
        }
        holder.tvAnswernum.setText(question.getAnswerNum());
        // Shows the question's own creation time, formatted by StringUtils.showTime.
        holder.tvTime.setText(StringUtils.showTime(question.getCreateTime()));

        // The listener is rebound on every call so a recycled row opens its current question,
        // passing getIcon rather than the displayed getSicon value.
        holder.ivIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击图片，查看大图
                Intent intent = new Intent(context, PictureZoomActivity.class);
                //传递初始化值
                Bundle initValues = new Bundle();
                initValues.putString("title", question.getContent());
                initValues.putString("icon", question.getIcon());
                intent.putExtra("initValues", initValues);
                context.startActivity(intent);
            }
        });

        // For example, with the flag true, isshow "1" and isdel "1" hide the area, while isshow
        // "1" with isdel "0" shows it; a null in either value also shows it, because equals on the
        // literal returns false.
        if (isshow) {
            if ("1".equals(question.getIsshow()) && "1".equals(question.getIsdel())) {
                holder.llIsshow.setVisibility(View.GONE);
            } else {
                holder.llIsshow.setVisibility(View.VISIBLE);
            }
        } else {
            holder.llIsshow.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * 更新数据
     *
     * @param list 需要更新的数据集
     */
    public void updateData(List<Question> list) {
        // Replaces the list and then notifies, so the ListView rebinds against the new data.
        setList(list);
        this.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views, which are filled once per inflated row.
     */
    private class ViewHolder {
        private TextView tvContent;
        private ImageView ivIcon;
        private TextView tvAnswernum;
        private TextView tvIsshow;
        private LinearLayout llIsshow;
        private TextView tvTime;
    }
}

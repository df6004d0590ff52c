/*
 * Supplies the rows of a ListView that pairs each question with one answer: the question text and
 * optional picture, the answer text and optional picture, counts and the answer's time. The list
 * given to the constructor or to updateData is kept by reference and read on every getCount,
 * getItem and getView call, so a caller that changes it must also trigger notifyDataSetChanged.
 * getView inflates a row only when the ListView offers no recycled view, and caches the row's
 * child views in a ViewHolder stored as the view's tag. Tapping either picture starts
 * PictureZoomActivity with a Bundle named "initValues" that holds a title and an icon string.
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
 * 我回答的问题列表适配器 ， 包含回答的详情
 */
public class UserAnswerQuestionListViewAdapter extends BaseAdapter {
    /**
     * Built once from the constructor's context and reused for each newly inflated row.
     */
    private LayoutInflater inflater;
    /**
     * Never null after construction, because setList replaces null with an empty list, so getCount
     * then returns 0 instead of throwing.
     */
    private List<Question> list;
    /**
     * Kept only so the picture click handlers can start PictureZoomActivity.
     */
    private Context context;
    /**
     * Shared Universal Image Loader singleton, which the library requires to be initialised with a
     * configuration before displayImage runs.
     */
    private ImageLoader imageLoader;

    public UserAnswerQuestionListViewAdapter(Context context, List<Question> list) {
        this.inflater = LayoutInflater.from(context);
        setList(list);
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
    }


    /**
     * Stores the caller's list itself, not a copy, and does not notify the view on its own;
     * updateData pairs it with notifyDataSetChanged.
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
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once updateData changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated; with a null
        // root, layout parameters on the item's root element are not resolved against the parent.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.user_answer_question_listview_item, null);

            holder = new UserAnswerQuestionListViewAdapter.ViewHolder();
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_user_answer_question_listview_item_content);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_user_answer_question_listview_item_icon);
            holder.tvAnswerContent = (TextView) convertView.findViewById(R.id.tv_user_answer_question_listview_item_answer_content);
            holder.ivAnswerIcon = (ImageView) convertView.findViewById(R.id.iv_user_answer_question_listview_item_answer_icon);
            holder.tvAnswernum = (TextView) convertView.findViewById(R.id.tv_user_answer_question_listview_item_answernum);
            holder.tvBuynum = (TextView) convertView.findViewById(R.id.tv_user_answer_question_listview_item_buynum);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_user_answer_question_listview_item_time);
            holder.tvFlowerNum = (TextView) convertView.findViewById(R.id.tv_flower_num);

            // The tag keeps the holder, so recycled rows skip the findViewById lookups in the else
            // branch.
            convertView.setTag(holder);
        } else {
            holder = (UserAnswerQuestionListViewAdapter.ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners below capture this row's question.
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
        // Both branches set visibility because a recycled row keeps whatever its previous question
        // left. For example, a row that hid the picture would otherwise stay hidden for a question
        // that has one. When shown, the picture loads from getSicon with loading and failure
        // placeholders.
        if(StringUtils.isEmpty(question.getSicon())){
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
        // The count is shown after the literal prefix "已有", and the buy count after "被购买 " on the
        // next line.
        holder.tvFlowerNum.setText("已有"+question.getAnswerFlowersnum());
        holder.tvBuynum.setText("被购买 " + question.getBuyNum());
        holder.tvAnswerContent.setText(question.getAnswerContent());
        // Uses the same recycling rule for the answer picture, which loads from getAnswerSicon.
        if(StringUtils.isEmpty(question.getAnswerSicon())){
            holder.ivAnswerIcon.setVisibility(View.GONE);
        } else {
            holder.ivAnswerIcon.setVisibility(View.VISIBLE);
            DisplayImageOptions op = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)         //加载图片时的图片
                    .showImageForEmptyUri(R.drawable.load_failed)    //没有图片资源时的图片
                    .showImageOnFail(R.drawable.load_failed)        //加载失败时的图片
                    .cacheInMemory(true)                   //启用内存缓存
                    .cacheOnDisk(true)                     //启用外存缓存
                    .considerExifParams(true)              //启用EXIF和JPEG图像格式
                    .build();
            imageLoader.displayImage(question.getAnswerSicon(), holder.ivAnswerIcon, op);
        }
        // Shows the answer's creation time, not the question's, formatted through
        // StringUtils.showTime.
        holder.tvTime.setText(StringUtils.showTime(question.getAnswerCreateTime()));

        // Listeners are reassigned on every bind; otherwise a recycled row would open its previous
        // question. The zoom screen receives the question content as title and getIcon, not the
        // getSicon value displayed in the row.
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
        // The answer picture opens with the answer text as title and getAnswerIcon as the icon.
        holder.ivAnswerIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击图片，查看大图
                Intent intent = new Intent(context, PictureZoomActivity.class);
                //传递初始化值
                Bundle initValues = new Bundle();
                initValues.putString("title", question.getAnswerContent());
                initValues.putString("icon", question.getAnswerIcon());
                intent.putExtra("initValues", initValues);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * 更新数据
     *
     * @param list 需要更新的数据集
     */
    public void updateData(List<Question> list) {
        // Replaces the list and then notifies, so the ListView calls getCount and getView again
        // against the new data.
        setList(list);
        this.notifyDataSetChanged();
    }

    /**
     * One holder is created per inflated row, and its fields are filled only in getView's inflate
     * branch.
     */
    private class ViewHolder {
        private TextView tvContent;
        private ImageView ivIcon;
        private TextView tvAnswernum;
        private TextView tvBuynum;
        private TextView tvAnswerContent;
        private ImageView ivAnswerIcon;
        private TextView tvTime;
        private TextView tvFlowerNum;
    }
}

/*
 * Feeds a list view with comment rows: commenter avatar, name, formatted time, text, a voice icon
 * shown only when the comment has a non-empty voice value, and a preview of at most two child
 * replies. getView reads each row straight from the list held by the adapter and reuses child
 * views through a ViewHolder kept in the view's tag. Taps on the voice icon go to the
 * Adapter_Click callback registered through click(), together with the icon and the row position.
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

import cn.melnotec.app.entity.Replay_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class Champion_hegemony_detail_adapter extends BaseAdapter {
    Context context;
    /**
     * Kept as passed in with no null substitution, so the constructor needs a non-null list for
     * getCount to work.
     */
    List<Replay_entity> list_data;
    Adapter_Click adapter_click;
    public Champion_hegemony_detail_adapter(Context context, List<Replay_entity> list)
    {
        this.context=context;
        this.list_data=list;
    }
    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows are read from list_data inside getView, not
        // through this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         ViewHolder holder=null;
        if (convertView==null)
        {
            holder=new ViewHolder();
            // Inflated with a null parent, so the XML root's layout parameters are not resolved
            // against the list.
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.champion_hegemony_detail_adapterlayout,null);
            holder.img_icon=(ImageView) convertView.findViewById(R.id.img_icon);
            holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
            holder.img_zan=(ImageView) convertView.findViewById(R.id.img_zan);
            holder.tv_zanNum=(TextView) convertView.findViewById(R.id.tv_zanNum);
            holder.tv_text=(TextView) convertView.findViewById(R.id.tv_text);
            holder.img_voice=(ImageView) convertView.findViewById(R.id.img_voice);
            holder.layout_reply=(LinearLayout) convertView.findViewById(R.id.layout_reply);
            holder.layout_reply1=(LinearLayout) convertView.findViewById(R.id.layout_reply1);
            holder.layout_reply2=(LinearLayout) convertView.findViewById(R.id.layout_reply2);

            holder.tv_reply1_name1=(TextView) convertView.findViewById(R.id.tv_reply1_name1);
            holder.img_reply1_voice=(ImageView) convertView.findViewById(R.id.img_reply1_voice);
            holder.tv_reply1_voice_time=(TextView) convertView.findViewById(R.id.tv_reply1_voice_time);
            holder.tv_reply1_text=(TextView) convertView.findViewById(R.id.tv_reply1_text);

            holder.tv_reply2_name1=(TextView) convertView.findViewById(R.id.tv_reply2_name1);
            holder.img_reply2_voice=(ImageView) convertView.findViewById(R.id.img_reply2_voice);
            holder.tv_reply2_voice_time=(TextView) convertView.findViewById(R.id.tv_reply2_voice_time);
            holder.tv_reply2_text=(TextView) convertView.findViewById(R.id.tv_reply2_text);
            // Storing the holder as the tag lets the else branch reuse the lookups when the list
            // recycles this view.
            convertView.setTag(holder);
        }else
        {
            holder=(ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(list_data.get(position).getReviewunickname());
        Glide.with(parent.getContext())
                .load(StringUtils.getImgUrl(StringUtils.toString(list_data.get(position).getReviewuicon())))
                .error(R.drawable.user)
                .bitmapTransform(new CropCircleTransformation(parent.getContext()))
                .crossFade(200)
                .into(holder.img_icon);
        // The raw creation time is passed through StringUtils.showTime before display.
        holder.tv_time.setText(StringUtils.showTime(list_data.get(position).getCreatetime()));
        holder.tv_text.setText(list_data.get(position).getContent());
        // Only an exactly empty voice string hides the icon; any other value shows it.
        if (list_data.get(position).getVoice().equals(""))
        {
            holder.img_voice.setVisibility(View.GONE);
        }else
        {
            holder.img_voice.setVisibility(View.VISIBLE);
        }

        // The reply preview has three states: no child replies hides the whole block, one reply
        // fills the first line and hides the second, and two or more fill both lines from entries
        // 0 and 1. For example, a comment with five child replies shows only the first two. Every
        // branch sets all three layouts, so a recycled row does not keep the previous row's
        // preview state.
        if (list_data.get(position).getChild_replaylist().size()>0)
        {
            if (list_data.get(position).getChild_replaylist().size()>1)
            {
                holder.layout_reply.setVisibility(View.VISIBLE);
                holder.layout_reply1.setVisibility(View.VISIBLE);
                holder.layout_reply2.setVisibility(View.VISIBLE);
                // The child list elements are cast to Replay_entity, so that list must hold only
                // this type or the cast throws while binding.
                holder.tv_reply1_name1.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(0)).getReviewunickname());
                holder.tv_reply1_text.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(0)).getContent());
                holder.tv_reply2_name1.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(1)).getReviewunickname());
                holder.tv_reply2_text.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(1)).getContent());
            }else
            {
                holder.layout_reply.setVisibility(View.VISIBLE);
                holder.layout_reply1.setVisibility(View.VISIBLE);
                holder.layout_reply2.setVisibility(View.GONE);
                holder.tv_reply1_name1.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(0)).getReviewunickname());
                holder.tv_reply1_text.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(0)).getContent());
            }
        }else
        {
            holder.layout_reply.setVisibility(View.GONE);
            holder.layout_reply1.setVisibility(View.GONE);
            holder.layout_reply2.setVisibility(View.GONE);
        }
        // The anonymous listener needs a final reference to the holder; holder itself is
        // reassigned above and cannot be captured.
        final ViewHolder holder1=holder;
        holder.img_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback must be registered through click() before a voice icon is tapped,
                // since it is invoked directly here.
                adapter_click.Voice_click(holder1.img_voice,position);
            }
        });
        return convertView;
    }
    class ViewHolder {    ImageView img_icon;
        TextView tv_name,tv_time;
        ImageView img_zan;
        TextView tv_zanNum;
        TextView tv_text;
        ImageView img_voice;
        LinearLayout layout_reply;
        LinearLayout layout_reply1;
        LinearLayout layout_reply2;
        TextView tv_reply1_name1,tv_reply1_voice_time,tv_reply1_text;
        ImageView img_reply1_voice;
        TextView tv_reply2_name1,tv_reply2_voice_time,tv_reply2_text;
        ImageView img_reply2_voice;
    }
    /**
     * Registers the single receiver of voice-icon taps; a later call replaces the earlier one.
     */
    public void click(Adapter_Click adapter_click)
    {
        this.adapter_click=adapter_click;
    }
    public interface  Adapter_Click
    {
        void Voice_click(ImageView img, int position);
    }
}

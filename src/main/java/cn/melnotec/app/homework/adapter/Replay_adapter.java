/*
 * Binds Replay_entity comments to rows with a circular avatar, a nickname, a formatted time and
 * the comment text. When a comment has child replies, the first one is shown under it as nickname,
 * colon, content, with the nickname colored. When there are none, that area is hidden. Rows reuse
 * a ViewHolder held in the view's tag.
 */
package cn.melnotec.app.homework.adapter;

import android.text.Html;
import android.text.TextUtils;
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

public class Replay_adapter extends BaseAdapter{
    /**
     * Held by reference and read on every call. getChild_replaylist must return a list for each
     * entry, because its size is read directly.
     */
    List<Replay_entity> list_data;
    public Replay_adapter(List<Replay_entity> list_data) {
        this.list_data = list_data;
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows read list_data directly by position rather than through getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view==null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.replay_adapter_layout, null);
            viewHolder.img_icon = (ImageView) view.findViewById(R.id.img_icon);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            viewHolder.layout_comment = (LinearLayout) view.findViewById(R.id.layout_comment);
            viewHolder.tv_comment2 = (TextView) view.findViewById(R.id.tv_comment2);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }
        // Only the first child reply is shown, however many there are. Both branches set
        // visibility because a recycled row keeps whatever state it had last.
        if (list_data.get(i).getChild_replaylist().size()>0){
            viewHolder.layout_comment.setVisibility(View.VISIBLE);
            // The nickname and content are escaped with htmlEncode before Html.fromHtml parses the
            // string. Characters such as < or & in them then show as text, and only the font tag
            // is read as markup. Each element is cast to Replay_entity to reach its getters.
            String tips = "<font color='#6183ae'>"+TextUtils.htmlEncode(((Replay_entity) list_data.get(i).getChild_replaylist().get(0)).getReviewunickname())+":"+ "</font>" + TextUtils.htmlEncode(((Replay_entity) list_data.get(i).getChild_replaylist().get(0)).getContent());
            viewHolder.tv_comment2.setText(Html.fromHtml(tips));
        }else {
            viewHolder.layout_comment.setVisibility(View.GONE);
        }
        viewHolder.tv_name.setText(list_data.get(i).getReviewunickname());
        // The avatar value goes through StringUtils.toString and getImgUrl, is cropped to a circle
        // and cross-fades in over 200 ms. The user drawable is the fallback if loading fails.
        Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(StringUtils.toString(list_data.get(i).getReviewuicon()))).error(R.drawable.user).bitmapTransform(new CropCircleTransformation(viewGroup.getContext())).crossFade(200).into(viewHolder.img_icon);
        // createtime is shown through StringUtils.showTime rather than as it is.
        viewHolder.tv_time.setText(StringUtils.showTime(list_data.get(i).getCreatetime()));
        viewHolder.tv_comment.setText(list_data.get(i).getContent());

        return view;
    }
    class ViewHolder{
        ImageView img_icon;
        TextView tv_name;
        TextView tv_time;
        TextView tv_comment;
        LinearLayout layout_comment;
        TextView tv_comment2;
    }
}

/*
 * Binds UserEntity records to rows showing a round avatar, a nickname and, depending on two
 * constructor settings, a follow button. The where string picks the mode: "1" shows the button,
 * styles it from type (1 for a following list, 2 for a fan list) and the user's isfollow flag, and
 * wires both row and button taps; "2" hides the button and wires only row taps. The list is held
 * by reference and swapped through updateData, and each row reuses its inflated views through a
 * tag-held ViewHolder. Taps go to the single listener registered through setOnItemClickListener.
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

import cn.melnotec.app.entity.UserEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 同学列表
 */
public class FriendsListAdapter extends BaseAdapter {

    /**
     * Never null after setList; a null input is replaced with an empty list.
     */
    private List<UserEntity> dataList;
    private LayoutInflater inflater;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Selects the button styling in mode "1": only 1 and 2 are handled, and any other value leaves
     * the button looking as the recycled row last did.
     */
    private int type;
    /**
     * Fixed at construction, so every row of one adapter takes the same branch in getView; values
     * other than "1" and "2", null included, bind no click handlers and leave the button's
     * visibility unchanged.
     */
    private String where;

    public FriendsListAdapter(Context context, List<UserEntity> dataList, int type, String where) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        setList(dataList);
        this.type = type;
        this.where = where;
    }


    private void setList(List<UserEntity> dataList) {
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<UserEntity>();
        }
    }

    public void updateData(List<UserEntity> dataList) {
        setList(dataList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public UserEntity getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.item_friends_list_layout, null);
            holder = new ViewHolder();

            holder.ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
            holder.icon_user_icon = (ImageView) v.findViewById(R.id.icon_user_icon);
            holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
            holder.ll_attention = (LinearLayout) v.findViewById(R.id.ll_attention);
            holder.iv_attention = (ImageView) v.findViewById(R.id.iv_attention);
            holder.tv_attention = (TextView) v.findViewById(R.id.tv_attention);

            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The avatar is loaded as a circle with a 200 ms cross-fade, falling back to the user
        // drawable on failure.
        Glide.with(viewGroup.getContext()).
                load(StringUtils.getImgUrl(StringUtils.toString(getItem(i).getUserIcon())))
                .error(R.drawable.user)
                .bitmapTransform(new CropCircleTransformation(viewGroup.getContext()))
                .crossFade(200)
                .into(holder.icon_user_icon);
        holder.tv_name.setText(getItem(i).getNickname());

        // The constant is compared first, so a null where falls through safely instead of
        // throwing.
        if ("1".equals(where)) {
            holder.ll_attention.setVisibility(View.VISIBLE);
            // For type 1, isfollow "1" shows 互相关注 with the attention_two icon and any other value
            // shows 已关注 with attention_three; both use the shape_two background and
            // color_friends_attention_two.
            if (1 == type) {
                //type==1 关注列表
                if ("1".equals(getItem(i).getIsfollow())) {
                    //1:互相关注、0：关注
                    holder.ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_friends_list_attention_shape_two));
                    holder.iv_attention.setImageResource(R.drawable.icon_friends_attention_two);
                    holder.tv_attention.setText("互相关注");
                    holder.tv_attention.setTextColor(context.getResources().getColor(R.color.color_friends_attention_two));
                } else {
                    holder.ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_friends_list_attention_shape_two));
                    holder.iv_attention.setImageResource(R.drawable.icon_friends_attention_three);
                    holder.tv_attention.setText("已关注");
                    holder.tv_attention.setTextColor(context.getResources().getColor(R.color.color_friends_attention_two));
                }
            } else if (2 == type) {
                //type==2 粉丝列表
                if ("1".equals(getItem(i).getIsfollow())) {
                    //1:互相关注
                    holder.ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_friends_list_attention_shape_two));
                    holder.iv_attention.setImageResource(R.drawable.icon_friends_attention_two);
                    holder.tv_attention.setText("互相关注");
                    holder.tv_attention.setTextColor(context.getResources().getColor(R.color.color_friends_attention_two));
                } else {
                    // Only a fan you don't follow back gets the shape_one background,
                    // attention_one icon and color one, marking 加关注 as an action instead of a
                    // status.
                    holder.ll_attention.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_friends_list_attention_shape_one));
                    holder.iv_attention.setImageResource(R.drawable.icon_friends_attention_one);
                    holder.tv_attention.setText("加关注");
                    holder.tv_attention.setTextColor(context.getResources().getColor(R.color.color_friends_attention_one));
                }
            }
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.itemClickListener(i, getItem(i));
                }
            });
            // The button gets its own handler, so a tap on it is reported through
            // attentionClickListener while a tap elsewhere on the row goes to itemClickListener.
            holder.ll_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.attentionClickListener(i, getItem(i));
                }
            });
        } else if ("2".equals(where)) {
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.itemClickListener(i, getItem(i));
                }
            });
            // GONE removes the button and its space, so rows in this mode show only avatar and
            // name.
            holder.ll_attention.setVisibility(View.GONE);
        }
        return v;
    }


    private class ViewHolder {

        private LinearLayout ll_item;
        private ImageView icon_user_icon;
        private TextView tv_name;
        private LinearLayout ll_attention;
        private ImageView iv_attention;
        private TextView tv_attention;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the position and user when the row itself is tapped, in either mode.
         */
        void itemClickListener(int i, UserEntity entity);

        /**
         * Receives the position and user when the follow button is tapped; only mode "1" wires
         * this.
         */
        void attentionClickListener(int i, UserEntity entity);

    }
}

/*
 * Feeds a list view with story rows, each showing up to four role avatars with titles and, when
 * the story has an author id, the author's avatar, name, school, time and favourite count. The
 * adapter keeps a reference to the list it is given, replacing null with an empty list, and
 * updateData swaps that list and asks the view to redraw. getView inflates a row only when no
 * recycled view is offered, caches its child views in a ViewHolder stored as the view's tag, then
 * sets every slot's visibility and content for the current position. Row taps are forwarded to the
 * listener registered through setOnItemClickListener.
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

import cn.melnotec.app.entity.StoryEntity;
import cn.melnotec.app.entity.Storydubpd;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CenterMyLoveListAdapter3 extends BaseAdapter {
    /**
     * Must be registered before any row is tapped, because each row's click handler calls it
     * directly.
     */
    private OnItemClickListener listener;
    /**
     * Never null after construction: setList substitutes an empty list, so getCount returns 0 for
     * a null input.
     */
    private List<StoryEntity> dataList;
    private Context context;
    private LayoutInflater inflater;

    public CenterMyLoveListAdapter3(Context context, List<StoryEntity> dataList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        setList(dataList);
    }

    /**
     * 设置数据列表，为空时使用空列表
     *
     * @param dataList
     */
    private void setList(List<StoryEntity> dataList) {
        if (dataList != null) {
            // The caller's list object is kept as is, so later edits to it appear once
            // notifyDataSetChanged runs.
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<StoryEntity>();
        }
    }

    /**
     * 刷新数据的操作
     *
     * @param dataList
     */
    public void updateData(List<StoryEntity> dataList) {
        setList(dataList);
        // Tells the attached list view to ask for its rows again, which runs getView for the
        // visible positions against the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public StoryEntity getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed ahead of
        // a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the XML root's layout parameters are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.item_center_my_love_list_adapter_layout3, null);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.ll_ju1 = (LinearLayout) convertView.findViewById(R.id.ll_ju1);
            holder.iv_jicon1 = (ImageView) convertView.findViewById(R.id.iv_jicon1);
            holder.tv_jicon1 = (TextView) convertView.findViewById(R.id.tv_jicon1);
            holder.ll_ju2 = (LinearLayout) convertView.findViewById(R.id.ll_ju2);
            holder.iv_jicon2 = (ImageView) convertView.findViewById(R.id.iv_jicon2);
            holder.tv_jicon2 = (TextView) convertView.findViewById(R.id.tv_jicon2);
            holder.ll_ju3 = (LinearLayout) convertView.findViewById(R.id.ll_ju3);
            holder.iv_jicon3 = (ImageView) convertView.findViewById(R.id.iv_jicon3);
            holder.tv_jicon3 = (TextView) convertView.findViewById(R.id.tv_jicon3);
            holder.ll_ju4 = (LinearLayout) convertView.findViewById(R.id.ll_ju4);
            holder.iv_jicon4 = (ImageView) convertView.findViewById(R.id.iv_jicon4);
            holder.tv_jicon4 = (TextView) convertView.findViewById(R.id.tv_jicon4);
            holder.ll_user = (LinearLayout) convertView.findViewById(R.id.ll_user);
            holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_love = (TextView) convertView.findViewById(R.id.tv_love);
            // The holder stored as the tag lets a recycled row skip all the findViewById lookups
            // in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StoryEntity entity = getItem(position);
        // Entries 0 to 3 are read only when present; a role slot without an entry is hidden. A story
        // without the list or with a null first entry hides all four slots and the author's block.
        List<Storydubpd> storydubpds = entity.getStorydubpdList();
        if (storydubpds != null && storydubpds.size() > 0 && storydubpds.get(0) != null) {
            // A slot is shown only when its entry has a non-empty icon; a title with an empty icon
            // still leaves the slot hidden. INVISIBLE keeps the slot's space, so the other slots
            // hold their positions. For example, with three entries whose icons are all set, slots
            // 1 to 3 appear and slot 4 stays blank but still occupies its place.
            if (StringUtils.isNotEmpty(storydubpds.get(0).getICON())) {
                holder.ll_ju1.setVisibility(View.VISIBLE);
                // Each avatar is loaded from the URL StringUtils builds from the icon value,
                // cropped to a circle, faded in over 200 ms, and replaced by the default role
                // drawable if loading fails.
                Glide.with(parent.getContext())
                        .load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(0).getICON())))
                        .error(R.drawable.icon_juse)
                        .bitmapTransform(new CropCircleTransformation(parent.getContext()))
                        .crossFade(200).into(holder.iv_jicon1);
                holder.tv_jicon1.setText(storydubpds.get(0).getTITLE());
            } else
                holder.ll_ju1.setVisibility(View.INVISIBLE);
            // The size check comes first so get(1) is only reached when a second entry exists; the
            // same ordering guards entries 2 and 3.
            if (storydubpds.size() > 1 && StringUtils.isNotEmpty(storydubpds.get(1).getICON())) {
                holder.ll_ju2.setVisibility(View.VISIBLE);
                Glide.with(parent.getContext())
                        .load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(1).getICON())))
                        .error(R.drawable.icon_juse)
                        .bitmapTransform(new CropCircleTransformation(parent.getContext()))
                        .crossFade(200).into(holder.iv_jicon2);
                holder.tv_jicon2.setText(storydubpds.get(1).getTITLE());
            } else
                holder.ll_ju2.setVisibility(View.INVISIBLE);
            if (storydubpds.size() > 2 && StringUtils.isNotEmpty(storydubpds.get(2).getICON())) {
                holder.ll_ju3.setVisibility(View.VISIBLE);
                Glide.with(parent.getContext())
                        .load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(2).getICON())))
                        .error(R.drawable.icon_juse)
                        .bitmapTransform(new CropCircleTransformation(parent.getContext()))
                        .crossFade(200).into(holder.iv_jicon3);
                holder.tv_jicon3.setText(storydubpds.get(2).getTITLE());
            } else
                holder.ll_ju3.setVisibility(View.INVISIBLE);
            if (storydubpds.size() > 3 && StringUtils.isNotEmpty(storydubpds.get(3).getICON())) {
                holder.ll_ju4.setVisibility(View.VISIBLE);
                Glide.with(parent.getContext())
                        .load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(3).getICON())))
                        .error(R.drawable.icon_juse)
                        .bitmapTransform(new CropCircleTransformation(parent.getContext()))
                        .crossFade(200).into(holder.iv_jicon4);
                holder.tv_jicon4.setText(storydubpds.get(3).getTITLE());
            } else
                holder.ll_ju4.setVisibility(View.INVISIBLE);
            // Unlike the role slots, the author block uses GONE, so a story without a user id
            // takes no space for it.
            if (StringUtils.isNotEmpty(entity.getUserId())) {
                holder.ll_user.setVisibility(View.VISIBLE);
                Glide.with(parent.getContext())
                        .load(StringUtils.getImgUrl(StringUtils.toString(entity.getUserIcon())))
                        .error(R.drawable.icon_center_user_default)
                        .bitmapTransform(new CropCircleTransformation(parent.getContext()))
                        .crossFade(200).into(holder.iv_user);
                holder.tv_name.setText(entity.getUsernickname());
                holder.tv_school.setText(entity.getUserSchool());
                holder.tv_time.setText(entity.getCREATETIME());
                holder.tv_love.setText(entity.getCollection_num());
                // Only "0" and "1" pick a heart icon; any other value leaves whatever drawable the
                // recycled view last had.
                if ("0".equals(entity.getIscollection())) {
                    holder.tv_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
                } else if ("1".equals(entity.getIscollection())) {
                    holder.tv_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
                }
            } else holder.ll_user.setVisibility(View.GONE);
        } else {
            holder.ll_ju1.setVisibility(View.INVISIBLE);
            holder.ll_ju2.setVisibility(View.INVISIBLE);
            holder.ll_ju3.setVisibility(View.INVISIBLE);
            holder.ll_ju4.setVisibility(View.INVISIBLE);
            holder.ll_user.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so the captured position matches the row now shown,
        // not the one the recycled view held before.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClickListener(position, getItem(position));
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
        void itemClickListener(int pos, StoryEntity entity);
    }

    /**
     * Holds the child views found once at inflation; it has no behavior and lives in the row
     * view's tag.
     */
    private class ViewHolder {
        private LinearLayout ll_item;
        private LinearLayout ll_ju1, ll_ju2, ll_ju3, ll_ju4;
        private ImageView iv_jicon1, iv_jicon2, iv_jicon3, iv_jicon4;
        private TextView tv_jicon1, tv_jicon2, tv_jicon3, tv_jicon4;
        private LinearLayout ll_user;
        private ImageView iv_user;
        private TextView tv_name, tv_time, tv_love, tv_school;
    }
}

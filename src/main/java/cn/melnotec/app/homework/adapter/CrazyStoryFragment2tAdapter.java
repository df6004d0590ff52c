/*
 * Binds a list of StoryEntity records to list rows, each row showing up to four role slots taken
 * from the entity's Storydubpd list and, when a user id is present, an author strip with avatar,
 * name, school, time, collection count and a heart icon. The caller supplies the list at
 * construction or later through updateData, which swaps the reference and asks the attached view
 * to redraw; getCount and getItem both read that same list. getView inflates a row once, caches
 * its child views in a ViewHolder stored as the row's tag, and resets every slot before filling
 * it, so recycled rows start blank. Row taps go to the listener registered with
 * setOnItemClickListener, which has to be set before the user can tap a row.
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

/**
 * 疯狂造句列表适配器
 */
public class CrazyStoryFragment2tAdapter extends BaseAdapter {

    /**
     * Backs every count, item and position lookup; setList keeps it non-null and stores the
     * caller's list by reference, so later edits to that list show after updateData or
     * notifyDataSetChanged.
     */
    private List<StoryEntity> dataList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The click handler built in getView calls this directly, so it must be registered before rows
     * can be tapped.
     */
    private OnItemClickListener listener;

    public CrazyStoryFragment2tAdapter(Context context, List<StoryEntity> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        setList(dataList);
    }


    /**
     * A null argument becomes an empty ArrayList, so getCount returns 0 and the list shows no rows
     * instead of failing on size().
     */
    private void setList(List<StoryEntity> dataList) {
        if (dataList != null) {
            this.dataList = dataList;
        } else {
            this.dataList = new ArrayList<StoryEntity>();
        }
    }

    /**
     * notifyDataSetChanged makes the attached view ask again for getCount and getView; without it
     * the view keeps drawing from the old count.
     */
    public void updateData(List<StoryEntity> dataList) {
        setList(dataList);
        this.notifyDataSetChanged();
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
        // The position doubles as the id, so ids follow the slot, not the entity, and change when
        // the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int i, View v, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.item_crazy_story_fragment2_adapter_layout, null);
            holder = new ViewHolder();

            holder.ll_item = (LinearLayout) v.findViewById(R.id.ll_item);

            holder.ll_ju1 = (LinearLayout) v.findViewById(R.id.ll_ju1);
            holder.iv_jicon1 = (ImageView) v.findViewById(R.id.iv_jicon1);
            holder.tv_jicon1 = (TextView) v.findViewById(R.id.tv_jicon1);

            holder.ll_ju2 = (LinearLayout) v.findViewById(R.id.ll_ju2);
            holder.iv_jicon2 = (ImageView) v.findViewById(R.id.iv_jicon2);
            holder.tv_jicon2 = (TextView) v.findViewById(R.id.tv_jicon2);

            holder.ll_ju3 = (LinearLayout) v.findViewById(R.id.ll_ju3);
            holder.iv_jicon3 = (ImageView) v.findViewById(R.id.iv_jicon3);
            holder.tv_jicon3 = (TextView) v.findViewById(R.id.tv_jicon3);

            holder.ll_ju4 = (LinearLayout) v.findViewById(R.id.ll_ju4);
            holder.iv_jicon4 = (ImageView) v.findViewById(R.id.iv_jicon4);
            holder.tv_jicon4 = (TextView) v.findViewById(R.id.tv_jicon4);

            holder.ll_user = (LinearLayout) v.findViewById(R.id.ll_user);
            holder.iv_user = (ImageView) v.findViewById(R.id.iv_user);
            holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
            holder.tv_school = (TextView) v.findViewById(R.id.tv_school);
            holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
            holder.tv_love = (TextView) v.findViewById(R.id.tv_love);

            // Storing the holder as the tag lets a recycled row, passed back in as v, skip all the
            // findViewById lookups in the else branch below.
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }
        StoryEntity entity = getItem(i);
        List<Storydubpd> storydubpds = entity.getStorydubpdList();
        // Every slot starts INVISIBLE (keeping its space) and the author strip GONE (dropping its
        // space), so a recycled row that last showed four roles shows none for an entity whose
        // list is null or empty.
        holder.ll_ju1.setVisibility(View.INVISIBLE);
        holder.ll_ju2.setVisibility(View.INVISIBLE);
        holder.ll_ju3.setVisibility(View.INVISIBLE);
        holder.ll_ju4.setVisibility(View.INVISIBLE);
        holder.ll_user.setVisibility(View.GONE);
        // The author strip is filled only inside this block, so an entity with a null or empty
        // Storydubpd list shows no author strip even when it has a user id.
        if (storydubpds != null && storydubpds.size() > 0) {
            if (storydubpds.get(0) != null) {
                // Slot 1 appears only when the first entry's icon is non-empty by StringUtils;
                // with an empty icon the slot stays invisible and its title is not set.
                if (StringUtils.isNotEmpty(storydubpds.get(0).getICON())) {
                    holder.ll_ju1.setVisibility(View.VISIBLE);
                    // Glide loads the icon as a circle with a 200 ms cross-fade and falls back to
                    // icon_juse on error; the request is tied to the parent's context.
                    Glide.with(viewGroup.getContext()).
                            load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(0).getICON())))
                            .error(R.drawable.icon_juse)
                            .bitmapTransform(new CropCircleTransformation(viewGroup.getContext()))
                            .crossFade(200)
                            .into(holder.iv_jicon1);
                    holder.tv_jicon1.setText(storydubpds.get(0).getTITLE());
                } else {
                    holder.ll_ju1.setVisibility(View.INVISIBLE);
                }
                // Checking the size before get(n) keeps short lists in range: for a list of size
                // 2, only slots 1 and 2 can show and slots 3 and 4 stay invisible; entries past
                // the fourth are not shown.
                if (storydubpds.size() > 1 && StringUtils.isNotEmpty(storydubpds.get(1).getICON())) {
                    holder.ll_ju2.setVisibility(View.VISIBLE);
                    Glide.with(viewGroup.getContext()).
                            load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(1).getICON())))
                            .error(R.drawable.icon_juse)
                            .bitmapTransform(new CropCircleTransformation(viewGroup.getContext()))
                            .crossFade(200)
                            .into(holder.iv_jicon2);
                    holder.tv_jicon2.setText(storydubpds.get(1).getTITLE());
                } else {
                    holder.ll_ju2.setVisibility(View.INVISIBLE);
                }
                if (storydubpds.size() > 2 && StringUtils.isNotEmpty(storydubpds.get(2).getICON())) {
                    holder.ll_ju3.setVisibility(View.VISIBLE);
                    Glide.with(viewGroup.getContext()).
                            load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(2).getICON())))
                            .error(R.drawable.icon_juse)
                            .bitmapTransform(new CropCircleTransformation(viewGroup.getContext()))
                            .crossFade(200)
                            .into(holder.iv_jicon3);
                    holder.tv_jicon3.setText(storydubpds.get(2).getTITLE());
                } else {
                    holder.ll_ju3.setVisibility(View.INVISIBLE);
                }
                if (storydubpds.size() > 3 && StringUtils.isNotEmpty(storydubpds.get(3).getICON())) {
                    holder.ll_ju4.setVisibility(View.VISIBLE);
                    Glide.with(viewGroup.getContext()).
                            load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(3).getICON())))
                            .error(R.drawable.icon_juse)
                            .bitmapTransform(new CropCircleTransformation(viewGroup.getContext()))
                            .crossFade(200)
                            .into(holder.iv_jicon4);
                    holder.tv_jicon4.setText(storydubpds.get(3).getTITLE());
                } else {
                    holder.ll_ju4.setVisibility(View.INVISIBLE);
                }
                // The strip is shown only for a non-empty user id; the avatar falls back to
                // icon_center_user_default if the load fails.
                if (StringUtils.isNotEmpty(entity.getUserId())) {
                    holder.ll_user.setVisibility(View.VISIBLE);
                    Glide.with(viewGroup.getContext()).
                            load(StringUtils.getImgUrl(StringUtils.toString(entity.getUserIcon())))
                            .error(R.drawable.icon_center_user_default)
                            .bitmapTransform(new CropCircleTransformation(viewGroup.getContext()))
                            .crossFade(200)
                            .into(holder.iv_user);
                    holder.tv_name.setText(entity.getUsernickname());
                    holder.tv_school.setText(entity.getUserSchool());
                    holder.tv_time.setText(entity.getCREATETIME());
                    holder.tv_love.setText(entity.getCollection_num());
                    // Only "0" (gray heart) and "1" (green heart) change the drawable; any other
                    // value, null included, leaves whatever drawable the recycled row had.
                    if ("0".equals(entity.getIscollection())) {
                        //0:未收藏、
                        holder.tv_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
                    } else if ("1".equals(entity.getIscollection())) {
                        //1:已收藏
                        holder.tv_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
                    }
                } else {
                    holder.ll_user.setVisibility(View.GONE);
                }
            }
        }
        // A fresh listener is attached on each bind and captures this call's position i, so a
        // recycled row reports its current position and re-reads the item at click time.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.itemClickListener(i, getItem(i));
            }
        });
        return v;
    }


    private class ViewHolder {

        private LinearLayout ll_item;
        private LinearLayout ll_ju1;
        private ImageView iv_jicon1;
        private TextView tv_jicon1;

        private LinearLayout ll_ju2;
        private ImageView iv_jicon2;
        private TextView tv_jicon2;

        private LinearLayout ll_ju3;
        private ImageView iv_jicon3;
        private TextView tv_jicon3;

        private LinearLayout ll_ju4;
        private ImageView iv_jicon4;
        private TextView tv_jicon4;

        private LinearLayout ll_user;
        private ImageView iv_user;
        private TextView tv_name;
        private TextView tv_school;
        private TextView tv_time;
        private TextView tv_love;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * Receives the tapped row's position and the StoryEntity found at that position when the
         * tap happens.
         */
        void itemClickListener(int i, StoryEntity entity);
    }
}

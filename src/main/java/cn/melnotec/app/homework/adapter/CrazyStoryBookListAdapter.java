/*
 * Binds story entities to rows that show up to four role cards and, when the story has a user, a
 * user section with avatar, name, school, time and like count. getView recycles rows through a
 * ViewHolder on the view tag, reads role entries by fixed index from each story's list, and loads
 * every image with Glide cropped to a circle. Role slots with nothing to show become INVISIBLE so
 * they keep their space, while the user section becomes GONE and frees its space. Row taps go to
 * the listener set through setOnItemClickListener, which must be set before the first tap.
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
 * 疯狂故事列表
 */
public class CrazyStoryBookListAdapter extends BaseAdapter {

	/**
	 * Source of every row; setList ensures it is never null.
	 */
	private List<StoryEntity> dataList;
	private LayoutInflater inflater;
	private Context context;
	private OnItemClickListener listener;

	public CrazyStoryBookListAdapter(Context context, List<StoryEntity> dataList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.setList(dataList);
	}
	
	/**
	 * Stores the given list as is, or an empty list for null, so getCount yields 0 instead of
	 * failing.
	 */
	private void setList(List<StoryEntity> dataList){
		this.dataList = dataList != null ? dataList : new ArrayList<>();
	};

	/**
	 * Replaces the data and has the list view rebind its visible rows.
	 */
	public void updateData(List<StoryEntity> dataList) {
		setList(dataList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public StoryEntity getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is the id, so ids move when the list changes.
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its children; a recycled row takes its cached
		// holder from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_crazy_story_book_list_adapter_layout, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
			holder.ll_ju1 = (LinearLayout) view.findViewById(R.id.ll_ju1);
			holder.iv_jicon1 = (ImageView) view.findViewById(R.id.iv_jicon1);
			holder.tv_jicon1 = (TextView) view.findViewById(R.id.tv_jicon1);
			holder.ll_ju2 = (LinearLayout) view.findViewById(R.id.ll_ju2);
			holder.iv_jicon2 = (ImageView) view.findViewById(R.id.iv_jicon2);
			holder.tv_jicon2 = (TextView) view.findViewById(R.id.tv_jicon2);
			holder.ll_ju3 = (LinearLayout) view.findViewById(R.id.ll_ju3);
			holder.iv_jicon3 = (ImageView) view.findViewById(R.id.iv_jicon3);
			holder.tv_jicon3 = (TextView) view.findViewById(R.id.tv_jicon3);
			holder.ll_ju4 = (LinearLayout) view.findViewById(R.id.ll_ju4);
			holder.iv_jicon4 = (ImageView) view.findViewById(R.id.iv_jicon4);
			holder.tv_jicon4 = (TextView) view.findViewById(R.id.tv_jicon4);
			holder.ll_user = (LinearLayout) view.findViewById(R.id.ll_user);
			holder.iv_user = (ImageView) view.findViewById(R.id.iv_user);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_school = (TextView) view.findViewById(R.id.tv_school);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_love = (TextView) view.findViewById(R.id.tv_love);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		StoryEntity entity = getItem(i);
		// Entries 0 to 3 are read by index, one per role slot. A slot without an entry stays
		// invisible.
		List<Storydubpd> storydubpds = entity.getStorydubpdList();
		// A row without the list (a story without cards) or with a null first entry hides all four
		// role slots and the user section.
		if (storydubpds != null && !storydubpds.isEmpty() && storydubpds.get(0) != null){
			// Slot 1 only needs a non-empty icon, while slots 2 to 4 also check the list size
			// first. A list of two entries therefore fills slots 1 and 2 and hides slots 3 and 4.
			if (StringUtils.isNotEmpty(storydubpds.get(0).getICON())){
				holder.ll_ju1.setVisibility(View.VISIBLE);
				// A failed role icon load falls back to the generic role drawable, and the title
				// is set whatever the image result.
				Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(0).getICON()))).error(R.drawable.icon_juse)
						.bitmapTransform(new CropCircleTransformation(viewGroup.getContext())).crossFade(200).into(holder.iv_jicon1);
				holder.tv_jicon1.setText(storydubpds.get(0).getTITLE());
			}else{
				holder.ll_ju1.setVisibility(View.INVISIBLE);
			}
			if (storydubpds.size() > 1 && StringUtils.isNotEmpty(storydubpds.get(1).getICON())){
				holder.ll_ju2.setVisibility(View.VISIBLE);
				Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(1).getICON()))).error(R.drawable.icon_juse)
						.bitmapTransform(new CropCircleTransformation(viewGroup.getContext())).crossFade(200).into(holder.iv_jicon2);
				holder.tv_jicon2.setText(storydubpds.get(1).getTITLE());
			}else{
				holder.ll_ju2.setVisibility(View.INVISIBLE);
			}
			if (storydubpds.size() > 2 && StringUtils.isNotEmpty(storydubpds.get(2).getICON())){
				holder.ll_ju3.setVisibility(View.VISIBLE);
				Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(2).getICON()))).error(R.drawable.icon_juse)
						.bitmapTransform(new CropCircleTransformation(viewGroup.getContext())).crossFade(200).into(holder.iv_jicon3);;
				holder.tv_jicon3.setText(storydubpds.get(2).getTITLE());
			}else{
				holder.ll_ju3.setVisibility(View.INVISIBLE);
			}
			if (storydubpds.size() > 3 && StringUtils.isNotEmpty(storydubpds.get(3).getICON())){
				holder.ll_ju4.setVisibility(View.VISIBLE);
				Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(StringUtils.toString(storydubpds.get(3).getICON()))).error(R.drawable.icon_juse)
						.bitmapTransform(new CropCircleTransformation(viewGroup.getContext())).crossFade(200).into(holder.iv_jicon4);
				holder.tv_jicon4.setText(storydubpds.get(3).getTITLE());
			}else{
				holder.ll_ju4.setVisibility(View.INVISIBLE);
			}
			// Whether the user section shows depends on a non-empty user id, not on the avatar; a
			// missing avatar shows the default user drawable.
			if (StringUtils.isNotEmpty(entity.getUserId())){
				holder.ll_user.setVisibility(View.VISIBLE);
				Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(StringUtils.toString(entity.getUserIcon()))).error(R.drawable.icon_center_user_default)
						.bitmapTransform(new CropCircleTransformation(viewGroup.getContext())).crossFade(200).into(holder.iv_user);
				holder.tv_name.setText(entity.getUsernickname());
				holder.tv_school.setText(entity.getUserSchool());
				holder.tv_time.setText(entity.getCREATETIME());
				holder.tv_love.setText(entity.getCollection_num());
				// Like state "0" puts a gray heart to the left of the count, and "1" a green one.
				if ("0".equals(entity.getIscollection())) {
					holder.tv_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_gray, 0, 0, 0);
				} else if ("1".equals(entity.getIscollection())) {
					holder.tv_love.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_heart_green, 0, 0, 0);
				}
			}else {
				holder.ll_user.setVisibility(View.GONE);
			}
		} else {
			// Every slot is reset here too, because a recycled row may still show the roles of the
			// story it displayed before.
			holder.ll_ju1.setVisibility(View.INVISIBLE);
			holder.ll_ju2.setVisibility(View.INVISIBLE);
			holder.ll_ju3.setVisibility(View.INVISIBLE);
			holder.ll_ju4.setVisibility(View.INVISIBLE);
			holder.ll_user.setVisibility(View.GONE);
		}

		// The handler is replaced on each bind so it reports the row's current position.
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.itemClickListener(i, getItem(i));
			}
		});
		return view;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Single callback for row taps, giving the position and the story at it.
	 */
	public interface OnItemClickListener {
		void itemClickListener(int position, StoryEntity entity);
	}

	/**
	 * Caches the row's role slots and user section views so recycled rows skip lookups.
	 */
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
}

/*
 * Feeds a list widget with ranked VideoEntity rows: the first three positions show a medal image,
 * later ones show their 1-based rank as text, and each row has a circular avatar, name, school, a
 * count and a heart whose colour follows the row's collection flag. The constructor and updateData
 * both go through setList, so a null list becomes an empty one and getCount never sees null.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag. Taps on a row or its
 * avatar go to the OnItemClickListener registered with setOnItemClickListener.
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

import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ScenarioRankListAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list itself rather than a copy, so later changes the caller makes to it
	 * appear after the next notifyDataSetChanged.
	 */
	private List<VideoEntity> dataList;
	private LayoutInflater inflater;
	private OnItemClickListener listener;
	private Context context;

	public ScenarioRankListAdapter(Context context,
			List<VideoEntity> dataList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.setList(dataList);
	}

	/**
	 * Replaces a null list with a new empty ArrayList so that getCount and getItem can always read
	 * dataList.
	 */
	private void setList(List<VideoEntity> dataList) {
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<>();
		}
	}
	

	
	/**
	 * Swaps in the new rows and asks the attached list view to redraw every visible row.
	 */
	public void updateData(List<VideoEntity> dataList) {
		this.setList(dataList);
		this.notifyDataSetChanged();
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
		// The row id is just the position, so ids are not stable across updates that reorder the
		// list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row to reuse, so the layout is inflated
		// and its child views are looked up once and cached in a ViewHolder on the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_scenario_rank_list_adapter_layout, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			holder.img_Num = (ImageView) convertView
					.findViewById(R.id.img_Num);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
			holder.tv_love = (TextView) convertView.findViewById(R.id.tv_love);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VideoEntity entity = getItem(position);
		
		
		// Each branch sets the visibility of both the medal image and the number text, because a
		// recycled row may still show the other one; e.g. position 0 shows rank_1, while position
		// 3 hides the image and shows "4".
		if(position == 0){
			holder.img_Num.setVisibility(View.VISIBLE);
			holder.tv_number.setVisibility(View.GONE);
			holder.img_Num.setBackgroundResource(R.drawable.rank_1);
		}else if(position == 1){
			holder.img_Num.setVisibility(View.VISIBLE);
			holder.tv_number.setVisibility(View.GONE);
			holder.img_Num.setBackgroundResource(R.drawable.rank_2);
		}else if(position == 2){
			holder.img_Num.setVisibility(View.VISIBLE);
			holder.tv_number.setVisibility(View.GONE);
			holder.img_Num.setBackgroundResource(R.drawable.rank_3);
		}else{
			holder.img_Num.setVisibility(View.GONE);
			holder.tv_number.setVisibility(View.VISIBLE);
			holder.tv_number.setText((position+1)+"");
		}
		

		// Glide loads the avatar URL built by StringUtils, shows the user drawable if loading
		// fails, crops the image to a circle and fades it in over 200 ms.
		Glide.with(parent.getContext())
				.load(StringUtils.getImgUrl(StringUtils.toString(entity.getUsericon())))
				.error(R.drawable.user)
				.bitmapTransform(new CropCircleTransformation(parent.getContext()))
				.crossFade(200)
				.into(holder.iv_icon);

		holder.tv_name.setText(entity.getUsernickname());
		holder.tv_school.setText(entity.getUserschool());
		holder.tv_love.setText(entity.getCollection_num());
		
		// Only "0" (gray heart) and "1" (green heart) change the drawable below the count; any
		// other value leaves whatever heart this view already had.
		if("0".equals(entity.getIscollection())){
			holder.tv_love.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_heart_gray);
		}else if("1".equals(entity.getIscollection())){
			holder.tv_love.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_heart_green);
		}

		//每个条目
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.itemClickListener(position,
						getItem(position));
			}
		});
		//头像  查看用户信息
		holder.iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.itemUserClickListener(position,
						getItem(position));
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so rebinding skips repeated findViewById lookups.
	 */
	private class ViewHolder {
		private LinearLayout ll_item;
		private ImageView img_Num;
		private TextView tv_number;
		private ImageView iv_icon;
		private TextView tv_name;
		private TextView tv_school;
		private TextView tv_love;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the row position and its VideoEntity: itemClickListener for a tap on the whole row,
	 * itemUserClickListener for a tap on the avatar.
	 */
	public interface OnItemClickListener {
		void itemClickListener(int position, VideoEntity item);

		void itemUserClickListener(int position, VideoEntity item);
	}
}

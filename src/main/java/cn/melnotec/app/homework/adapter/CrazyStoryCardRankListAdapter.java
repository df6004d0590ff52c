/*
 * Shows a ranked list of video entries in which a row's position is its rank: the first three rows
 * show medal images and the rest show a number. Rows are recycled through a ViewHolder on the view
 * tag, avatars load as circles through Glide, and the like state picks a heart drawable under the
 * count. Taps on a row and on its avatar go to two separate callbacks of the listener, so it must
 * be set before either is tapped.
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

/**
 * 疯狂配卡片榜列表
 */
public class CrazyStoryCardRankListAdapter extends BaseAdapter {
	private List<VideoEntity> dataList;
	private LayoutInflater inflater;
	private Context context;
	private OnItemClickListener listener;

	public CrazyStoryCardRankListAdapter(Context context, List<VideoEntity> dataList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.setList(dataList);
	}
	
	/**
	 * Stores the list as is, or an empty list for null, so getCount can return 0.
	 */
	private void setList(List<VideoEntity> dataList){
		this.dataList = dataList != null ? dataList : new ArrayList<>();
	};

	/**
	 * Replaces the data and has the list view redraw, which also recomputes every rank from the
	 * new order.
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
	public VideoEntity getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_scenario_rank_list_adapter_layout, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
			holder.img_Num = (ImageView) view.findViewById(R.id.img_Num);
			holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
			holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_school = (TextView) view.findViewById(R.id.tv_school);
			holder.tv_love = (TextView) view.findViewById(R.id.tv_love);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		VideoEntity entity = getItem(i);
		// Rank comes from position alone, so the list must already be in rank order. Both views
		// are set in every branch, so a recycled row switches cleanly between the image and the
		// number.
		if (i == 0) {
			holder.img_Num.setVisibility(View.VISIBLE);
			holder.tv_number.setVisibility(View.GONE);
			holder.img_Num.setBackgroundResource(R.drawable.rank_1);
		} else if (i == 1) {
			holder.img_Num.setVisibility(View.VISIBLE);
			holder.tv_number.setVisibility(View.GONE);
			holder.img_Num.setBackgroundResource(R.drawable.rank_2);
		} else if (i == 2) {
			holder.img_Num.setVisibility(View.VISIBLE);
			holder.tv_number.setVisibility(View.GONE);
			holder.img_Num.setBackgroundResource(R.drawable.rank_3);
		} else {
			holder.img_Num.setVisibility(View.GONE);
			holder.tv_number.setVisibility(View.VISIBLE);
			// Positions from 3 on show one-based ranks, so position 3 shows "4". Concatenating
			// with the empty string turns the int into text.
			holder.tv_number.setText(""+(i+1));
		}
		Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(StringUtils.toString(entity.getUsericon()))).error(R.drawable.user)
				.bitmapTransform(new CropCircleTransformation(viewGroup.getContext())).crossFade(200).into(holder.iv_icon);
		holder.tv_name.setText(entity.getUsernickname());
		holder.tv_school.setText(entity.getUserschool());
		holder.tv_love.setText(entity.getCollection_num());
		// The heart goes below the count (the fourth, bottom argument): gray for "0", green for
		// "1".
		if ("0".equals(entity.getIscollection())) {
			holder.tv_love.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_heart_gray);
		} else if ("1".equals(entity.getIscollection())) {
			holder.tv_love.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_heart_green);
		}
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.itemClickListener(i, getItem(i));
			}
		});
		// The avatar has its own handler, so a tap on it reports through itemUserClickListener
		// instead of the row callback.
		holder.iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.itemUserClickListener(i, getItem(i));
			}
		});
		return view;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Row taps and avatar taps each get a callback with the position and the entry at it.
	 */
	public interface OnItemClickListener {
		void itemClickListener(int position, VideoEntity entity);

		void itemUserClickListener(int position, VideoEntity entity);
	}

	private class ViewHolder {
		private LinearLayout ll_item;
		private ImageView img_Num;
		private TextView tv_number;
		private ImageView iv_icon;
		private TextView tv_name;
		private TextView tv_school;
		private TextView tv_love;
	}
}

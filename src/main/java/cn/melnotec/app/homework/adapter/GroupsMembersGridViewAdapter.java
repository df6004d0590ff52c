/*
 * Shows User records as team_details_gridview_item cells with a rounded avatar and a nickname
 * shortened to a width. When flag is true, getCount adds one trailing cell and getView draws it as
 * an add icon. The count and the cell choice must stay consistent, with the extra cell sitting at
 * position list.size(). Cells are recycled through a tag-held ViewHolder, and updateData swaps the
 * list and redraws.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.User;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组成员网格适配器
 */
public class GroupsMembersGridViewAdapter extends BaseAdapter {

	private List<User> list;
	private LayoutInflater inflater;
	/**
	 * When true, the grid gets an extra add cell after the members.
	 */
	private boolean flag;
	private Context context;
	DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	
	public GroupsMembersGridViewAdapter(Context context, List<User> list,boolean flag) {
		this.inflater = LayoutInflater.from(context);
		setList(list);
		this.flag=flag;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.usericon_default) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.usericon_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.usericon_default) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5))) // 圆角
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.considerExifParams(true).build();
	}

	private void setList(List<User> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<User>();
		}
	}

	@Override
	public int getCount() {
		// With flag set, 3 users give a count of 4, the fourth cell being the add button, while an
		// empty list gives 0, so the add cell never appears alone.
		if(flag){
			if(list.size()>0){
				return list.size()+1;
			}else{
				return 0;
			}
		}else{
			return list.size();
		}
		
	}

	@Override
	public User getItem(int position) {
		// Reads the list directly, so only positions below list.size() have a User; the trailing
		// add cell has none.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.team_details_gridview_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_team_details_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_iv_team_details_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(flag){
			//最后一项显示添加按钮
			if(position>0 && position==list.size()){
				// Reached only for position list.size() above zero, such as position 3 with 3
				// users. Cancelling stops a pending avatar load from the recycled cell from
				// replacing the add icon.
				imageLoader.cancelDisplayTask(holder.image);
				holder.image.setImageResource(R.drawable.add);
				holder.name.setVisibility(View.GONE);
			}else if(position>=0 || list.size()>position){
				// Member cells make the name visible again because this view may earlier have been
				// the add cell, which hid it.
				final User user = list.get(position);
				imageLoader.displayImage(user.getUserIcon(), holder.image, options);
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(StringUtils.dealDetailString(holder.name, user.getNickname(), DensityUtil.dip2px(context, 75)));
			}
		}else{
			//不显示添加按钮
			final User user = list.get(position);
			// Without flag the name view is never hidden, so its visibility stays as inflated.
			imageLoader.displayImage(user.getUserIcon(), holder.image, options);
			holder.name.setText(StringUtils.dealDetailString(holder.name, user.getNickname(), DensityUtil.dip2px(context, 75)));
		}
		return convertView;
	}

	public void updateData(List<User> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		/**
		 * 图标
		 */
		private ImageView image;
		/**
		 * 名称
		 */
		private TextView name;
		
	}

}

/*
 * Binds Rank entries to rows of R.layout.list_item, recycling rows through a ViewHolder kept in
 * each row's tag. The constructor prepares shared state once, the rounded-avatar image options and
 * the two gender drawables, and getView applies them to every row. The flag chosen at construction
 * picks one badge image for all rows, and updateData swaps the backing list and asks the list view
 * to redraw.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Rank;
import cn.melnotec.app.utils.DensityUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Rank> list;
	/**
	 * Fixed at construction: true shows the gold badge on every row, false the accept badge.
	 */
	private boolean flag;

	DisplayImageOptions options;
	private ImageLoader imageLoader;
	Drawable img_male;
	Drawable img_female;

	/**
	 * Keeps the caller's list itself rather than a copy; null becomes an empty list, so getCount
	 * and getView never see null.
	 */
	public void setList(List<Rank> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Rank>();
		}
	}

	public ListAdapter(Context context, List<Rank> list, boolean flag) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.flag = flag;
		setList(list);

		imageLoader = ImageLoader.getInstance();
		// One options object serves every row. The default user icon covers loading, empty URIs
		// and failures, and corners are rounded by 5 dp converted to pixels for this screen.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default)
				.showImageForEmptyUri(R.drawable.usericon_default)
				.showImageOnFail(R.drawable.usericon_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();

		Resources res = context.getResources();
		img_male = res.getDrawable(R.drawable.male);
		img_female = res.getDrawable(R.drawable.female);
	}

	@Override
	public int getCount() {
		// at most 96 entries are listed
		return list.size() <= 96 ? list.size() : 96;
	}

	@Override
	public Rank getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its views looked up only when there is nothing to recycle; a
		// recycled row brings its holder back through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.userIcon = (ImageView) convertView.findViewById(R.id.iv_list_usericon);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_list_accepticon);
			holder.userRanking = (TextView) convertView
					.findViewById(R.id.tv_list_ranking);
			holder.nickName = (TextView) convertView.findViewById(R.id.tv_list_username);
			holder.number = (TextView) convertView.findViewById(R.id.tv_list_acceptnum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The badge is set on every bind, because a recycled row keeps whatever image it showed
		// before.
		if(flag){
			holder.icon.setImageResource(R.drawable.gold);
		}else{
			holder.icon.setImageResource(R.drawable.accept);
		}
		
		
		Rank item = list.get(position);
		holder.nickName.setText(item.getNickname());
		// Putting the constant first avoids a NullPointerException on a null sex; the last branch
		// clears the drawable so a recycled row does not keep another user's icon.
		if ("1".equals(item.getUserSex())) {
			holder.nickName.setCompoundDrawablesWithIntrinsicBounds(null, null,
					img_male, null);
		} else if ("2".equals(item.getUserSex())) {
			holder.nickName.setCompoundDrawablesWithIntrinsicBounds(null, null,
					img_female, null);
		} else {
			holder.nickName.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		}

		// The shown rank is the position plus four: position 0 shows 4, and position 95, the last
		// that getCount allows, shows 99.
		holder.userRanking.setText("" + (position + 4));
		holder.number.setText(item.getUserNum());
		imageLoader.displayImage(item.getUserIcon(), holder.userIcon,
				options);

		return convertView;
	}

	/**
	 * Goes through setList, so null yields an empty list, then tells the view to rebind its rows.
	 */
	public void updateData(List<Rank> alist) {
		setList(alist);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView userIcon;
		private ImageView icon;
		private TextView userRanking;
		private TextView nickName;
		private TextView number;
	}
}

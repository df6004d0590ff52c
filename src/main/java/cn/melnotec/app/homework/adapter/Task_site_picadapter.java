/*
 * Fills a grid with at most one picture, loaded from a single path string, in a square cell sized
 * from the screen width. The delete icon in the item layout is always hidden here.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

public class Task_site_picadapter extends BaseAdapter {
	int screenWidth;
	String path;
	int height = 0;

	public Task_site_picadapter(int screenWidth, String path) {
		this.screenWidth = screenWidth;
		this.path = path;
	}

	class ViewHolder {
		ImageView img_pic;
		ImageView img_del;
	}

	@Override
	public int getCount() {
		// A path longer than five characters counts as a picture; a null, empty or shorter path
		// gives an empty grid.
		if (path != null && path.length() > 5) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.upload_dongtai_adapter_item, null);
			holder = new ViewHolder();
			holder.img_pic = (ImageView) view.findViewById(R.id.image);
			holder.img_del = (ImageView) view.findViewById(R.id.img_del);
			// Side of the square cell is a third of the width left after 25 and the pixel value of
			// 70 dp: with a width of 1080 and 70 dp giving 210, (1080 - 25 - 210) / 3 = 281. The
			// size is set only when a row is inflated, and recycled rows keep it.
			int height = (screenWidth - 25 - DensityUtil.dip2px(
					viewGroup.getContext(), 70)) / 3;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.img_pic
					.getLayoutParams();
			layoutParams.height = height;
			layoutParams.width = height;
			holder.img_pic.setLayoutParams(layoutParams);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.img_del.setVisibility(View.GONE);
		Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(path)).error(R.drawable.em_empty_photo).into(holder.img_pic);
		return view;
	}

}

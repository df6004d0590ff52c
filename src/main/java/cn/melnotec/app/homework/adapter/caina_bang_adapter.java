/*
 * Lists ranking entries from the fourth one onward, each with its rank number, nickname, count and
 * round avatar; the first three entries of the list are not shown by this adapter. Row positions
 * are shifted by three when the list is read, and recycled rows keep their child views in a
 * ViewHolder tag.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entity.Rank;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class caina_bang_adapter extends BaseAdapter {

	List<Rank> rankList;

	public caina_bang_adapter(List<Rank> rankList) {
		this.rankList = rankList;
	}

	class ViewHolder {
		TextView tv_Num, tv_name, tv_cainaNum;
		ImageView img_icon;
	}

	@Override
	public int getCount() {
		// Leaves out the first three entries: a list of 10 gives 7 rows.
		return rankList.size() - 3;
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
			holder = new ViewHolder();
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.caina_bang_adapter_layout, null);
			holder.tv_Num = (TextView) view.findViewById(R.id.tv_Num);
			holder.img_icon = (ImageView) view.findViewById(R.id.img_icon);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_cainaNum = (TextView) view.findViewById(R.id.tv_cainaNum);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Row 0 reads entry 3 and is labelled rank 4, so the label is position plus four while the
		// list index is position plus three.
		holder.tv_Num.setText("" + (i + 4));
		holder.tv_name.setText(rankList.get(i + 3).getNickname());
		holder.tv_cainaNum.setText(rankList.get(i + 3).getUserNum());
		Glide.with(viewGroup.getContext())
				.load(StringUtils.getImgUrl(StringUtils.toString(rankList.get(i + 3).getUserIcon())))
				.error(R.drawable.user)
				.bitmapTransform(new CropCircleTransformation(viewGroup.getContext()))
				.crossFade(200).into(holder.img_icon);
		return view;
	}
}

/*
 * Shows the name of each Grade in a single-text row and highlights the row at the selected
 * position, with the colour scheme chosen by the type given at construction. Rows are recycled
 * through a ViewHolder in the view tag, and the selection is kept in this adapter and read on each
 * bind.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Grade;

import java.util.ArrayList;
import java.util.List;

public class ListSortAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Grade> list;
	/**
	 * Type 1 shows the selection as light green on white over gray rows, and type 2 as light green
	 * on gray over white rows; other values set no colours.
	 */
	private int type = 1;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public ListSortAdapter() {
	}

	private void setList(List<Grade> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Grade>();
		}
	}

	public ListSortAdapter(Context context, List<Grade> list, int type) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.type = type;
		setList(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_sort_item, null);
			holder = new ViewHolder();
			holder.tvname = (TextView) convertView
					.findViewById(R.id.tv_select_sort_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == 1) {
			holder.tvname.setText(list.get(position).getName());
		} else if (type == 2) {
			holder.tvname.setText(list.get(position).getName());
		} else {
			holder.tvname.setText(list.get(position).getName());
		}

		if (type == 1) {
			if (selectedPosition == position) {
				holder.tvname.setTextColor(context.getResources().getColor(
						R.color.color_lightgreen));
				holder.tvname.setBackgroundColor(context.getResources().getColor(
						R.color.color_white));
			} else {
				holder.tvname.setTextColor(context.getResources().getColor(
						R.color.color_black));
				holder.tvname.setBackgroundColor(context.getResources().getColor(
						R.color.color_gray0));
			}
		} else if (type == 2) {
			if (selectedPosition == position) {
				holder.tvname.setTextColor(context.getResources().getColor(
						R.color.color_lightgreen));
				holder.tvname.setBackgroundColor(context.getResources().getColor(
						R.color.color_gray0));
			} else {
				holder.tvname.setTextColor(context.getResources().getColor(
						R.color.color_black));
				holder.tvname.setBackgroundColor(context.getResources().getColor(
						R.color.color_white));
			}
		}
		return convertView;
	}

	/**
	 * Unlike setList, this ignores a null list, leaving the old data and display as they were.
	 */
	public void upDataList(List<Grade> alist) {
		if (alist != null) {
			this.list = alist;
			notifyDataSetChanged();
		}
	}

	/**
	 * Only stores the index, and rows show it when they are next bound, so the caller must refresh
	 * the view, for example with notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	private class ViewHolder {
		private TextView tvname;
	}
}

/*
 * Adapts a list of App entries to plain one-line rows, each showing the entry's Android download
 * address.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.homework.entity.App;

import java.util.List;

/** The recommended apps of the older settings screen, each row its download address. */
public class AppListViewAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<App> apps;

	public AppListViewAdapter(Context context, List<App> apps) {
		inflater = LayoutInflater.from(context);
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public App getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1's root is a TextView, which is why the view is cast to TextView;
			// recycled rows skip inflation.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getAndroidUrl());
		return convertView;
	}
}

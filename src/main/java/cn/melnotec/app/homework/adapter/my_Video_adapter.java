/*
 * Lists videos from three parallel lists of names, file paths and times. Each my_video_item row
 * gets a labelled name, a labelled time, and a thumbnail that Glide loads from the local path. The
 * row count comes from sppaths, so spnames and sptimes must hold at least as many entries.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melnotec.app.homework.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class my_Video_adapter extends BaseAdapter {
	/**
	 * These empty lists are replaced by the caller's lists in the constructor.
	 */
	ArrayList<String> spnames = new ArrayList<String>();
	ArrayList<String> sppaths = new ArrayList<String>();
	ArrayList<String> sptimes = new ArrayList<String>();

	Context context;

	public my_Video_adapter(Context context, ArrayList<String> spnames,
			ArrayList<String> sppaths, ArrayList<String> sptimes, ListView lv) {
		this.context = context;
		this.spnames = spnames;
		this.sppaths = sppaths;
		this.sptimes = sptimes;
	}

	@Override
	public int getCount() {
		// 返回总记录数
		return sppaths.size();
	}

	@Override
	public Object getItem(int position) {
		// 返回指定索引的对象
		return null;
	}

	@Override
	public long getItemId(int position) {
		// 返回ID
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_video_item, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.my_Video_adapter_TextView);
			holder.textView_time = (TextView) convertView
					.findViewById(R.id.my_Video_adapter_TextView_time);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.my_Video_adapter_ImageView);
			// The background is set once at inflation, so recycled rows keep it without resetting
			// it.
			holder.imageView.setBackgroundResource(R.color.listcoler);
			convertView.setTag(holder);// 将Holder与View进行绑定
		} else {
			holder = (ViewHolder) convertView.getTag();// 重新获取Holder
		}
		holder.textView.setText("名字:" + spnames.get(position));
		holder.textView_time.setText("时间:" + sptimes.get(position));
		// The path is turned into a file Uri, so Glide reads local storage rather than a network
		// URL.
		Glide.with(context)
				.load(Uri.fromFile(new File(sppaths.get(position))))
				.into(holder.imageView);
		return convertView;
	}

	class ViewHolder {
		private TextView textView;
		private TextView textView_time;
		private ImageView imageView;
	}
}

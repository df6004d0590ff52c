/*
 * Shows VideoEntity clips as list rows, each with an "n/total" counter, the clip text and a
 * duration in seconds taken from end time minus start time. updateData replaces the list and the
 * total together and then triggers a redraw. getView reuses recycled rows through a ViewHolder and
 * wires the tv_play and tv_lu views of each row to the OnItemClickListener. Both callbacks also
 * receive that row's SeekBar and TextViews, so the listener can update the row's widgets directly.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.melnotec.app.entity.VideoEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ScenarioTheVoiceListAdapter extends BaseAdapter {

	private List<VideoEntity> dataList;
	private LayoutInflater inflater;
	private OnItemClickListener listener;
	private Context context;
	/**
	 * Denominator of the counter on each row; it comes only from updateData and stays 0 until
	 * updateData is first called.
	 */
	private int totle;

	public ScenarioTheVoiceListAdapter(Context context,
			List<VideoEntity> dataList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.setList(dataList);
	}

	/**
	 * Replaces a null list with an empty one so getCount never has to handle null.
	 */
	private void setList(List<VideoEntity> dataList) {
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<>();
		}
	}



	/**
	 * The total is given separately from the list size, e.g. a list of 5 rows with totle 20 shows
	 * "3/20" on its third row.
	 */
	public void updateData(List<VideoEntity> dataList, int totle) {
		this.setList(dataList);
		this.totle = totle;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the child views only when no recycled row is offered; otherwise the
		// cached ViewHolder is read back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_scenario_voice_list_adapter_layout, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.seekBar = (SeekBar) convertView.findViewById(R.id.seekBar);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_play = (TextView) convertView.findViewById(R.id.tv_play);
			holder.tv_lu = (TextView) convertView.findViewById(R.id.tv_lu);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VideoEntity entity = getItem(position);
		// The counter is 1-based: position 2 with totle 10 shows "3/10".
		holder.tv_position.setText((position+1) + "/" + totle);
		holder.tv_content.setText(entity.getContent());
		// Both times are converted to ints and subtracted, e.g. stime 12 and etime 20 show "8s".
		int stime = StringUtils.toInt(entity.getStime());
		int etime = StringUtils.toInt(entity.getEtime());
		holder.tv_time.setText((etime - stime) + "s");
		// holder is assigned in two places and so is not effectively final; this final copy lets
		// the anonymous listeners below capture it.
		final ViewHolder finalHolder = holder;
		// The widgets passed on are those of the recycled view now bound to this position, so
		// after scrolling the same widgets may show a different row.
		holder.tv_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.itemPlayClickListener(position,
						getItem(position), finalHolder.seekBar, finalHolder.tv_play, finalHolder.tv_lu, finalHolder.tv_time);
			}
		});
		holder.tv_lu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.itemLuClickListener(position,
						getItem(position), finalHolder.seekBar, finalHolder.tv_play, finalHolder.tv_lu, finalHolder.tv_time);
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so rebinding skips repeated findViewById lookups.
	 */
	private class ViewHolder {
		private LinearLayout ll_item;
		private TextView tv_position;
		private TextView tv_content;
		private SeekBar seekBar;
		private TextView tv_time;
		private TextView tv_play;
		private TextView tv_lu;
	}

	/**
	 * Must be set before any tv_play or tv_lu tap, since the click handlers call the listener
	 * directly.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Each callback gets the position, the clip, the row's SeekBar, the tv_play view as p, the
	 * tv_lu view as l and the duration view.
	 */
	public interface OnItemClickListener {
		void itemPlayClickListener(int position, VideoEntity item,
								   SeekBar seekBar, TextView p, TextView l, TextView time);

		void itemLuClickListener(int position, VideoEntity item,
								 SeekBar seekBar, TextView p, TextView l, TextView time);
	}
}

/*
 * Binds message entities to rows showing the content, a formatted creation time and an unread
 * marker. Rows are recycled, but their views are found by id on each bind. updateData swaps in a
 * new list and refreshes the view.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Message;
import cn.melnotec.app.utils.StringUtils;

import java.util.List;

/** A member's messages (older message list): text, time, and 未读 while status is "0". */
public class MessageListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<Message> list;

	public MessageListAdapter(Context context, List<Message> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void updateData(List<Message> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Message getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_listview_item, parent, false);
		}
		// The creation time passes through StringUtils.showTime before it is displayed.
		Message message = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_message_content)).setText(message.getContent());
		((TextView) convertView.findViewById(R.id.tv_message_time)).setText(StringUtils.showTime(message.getCreatetime()));
		// The marker shows only when the status equals "0". Any other value, null included, hides
		// it, and GONE frees its space; calling equals on the literal avoids dereferencing a null
		// status.
		convertView.findViewById(R.id.tv_message_unread).setVisibility("0".equals(message.getStatus()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

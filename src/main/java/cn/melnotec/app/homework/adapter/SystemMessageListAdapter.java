/*
 * Shows system messages with content, creation time and an unread mark, and passes row taps to a
 * listener set with setOnItemClickListener. updateData swaps the list and redraws. Each getView
 * attaches a new click handler that captures the row's position and message. The listener field is
 * read only when a tap happens, so it may be set before or after rows are drawn.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entity.MessageEntity;
import cn.melnotec.app.homework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * System messages (members2/findMemberMessageList): content and time, "未读" while status is "0". A
 * tap on a row goes to the OnItemClickListener; a long press stays the list's own.
 */
public class SystemMessageListAdapter extends BaseAdapter {
    private final Context context;
    private List<MessageEntity> dataList;
    private OnItemClickListener listener;

    public SystemMessageListAdapter(Context context, List<MessageEntity> dataList) {
        this.context = context;
        // Null is held as an empty list, so getCount returns 0.
        this.dataList = dataList != null ? dataList : new ArrayList<MessageEntity>();
    }

    public void updateData(List<MessageEntity> dataList) {
        this.dataList = dataList != null ? dataList : new ArrayList<MessageEntity>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public MessageEntity getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No holder is kept, so each bind looks up its three views with findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message_list, null);
        }
        final MessageEntity message = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getContent());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(message.getCreatetime());
        // Calling equals on the constant is null-safe: the mark shows only for exactly "0", and a
        // null or any other status hides it.
        convertView.findViewById(R.id.tv_unread).setVisibility("0".equals(message.getStatus()) ? View.VISIBLE : View.GONE);
        // Replaces any handler from an earlier bind of this recycled view, so a tap reports the
        // row now shown. With no listener set, the tap does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.itemClickListener(position, message);
                }
            }
        });
        // a long press then reaches the list's OnItemLongClickListener (delete)
        convertView.setLongClickable(true);
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void itemClickListener(int position, MessageEntity message);
    }
}

/*
 * Shows one title per entry and reports row taps, with the row index and its entry, to the
 * listener set through setOnItemClickListener. The constructor keeps the list as given. It must
 * not be null, since getCount calls size on it.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.entity.LikeEntity;
import cn.melnotec.app.homework.R;

import java.util.List;

/**
 * TaoGeListActivity's rows: one title per entry; a tap reports the row and its entry.
 */
public class TaoGeListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<LikeEntity> dataList;
    private OnItemClickListener listener;

    public TaoGeListAdapter(Context context, List<LikeEntity> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public LikeEntity getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_tao_ge_list_adapter_layout, null);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(getItem(i).getTitle());
        // The handler is set anew on every bind and calls getItem at tap time, so it reports the
        // entry at that index as the list stands when tapped. A tap before any listener is set is
        // ignored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.itemClickListener(i, getItem(i));
                }
            }
        });
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void itemClickListener(int position, LikeEntity likeEntity);
    }
}

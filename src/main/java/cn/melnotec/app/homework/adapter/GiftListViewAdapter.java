/*
 * Shows Gift records as gift_listview_item rows with name, credit amount, price button and bonus
 * text. The listener passed to the constructor is called with the row's Gift when its price button
 * is tapped. Rows are recycled through a tag-held ViewHolder, and updateData swaps the list and
 * redraws.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Gift;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城列表适配器
 */
public class GiftListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Gift> list;
	/**
	 * Called with the Gift of the row whose price button was tapped, and kept for the adapter's
	 * lifetime.
	 */
	private btnOnClickListener listener;
	/**
	 * 执行点击事件的接口回调
	 */
	public interface btnOnClickListener{
		public void OnClick(Gift gift);
	}

	public GiftListViewAdapter(Context context, List<Gift> list,btnOnClickListener listener) {
		this.inflater = LayoutInflater.from(context);
		setList(list);
		this.listener=listener;
	}

	/**
	 * Public and does not redraw by itself, so direct callers must call notifyDataSetChanged; a
	 * null list becomes empty.
	 */
	public void setList(List<Gift> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Gift>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Gift getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gift_listview_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_gift_listview_item_name);
			holder.gold = (TextView) convertView.findViewById(R.id.tv_gift_listview_item_gold);
			holder.price = (Button) convertView.findViewById(R.id.btn_gift_listview_item_price);
			holder.give = (TextView) convertView.findViewById(R.id.tv_gift_listview_item_give);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Gift  gift = list.get(position);
		holder.name.setText(gift.getName());
		// A gold value of 100 gives "100学分".
		holder.gold.setText(gift.getGold()+"学分");
		holder.price.setText("￥"+gift.getPrice());
		// A new listener is set on every bind so a recycled button reports the gift now shown, not
		// the one it showed before.
		holder.price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.OnClick(gift);
			}
		});
		// A give value of 20 gives "购买额外赠送20学分".
		holder.give.setText("购买额外赠送"+gift.getGive()+"学分");

		return convertView;
	}

	public void updateData(List<Gift> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {

		/**
		 * 名称
		 */
		private TextView name;

		/**
		 * 学分
		 */
		private TextView gold;
		
		/**
		 * 价格
		 */
		private Button price;
		/**
		 * 赠送
		 */
		private TextView give;
	}
}

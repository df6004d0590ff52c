package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.util.EmojiTable;

import java.util.List;

/**
 * One page of the chat's expression panel: each item is an expression's key (SmileUtils), shown as
 * its picture; "delete_expression" is the delete key.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
		Integer picture = EmojiTable.getEmojiMap().get(getItem(position));
		view.setImageResource(picture != null ? picture : R.drawable.delete_expression);
		return view;
	}
}

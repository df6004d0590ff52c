/*
 * Shows each answer comment with the commenter's nickname, its text and a time formatted by
 * StringUtils.showTime. The list is kept as given and must not be null.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.AnswerDetailActivity;
import cn.melnotec.app.homework.entity.comments_Answer;
import cn.melnotec.app.utils.StringUtils;

import java.util.List;

/**
 * The comments under an answer (AnswerDetailActivity): each row the commenter, the text and when.
 * type is the list's kind ("" for an answer's comments).
 */
public class comment_adapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<comments_Answer> list;

	public comment_adapter(Context context, String type, AnswerDetailActivity activity, List<comments_Answer> list) {
		inflater = LayoutInflater.from(activity);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public comments_Answer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the row layout's own width and
			// height settings.
			convertView = inflater.inflate(R.layout.comment_adapter_item, parent, false);
		}
		// No holder is kept, so each bind finds the three text views again.
		comments_Answer comment = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_comment_name)).setText(comment.getReviewunickname());
		((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(comment.getContent());
		((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(StringUtils.showTime(comment.getCreatetime()));
		return convertView;
	}
}

/*
 * Binds Question entries to list rows showing the asker's avatar, gender mark, nickname, grade,
 * reward, answer count, time, content and an optional picture. Rows are recycled through a
 * ViewHolder kept in the view tag, and every bind sets each text and visibility again so nothing
 * carries over from an earlier question. Taps on the picture, avatar or nickname go to the
 * QuestionOnClickListener given at construction, together with the question of that row.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Question;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class QuestionListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Question> list;
	private ImageLoader imageLoader;
	private QuestionOnClickListener listener;
	private Context context;

	/**
	 * Callbacks that the hosting screen implements; each one receives the Question of the row that
	 * was tapped.
	 */
	public interface QuestionOnClickListener {
		public void QuestionIconOnClick(Question question);

		public void UserIconOnClick(Question question);

		public void NickNameOnClick(Question question);
	}

	/**
	 * Keeps the caller's list itself; null becomes an empty list, so getCount returns 0 instead of
	 * failing.
	 */
	public void setList(List<Question> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Question>();
		}
	}

	public QuestionListViewAdapter(Context context, List<Question> list,
			QuestionOnClickListener listener) {
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		setList(list);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Question getItem(int position) {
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
			convertView = inflater.inflate(R.layout.question_listview_item,
					null);
			holder = new ViewHolder();
			holder.ivUsericon = (ImageView) convertView
					.findViewById(R.id.iv_question_listview_item_user_icon);
			holder.ivUsersex = (ImageView) convertView
					.findViewById(R.id.iv_question_listview_item_user_sex);
			holder.tvNickname = (TextView) convertView
					.findViewById(R.id.tv_question_listview_item_nickname);
			holder.tvGrade = (TextView) convertView
					.findViewById(R.id.tv_question_listview_item_grade);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_question_listview_item_content);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_question_listview_item_icon);
			holder.tvReward = (TextView) convertView
					.findViewById(R.id.tv_question_listview_item_reward);
			holder.tvAnswer = (TextView) convertView
					.findViewById(R.id.tv_question_listview_item_answer);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_question_listview_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listeners below can capture it.
		final Question question = list.get(position);

		// These options are rebuilt on every bind. The default user icon stands in while loading,
		// for an empty URI and on failure, and corners are rounded by 5 dp in pixels.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default)
				.showImageForEmptyUri(R.drawable.usericon_default)
				.showImageOnFail(R.drawable.usericon_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		imageLoader.displayImage(question.getUsericon(), holder.ivUsericon,
				options);

		// The nickname passes through StringUtils.dealDetailString, with the view and a width of
		// 75 dp in pixels, before it is set.
		holder.tvNickname.setText(StringUtils.dealDetailString(
				holder.tvNickname, question.getUsername(),
				DensityUtil.dip2px(context, 75)));
		// "1" shows the male mark, "2" the female one, and any other value, null included, hides
		// it. Visibility is set in every branch because recycled rows keep their previous state.
		if ("1".equals(question.getUsersex())) {
			holder.ivUsersex.setVisibility(View.VISIBLE);
			holder.ivUsersex.setImageResource(R.drawable.male);
		} else if ("2".equals(question.getUsersex())) {
			holder.ivUsersex.setVisibility(View.VISIBLE);
			holder.ivUsersex.setImageResource(R.drawable.female);
		} else {
			holder.ivUsersex.setVisibility(View.GONE);
		}
		holder.tvGrade.setText(question.getGrade());
		holder.tvReward.setText(question.getReward());
		holder.tvAnswer.setText(question.getAnswerNum());
		holder.tvTime.setText(StringUtils.showTime(question.getCreateTime()));
		holder.tvContent.setText(question.getContent());

		// The picture is hidden when its URI is empty and shown otherwise, using its own options:
		// a loading image while fetching, a failure image for empty URIs or errors, and no
		// rounding.
		if (StringUtils.isEmpty(question.getSicon())) {
			holder.ivIcon.setVisibility(View.GONE);
		} else {
			holder.ivIcon.setVisibility(View.VISIBLE);
			DisplayImageOptions options2 = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading)
					.showImageForEmptyUri(R.drawable.load_failed)
					.showImageOnFail(R.drawable.load_failed).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
			imageLoader.displayImage(question.getSicon(), holder.ivIcon,
					options2);
		}

		// Listeners are attached again on each bind so that a recycled row reports its current
		// question, not the one it was created for; a picture set to GONE receives no taps.
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.QuestionIconOnClick(question);
			}
		});

		holder.ivUsericon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.UserIconOnClick(question);
			}
		});

		holder.tvNickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.NickNameOnClick(question);
			}
		});
		return convertView;
	}

	/**
	 * Swaps in the new list through setList, so null empties it, then tells the view to rebind.
	 */
	public void updateData(List<Question> alist) {
		setList(alist);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private ImageView ivUsericon;
		private ImageView ivUsersex;
		private TextView tvNickname;
		private TextView tvGrade;
		private TextView tvContent;
		private TextView tvReward;
		private TextView tvAnswer;
		private TextView tvTime;
	}
}

/*
 * Renders chat Session messages. A message whose sender id equals the logged-in user id gets the
 * right-hand layout, and every other message gets the left-hand one. The user id is read once at
 * construction from StatusRecordBiz; it decides both the layout and where a tap on the sender's
 * avatar leads. A tap opens MainActivity for one's own messages or HisHomePageActivity for another
 * sender, so the context must be a GroupChattingActivity.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.activity.GroupChattingActivity;
import cn.melnotec.app.homework.activity.HisHomePageActivity;
import cn.melnotec.app.homework.activity.MainActivity;
import cn.melnotec.app.homework.entity.Session;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.SmileUtils;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class SessionListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Session> list;
	private ImageLoader imageLoader;
	/**
	 * Shared by all rows: the default user icon for loading, empty URI and failure, with corners
	 * rounded by 5 dp in pixels.
	 */
	DisplayImageOptions options;
	private String userid;
	private Context context;

	private void setList(List<Session> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Session>();
		}
	}

	public SessionListViewAdapter(Context context, List<Session> list) {
		inflater = LayoutInflater.from(context);
		setList(list);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.usericon_default)
				.showImageForEmptyUri(R.drawable.usericon_default)
				.showImageOnFail(R.drawable.usericon_default).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		// Read once, so a change of user after construction is not seen here. getView calls equals
		// on it, so it must be non-null.
		userid = new StatusRecordBiz(context).getUserid();
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Session getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: each call inflates a fresh row, since a recycled row could
		// have the other side's layout. The holder here only groups the lookups.
		final Session session = list.get(position);
		View view;
		// own messages are shown on the right, others on the left
		if (userid.equals(session.getSendId())) {
			view = inflater.inflate(R.layout.session_item_right, null);
		} else {
			view = inflater.inflate(R.layout.session_item_left, null);
		}
		ViewHolder holder = new ViewHolder();
		holder.ivIcon = (ImageView) view
				.findViewById(R.id.iv_session_item_icon);
		holder.tvNickname = (TextView) view
				.findViewById(R.id.tv_session_item_nickname);
		holder.tvContent = (TextView) view
				.findViewById(R.id.tv_session_item_content);
		holder.tvTime = (TextView) view
				.findViewById(R.id.tv_session_item_time);

		imageLoader.displayImage(session.getSendIcon(), holder.ivIcon, options);
		holder.tvNickname.setText(session.getSendNickname());
		holder.tvTime.setText(StringUtils.showTime(session.getSendTime()));
		
		// SmileUtils turns the content into a Spannable, and the SPANNABLE buffer type keeps those
		// spans on the view.
		Spannable span = SmileUtils.getSmiledText(context, session.getContent());
		holder.tvContent.setText(span, TextView.BufferType.SPANNABLE);

		holder.ivIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Own avatar: opens MainActivity with an initValues bundle holding flag 3. The
				// cast below throws ClassCastException if context is not a GroupChattingActivity,
				// after the activity has already been started.
				if (!StringUtils.isEmpty(userid)
						&& userid.equals(session.getSendId())) {
					Intent intent = new Intent();
					intent.setClass(context, MainActivity.class);
					Bundle initValues = new Bundle();
					initValues.putInt("flag", 3);
					intent.putExtra("initValues", initValues);
					context.startActivity(intent);
					((GroupChattingActivity) context).overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					// Another sender's avatar: opens HisHomePageActivity with the sender id under
					// memberid in the initValues bundle, using the same slide animation.
					Intent intent = new Intent(context,
							HisHomePageActivity.class);
					Bundle initValues = new Bundle();
					initValues.putString("memberid", session.getSendId());
					intent.putExtra("initValues", initValues);
					context.startActivity(intent);
					((GroupChattingActivity) context).overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		return view;
	}

	/**
	 * Null becomes an empty list through setList before the view is told to rebind.
	 */
	public void updateData(List<Session> alist) {
		setList(alist);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView ivIcon;
		private TextView tvNickname;
		private TextView tvContent;
		private TextView tvTime;
	}
}

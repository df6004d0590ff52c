/*
 * Renders Replay_entity comments as list rows with a circular avatar, nickname, formatted time and
 * text. A voice icon is shown only when the comment has a voice value, and up to two of its child
 * replies are previewed under it. The constructor keeps the given list as it is, while updateData
 * goes through setList, which turns null into an empty list before a redraw. getView reuses
 * recycled rows through a ViewHolder in the view's tag, and taps on the row, the avatar or the
 * voice icon go to the OnItemClickListener set through setOnItemClickListener.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melnotec.app.entity.Replay_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ScenarioWorkDetailCommentAdapter extends BaseAdapter {

	Context context;
	/**
	 * Backing rows; getCount, getItem and getView all index into it by position.
	 */
	List<Replay_entity> list_data;

	public ScenarioWorkDetailCommentAdapter(Context context,
			List<Replay_entity> list_data) {
		this.context = context;
		this.list_data = list_data;

	}

	/**
	 * Substitutes an empty ArrayList for null so the list methods always have a list to read.
	 */
	private void setList(List<Replay_entity> dataList) {
		if (dataList != null) {
			this.list_data = dataList;
		} else {
			this.list_data = new ArrayList<>();
		}
	}



	/**
	 * Replaces the rows and makes the attached list view rebind its visible rows.
	 */
	public void updateData(List<Replay_entity> dataList) {
		this.setList(dataList);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public Replay_entity getItem(int position) {

		return list_data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	/**
	 * Called by all three click handlers in getView, so it has to be set before rows are tapped.
	 */
	private OnItemClickListener listener;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the findViewById lookups happen only for a new view; a recycled view
		// returns its cached ViewHolder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_scenario_work_detail_comment_adapter_layout, null);
			holder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			holder.img_icon = (ImageView) convertView
					.findViewById(R.id.img_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.img_zan = (ImageView) convertView.findViewById(R.id.img_zan);
			holder.tv_zanNum = (TextView) convertView.findViewById(R.id.tv_zanNum);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.img_voice = (ImageView) convertView
					.findViewById(R.id.img_voice);
			holder.layout_reply = (LinearLayout) convertView.findViewById(R.id.layout_reply);
			holder.layout_reply1 = (LinearLayout) convertView.findViewById(R.id.layout_reply1);
			holder.layout_reply2 = (LinearLayout) convertView.findViewById(R.id.layout_reply2);
			holder.tv_reply1_name1 = (TextView) convertView.findViewById(R.id.tv_reply1_name1);
			holder.img_reply1_voice = (ImageView) convertView.findViewById(R.id.img_reply1_voice);
			holder.tv_reply1_voice_time = (TextView) convertView.findViewById(R.id.tv_reply1_voice_time);
			holder.tv_reply1_text = (TextView) convertView.findViewById(R.id.tv_reply1_text);
			holder.tv_reply2_name1 = (TextView) convertView.findViewById(R.id.tv_reply2_name1);
			holder.img_reply2_voice = (ImageView) convertView.findViewById(R.id.img_reply2_voice);
			holder.tv_reply2_voice_time = (TextView) convertView.findViewById(R.id.tv_reply2_voice_time);
			holder.tv_reply2_text = (TextView) convertView.findViewById(R.id.tv_reply2_text);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(list_data.get(position).getReviewunickname());
		// Glide loads the reviewer avatar, falls back to the user drawable on error, crops it to a
		// circle and fades it in over 200 ms.
		Glide.with(parent.getContext())
				.load(StringUtils.getImgUrl(StringUtils.toString(list_data.get(position).getReviewuicon())))
				.error(R.drawable.user)
				.bitmapTransform(new CropCircleTransformation(parent.getContext()))
				.crossFade(200)
				.into(holder.img_icon);
		holder.tv_time.setText(StringUtils.showTime(list_data.get(position).getCreatetime()));

		holder.tv_text.setText(list_data.get(position).getContent());

		// An empty voice string hides the voice icon; any other value shows it, and both branches
		// set visibility so a recycled row does not keep the old state.
		if (list_data.get(position).getVoice().equals("")) {
			holder.img_voice.setVisibility(View.GONE);
		} else {
			holder.img_voice.setVisibility(View.VISIBLE);
		}
		
		// The child reply count picks the preview: 0 hides all three reply layouts, 1 shows only
		// the first, and 2 or more show entries 0 and 1, so with 3 child replies the third is not
		// previewed. Each branch sets every layout's visibility because the view may be recycled.
		if(list_data.get(position).getChild_replaylist().size() > 0){//有子回复
			if(list_data.get(position).getChild_replaylist().size() > 1){//大于一条回复
				holder.layout_reply.setVisibility(View.VISIBLE);
				holder.layout_reply1.setVisibility(View.VISIBLE);
				holder.layout_reply2.setVisibility(View.VISIBLE);
				// Elements of the child reply list are cast to Replay_entity before their nickname
				// and content are read.
				holder.tv_reply1_name1.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(0)).getReviewunickname());
				holder.tv_reply1_text.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(0)).getContent());
				holder.tv_reply2_name1.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(1)).getReviewunickname());
				holder.tv_reply2_text.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(1)).getContent());
			}else{//一条回复
				holder.layout_reply.setVisibility(View.VISIBLE);
				holder.layout_reply1.setVisibility(View.VISIBLE);
				holder.layout_reply2.setVisibility(View.GONE);
				holder.tv_reply1_name1.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(0)).getReviewunickname());
				holder.tv_reply1_text.setText(((Replay_entity) list_data.get(position).getChild_replaylist().get(0)).getContent());
			}
		}else{//无回复
			holder.layout_reply.setVisibility(View.GONE);
			holder.layout_reply1.setVisibility(View.GONE);
			holder.layout_reply2.setVisibility(View.GONE);
		}

		// holder is assigned on two paths and is not effectively final, so this final copy is what
		// the anonymous listeners capture.
		final ViewHolder finalHolder = holder;
		//条目
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row tap passes this row's voice icon along with the position so the listener
				// can change that icon.
				listener.item_click(finalHolder.img_voice,position);
			}
		});
		//头像
		holder.img_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands over the comment entity itself so the listener does not need the list to
				// identify the reviewer.
				listener.icon_click(getItem(position),position);
			}
		});
		//评论语音
		holder.img_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.Voice_click(finalHolder.img_voice,position);
			}
		});
		return convertView;
	}

	/**
	 * Caches one row's child views, including the two reply preview blocks, so rebinding skips
	 * findViewById.
	 */
	private class ViewHolder {
		LinearLayout ll_item;
		ImageView img_icon;
		TextView tv_name;
		TextView tv_time;

		ImageView img_zan;
		TextView tv_zanNum;
		TextView tv_text;

		ImageView img_voice;
		LinearLayout layout_reply;
		LinearLayout layout_reply1;
		LinearLayout layout_reply2;
		TextView tv_reply1_name1;
		ImageView img_reply1_voice;
		TextView tv_reply1_voice_time;
		TextView tv_reply1_text;
		TextView tv_reply2_name1;
		ImageView img_reply2_voice;
		TextView tv_reply2_voice_time;
		TextView tv_reply2_text;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	/**
	 * Callbacks for taps on a comment row, its avatar and its voice icon; each receives the row
	 * position.
	 */
	public interface OnItemClickListener{
		void item_click(ImageView voice, int position);
		void icon_click(Replay_entity entity, int position);
		void Voice_click(ImageView voice, int position);
	}
	
}

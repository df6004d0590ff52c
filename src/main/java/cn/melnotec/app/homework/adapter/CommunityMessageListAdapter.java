/*
 * Binds a list of message entities to rows of one shared layout, showing a different set of fields
 * depending on the type given at construction. getView reuses rows through a ViewHolder kept on
 * the view tag. It loads the avatar and the first of any comma-separated images with Glide, and
 * shows or hides each block by whether its field is non-empty. Taps on a row and on its voice icon
 * go to the listener set through setOnItemClickListener, which must be set before the first tap
 * because both handlers call it directly.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.entity.MessageEntity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 社群配音消息列表
 */
public class CommunityMessageListAdapter extends BaseAdapter {
	/**
	 * Selects the binding branch in getView: 1, 2 and 3 each fill the row differently, and any
	 * other value fills only avatar, nickname and date. It has no setter, so recycled rows always
	 * go through the same branch.
	 */
	private int type = 0;
	private List<MessageEntity> dataList;
	private LayoutInflater inflater;
	private Context context;
	private OnItemClickListener listener;

	/**
	 * The type is fixed here for the adapter's whole life, and a null list becomes an empty one
	 * through setList.
	 */
	public CommunityMessageListAdapter(Context context, List<MessageEntity> dataList, int type) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.setList(dataList);
		this.type = type;
	}
	
	/**
	 * Keeps the caller's list reference itself, and uses an empty list for null so getCount
	 * returns 0 instead of failing.
	 */
	private void setList(List<MessageEntity> dataList){
		this.dataList = dataList != null ? dataList : new ArrayList<>();
	};

	/**
	 * Swaps in the new list and has the attached list view rebind its visible rows.
	 */
	public void updateData(List<MessageEntity> dataList) {
		setList(dataList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public MessageEntity getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id, so ids shift whenever items are added or removed.
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A null view means there is no recycled row. The child views are looked up once and
		// cached in a holder on the tag, so later binds skip findViewById.
		if (view == null) {
			view = inflater.inflate(R.layout.item_community_message_list_layout, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
			holder.icon_user_icon = (ImageView) view.findViewById(R.id.icon_user_icon);
			holder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.btn_reply = (Button) view.findViewById(R.id.btn_reply);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.rl_icon_video = (RelativeLayout) view.findViewById(R.id.rl_icon_video);
			holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.iv_video_play = (ImageView) view.findViewById(R.id.iv_video_play);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_describe = (TextView) view.findViewById(R.id.tv_describe);
			holder.question_icon = (ImageView) view.findViewById(R.id.question_icon);
			holder.img_voice = (ImageView) view.findViewById(R.id.img_voice);
			holder.voice = (ImageView) view.findViewById(R.id.voice);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MessageEntity message = getItem(i);
		// The avatar is cropped to a circle with a 200 ms cross-fade, and a failed load shows the
		// default user drawable.
		Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(StringUtils.toString(message.getUserIcon()))).error(R.drawable.user)
				.bitmapTransform(new CropCircleTransformation(viewGroup.getContext())).crossFade(200).into(holder.icon_user_icon);
		holder.tv_nickname.setText(message.getUserNickname());
		holder.tv_date.setText(message.getCreatetime());
		// Each branch sets only the views it uses. Since type never changes, a recycled row's
		// other views keep whatever state that same branch gave them.
		if (1 == type) {
			holder.tv_content.setText(message.getContent());
			if (StringUtils.isNotEmpty(message.getDticon())) {
				holder.rl_icon_video.setVisibility(View.VISIBLE);
				// Only the first comma-separated entry is shown, resized to 160 by 160: for
				// "a.jpg,b.jpg" only a.jpg is loaded.
				List<String> result = Arrays.asList(message.getDticon().split(","));
				Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(result.get(0))).override(160, 160)
						.error(R.drawable.em_empty_photo).into(holder.iv_icon);
				// The play indicator is updated only while the image block is shown, and marks
				// items that also carry a video.
				if (StringUtils.isNotEmpty(message.getDtvideo())) {
					holder.iv_video_play.setVisibility(View.VISIBLE);
				}else {
					holder.iv_video_play.setVisibility(View.GONE);
				}
			} else {
				holder.rl_icon_video.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(message.getDtvoice())){
				holder.img_voice.setVisibility(View.VISIBLE);
			}else {
				holder.img_voice.setVisibility(View.GONE);
			}
			holder.tv_describe.setText(message.getDtcontent());
		} else if (2 == type) {
			if (StringUtils.isNotEmpty(message.getContent())){
				holder.tv_content.setVisibility(View.VISIBLE);
				holder.tv_content.setText(message.getContent());
			}else {
				holder.tv_content.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(message.getDtvoice())){
				holder.voice.setVisibility(View.VISIBLE);
			}else {
				holder.voice.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(message.getAnswersicon())) {
				holder.question_icon.setVisibility(View.VISIBLE);
				List<String> result = Arrays.asList(message.getAnswersicon().split(","));
				Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(result.get(0))).override(160, 160)
						.error(R.drawable.em_empty_photo).into(holder.question_icon);
			} else {
				holder.question_icon.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(message.getQuestionicon())) {
				holder.rl_icon_video.setVisibility(View.VISIBLE);
				List<String> result = Arrays.asList(message.getQuestionicon().split(","));
				Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(result.get(0))).override(160, 160)
						.error(R.drawable.em_empty_photo).into(holder.iv_icon);
			} else {
				holder.rl_icon_video.setVisibility(View.GONE);
			}
			holder.tv_describe.setText(message.getTitle());
		} else if (3 == type) {
			holder.tv_content.setText(message.getContent());
			if (StringUtils.isNotEmpty(message.getDticon())) {
				holder.rl_icon_video.setVisibility(View.VISIBLE);
				List<String> result = Arrays.asList(message.getDticon().split(","));
				Glide.with(viewGroup.getContext()).load(StringUtils.getImgUrl(result.get(0))).override(160, 160)
						.error(R.drawable.em_empty_photo).into(holder.iv_icon);
			} else {
				holder.rl_icon_video.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(message.getActvoice())){
				holder.img_voice.setVisibility(View.VISIBLE);
			}else {
				holder.img_voice.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(message.getDtvoice())) {
				holder.voice.setVisibility(View.VISIBLE);
			}else {
				holder.voice.setVisibility(View.GONE);
			}
			// Object type "2" takes its description from the act content; every other value,
			// including null, uses the dub content.
			if ("2".equals(message.getObjtype())){
				holder.tv_describe.setText(message.getActcontent());
			}else {
				holder.tv_describe.setText(message.getDubcontent());
			}
		}
		
		// Handlers are reattached on every bind, so a recycled row reports its current position i
		// and not the one it was created for.
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.itemClickListener(i, getItem(i), type);
			}
		});
		holder.voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the tapped voice icon view along with the position, so the listener can
				// act on that exact view.
				listener.voice_click(holder.voice,i);
			}
		});
		return view;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for row taps, which also receive the adapter's fixed type, and for taps on the
	 * voice icon.
	 */
	public interface OnItemClickListener {
		void itemClickListener(int position, MessageEntity entity, int type);

		void voice_click(ImageView img, int position);
	}

	/**
	 * Caches each row's child views so recycled rows skip repeated lookups.
	 */
	private class ViewHolder {
		private LinearLayout ll_item;
		private ImageView icon_user_icon;
		private TextView tv_nickname;
		private TextView tv_date;
		private Button btn_reply;
		private TextView tv_content;
		private RelativeLayout rl_icon_video;
		private ImageView iv_icon;
		private ImageView iv_video_play;
		private TextView tv_title;
		private TextView tv_describe;
		private ImageView question_icon;
		private ImageView img_voice;
		private ImageView voice;
	}
}

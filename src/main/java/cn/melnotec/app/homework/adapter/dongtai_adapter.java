/*
 * Binds feed posts to rows. Each row shows the author's avatar and name, a pinned label, a follow
 * button, text with an optional topic tag, relative time, like, reply and share counts, and one
 * kind of media. getView picks the media from the post fields in a fixed order: a video, else a
 * voice clip, else a grid of pictures filled by a new dongtai_adapter_pic, else nothing. Avatar,
 * follow, voice, video and picture taps go with the row position to the Adapter_Click listener set
 * through click, which has to be set before rows are tapped.
 */
package cn.melnotec.app.homework.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.entity.dongtai_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.NoScrollGridView;

import com.bumptech.glide.Glide;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.Arrays;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class dongtai_adapter extends BaseAdapter {

	/**
	 * Set only by click; null until then.
	 */
	Adapter_Click adapter_click;
	int screenWidth;
	List<dongtai_entity> list_data;
	/**
	 * Must not be null, since each bind calls equals on it; the value "my" hides the follow button
	 * on every row.
	 */
	String type = "";

	public dongtai_adapter(int screenWidth, List<dongtai_entity> list_data,
			String type) {
		this.screenWidth = screenWidth;
		this.list_data = list_data;
		this.type = type;
	}

	class ViewHolder {
		ImageView img_icon, img_video, img_voice, img_zan, img_replay,
				img_share;
		JCVideoPlayerStandard videoplayer;
		TextView tv_name, tv_time, tv_zhiding, tv_guanzhu, tv_text, layout_comment1_name,
				layout_comment1_comment, layout_comment2_name,
				layout_comment2_comment, tv_zanNum, tv_replayNum, tv_shareNum;
		NoScrollGridView pic_gridview;
		RelativeLayout layout_video;
		LinearLayout layout_comment, layout_comment1, layout_comment2;
	}

	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		// New rows inflate the layout and cache their child views in a ViewHolder stored as the
		// tag. Recycled rows reuse it, so each visibility below is set on every bind to clear the
		// previous post's state.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.dongtai_adapter_item, null);
			holder.img_icon = (ImageView) view.findViewById(R.id.img_userIcon);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_zhiding = (TextView) view.findViewById(R.id.tv_zhiding);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_guanzhu = (TextView) view.findViewById(R.id.tv_guanzhu);
			holder.tv_text = (TextView) view.findViewById(R.id.tv_text);
			holder.pic_gridview = (NoScrollGridView) view
					.findViewById(R.id.pic_GridView);
			holder.layout_video = (RelativeLayout) view
					.findViewById(R.id.layout_video);
			holder.img_video = (ImageView) view.findViewById(R.id.img_video);
			holder.img_voice = (ImageView) view.findViewById(R.id.img_voice);
			holder.layout_comment = (LinearLayout) view
					.findViewById(R.id.layout_comment);
			holder.layout_comment1 = (LinearLayout) view
					.findViewById(R.id.layout_comment1);
			holder.layout_comment1_name = (TextView) view
					.findViewById(R.id.layout_comment1_name);
			holder.layout_comment1_comment = (TextView) view
					.findViewById(R.id.layout_comment1_comment);
			holder.layout_comment2 = (LinearLayout) view
					.findViewById(R.id.layout_comment2);
			holder.layout_comment2_name = (TextView) view
					.findViewById(R.id.layout_comment2_name);
			holder.layout_comment2_comment = (TextView) view
					.findViewById(R.id.layout_comment2_comment);
			holder.img_zan = (ImageView) view.findViewById(R.id.img_zan);
			holder.tv_zanNum = (TextView) view.findViewById(R.id.tv_zanNum);
			holder.img_replay = (ImageView) view.findViewById(R.id.img_replay);
			holder.tv_replayNum = (TextView) view
					.findViewById(R.id.tv_replayNum);
			holder.img_share = (ImageView) view.findViewById(R.id.img_share);
			holder.tv_shareNum = (TextView) view.findViewById(R.id.tv_shareNum);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The video player is looked up on every bind rather than cached with the other views,
		// then kept in the holder for the media code below.
		holder.videoplayer = (JCVideoPlayerStandard) view
				.findViewById(R.id.videoplayer);
		holder.tv_name.setText(list_data.get(i).getNAME());
		// An empty content string hides the text view; content must not be null here.
		if (list_data.get(i).getCONTENT().equals("")){
			holder.tv_text.setVisibility(View.GONE);
		}else {
			holder.tv_text.setVisibility(View.VISIBLE);
			// A topic id of 0 shows plain text; any other id puts the topic title between # signs
			// in a colored font before the content. Title and content are HTML-escaped, so a < in
			// them shows as text instead of markup.
			if (list_data.get(i).getTopicid() == 0){
				holder.tv_text.setText(list_data.get(i).getCONTENT());
			}else {
				String s = "<font color='#c6a700'>#"+TextUtils.htmlEncode(list_data.get(i).getTopic_title())+"#</font>"+TextUtils.htmlEncode(list_data.get(i).getCONTENT());
				holder.tv_text.setText(Html.fromHtml(s));
			}
		}
		holder.tv_time.setText(StringUtils.showTime(list_data.get(i).getCREATETIME()));
		holder.tv_zanNum.setText("" + list_data.get(i).getZAN_NUM());
		holder.tv_replayNum.setText("" + list_data.get(i).getREVIEW_NUM());
		holder.tv_shareNum.setText("" + list_data.get(i).getSHARE_NUM());
		// Falls back to the default user image when loading fails and crops the avatar to a
		// circle.
		Glide.with(viewGroup.getContext())
				.load(StringUtils.getImgUrl(StringUtils.toString(list_data.get(i).getUSERICON())))
				.error(R.drawable.user).bitmapTransform(new CropCircleTransformation(viewGroup.getContext()))
				.crossFade(200).into(holder.img_icon);
		// Like state "0" shows the empty like icon; any other value shows the liked icon.
		if (list_data.get(i).getIszan().equals("0")) {
			holder.img_zan.setBackgroundResource(R.drawable.zan);
		} else {
			holder.img_zan.setBackgroundResource(R.drawable.have_zan);
		}
		// Only ISTOP equal to 1 shows the pinned label.
		if (list_data.get(i).getISTOP() == 1){
			holder.tv_zhiding.setVisibility(View.VISIBLE);
		}else {
			holder.tv_zhiding.setVisibility(View.GONE);
		}

		// The follow button shows only outside the "my" list, for posts whose isfollow is "0", and
		// never on the current user's own posts.
		if (type.equals("my")) {
			holder.tv_guanzhu.setVisibility(View.GONE);
		} else if (list_data.get(i).getIsfollow().equals("0")) {
			// 显示关注按钮
			StatusRecordBiz biz = new StatusRecordBiz(viewGroup.getContext());
			String myuser_id = biz.getUserid();
			// The stored user id is compared as text with the post's USERID turned into a string.
			if (myuser_id.equals("" + list_data.get(i).getUSERID())) {
				// 是自己
				holder.tv_guanzhu.setVisibility(View.GONE);
			} else {
				holder.tv_guanzhu.setVisibility(View.VISIBLE);
			}
		} else {
			holder.tv_guanzhu.setVisibility(View.GONE);
		}
		// A video or voice value counts only when it is longer than ten characters. Video wins
		// over voice and voice over pictures, and layout_video stays hidden in every branch.
		if (list_data.get(i).getVIDEO().equals("") || list_data.get(i).getVIDEO().length() <= 10) {
			if (list_data.get(i).getVOICE().equals("") || list_data.get(i).getVOICE().length() <= 10) {
				if (list_data.get(i).getSICON().equals("")) {
					holder.pic_gridview.setVisibility(View.GONE);
					holder.layout_video.setVisibility(View.GONE);
					holder.img_voice.setVisibility(View.GONE);
					holder.videoplayer.setVisibility(View.GONE);
				} else {
					holder.pic_gridview.setVisibility(View.VISIBLE);
					holder.layout_video.setVisibility(View.GONE);
					holder.img_voice.setVisibility(View.GONE);
					holder.videoplayer.setVisibility(View.GONE);
					// SICON holds picture paths separated by commas, and each part becomes one
					// grid cell: "a.jpg,b.jpg" gives two.
					List<String> result = Arrays.asList(list_data.get(i).getSICON().split(","));
					dongtai_adapter_pic adapter_pic = new dongtai_adapter_pic(screenWidth, result);
					holder.pic_gridview.setAdapter(adapter_pic);
				}
			} else {
				holder.img_voice.setVisibility(View.VISIBLE);
				holder.layout_video.setVisibility(View.GONE);
				holder.pic_gridview.setVisibility(View.GONE);
				holder.videoplayer.setVisibility(View.GONE);
			}
		} else {
			holder.layout_video.setVisibility(View.GONE);
			holder.img_voice.setVisibility(View.GONE);
			holder.pic_gridview.setVisibility(View.GONE);
			holder.videoplayer.setVisibility(View.VISIBLE);
			List<String> video = Arrays.asList(list_data.get(i).getICON().split(","));
			holder.videoplayer.setUp(list_data.get(i).getVIDEO(),
					1,
					"");
			// The thumbnail path is ICON cut before its last 'w' when that letter sits past index
			// 1: "abcw123" gives "abc". With no 'w', lastIndexOf is -1 and the whole ICON is used.
			int inde = list_data.get(i).getICON().lastIndexOf("w");
			String video_icon;
			if (inde > 1){
				video_icon = StringUtils.toString(list_data.get(i).getICON().substring(0,inde));
			} else {
				video_icon = StringUtils.toString(list_data.get(i).getICON());
			}
			// A light gray fill replaces the thumbnail when it fails to load.
			Glide.with(viewGroup.getContext()).
					load(StringUtils.getImgUrl(video_icon)).
					error(new ColorDrawable(Color.LTGRAY))
					.into(holder.videoplayer.thumbImageView);
		}

		// Handlers are set again on every bind so that the captured position i matches the post
		// now in this row.
		holder.img_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter_click.Video_click(i);
			}
		});
		holder.img_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter_click.Voice_click(holder.img_voice, i);
			}
		});
		holder.pic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i1, long l) {
				// Reports both the post position and the tapped picture's position within its
				// grid.
				adapter_click.Pic_click(i, i1);
			}
		});
		holder.img_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		holder.img_replay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		holder.img_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		holder.tv_guanzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The follow view is passed along with the position so the listener can act on
				// this row's button.
				adapter_click.Add_guanzhu(holder.tv_guanzhu, i);
			}
		});
		holder.img_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				adapter_click.Icon_click(i);
			}
		});
		return view;
	}

	// 点击接口
	public void click(Adapter_Click adapter_click) {
		// Replaces any earlier listener; the handlers read this field at tap time, so rows already
		// shown use the new one.
		this.adapter_click = adapter_click;
	}

	public interface Adapter_Click {
		void Video_click(int po);

		void Voice_click(ImageView img_voice, int po);

		void Pic_click(int i, int i1);

		void Add_guanzhu(TextView tv_guanzhu, int i);

		void Icon_click(int i);
	}

}

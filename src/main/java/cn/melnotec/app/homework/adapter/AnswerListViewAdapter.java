/*
 * Shows Answer records as answer_listview_item rows with the author's avatar, sex icon, grade,
 * content, optional picture, buy count, time and a flower RatingBar. It uses two image option
 * sets: options for avatars and options2 for answer pictures. Each bind attaches three listeners
 * that keep that row's Answer: a picture tap opens PictureZoomActivity, a rating change writes
 * into the answer's ratingNum, and a submit tap passes the position and ratingNum to the
 * OnSubmitClickListener. That listener has to be registered with setOnSubmitClickListener before a
 * submit tap can be handled.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Answer;
import cn.melnotec.app.photoview.PictureZoomActivity;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答适配器
 */
public class AnswerListViewAdapter extends BaseAdapter {

	private List<Answer> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Options for answer pictures (sicon), with loading and failure drawables that differ from the
	 * avatar placeholder.
	 */
	DisplayImageOptions options2;
	private Context context;
	/**
	 * Receives submit taps. It is set only through setOnSubmitClickListener.
	 */
	private OnSubmitClickListener onSubmitClickListener;

	public AnswerListViewAdapter(Context context, List<Answer> list) {
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.usericon_default) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.usericon_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.usericon_default) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.build();
		
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.load_failed) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.load_failed) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.build();
		// Used for dp-to-pixel conversion and for starting the picture activity from a tap.
		this.context =context;
		setList(list);
	}

	private void setList(List<Answer> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Answer>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Answer getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.answer_listview_item, null);
			holder = new ViewHolder();
			holder.ivUsericon = (ImageView) convertView.findViewById(R.id.iv_answer_listview_item_user_icon);
			holder.ivUsersex = (ImageView) convertView.findViewById(R.id.iv_answer_listview_item_user_sex);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_answer_listview_item_nickname);
			holder.tvGrade = (TextView) convertView.findViewById(R.id.tv_answer_listview_item_grade);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_answer_listview_item_content);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_answer_listview_item_icon);
			holder.tvBuyNum = (TextView) convertView.findViewById(R.id.tv_answer_listview_item_buynum);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_answer_listview_item_time);
			holder.rbBar = (RatingBar) convertView.findViewById(R.id.rb_bar);
			holder.tvFlowerNum = (TextView) convertView.findViewById(R.id.tv_flawer_num);
			holder.tvSubmit = (TextView) convertView.findViewById(R.id.tv_submit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Answer answer = list.get(position);
		imageLoader.displayImage(answer.getUsericon(), holder.ivUsericon, options);
		// The nickname goes through StringUtils.dealDetailString with DensityUtil.dip2px(context,
		// 75) as the width argument.
		holder.tvNickname.setText(StringUtils.dealDetailString(holder.tvNickname, answer.getNickname(), DensityUtil.dip2px(context, 75)));
		// Sex "1" shows the male icon and "2" the female icon. Any other value, null included,
		// removes the icon with GONE.
		if(("1").equals(answer.getUserSex())){
			holder.ivUsersex.setVisibility(View.VISIBLE);
			holder.ivUsersex.setImageResource(R.drawable.male);
		}else if(("2").equals(answer.getUserSex())){
			holder.ivUsersex.setVisibility(View.VISIBLE);
			holder.ivUsersex.setImageResource(R.drawable.female);
		}else{
			holder.ivUsersex.setVisibility(View.GONE);
		}
		holder.tvGrade.setText(answer.getGrade());
		holder.tvBuyNum.setText("被购买 "+answer.getBuyNum());
		holder.tvTime.setText(StringUtils.showTime(answer.getCreatetime()));
		// A flower count of 5 gives "已有5".
		holder.tvFlowerNum.setText("已有"+answer.getFlowerNum()+"");
		if(StringUtils.isEmpty(answer.getContent())){
			holder.tvContent.setVisibility(View.GONE);
		}else{
			holder.tvContent.setVisibility(View.VISIBLE);
		}
		// The old listener is removed first because it still holds the Answer of the row this view
		// showed before. Without this step, setRating would write the new rating into that other
		// answer.
		holder.rbBar.setOnRatingBarChangeListener(null);
		// An answer's sendFlowersNum of "3" sets three stars, and a non-numeric value makes
		// Float.valueOf throw NumberFormatException.
		holder.rbBar.setRating(Float.valueOf(answer.getSendFlowersNum()));
		holder.tvContent.setText(answer.getContent());
		//是否已送过花
		if(Integer.valueOf(answer.getSendFlowersNum()).intValue()>0){
			// A count above zero means flowers were already sent: the bar becomes display-only and
			// submit gets the "no" shape. Both states are set on every bind because views are
			// recycled.
			holder.rbBar.setIsIndicator(true);
			holder.tvSubmit.setBackgroundResource(R.drawable.answer_flower_submit_no_shape);
		}else{
			holder.rbBar.setIsIndicator(false);
			holder.tvSubmit.setBackgroundResource(R.drawable.answer_flower_submit_shape);
		}
		//是否包含图片
		if(StringUtils.isEmpty(answer.getSicon())){
			// Answers without sicon collapse the picture view with GONE, so the row takes no space
			// for it.
			holder.ivIcon.setVisibility(View.GONE);
		}else{
			holder.ivIcon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(answer.getSicon(), holder.ivIcon, options2);
		}
		
		// Replaced on every bind so a recycled row opens the current answer. The content becomes
		// "title" and getIcon (not the sicon thumbnail) becomes "icon" inside the "initValues"
		// Bundle.
		holder.ivIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PictureZoomActivity.class);//图片操作页
				Bundle initValues = new Bundle();
				initValues.putString("title", answer.getContent());
				initValues.putString("icon",answer.getIcon());
				intent.putExtra("initValues", initValues);
				context.startActivity(intent);
			}
		});
		//点击提交
		holder.tvSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the ratingNum last written by the rating listener, or the value the Answer
				// already held if the bar was never touched.
				onSubmitClickListener.submitClick(position,answer.getRatingNum());
			}
		});
		
		holder.rbBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The cast truncates, so a rating of 2.5 is stored as "2".
				int rat = (int)rating;
				answer.setRatingNum(String.valueOf(rat));
			}
		});
		return convertView;
	}
	

	public void updateData(List<Answer> list) {
		setList(list);
		notifyDataSetChanged();
	}
	
	/**
	 *  提交接口回调
	 */
	public interface OnSubmitClickListener{
		/**
		 * Gets the row position and the rating text stored on that row's Answer.
		 */
		public void submitClick(int position,String rat);
	}
	
	public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener){
		this.onSubmitClickListener = onSubmitClickListener;
	}

	private class ViewHolder {

		private ImageView ivUsericon;

		/**
		 * 性别
		 */
		private ImageView ivUsersex;
		
		/**
		 * 昵称
		 */
		private TextView tvNickname;
		
		/**
		 * 等级
		 */
		private TextView tvGrade;
		
		/**
		 * 内容
		 */
		private TextView tvContent;
		
		/**
		 * 图片
		 */
		private ImageView ivIcon;
		
		/**
		 * 时间
		 */
		private TextView tvTime;
		
		/**
		 * 被购买数量
		 */
		private TextView tvBuyNum;
		
		/**
		 * 评分
		 */
		private RatingBar rbBar;
		
		/**
		 * 已有
		 */
		private TextView tvFlowerNum;
		
		/**
		 * 提交
		 */
		private TextView tvSubmit;
	}

}

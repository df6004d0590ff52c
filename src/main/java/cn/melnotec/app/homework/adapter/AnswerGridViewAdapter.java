/*
 * Shows Answer records as cells in a grid. Each cell has the view count and nickname, and its
 * content or picture is shown only when the logged-in user wrote the answer or has bought it. The
 * user id is read once from StatusRecordBiz in the constructor and compared with each answer's
 * author. Other answers get a locked background chosen by their isView value. Cells are recycled
 * through a tag-held ViewHolder, and updateData swaps the list and redraws.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.bll.StatusRecordBiz;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Answer;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 答案网格适配器
 */
public class AnswerGridViewAdapter extends BaseAdapter {

	private List<Answer> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * One set of options for all answer pictures: the loading drawable while fetching, load_failed
	 * for an empty URI or an error, and no rounding.
	 */
	DisplayImageOptions options;
	//查看购买状态表
	private StatusRecordBiz biz;
	//登陆用户的ID
	private String userid;

	/**
	 * The user id is taken once here, so a later change of logged-in user is not seen by this
	 * adapter instance.
	 */
	public AnswerGridViewAdapter(Context context, List<Answer> list) {
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.load_failed) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.load_failed) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.build();
		biz = new StatusRecordBiz(context);
		userid = biz.getUserid();
		setList(list);
	}

	/**
	 * Private, so after construction only updateData can replace the list; a null list becomes
	 * empty.
	 */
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.answer_question_gridview_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_answer_question_icon);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_answer_question_content);
			holder.tvBrowse = (TextView) convertView.findViewById(R.id.tv_answer_question_browse);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_answer_question_nickname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Answer answer = list.get(position);
		// A view number of 12 gives the text "浏览12次".
		holder.tvBrowse.setText("浏览"+answer.getViewNum()+"次");
		holder.tvNickname.setText(answer.getNickname());
		//是否是自己的或已购买
		if((!StringUtils.isEmpty(userid)&& userid.equals(answer.getUserid())) || "1".equals(answer.getIsBuy())){
			// This branch runs when the non-empty userid equals the answer's author or isBuy is
			// "1". A text-only answer shows its content over the bought background.
			if(StringUtils.isEmpty(answer.getSicon())){
				holder.tvContent.setVisibility(View.VISIBLE);
				holder.tvContent.setText(answer.getContent());
				// The cell may be recycled from an answer that had a picture, so the old bitmap is
				// cleared; otherwise it would cover the background.
				holder.ivIcon.setImageBitmap(null);
				holder.ivIcon.setBackgroundResource(R.drawable.iv_buyed_answer);
			}else{
				holder.tvContent.setVisibility(View.INVISIBLE);
				// An answer with a picture hides the text and loads sicon asynchronously over the
				// bought background.
				imageLoader.displayImage(answer.getSicon(), holder.ivIcon, options);
				holder.ivIcon.setBackgroundResource(R.drawable.iv_buyed_answer);
			}
		}else{
			// Locked answers always hide the text and clear the bitmap. isView "1" picks the buy
			// background, and any other value picks the see background.
			if("1".equals(answer.getIsView())){
				holder.tvContent.setVisibility(View.INVISIBLE);
				holder.ivIcon.setImageBitmap(null);
				holder.ivIcon.setBackgroundResource(R.drawable.iv_buy_answer);
			}else{
				holder.tvContent.setVisibility(View.INVISIBLE);
				holder.ivIcon.setImageBitmap(null);
				holder.ivIcon.setBackgroundResource(R.drawable.iv_see_answer);
			}
		}
		return convertView;
	}

	public void updateData(List<Answer> list) {
		setList(list);
		notifyDataSetChanged();
	}

	private class ViewHolder {

		private ImageView ivIcon;

		private TextView tvBrowse;
		
		private TextView tvContent;
		
		/**
		 * 昵称
		 */
		private TextView tvNickname;
		
	}

}

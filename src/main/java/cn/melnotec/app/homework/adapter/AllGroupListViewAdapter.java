/*
 * Shows a list of Group records as chatroom_listitem rows, each with a rounded group icon, the
 * group name, the last sender's nickname, emoji-rendered content, a message count and a badge.
 * Rows are recycled through a ViewHolder stored in each view's tag, and one DisplayImageOptions
 * object serves every icon load. The constructor flag and each group's status together decide
 * whether the badge shows and which background it gets. updateData swaps the backing list and asks
 * the attached list view to redraw.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.Group;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.SmileUtils;
import cn.melnotec.app.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室（群组）列表适配器
 */
public class AllGroupListViewAdapter extends BaseAdapter {

	/**
	 * Never null once setList has run, because a null argument is replaced by an empty ArrayList.
	 * The caller's list object is kept as is, not copied.
	 */
	private List<Group> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * The chatroom_default drawable is shown while loading, for an empty URI and on failure, and
	 * corners are rounded by DensityUtil.dip2px(context, 5) pixels.
	 */
	DisplayImageOptions options;
	//判断是否显示创建的Flag
	private boolean flag;

	public AllGroupListViewAdapter(Context context, List<Group> list,boolean flag) {
		this.inflater = LayoutInflater.from(context);
		this.context=context;
		this.flag=flag;
		setList(list);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chatroom_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.chatroom_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.chatroom_default) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 5))) // 圆角
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true).build();
	}

	/**
	 * Only replaces the list and does not redraw, so a caller using it directly must call
	 * notifyDataSetChanged; updateData does both.
	 */
	public void setList(List<Group> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Group>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Group getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not follow a group when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflation happens only for new rows; recycled rows reuse the views cached in the
			// holder kept in the tag.
			convertView = inflater.inflate(R.layout.chatroom_listitem, null);
			holder = new ViewHolder();
			holder.createText = (TextView) convertView.findViewById(R.id.iv_chatroom_flag);
			holder.createIcon = (ImageView) convertView.findViewById(R.id.iv_chatroom_groupicon);
			holder.groupName = (TextView) convertView.findViewById(R.id.tv_groupname);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_chat_nickname);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chat_content);
			holder.messageNumber = (TextView) convertView.findViewById(R.id.tv_chatroom_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The badge's visibility is set on every bind because a recycled row keeps whatever the
		// previous group left; the status check below may hide it again.
		if(flag){
			holder.createText.setVisibility(View.VISIBLE);
		}else{
			holder.createText.setVisibility(View.INVISIBLE);
		}
		final Group group = list.get(position);
		imageLoader.displayImage(group.getGroupIcon(),holder.createIcon,options);
		holder.groupName.setText(group.getGroupName());
		// An empty nickname is shown as is, while a non-empty one gets a colon, so "Tom" becomes
		// "Tom:".
		if(StringUtils.isEmpty(group.getNickName())){
			holder.userName.setText(group.getNickName());
		}else{
			holder.userName.setText(group.getNickName()+":");
		}
		
		// Status "1" and "2" only change the badge background and leave the visibility chosen by
		// flag. Any other status, including null (because "1".equals(null) is false), hides the
		// badge even when flag is true.
		if("1".equals(group.getStatus())){
			//创建的
			holder.createText.setBackgroundResource(R.drawable.chatroom_creat);
		}else if("2".equals(group.getStatus())){
			//加入的
			holder.createText.setBackgroundResource(R.drawable.chatroom_join);
		}else{
			//什么都不是
			holder.createText.setVisibility(View.INVISIBLE);
		}
		holder.messageNumber.setText(group.getMsgNum());
		// SmileUtils turns the content into a Spannable, and BufferType.SPANNABLE keeps those
		// spans in the text view.
		Spannable span = SmileUtils.getSmiledText(context, group.getContent());
		holder.content.setText(span, TextView.BufferType.SPANNABLE);
		return convertView;
	}

	public void updateData(List<Group> list) {
		setList(list);
		notifyDataSetChanged();
	}

	/**
	 * Caches the child views found by findViewById so that rebinding a recycled row skips the
	 * lookups.
	 */
	private class ViewHolder {
		/**
		 * 是否创建
		 */
		private TextView createText;
		/**
		 * 用户图标
		 */
		private ImageView userIcon;
		/**
		 * 群组图标
		 */
		private ImageView createIcon;
		/**
		 * 群组名称
		 */
		private TextView groupName;
		/**
		 * 用户名称
		 */
		private TextView userName;
		/**
		 * 内容
		 */
		private TextView content;
		/**
		 * 消息数量
		 */
		private TextView messageNumber;
	}

}

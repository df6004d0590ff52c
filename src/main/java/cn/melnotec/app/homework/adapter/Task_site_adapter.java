/*
 * Binds a list of Question records to rows. Each row shows the asker's round avatar, name, sex
 * icon, grade, reward, answer count, relative time, text and at most one attached picture. getView
 * reuses inflated rows through a ViewHolder kept in the view's tag. For each row it builds a fresh
 * Task_site_picadapter from the question's picture path to fill the inner NoScrollGridView. Taps
 * on the picture grid or the avatar are passed with the row position to the Pic_click listener set
 * through PicClick, so that listener has to be set before rows can be tapped.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.entity.Question;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.NoScrollGridView;

import com.bumptech.glide.Glide;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class Task_site_adapter extends BaseAdapter {

	/**
	 * Receives picture and avatar taps; stays null until PicClick is called.
	 */
	Pic_click pic_click;
	int screenWidth;
	String pic_path = "";
	/**
	 * Held by reference as given to the constructor; getCount and getView read it on every call.
	 */
	List<Question> questionList;

	public Task_site_adapter(int screenWidth, List<Question> questionList) {
		this.screenWidth = screenWidth;
		this.questionList = questionList;
	}

	class ViewHolder {
		ImageView img_icon, img_sex;
		TextView tv_name, tv_xueli, tv_xuanshangNum, tv_replayNum, tv_time,
				tv_text;
		NoScrollGridView NoScrollGridView;
	}

	@Override
	public int getCount() {
		return questionList.size();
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
	public View getView(final int po, View view, final ViewGroup viewGroup) {
		final ViewHolder holder;
		// Only a new row inflates the layout and looks up its child views; a recycled row gets
		// them back from its tag, so each value below has to be set on every call to overwrite
		// what the previous question left.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.task_site_adapter_layout, null);
			holder.img_icon = (ImageView) view.findViewById(R.id.img_icon);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.img_sex = (ImageView) view.findViewById(R.id.img_sex);
			holder.tv_xueli = (TextView) view.findViewById(R.id.tv_xueli);
			holder.tv_xuanshangNum = (TextView) view.findViewById(R.id.tv_xuanshangNum);
			holder.tv_replayNum = (TextView) view.findViewById(R.id.tv_replayNum);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_text = (TextView) view.findViewById(R.id.tv_text);
			holder.NoScrollGridView = (NoScrollGridView) view.findViewById(R.id.NoScrollGridView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 图片
		Glide.with(viewGroup.getContext())
				.load(StringUtils.getImgUrl(StringUtils.toString(questionList.get(po).getUsericon())))
				.error(R.drawable.user)
				.bitmapTransform(new CropCircleTransformation(viewGroup.getContext()))
				.crossFade(200).into(holder.img_icon);
		holder.tv_name.setText(questionList.get(po).getUsername());
		// 性别
		if (questionList.get(po).getUsersex().equals("1")) {
			// Sex code "1" shows the male icon, "2" the female icon and "0" hides the icon but
			// keeps its space; any other code leaves the icon as the recycled row had it.
			holder.img_sex.setVisibility(View.VISIBLE);
			holder.img_sex.setBackgroundResource(R.drawable.sex_man);
		} else if (questionList.get(po).getUsersex().equals("2")) {
			holder.img_sex.setVisibility(View.VISIBLE);
			holder.img_sex.setBackgroundResource(R.drawable.sex_woman);
		} else if (questionList.get(po).getUsersex().equals("0")) {
			holder.img_sex.setVisibility(View.INVISIBLE);
		}
		holder.tv_xueli.setText(questionList.get(po).getGrade());
		holder.tv_xuanshangNum.setText(questionList.get(po).getReward());
		holder.tv_replayNum.setText(questionList.get(po).getAnswerNum());
		holder.tv_time.setText(StringUtils.showTime(questionList.get(po).getCreateTime()));
		holder.tv_text.setText(questionList.get(po).getContent());

		// Shared field overwritten on each bind; it only carries the current question's picture
		// path into the picture adapter.
		pic_path = questionList.get(po).getSicon();

		// The picture adapter shows one cell when this path is longer than five characters and
		// none otherwise.
		Task_site_picadapter picadapter = new Task_site_picadapter(
				screenWidth, pic_path);
		holder.NoScrollGridView.setAdapter(picadapter);
		holder.NoScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// po is the captured row position, so a tap on any picture cell reports the
				// question, not the cell.
				pic_click.pic_click(po);
			}
		});
		holder.img_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pic_click.usericon_click(po);
			}
		});
		return view;
	}

	// 点击接口
	public void PicClick(Pic_click pic_click) {
		// Replaces any earlier listener; the click handlers read this field at tap time, so rows
		// already shown use the new one.
		this.pic_click = pic_click;
	}

	public interface Pic_click {
		void pic_click(int po);

		void usericon_click(int po);
	}

}

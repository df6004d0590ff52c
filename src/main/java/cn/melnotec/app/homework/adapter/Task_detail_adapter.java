/*
 * Lists Question answers to a task, each with a circular avatar, name, a sex icon picked from a
 * code, grade, time and text. Media follows a fixed precedence: a voice icon if there is voice,
 * otherwise a picture grid if there is a picture list, otherwise neither. An adopt button's
 * visibility comes from the constructor's is_show flag and its background from the answer's isbuy
 * value. Rows are read from list_data by position, and taps on the avatar, voice icon, grid
 * pictures and adopt button go to the Adapter_Click registered through click().
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melnotec.app.entity.Question;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.NoScrollGridView;

import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class Task_detail_adapter extends BaseAdapter {
	List<Question> list_data;
	Adapter_Click adapter_click;
	/**
	 * Passed on to each Task_site_picadapter that the picture grid uses.
	 */
	int screenWidth;
	/**
	 * Set once in the constructor and unboxed on every bind to show or hide the adopt button in
	 * all rows.
	 */
	Boolean is_show;

	public Task_detail_adapter(int screenWidth, List<Question> list_data,
			Boolean is_show) {
		this.screenWidth = screenWidth;
		this.list_data = list_data;
		this.is_show = is_show;

	}

	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated and its children are cached in a ViewHolder; a recycled view gets
		// its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.task_detail_adapter_layout, null);
			holder.img_icon = (ImageView) convertView
					.findViewById(R.id.img_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.img_sex = (ImageView) convertView.findViewById(R.id.img_sex);
			holder.tv_xuanli = (TextView) convertView
					.findViewById(R.id.tv_xueli);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.img_voice = (ImageView) convertView
					.findViewById(R.id.img_voice);
			holder.tv_caina = (TextView) convertView
					.findViewById(R.id.tv_caina);
			holder.NoScrollGridView = (NoScrollGridView) convertView
					.findViewById(R.id.NoScrollGridView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Glide.with(parent.getContext())
				.load(StringUtils.getImgUrl(StringUtils.toString(list_data.get(
						position).getUsericon())))
				.error(R.drawable.user)
				.bitmapTransform(new CropCircleTransformation(parent.getContext()))
				.crossFade(200)
				.into(holder.img_icon);
		holder.tv_name.setText(list_data.get(position).getUsername());
		// Code "0" hides the sex icon with INVISIBLE so it still takes up space, "1" shows sex_man
		// and "2" shows sex_woman; any other code leaves the view as it was.
		if (list_data.get(position).getUsersex().equals("0")) {// 0保密 1男 2女
			holder.img_sex.setVisibility(View.INVISIBLE);
		} else if (list_data.get(position).getUsersex().equals("1")) {
			holder.img_sex.setVisibility(View.VISIBLE);
			holder.img_sex.setBackgroundResource(R.drawable.sex_man);
		} else if (list_data.get(position).getUsersex().equals("2")) {
			holder.img_sex.setVisibility(View.VISIBLE);
			holder.img_sex.setBackgroundResource(R.drawable.sex_woman);
		}
		holder.tv_xuanli.setText(list_data.get(position).getGrade());// 等级
		holder.tv_time.setText(StringUtils.showTime(list_data.get(position)
				.getCreateTime()));// 回答时间
		if (is_show) {
			holder.tv_caina.setVisibility(View.VISIBLE);// 显示采纳按钮
		} else {
			holder.tv_caina.setVisibility(View.GONE);// 隐藏采纳按钮
		}
		// isbuy "0" marks an answer not yet adopted and gets the round_73c7e6 background; any
		// other value gets round2_bbbbbb.
		if (list_data.get(position).getIsbuy().equals("0")) {
			holder.tv_caina.setBackgroundResource(R.drawable.round_73c7e6);// 未被采纳
		} else {
			holder.tv_caina.setBackgroundResource(R.drawable.round2_bbbbbb);// 已被采纳
		}
		// Empty content hides the text view entirely rather than showing a blank line.
		if (list_data.get(position).getContent().equals("")) {// 文字
			holder.tv_text.setVisibility(View.GONE);
		} else {
			holder.tv_text.setVisibility(View.VISIBLE);
			holder.tv_text.setText(list_data.get(position).getContent());// 回答内容
		}

		// A non-empty voice value wins over pictures: the grid is hidden even if sicon also has
		// entries.
		if (!list_data.get(position).getVoice().equals("")) {
			holder.img_voice.setVisibility(View.VISIBLE);// 语音
			holder.NoScrollGridView.setVisibility(View.GONE);
		} else {
			if (!list_data.get(position).getSicon().equals("")) {// 图片
				holder.img_voice.setVisibility(View.GONE);
				// sicon is split on commas, and only the first entry is handed to
				// Task_site_picadapter, e.g. "a.jpg,b.jpg" passes "a.jpg".
				List<String> result = Arrays.asList(list_data.get(position)
						.getSicon().split(","));
				if (result.size() > 0) {
					holder.NoScrollGridView.setVisibility(View.VISIBLE);
					Task_site_picadapter picadapter = new Task_site_picadapter(
							screenWidth, result.get(0));
					holder.NoScrollGridView.setAdapter(picadapter);
				}
			} else {
				holder.img_voice.setVisibility(View.GONE);
				holder.NoScrollGridView.setVisibility(View.GONE);
			}

		}
		// Listeners are set on each bind so the captured position matches the row now shown in
		// this recycled view; click() must be called before any tap.
		holder.img_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter_click.icon_click(position);
			}
		});
		// holder is not effectively final, so the listeners below capture this final copy instead.
		final ViewHolder finalholder = holder;
		holder.img_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter_click.Voice_click(finalholder.img_voice, position);
			}

		});
		// 图片
		holder.NoScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position1, long id) {
				adapter_click.Pic_click(position, position1);
			}
		});
		// 采纳答案
		holder.tv_caina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list_data.get(position).getIsbuy().equals("0")) {
					adapter_click.Add_caina(finalholder.tv_caina, position);
				} else {
					Toast.makeText(parent.getContext(), "已经采纳", Toast.LENGTH_SHORT).show();
				}

			}
		});
		return convertView;
	}

	/**
	 * Caches one answer row's child views so rebinding skips findViewById.
	 */
	class ViewHolder {
		ImageView img_icon;
		TextView tv_name;
		ImageView img_sex;
		TextView tv_xuanli;
		TextView tv_time;
		TextView tv_text;
		ImageView img_voice;
		NoScrollGridView NoScrollGridView;
		TextView tv_caina;
	}

	/**
	 * Registers the callback used by every click handler in getView.
	 */
	public void click(Adapter_Click adapter_click) {
		this.adapter_click = adapter_click;
	}

	/**
	 * Callbacks for avatar, voice, grid picture and adopt-button taps; the voice and adopt
	 * callbacks also receive the tapped view so the receiver can update it.
	 */
	public interface Adapter_Click {
		void icon_click(int position);

		void Voice_click(ImageView view, int position);

		void Pic_click(int position, int position1);

		void Add_caina(TextView view, int position);
	}

}

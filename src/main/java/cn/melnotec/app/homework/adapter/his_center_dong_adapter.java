/*
 * Binds each dongtai_entity in list_data to one his_center_dong_adapter_item row: name, text,
 * time, counts, round avatar, zan icon, the tv_zhiding badge and tv_guanzhu. After that it picks
 * at most one media area for the row, in a fixed order: the video player, then the voice icon,
 * then a picture grid, else none. Row views are cached in a ViewHolder kept as the view's tag.
 * Click listeners pass the row position to the Adapter_Click given through click(), which must be
 * set before any row is tapped.
 */
package cn.melnotec.app.homework.adapter;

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

public class his_center_dong_adapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so getCount and getView always read its current
     * contents.
     */
    List<dongtai_entity> list_data;
    /**
     * Used only to size the picture grid, by passing it to dongtai_adapter_pic.
     */
    int screenWidth;
    /**
     * When this equals "my", tv_guanzhu is hidden on every row whatever the entity holds.
     */
    String type = "";

    public his_center_dong_adapter(int screenWidth, List<dongtai_entity> list, String type) {
        this.screenWidth = screenWidth;
        this.list_data = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list_data.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item or id through the adapter; listeners receive the position and index
        // list_data themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.his_center_dong_adapter_item, null);
            holder.img_icon = (ImageView) convertView.findViewById(R.id.img_userIcon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_zhiding = (TextView) convertView.findViewById(R.id.tv_zhiding);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_guanzhu = (TextView) convertView.findViewById(R.id.tv_guanzhu);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.pic_gridview = (NoScrollGridView) convertView.findViewById(R.id.pic_GridView);
            holder.layout_video = (RelativeLayout) convertView.findViewById(R.id.layout_video);
            holder.img_video = (ImageView) convertView.findViewById(R.id.img_video);
            holder.img_voice = (ImageView) convertView.findViewById(R.id.img_voice);
            holder.layout_comment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
            holder.layout_comment1 = (LinearLayout) convertView.findViewById(R.id.layout_comment1);
            holder.layout_comment1_name = (TextView) convertView.findViewById(R.id.layout_comment1_name);
            holder.layout_comment1_comment = (TextView) convertView.findViewById(R.id.layout_comment1_comment);
            holder.layout_comment2 = (LinearLayout) convertView.findViewById(R.id.layout_comment2);
            holder.layout_comment2_name = (TextView) convertView.findViewById(R.id.layout_comment2_name);
            holder.layout_comment2_comment = (TextView) convertView.findViewById(R.id.layout_comment2_comment);
            holder.img_zan = (ImageView) convertView.findViewById(R.id.img_zan);
            holder.tv_zanNum = (TextView) convertView.findViewById(R.id.tv_zanNum);
            holder.img_replay = (ImageView) convertView.findViewById(R.id.img_replay);
            holder.tv_replayNum = (TextView) convertView.findViewById(R.id.tv_replayNum);
            holder.img_share = (ImageView) convertView.findViewById(R.id.img_share);
            holder.tv_shareNum = (TextView) convertView.findViewById(R.id.tv_shareNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Looked up on every bind rather than cached in the holder branch, so recycled views also
        // get the player from their own layout.
        holder.videoplayer = (JCVideoPlayerStandard) convertView.findViewById(R.id.videoplayer);

        holder.tv_name.setText(list_data.get(position).getNAME());
        // CONTENT must not be null, since it is compared with equals; an empty string hides the
        // text view.
        if (list_data.get(position).getCONTENT().equals("")) {
            holder.tv_text.setVisibility(View.GONE);
        } else {
            holder.tv_text.setVisibility(View.VISIBLE);
            if (list_data.get(position).getTopicid() == 0) {
                holder.tv_text.setText(list_data.get(position).getCONTENT());
            } else {
                // Both the topic title and the content are HTML-escaped, so only the font tag is
                // parsed as markup. For example, title "a<b" and content "x" render as a coloured
                // "#a&lt;b#" shown as "#a<b#", followed by "x".
                String contents = "<font color='#c6a700'>#" + TextUtils.htmlEncode(list_data.get(position).getTopic_title()) + "#</font>" + TextUtils.htmlEncode(list_data.get(position).getCONTENT());
                holder.tv_text.setText(Html.fromHtml(contents));
            }

        }
        holder.tv_time.setText(StringUtils.showTime(list_data.get(position).getCREATETIME()));
        // Appending "" makes each count a String, so setText takes it as text rather than as an
        // int resource id.
        holder.tv_zanNum.setText(list_data.get(position).getZAN_NUM()+"");
        holder.tv_replayNum.setText(list_data.get(position).getREVIEW_NUM()+"");
        holder.tv_shareNum.setText(list_data.get(position).getSHARE_NUM()+"");
        // The avatar is cropped to a circle, and R.drawable.user is shown if the load fails.
        Glide.with(parent.getContext())
                .load(StringUtils.getImgUrl(StringUtils.toString(list_data.get(position).getUSERICON())))
                .error(R.drawable.user)
                .bitmapTransform(new CropCircleTransformation(parent.getContext()))
                .crossFade(200)
                .into(holder.img_icon);
        // Only the exact string "0" gives the plain zan icon; any other value shows have_zan.
        if (list_data.get(position).getIszan().equals("0")) {
            holder.img_zan.setBackgroundResource(R.drawable.zan);
        } else {
            holder.img_zan.setBackgroundResource(R.drawable.have_zan);
        }
        // Each branch sets visibility both ways, so a recycled row never keeps the previous row's
        // badge or button state.
        if (list_data.get(position).getISTOP() == 1) {
            holder.tv_zhiding.setVisibility(View.VISIBLE);
        } else {
            holder.tv_zhiding.setVisibility(View.GONE);
        }
        if (type.equals("my")) {
            holder.tv_guanzhu.setVisibility(View.GONE);
        } else {
            // tv_guanzhu shows only when isfollow is "0" and the row's USERID is not the stored
            // user id. For example, a stored id "15" and USERID 15 give "15".equals("15"), so the
            // button is hidden for one's own post.
            if (list_data.get(position).getIsfollow().equals("0")) {
                StatusRecordBiz srb = new StatusRecordBiz(parent.getContext());
                String myuser_id = srb.getUserid();
                if (myuser_id.equals("" + list_data.get(position).getUSERID())) {
                    holder.tv_guanzhu.setVisibility(View.GONE);
                } else {
                    holder.tv_guanzhu.setVisibility(View.VISIBLE);
                }

            } else {
                holder.tv_guanzhu.setVisibility(View.GONE);
            }
        }

        // The branches are tested in order, so a row with both VIDEO and SICON shows only the
        // video. Every branch sets all of the player, voice icon and grid, so recycled rows drop
        // the old row's media.
        if (!list_data.get(position).getVIDEO().equals("") && list_data.get(position).getVIDEO().length() > 10) {
            //videoplayer
            holder.layout_video.setVisibility(View.GONE);
            holder.img_voice.setVisibility(View.GONE);
            holder.pic_gridview.setVisibility(View.GONE);
            holder.videoplayer.setVisibility(View.VISIBLE);
            List<String> result = Arrays.asList(list_data.get(position).getICON().split(","));
            holder.videoplayer.setUp(list_data.get(position).getVIDEO(), 1, "");
            String video_icon = "";
            // The thumbnail path is ICON cut before its last "w" when that "w" is past index 1.
            // For example, "ab/xw1" has lastIndexOf 4, giving "ab/x". A "w" at index 0 or 1, or
            // none at all, keeps the whole string.
            int inde = list_data.get(position).getICON().lastIndexOf("w");
            if (inde > 1) {
                video_icon = StringUtils.toString(list_data.get(position).getICON().substring(0, inde));
            } else {
                video_icon = StringUtils.toString(list_data.get(position).getICON());
            }
            Glide.with(parent.getContext())
                    .load(StringUtils.getImgUrl(video_icon))
                    .error(new ColorDrawable(0xffcccccc))
                    .into(holder.videoplayer.thumbImageView);
        } else if (!list_data.get(position).getVOICE().equals("") && list_data.get(position).getVOICE().length() > 10) {
            holder.img_voice.setVisibility(View.VISIBLE); // 音频
            holder.layout_video.setVisibility(View.GONE);
            holder.pic_gridview.setVisibility(View.GONE);
            holder.videoplayer.setVisibility(View.GONE);
        } else if (!list_data.get(position).getSICON().equals("")) {
            holder.pic_gridview.setVisibility(View.VISIBLE);
            holder.layout_video.setVisibility(View.GONE);
            holder.img_voice.setVisibility(View.GONE);
            holder.videoplayer.setVisibility(View.GONE);
            // SICON is split on commas, and a new dongtai_adapter_pic is built on each bind. So
            // "a.jpg,b.jpg" gives a two-cell grid.
            List<String> result = Arrays.asList(list_data.get(position).getSICON().split(","));
            dongtai_adapter_pic adapter_pic = new dongtai_adapter_pic(screenWidth, result);
            holder.pic_gridview.setAdapter(adapter_pic);

        } else {
            holder.pic_gridview.setVisibility(View.GONE);
            holder.layout_video.setVisibility(View.GONE);
            holder.img_voice.setVisibility(View.GONE);
            holder.videoplayer.setVisibility(View.GONE);
        }
        // A final copy of the holder, so the anonymous listeners can reach its views.
        final ViewHolder holder1 = holder;
        // Listeners are reassigned on every bind, so a recycled view reports its current position
        // rather than the one it was first built for.
        holder.img_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //视频点击
                adapter_click.Video_click(position);
            }
        });
        holder.img_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //音频点击
                adapter_click.Voice_click(holder1.img_voice, position);
            }
        });
        // The callback gets both the row position and the index of the tapped picture within that
        // row's grid.
        holder.pic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position_pic, long id) {
                //图片点击
                adapter_click.Pic_click(position, position_pic);
            }
        });
        holder.img_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点赞
            }
        });
        holder.img_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //评论
            }
        });
        holder.img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //分享
            }
        });
        // The handler receives the row's tv_guanzhu so it can update that view directly.
        holder.tv_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关注
                adapter_click.Add_guanzhu(holder1.tv_guanzhu, position);
            }
        });
        holder.img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //头像点击
                adapter_click.Icon_click(position);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's looked-up views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        JCVideoPlayerStandard videoplayer;
        NoScrollGridView pic_gridview;
        ImageView img_icon, img_zan, img_replay, img_share, img_video, img_voice;
        TextView tv_name, tv_text, tv_time, tv_zhiding, tv_guanzhu, layout_comment1_name, layout_comment1_comment,
                layout_comment2_name, layout_comment2_comment, tv_zanNum, tv_replayNum, tv_shareNum;
        LinearLayout layout_comment, layout_comment1, layout_comment2;
        RelativeLayout layout_video;
    }


    /**
     * Stays null until click() is called; every forwarding listener calls it without checking.
     */
    Adapter_Click adapter_click;

    public void click(Adapter_Click adapter_click_) {
        this.adapter_click = adapter_click_;
    }

    /**
     * Receives row clicks forwarded by getView; Voice_click and Add_guanzhu also get the tapped
     * view.
     */
    public interface Adapter_Click {
        public void Video_click(int position);

        public void Voice_click(ImageView img, int position);

        public void Pic_click(int position, int position_item);

        public void Add_guanzhu(TextView tv_guanzhu, int position);

        public void Icon_click(int position);
    }
}

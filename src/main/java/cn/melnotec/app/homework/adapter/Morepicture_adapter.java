/*
 * Shows local picture files as square thumbnails with a selection overlay, sized from the screen
 * width passed in. Each row's look follows its picture_entity: a checked entry shows a check mark
 * and a half-transparent overlay, and an unchecked one hides both. Taps on a thumbnail go to the
 * Pic_click callback set through click, with only the position. The adapter does not change the
 * checked state itself.
 */
package cn.melnotec.app.homework.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.melnotec.app.entity.picture_entity;
import cn.melnotec.app.homework.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class Morepicture_adapter extends BaseAdapter {
    List<picture_entity> list;
    Pic_click pic_click;
    /**
     * Width in pixels, used to size each thumbnail to about a quarter of it.
     */
    int screenWidth;

    public Morepicture_adapter(List<picture_entity> list,int screenWidth) {
        this.list = list;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        return list.size();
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
        ViewHolder viewHolder;
        if (view==null){
            view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.morepicture_adapter_item, null);
            viewHolder = new ViewHolder();
            viewHolder.img_pic = (ImageView) view.findViewById(R.id.image);
            viewHolder.img_pic2 = (ImageView) view.findViewById(R.id.image2);
            viewHolder.img_check = (ImageView) view.findViewById(R.id.img_check);
            view.setTag(viewHolder);

        }else{
            viewHolder= (ViewHolder) view.getTag();
        }
        // With a screenWidth of 1080, both sides come to 270 - 4 = 266 pixels. The picture and the
        // overlay on top of it get the same size.
        int height = screenWidth / 4 - 4;
        int width = screenWidth / 4 - 4;
        // The cast needs the image's parent to be a FrameLayout. The params are edited and set
        // back so the new size is applied.
        FrameLayout.LayoutParams  layoutParams= (FrameLayout.LayoutParams) viewHolder.img_pic.getLayoutParams();
        layoutParams.height=height;
        layoutParams.width=width;
        viewHolder.img_pic.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams layoutParams2= (FrameLayout.LayoutParams) viewHolder.img_pic2.getLayoutParams();
        layoutParams2.height=height;
        layoutParams2.width=width;
        viewHolder.img_pic2.setLayoutParams(layoutParams2);

        // The image is decoded from the file at the entry's path, center-cropped, and requested at
        // screenWidth/4 square, which is 270 by 270 for a width of 1080. img_ba shows while it
        // loads and em_empty_photo if it fails.
        File file=new File(list.get(i).getPath());
        Glide.with(viewGroup.getContext()).load(file).placeholder(R.drawable.img_ba).error(R.drawable.em_empty_photo).centerCrop().override(screenWidth/4,screenWidth/4).into(viewHolder.img_pic);

        // Both branches set visibility and alpha because a recycled row would otherwise keep the
        // checked look of the item it showed before.
        if (list.get(i).getIs_check()){
            viewHolder.img_check.setVisibility(View.VISIBLE);
            viewHolder.img_pic2.setAlpha(0.5f);
        }else{
            viewHolder.img_check.setVisibility(View.GONE);
            viewHolder.img_pic2.setAlpha(0);
        }

        // Set again on each bind so the captured position matches the entry now shown.
        viewHolder.img_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pic_click.Pic_click(i);
            }
        });


        return view;
    }
    public void click(Pic_click pic_click){
        this.pic_click=pic_click;
    }
    public interface Pic_click{
        void Pic_click(int i);
    }
    class ViewHolder{
        ImageView img_pic;
        ImageView img_pic2;
        ImageView img_check;
    }
}

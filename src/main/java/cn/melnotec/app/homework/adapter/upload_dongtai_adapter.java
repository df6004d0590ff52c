/*
 * Shows chosen local image files as square thumbnails in a grid, each with a delete button. Cell
 * size is derived from screenWidth. Tapping delete passes the row position to the DeleteListener
 * set through delete_pic(). That listener must be set before any delete is tapped.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melnotec.app.homework.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.util.List;

public class upload_dongtai_adapter extends BaseAdapter {
    List<String> list_pic;
    int screenWidth;
    Context context;
    SimpleTarget<Bitmap> mSimpleTarget;

    public upload_dongtai_adapter(List<String> list_pic_, int screenWidth_, Context context_) {
        this.list_pic = list_pic_;
        this.screenWidth = screenWidth_;
        this.context = context_;
    }

    @Override
    public int getCount() {
        return list_pic.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters here, the id is the position itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.upload_dongtai_adapter_item, null);
            holder = new ViewHolder();
            holder.img_pic = (ImageView) convertView.findViewById(R.id.image);
            holder.img_del= (ImageView) convertView.findViewById(R.id.img_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置图片的宽高
        int imgWidth = screenWidth / 4 - 8;
        // Both sides are a quarter of the screen less 8 px. For example, screenWidth 1080 gives
        // 270 - 8 = 262.
        int imgHeight = screenWidth / 4 - 8;
        // This cast requires the image's parent in upload_dongtai_adapter_item to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) holder.img_pic
                .getLayoutParams();
        imgParams.height = imgHeight;
        imgParams.width = imgWidth;
        holder.img_pic.setLayoutParams(imgParams);
        File mImgFile = new File(list_pic.get(position));
        // Each path is read as a local File and decoded at screenWidth/4 square, which is 270 for
        // 1080. It is then centre-cropped into the slightly smaller view, with em_empty_photo
        // shown while loading and on error.
        Glide.with(context)
                .load(mImgFile)
                .placeholder(R.drawable.em_empty_photo)
                .error(R.drawable.em_empty_photo)
                .centerCrop()
                .override(screenWidth / 4, screenWidth / 4)
                .into(holder.img_pic);
        // The listener is rebound on each bind, so a recycled cell deletes its current position;
        // deleteListener must be set first.
        holder.img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteListener.del_lis(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView img_pic;
        ImageView img_del;
    }


    /**
     * Stays null until delete_pic() is called.
     */
    DeleteListener deleteListener;

    public void delete_pic(DeleteListener deleteListener_) {
        this.deleteListener = deleteListener_;
    }

    public interface DeleteListener {
        public void del_lis(int position);
    }
}

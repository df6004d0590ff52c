/*
 * Supplies the rows of a ListView of users, each showing a rounded avatar, a nickname with a
 * gender icon, a grade name, a stop marker and, in selection mode, a checkbox image. The image
 * options and the two gender drawables are built once in the constructor and shared by every row.
 * The list is kept by reference, and updateData replaces it and then notifies the view. Rows are
 * recycled through a ViewHolder stored as each view's tag, and every bind resets each conditional
 * view so that no state leaks from a recycled row.
 */
package cn.melnotec.app.homework.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.entity.User;
import cn.melnotec.app.utils.DensityUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表适配器
 */
public class UserListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<User> list;
    private ImageLoader imageLoader;
    /**
     * Fixed at construction; when true, each row shows a checked or unchecked image based on the
     * user's invited flag.
     */
    private boolean isSelect;
    /**
     * Shared by every row, with rounded corners and a stretched scale type applied to the avatar.
     */
    DisplayImageOptions options; //头像图片基本设置
    Drawable img_male;//性别为男的填充图片
    Drawable img_female;//性别为女的填充图片




    /**
     * The context is used only during construction and is not kept.
     */
    public UserListAdapter(Context context, List<User> list,boolean isSelect) {
        this.inflater = LayoutInflater.from(context);
        setList(list);
        this.imageLoader = ImageLoader.getInstance();
        this.isSelect=isSelect;
        //设置头像图片的填充方式
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.usericon_default)         //加载图片时的图片
                .showImageForEmptyUri(R.drawable.usericon_default)    //没有图片资源时的图片
                .showImageOnFail(R.drawable.usericon_default)        //加载失败时的图片
                .cacheInMemory(true)                   //启用内存缓存
                .cacheOnDisk(true)                     //启用外存缓存
                .considerExifParams(true)              //启用EXIF和JPEG图像格式
                .displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 10))) //设置显示风格这里是圆角矩形
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // The gender drawables are loaded once here, so getView only attaches them.
        Resources res = context.getResources();
        img_male=res.getDrawable(R.drawable.male);
        img_female=res.getDrawable(R.drawable.female);
    }


    /**
     * Stores the caller's list itself, and null becomes an empty list so getCount returns 0.
     */
    public void setList(List<User> list) {

        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<User>();
        }

    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public User getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across updateData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates only when no recycled row is offered; a null root leaves the item root's
            // layout parameters unresolved against the parent.
            convertView = this.inflater.inflate(R.layout.user_listview_item, null);

            holder = new ViewHolder();
            holder.ivUserIcon = (ImageView) convertView.findViewById(R.id.iv_user_list_usericon);
            holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_user_list_nickname);
            holder.tvGradename = (TextView) convertView.findViewById(R.id.tv_user_list_grade);
            holder.ivIsstop=(ImageView) convertView.findViewById(R.id.iv_user_list_isstop);
            holder.ivIsselect=(ImageView) convertView.findViewById(R.id.iv_user_list_isSelect);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Throws IndexOutOfBoundsException if position is outside the list.
        final User user = list.get(position);
        imageLoader.displayImage(user.getUserIcon(),holder.ivUserIcon,options);
        holder.tvNickname.setText(user.getNickname());
        // Calling equals on the literal lets a null sex fall through to the else branch, which
        // clears any drawable a recycled row still carries. Drawables go to the right of the
        // nickname.
        if ("1".equals(user.getUserSex())) {
            holder.tvNickname.setCompoundDrawablesWithIntrinsicBounds(null, null, img_male, null);
        } else if ("2".equals(user.getUserSex())) {
            holder.tvNickname.setCompoundDrawablesWithIntrinsicBounds(null, null, img_female, null);
        } else {
            holder.tvNickname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        holder.tvGradename.setText(user.getGradeName());
        // Only "0" shows the marker; any other value, null included, uses INVISIBLE, which keeps
        // the space reserved so the row layout does not shift.
        if("0".equals(user.getIsStop())){
        	holder.ivIsstop.setVisibility(View.VISIBLE);
        } else {
            holder.ivIsstop.setVisibility(View.INVISIBLE);
        }

        // For example, isSelect true with isinvited "1" gives checkbox_true, and "0" or null gives
        // checkbox_false; with isSelect false the image is hidden whatever the flag says.
        if(this.isSelect){
            if("1".equals(user.getIsinvited())){
                holder.ivIsselect.setVisibility(View.VISIBLE);
                holder.ivIsselect.setImageResource(R.drawable.checkbox_true);
            }else{
                holder.ivIsselect.setVisibility(View.VISIBLE);
                holder.ivIsselect.setImageResource(R.drawable.checkbox_false);
            }
        }else {
            holder.ivIsselect.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * 更新数据
     *
     * @param list 需要更新的数据集
     */
    public void updateData(List<User> list) {
        // Replaces the list and then notifies, so visible rows are rebound from the new data.
        setList(list);
        this.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views, which are looked up once per inflated row.
     */
    private class ViewHolder {
        private ImageView ivUserIcon;
        private TextView tvNickname;
        private TextView tvGradename;
        private ImageView ivIsstop;
        private ImageView ivIsselect;

    }
}

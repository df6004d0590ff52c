/*
 * Shows a single image whose path arrives in the "path" argument. Glide loads the URL built by
 * StringUtils.getImgUrl, center-crops it, rounds all corners by 5dp and shows round_bbbbbb if
 * loading fails. The fragment must be created with an arguments Bundle, because setData reads it
 * without a null check.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.DensityUtil;
import cn.melnotec.app.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 作业图片
 */
public class Picture_fragment extends Fragment {

    ImageView imageView;
    View thisView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.picture_fragment_layout, null);
        initView();
        setData();
        return thisView;
    }

    private void initView() {
        imageView = (ImageView) thisView.findViewById(R.id.img);
    }


    protected void setData() {
        // A missing "path" key yields null, which StringUtils.toString converts before the URL is
        // built.
        String path = getArguments().getString("path");
        Glide.with(getActivity())
                .load(StringUtils.getImgUrl(StringUtils.toString(path)))
                .error(R.drawable.round_bbbbbb)
                .bitmapTransform(new MultiTransformation(new CenterCrop(getActivity()),
                        new RoundedCornersTransformation(getActivity(), DensityUtil.dip2px(getActivity(), 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                .into(imageView);
    }
}

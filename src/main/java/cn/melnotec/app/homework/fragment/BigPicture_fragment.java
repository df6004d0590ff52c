/*
 * Shows one image in a PhotoView. onCreateView inflates the layout, finds the view, then calls
 * init, setData and addListeners in that order; setData takes the "path" argument, passes it
 * through StringUtils.getImgUrl and has Glide load the result.
 */
package cn.melnotec.app.homework.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melnotec.app.base.BaseFragment;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.view.PhotoView;

import com.bumptech.glide.Glide;

public class BigPicture_fragment extends BaseFragment {
    PhotoView photoView;
    View thisView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.bigpicture_fragment_layout, null);
        // photoView must be assigned before setData runs, because setData loads the image straight
        // into it.
        photoView = (PhotoView) thisView.findViewById(R.id.PhotoView);
        init();
        setData();
        addListeners();
        return thisView;
    }

    @Override
    protected void setData() {
        Bundle bundle = getArguments();
        String path = bundle.getString("path");
        // If Glide fails to load the image, it shows em_empty_photo in the view instead.
        Glide.with(getActivity()).load(StringUtils.getImgUrl(path)).error(R.drawable.em_empty_photo).into(photoView);
    }

    @Override
    protected void addListeners() {

    }

}

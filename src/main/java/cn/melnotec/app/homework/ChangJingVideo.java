/*
 * Shows a list of videos whose icons, titles and descriptions arrive as serialized string lists in
 * the "initValues" bundle, and opens PlayEmptyControlActivity with the tapped row's video path.
 * onCreate looks up the views before setData and addListeners run, because both of those use
 * listView and img_back.
 */
package cn.melnotec.app.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.adapter.ChangJingVideo_adapter;
import cn.melnotec.app.network_video.PlayEmptyControlActivity;

import java.util.ArrayList;
import java.util.List;

public class ChangJingVideo extends BaseBackActivity {
    ImageView img_back;
    ListView listView;
    //videos
    private List<String> videos = new ArrayList<>();
    //videoIcon
    private List<String> videoIcons = new ArrayList<>();
    //video_title
    private List<String> video_titles = new ArrayList<>();
    //video_describe
    private List<String> video_des = new ArrayList<>();
    ChangJingVideo_adapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_jing_video);
        init();
        initView();
        setData();
        addListeners();
    }

    /**
     * Must run before setData and addListeners, since both dereference the views looked up here.
     */
    private void initView(){
        img_back = (ImageView)findViewById(R.id.img_back);
        listView = (ListView)findViewById(R.id.listview);
    }
    @Override
    protected void setData() {
        // With no bundle, no adapter is set and the list stays empty; a missing key keeps the
        // empty list created when the field was initialised.
        Bundle bundle = this.getIntent().getBundleExtra("initValues");
        if (bundle!=null){
            if (bundle.containsKey("videos")){
                videos = (List<String>)bundle.getSerializable("videos");
            }
            if (bundle.containsKey("video_icon")){
                videoIcons = (List<String>)bundle.getSerializable("video_icon");
            }
            if (bundle.containsKey("video_title")){
                video_titles = (List<String>)bundle.getSerializable("video_title");
            }
            if (bundle.containsKey("video_des")){
                video_des = (List<String>)bundle.getSerializable("video_des");
            }
            // videos is not given to the adapter; it is kept only to resolve the path of a tapped
            // row.
            adapter = new ChangJingVideo_adapter(videoIcons,video_titles,video_des);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangJingVideo.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes videos directly, so "videos" needs at least as many entries as
                // the adapter shows rows; with three titles but two paths, tapping row 2 throws
                // IndexOutOfBoundsException.
                bundle.putString("path", videos.get(position));
                enterPage(PlayEmptyControlActivity.class, bundle);
            }
        });
    }
}

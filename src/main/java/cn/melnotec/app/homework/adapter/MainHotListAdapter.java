package cn.melnotec.app.homework.adapter;

import android.content.Context;

import cn.melnotec.app.entity.VideoEntity;

import java.util.List;

/**
 * The grid of scenarios (hot list, search results): the scenario list's cells and listener.
 */
public class MainHotListAdapter extends MainScenarioListAdapter {

    public MainHotListAdapter(Context context, List<VideoEntity> dataList, int heightTop) {
        super(context, dataList, heightTop);
    }
}

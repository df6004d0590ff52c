/*
 * Lists the device's videos, newest first, and returns the tapped one's path and name to the
 * caller. setData fills three index-aligned lists (names, paths, formatted durations) from one
 * media-store query and hands them to the list adapter. A tap reads the same index from paths and
 * names.
 */
package cn.melnotec.app.homework.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.my_Video_adapter;
import cn.melnotec.app.utils.ExceptionUtil;

import java.util.ArrayList;

/**
 * 选择视频: the videos of the device's media store, newest first (name, length, thumbnail); the one
 * tapped is returned as the extras "path" and "name". Leaving without a choice returns the path
 * "null".
 */
public class my_Video extends BaseBackActivity {
    ImageView img_back;
    ListView listView;
    /**
     * spnames, sppaths and sptimes grow together, one entry per cursor row, so index i always
     * describes the same video.
     */
    ArrayList<String> spnames = new ArrayList<>();
    ArrayList<String> sppaths = new ArrayList<>();
    ArrayList<String> sptimes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
        init();
        img_back = findViewById(R.id.img_back);
        listView = findViewById(R.id.ListView);
        // The result is preset to cancelled with the string "null" as the path, and a tap replaces
        // it.
        setResult(RESULT_CANCELED, new Intent().putExtra("path", "null"));
        setData();
        addListeners();
    }

    @Override
    protected void setData() {
        // The column order here fixes the indexes 0, 1 and 2 used in the loop.
        String[] columns = {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                spnames.add(cursor.getString(0));
                sppaths.add(cursor.getString(1));
                // The duration in milliseconds becomes whole seconds for formatElapsedTime.
                // Example: 125000 ms → 125 s → "02:05".
                sptimes.add(DateUtils.formatElapsedTime(cursor.getLong(2) / 1000));
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        // The adapter is set after the catch, so a failed query still shows whatever rows were
        // read.
        listView.setAdapter(new my_Video_adapter(this, spnames, sppaths, sptimes, listView));
    }

    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the aligned lists directly.
                setResult(RESULT_OK, new Intent().putExtra("path", sppaths.get(position)).putExtra("name", spnames.get(position)));
                finish();
            }
        });
    }
}

/*
 * Lets the user check pictures from the device's media store and returns the checked ones to the
 * caller. setData reads the limit, binds the grid adapter to list_data, and loads file paths right
 * away or after READ_EXTERNAL_STORAGE is granted. Selection state lives in each entity's is_check
 * flag, which the tap handler toggles under the limit. "完成" collects the checked entities in list
 * order into the result.
 */
package cn.melnotec.app.homework.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.melnotec.app.base.BaseBackActivity;
import cn.melnotec.app.entity.picture_entity;
import cn.melnotec.app.homework.R;
import cn.melnotec.app.homework.adapter.Morepicture_adapter;
import cn.melnotec.app.utils.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片: the pictures of the device's media store, newest first; up to "pic_size" of them are
 * checked and returned as the extra "data" (an ArrayList of picture_entity). Leaving without
 * "完成" returns an empty result intent.
 */
public class Morepicture_check extends BaseBackActivity {
    ImageView img_back;
    Button btn_ok;
    GridView gridView;
    Morepicture_adapter adapter;
    /**
     * Shared by reference with the adapter; each entity's is_check flag is the only record of the
     * selection.
     */
    List<picture_entity> list_data = new ArrayList<>();
    /**
     * Defaults to 9 and is replaced by the caller's "pic_size" when an initValues bundle is
     * present.
     */
    int pic_size = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morepicture_check);
        init();
        img_back = findViewById(R.id.img_back);
        btn_ok = findViewById(R.id.btn_ok);
        gridView = findViewById(R.id.GridView);
        // The result is preset to cancelled with an empty intent, so back or img_back returns
        // that. btn_ok later overwrites it.
        setResult(RESULT_CANCELED, new Intent());
        setData();
        addListeners();
    }

    @Override
    protected void setData() {
        Bundle bundle = getIntent().getBundleExtra("initValues");
        if (bundle != null) {
            pic_size = bundle.getInt("pic_size", 9);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The adapter receives the screen width in pixels along with the shared list.
        adapter = new Morepicture_adapter(list_data, dm.widthPixels);
        gridView.setAdapter(adapter);
        // Without permission, loading waits for onRequestPermissionsResult; the request code 1 is
        // not checked there.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            load_pictures();
        }
    }

    /** 读取相册图片 */
    public void load_pictures() {
        // Only the DATA column (the file path) is queried, sorted by DATE_ADDED descending, so the
        // newest pictures come first; try-with-resources closes the cursor.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor simply yields no rows.
            while (cursor != null && cursor.moveToNext()) {
                list_data.add(new picture_entity(cursor.getString(0), false));
            }
        } catch (Exception e) {
            ExceptionUtil.handle(e);
        }
        // Called after the catch as well, so whatever rows were read before an exception still
        // appear.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or empty result leaves the grid empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load_pictures();
        }
    }

    @Override
    protected void addListeners() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.click(new Morepicture_adapter.Pic_click() {
            @Override
            public void Pic_click(int i) {
                picture_entity entity = list_data.get(i);
                // Only checking a new picture is limited; unchecking always works. Example: with
                // pic_size 9 and 9 checked, tapping an unchecked picture shows the toast and
                // changes nothing.
                if (!entity.getIs_check() && checked().size() >= pic_size) {
                    Toast.makeText(context, "最多选择" + pic_size + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    entity.setIs_check(!entity.getIs_check());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // ArrayList is Serializable, so putSerializable accepts it as long as its elements
                // are too.
                bundle.putSerializable("data", checked());
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        });
    }

    /**
     * Returns the checked entities in media-store order, not in the order they were tapped.
     */
    private ArrayList<picture_entity> checked() {
        ArrayList<picture_entity> have_check = new ArrayList<>();
        for (picture_entity entity : list_data) {
            if (entity.getIs_check()) {
                have_check.add(entity);
            }
        }
        return have_check;
    }
}

package cn.melnotec.app.utils.corppicture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.FileManager;
import cn.melnotec.app.utils.Tools;

/**
 * The crop screen of a chosen or shot picture: takes the file under the extra "path", shows its
 * centred square (at most 640 pixels a side), and on OK saves that square as a new PNG file and
 * answers RESULT_OK with its file path under "path". Cancel, or a picture that can't be read,
 * answers RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final int MAX_SIDE = 640;
    private Bitmap square;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        setResult(RESULT_CANCELED);
        String path = getIntent().getStringExtra("path");
        Bitmap bitmap = path != null && new File(path).isFile() ? decode(path) : null;
        if (bitmap == null) {
            Tools.showInfo(this, R.string.no_find_image);
            finish();
            return;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        if (side > MAX_SIDE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true);
        }
        ((ImageView) findViewById(R.id.iv_crop_image)).setImageBitmap(square);
        findViewById(R.id.btn_crop_ok).setOnClickListener(this);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
    }

    /** Decodes at a power-of-two reduction that still leaves the short side at least MAX_SIDE. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.min(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_crop_ok) {
            String out = FileManager.getImagePath(this).replace(".png", "_crop.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                square.compress(Bitmap.CompressFormat.PNG, 100, stream);
                setResult(RESULT_OK, new Intent().putExtra("path", out));
            } catch (Exception e) {
                ExceptionUtil.handle(e);
            }
        }
        finish();
    }
}

/*
 * Full-screen viewer that loads the image URI given under "icon" in the intent's "initValues"
 * bundle into a zoomable PhotoView, with a progress bar shown while it loads. The caller's
 * "delete" flag decides the controls: either a delete button that returns a result, or left and
 * right buttons that rotate the image in 90-degree steps. A tap on the image closes the screen.
 * onCreate must call init before setData and addListeners, because both of those use the views
 * that init looks up.
 */
package cn.melnotec.app.photoview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.melnotec.app.homework.R;
import cn.melnotec.app.utils.ExceptionUtil;
import cn.melnotec.app.utils.StringUtils;
import cn.melnotec.app.utils.Tools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 类说明：图片查看类
 */
public class PictureZoomActivity extends Activity {
	private static final String TAG = "PictureManageActivity";
	private PhotoView photoView;
	private ImageView ivLeft;
	private ImageView ivRight;
	private String icon;
	private Bitmap bitmap;
	private ProgressBar progressbar;
	private float RotationTo = 0;
	private ImageView ivDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picturemanage);

		// FLAG_SECURE stops screenshots and screen recording of the displayed image.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		init();
		setData();
		addListeners();
	}

	private void init() {
		try {
			photoView = (PhotoView) this.findViewById(R.id.zoomview);
			ivLeft = (ImageView) this.findViewById(R.id.iv_rotate_left);
			ivRight = (ImageView) this.findViewById(R.id.iv_rotate_right);
			ivDelete = (ImageView)this.findViewById(R.id.iv_delete);
			progressbar = (ProgressBar)findViewById(R.id.loading);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void setData() {
		try {
			// Without this bundle no image loads, and the buttons keep the visibility set in the
			// layout.
			Bundle initValues = getIntent().getBundleExtra("initValues");
			if(initValues != null){
				// delete defaults to false, so the rotate buttons show unless the caller asks for
				// delete mode.
				boolean delete =initValues.getBoolean("delete", false);
				if(delete){
					ivDelete.setVisibility(View.VISIBLE);
					ivLeft.setVisibility(View.GONE);
					ivRight.setVisibility(View.GONE);
				}else{
					ivDelete.setVisibility(View.GONE);
					ivLeft.setVisibility(View.VISIBLE);
					ivRight.setVisibility(View.VISIBLE);
				}
				if(initValues.containsKey("icon")){
					icon = initValues.getString("icon");
					// An empty icon shows a message instead of loading. If the key is absent,
					// nothing happens at all.
					if(StringUtils.isEmpty(icon)){
						Tools.showInfo(PictureZoomActivity.this, "没有图片");
					}else{
						// The image is cached in memory and on disk, and load_failed is shown for
						// an empty URI or a failed load. considerExifParams applies the photo's
						// EXIF orientation.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.showImageForEmptyUri(R.drawable.load_failed)
						.showImageOnFail(R.drawable.load_failed)
						.considerExifParams(true)
						.build();
						// The progress bar is hidden on both failure and completion, so it never
						// stays up after a load ends either way.
						ImageLoader.getInstance().displayImage(icon, photoView, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								progressbar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								progressbar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								progressbar.setVisibility(View.GONE);
							}
						});
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	private void addListeners() {
		try {
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});

			ivLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The angle is kept between -270 and 270. For example, four left taps go -90,
					// -180, -270, then -360, which wraps to 0. Since each step is exactly 90, the
					// float comparison is exact.
					RotationTo = RotationTo - 90;
					if (RotationTo == -360) {
						RotationTo = 0;
					}
					// setRotationTo takes an absolute angle, which is why RotationTo holds the
					// running total rather than a single step.
					photoView.setRotationTo(RotationTo);
				}
			});

			ivRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RotationTo = RotationTo + 90;
					if (RotationTo == 360) {
						RotationTo = 0;
					}
					photoView.setRotationTo(RotationTo);
				}
			});

			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is nested: the result extra "delete" is a Bundle whose boolean
					// "delete" is true, so the caller must read it with getBundleExtra.
					Bundle paras = new Bundle();
					paras.putBoolean("delete", true);
					Intent intent = new Intent();
					intent.putExtra("delete", paras);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		}
	}

	@Override
	protected void onStop() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		super.onStop();
	}
}

/*
 * Lets the user cut a square out of the image at the "path" extra and returns the cut through
 * shared application state. After BitmapUtil.getimage is called with the path and its rotation,
 * the view shows MyApplication.photoBitmap if it is set. Confirm replaces photoBitmap and
 * MyApplication.bitmapByte with the crop, saves the crop, and returns its path as "imageUrl" with
 * RESULT_OK. Cancel finishes without setting a result. Back recycles photoBitmap and returns
 * RESULT_OK with no data.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obderio.R;
import com.obderio.application.MyApplication;
import com.obderio.cropper.CropImageView;
import com.obderio.util.BitmapUtil;
import com.obderio.util.StringUtil;

public class CropImageActivity extends Activity {

	CropImageView cropImageView;
	Button cropButton, cancleButton;
	/**
	 * Used for both sides of the ratio, so the crop frame is fixed at 1:1.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	Button btn_confirm, btn_cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop_image);
		cropImageView = (CropImageView) findViewById(R.id.cropView);
		cropButton = (Button) findViewById(R.id.btn_confirm);
		cancleButton = (Button) findViewById(R.id.btn_cancle);

		cropImageView.setFixedAspectRatio(true);
		cropImageView.setGuidelines(2);
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
				DEFAULT_ASPECT_RATIO_VALUES);

		String url = getIntent().getStringExtra("path");
		int angle;
		// When the path is null or empty, nothing is loaded and the view stays blank.
		if (!StringUtil.isNullOrEmpty(url)) {
			// 获取图片旋转角度
			angle = BitmapUtil.getBitmapDegree(url);
			// The flag is true only when a nonzero degree was read from the file; the degree is
			// passed either way.
			if (angle != 0) {
				BitmapUtil.getimage(url, true, angle);
			} else {
				BitmapUtil.getimage(url, false, angle);
			}

			if (MyApplication.getApplication().photoBitmap != null) {
				cropImageView.setImageBitmap(MyApplication.getApplication().photoBitmap);
			}
		}

		cropButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so that a second tap cannot run the crop and save twice.
				cropButton.setEnabled(false);
				if (null != MyApplication.bitmapByte) {
					MyApplication.bitmapByte = null;
				}
				// The crop replaces the shared photoBitmap (callers show it and send its size) and,
				// compressed, MyApplication.bitmapByte.
				MyApplication.getApplication().photoBitmap = cropImageView.getCroppedImage();
				MyApplication.bitmapByte = BitmapUtil
						.compressImage(MyApplication.getApplication().photoBitmap);
				// The current time in milliseconds gives each saved crop its own name.
				String path = BitmapUtil.saveCropBitmap(MyApplication.getApplication().photoBitmap,
						String.valueOf(System.currentTimeMillis()));
				Intent it = new Intent();
				it.putExtra("imageUrl", path);
				setResult(RESULT_OK, it);
				finish();
			}
		});

		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set, so the caller receives the default RESULT_CANCELED with no
				// data.
				cancleButton.setEnabled(false);
				finish();
			}
		});
	}

	private void recycleBitmap(Bitmap bitmap) {
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	public void onBackPressed() {
		recycleBitmap(MyApplication.getApplication().photoBitmap);
		// RESULT_OK is returned here with no intent, so callers must handle RESULT_OK without an
		// "imageUrl" extra.
		setResult(RESULT_OK);
		finish();
	}

}

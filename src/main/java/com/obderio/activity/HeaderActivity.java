/*
 * Shows one image full screen, taking its URL from the "filekey" intent extra and loading it
 * through the shared Universal Image Loader into a touch-enabled image view. While the image
 * loads, the listener hides the image view and shows the progress bar, then swaps them back when
 * the load succeeds or fails. A tap on the image or a back press closes the screen with a fade,
 * but only the back path also removes it from ScreenManager's activity list.
 */
package com.obderio.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obderio.R;
import com.obderio.screen.ScreenManager;
import com.obderio.upload.TouchImageView;
import com.obderio.util.StringUtil;

public class HeaderActivity extends BaseActivitys {
	 TouchImageView avatar_photo;
	 ProgressBar progress;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * RGB_565 stores pixels in half the memory of ARGB_8888 but drops alpha, and EXACTLY scales
	 * the image to the target view's size; results are cached both in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(true).cacheOnDisk(true) 
	.imageScaleType(ImageScaleType.EXACTLY)
	.cacheOnDisk(true).build();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.header_activity);
		avatar_photo = (TouchImageView)findViewById(R.id.avatar_photo);
		progress = (ProgressBar)findViewById(R.id.progress);
		String url = getIntent().getStringExtra("filekey");
		
		// When the URL is empty, no load starts and the listener never runs, so the progress bar
		// and image view keep whatever visibility the layout gives them.
		if (!StringUtil.isNullOrEmpty(url)) {
			imageLoader.displayImage(url, avatar_photo, options,
					loadingListener);
		}
		avatar_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				HeaderActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		
	}

	/**
	 * Field initialisers run at construction, before onCreate, but the callbacks only fire for the
	 * load started in onCreate, after progress and avatar_photo have been assigned.
	 */
	ImageLoadingListener loadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progress.setVisibility(View.VISIBLE);
			avatar_photo
					.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			progress.setVisibility(View.GONE);
			avatar_photo
					.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			progress.setVisibility(View.GONE);
			avatar_photo
					.setVisibility(View.VISIBLE);
			avatar_photo.setImageBitmap(loadedImage);
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}

	};

	@Override
	public void onBackPressed() {
		// Unlike the tap path, back removes this activity from the list that
		// ScreenManager.addToManager fills.
		ScreenManager.allActivityList.remove(this);
		this.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}

/*
 * Takes a photo through a camera view, or lets the user pick a JPEG from another app, then hands
 * the image path to a crop screen at a 16:9 aspect and closes. Both routes meet in crop, which
 * reads the path from label. A capture copies that path from the camera view, and a pick resolves
 * the returned Uri with a helper chosen by Android version. The flash button cycles the camera's
 * flash mode and keeps its icon in step.
 */
package com.obderio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obderio.R;
import com.obderio.dapian.CameraContainer;
import com.obderio.dapian.CameraView$FlashMode;
import com.obderio.dapian.CaptureListener2;
import com.obderio.dapian.CropImage;
import com.obderio.dapian.OrientationListener;
import com.obderio.util.BitmapLoader;
import com.obderio.util.StringUtils;

import java.io.File;

public class CameraActivity extends Activity implements View.OnClickListener,
		CaptureListener2, OrientationListener {
	private CameraContainer mCameraView;

	private ImageView mFlashLight;
	private ImageView mPicBtn;
	private TextView mPickBtn;
	
	private RelativeLayout mLlBusy;
	
	private ImageView mBackBtn;

	/**
	 * File path of the image to crop. It stays empty until a capture or pick sets it.
	 */
	private String label = "";

	@Override
	public final void onCaptureFinished() {
		// The camera view exposes the saved picture's path, which is copied here before cropping.
		label = mCameraView.label;
		crop(true);
	}

	private void resetFlash() {
		mCameraView.setFlashMode(CameraView$FlashMode.OFF);
		mFlashLight.setImageResource(R.drawable.camera_flash_off);
	}

	/**
	 * While state is true, a capture is in progress: the shutter is disabled and the busy overlay
	 * is shown, so the shutter cannot be pressed twice. False restores both.
	 */
	@Override
	public final void onStateChanged(Boolean state) {
		if (state) {
			mPicBtn.setClickable(false);
			mPicBtn.setImageResource(R.drawable.camera_take_picture_ing);
			mLlBusy.setVisibility(View.VISIBLE);
		} else {
			mPicBtn.setClickable(true);
			mPicBtn.setImageResource(R.drawable.camera_take_picture);
			mLlBusy.setVisibility(View.GONE);
		}
	}
	
	final private void crop(Boolean delete) {
    	// Cropping starts only when label names an existing file. The crop screen receives the
    	// path, scaling and a 16:9 aspect, and this activity finishes. If the file is missing, a
    	// toast is shown instead.
    	if(!StringUtils.isEmpty(label) && new File(label).exists()){
    		Intent intent=new Intent(this, CropImage.class);
    		intent.putExtra("image-path", label);
    		intent.putExtra("scale", true);
    		intent.putExtra("aspectX", 16);
    		intent.putExtra("aspectY", 9);
    		startActivity(intent);
    		this.finish();
    	}else{
    		Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
    	}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request code 18 is used below API 19 and code 19 from API 19 on, so each result is
		// resolved with the matching path helper. A cancelled result or null data does nothing.
		switch(requestCode){
		case 18:
			if(resultCode==RESULT_OK){
	    		if(data!=null){
	    			Uri originalUri = data.getData();
			    	this.label=BitmapLoader.getPathLegacy(this, originalUri);
			    	this.crop(false);
	    		}
	    	}
			break;
		case 19:
			if(resultCode==RESULT_OK){
	    		if(data!=null){
	    			Uri originalUri = data.getData();
	    			this.label=BitmapLoader.getPathKitKat(this, originalUri);
	    			this.crop(false);
	    		}
	    	}
			break;
		}
    }

	@Override
	public void onClick(View view) {  
		switch (view.getId()) {
		case R.id.bmp_fl:
			// Each tap moves the mode from ON to OFF, OFF to AUTO, or AUTO to ON, and updates the
			// icon to match.
			if (mCameraView.getFlashMode()==CameraView$FlashMode.ON) {
				resetFlash();
			}else if(mCameraView.getFlashMode()==CameraView$FlashMode.OFF){
				mCameraView.setFlashMode(CameraView$FlashMode.AUTO);
				mFlashLight.setImageResource(R.drawable.camera_flash_auto);
			}else if(mCameraView.getFlashMode()==CameraView$FlashMode.AUTO){
				mCameraView.setFlashMode(CameraView$FlashMode.ON);
				mFlashLight.setImageResource(R.drawable.camera_flash_on);
			}
			break;
		case R.id.bmp_picbtn:
			mCameraView.takePicture(this);
			break;
		case R.id.bmp_pickbtn:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/jpeg");
			// The request code records which path helper onActivityResult must use.
			if (Build.VERSION.SDK_INT < 19) {
				startActivityForResult(intent, 18);
			} else {
				startActivityForResult(intent, 19);
			}
			break;
		case R.id.bmp_back:
			this.finish();
			// Runs after finish, so the exit uses the given slide animations.
			this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_camera_personal);
		mFlashLight = (ImageView) findViewById(R.id.bmp_fl);
		mPicBtn = (ImageView) findViewById(R.id.bmp_picbtn);
		mPickBtn = (TextView) findViewById(R.id.bmp_pickbtn);
		mCameraView = (CameraContainer) findViewById(R.id.bmp_view);
		mLlBusy = (RelativeLayout) findViewById(R.id.bmp_busy);
		
		mBackBtn= (ImageView) findViewById(R.id.bmp_back);

		mFlashLight.setOnClickListener(this);
		mPicBtn.setOnClickListener(this);
		mPickBtn.setOnClickListener(this);
		
		mCameraView.setonOrientationChange(this);
		
		mBackBtn.setOnClickListener(this);

		// Puts the camera into flash OFF at start, so the mode matches the off icon shown first.
		resetFlash();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

/*
 * Wraps a SurfaceView around a single Camera instance that it opens, configures, focuses and
 * shoots with. Static helpers take the view as an argument and work on its package-visible fields:
 * openCamera, then configureCamera for sizes, JPEG quality, focus mode, stored flash mode and an
 * orientation tracker, then focusAndRotate for autofocus and picture rotation. Touch focusing,
 * capture and flash changes all need camera to be non-null first. The orientation value read by
 * focusAndRotate sits in a shared field.
 */
package com.obderio.dapian;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class CameraView extends SurfaceView {
	 public CameraView(final Context context, final AttributeSet attrs) {  
	        super(context, attrs);  
	        // Before Honeycomb a camera preview surface has to be the push-buffer type. Later
	        // versions set it on their own.
	        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        	getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        }
	        // Read once here. It decides whether configureCamera sets FOCUS_MODE_AUTO and whether
	        // focusAndRotate starts an autofocus.
	        hasAutoFocus = context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	        getHolder().addCallback(surfaceCallback);
	        
	    }
	 public CameraView(final Context context) {  
	        super(context);  
	        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        	getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        }
	        hasAutoFocus = context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	        getHolder().addCallback(surfaceCallback);
	    }
	 

		Camera camera;
		OrientationListener orientationListener;
		/**
		 * Kept so that configureCamera can apply the last chosen mode again on a freshly opened
		 * camera. It starts as OFF.
		 */
		FlashMode flashMode  = FlashMode.OFF;
		int orientation = 0;
		Boolean hasAutoFocus = false;
		private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
		
		Camera.AutoFocusCallback autoFocusCallback = new AutoFocusCallbackImpl(this);
		
		
		/**
		 * Releases any camera already held before opening another, since only one client can hold
		 * a camera at a time. Camera.open() gives null when there is no back-facing camera, so the
		 * code falls back to the highest camera index. Any exception leaves camera null and
		 * returns false.
		 */
		final boolean openCamera() {
	        if (camera != null) {
	            camera.stopPreview();
	            camera.release();
	            camera = null;
	        }
	        try {
	            camera = Camera.open();
	            if (camera == null) {
	                camera = Camera.open(Camera.getNumberOfCameras() - 1);
	            }
	            
	            return true;
	        } catch(final Exception e) {
	            camera = null;
	        }
	        return false;
	    }

		/**
		 * Needs view.camera to be open. Both the preview size and the picture size are picked by
		 * SizeChooser from the camera's own supported lists, and the parameters are written in one
		 * setParameters call. Each call enables a new OrientationTracker.
		 */
		static void configureCamera(final CameraView view) {
			Camera.Parameters params = view.camera.getParameters();
			List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
			Camera.Size previewSize = SizeChooser.getInstance().chooseSize(previewSizes);
			params.setPreviewSize(previewSize.width, previewSize.height);
			List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
			Camera.Size pictureSize = SizeChooser.getInstance().chooseSize(pictureSizes);
			params.setPictureSize(pictureSize.width, pictureSize.height);
			params.setPictureFormat(ImageFormat.JPEG);
			params.setJpegQuality(100);
			params.setJpegThumbnailQuality(100);
			if (view.hasAutoFocus) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			view.camera.setParameters(params);
			// This runs after setParameters. setFlashMode does its own read-modify-write, so it
			// starts from the settings just applied.
			view.setFlashMode(view.flashMode);
			new OrientationTracker(view, view.getContext()).enable();
		}

		static void focusAndRotate(final CameraView view) {
			if (view.camera != null) {
				if (view.hasAutoFocus) {
					view.camera.autoFocus(view.autoFocusCallback);
				}
				Camera.Parameters params = view.camera.getParameters();
				// The picture is rotated a quarter turn further than the device orientation
				int rotation = view.orientation + 90 == 360 ? 0 : view.orientation + 90;
				// Before API 14, setDisplayOrientation cannot be called while the preview is
				// running. The older branch therefore stops the preview and restarts it around the
				// call.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					params.setRotation(rotation);
					view.camera.setDisplayOrientation(90);
				} else {
					params.setRotation(rotation);
					view.camera.stopPreview();
					view.camera.setDisplayOrientation(90);
					view.camera.startPreview();
				}
				view.camera.setParameters(params);
			}
		}

		static void clearCamera(final CameraView view) {
			view.camera = null;
		}

		public final FlashMode getFlashMode(){
			return flashMode;
		}
		/**
		 * Needs an open camera and a laid-out view, since the point is divided by the view's width
		 * and height. On API 14 and later, if the camera supports no focus areas, autofocus starts
		 * at once and the method returns. A failing setParameters is printed, and focusing goes on
		 * with the earlier areas. Below API 14 the method only calls autoFocus.
		 */
		protected final void focusAt(
		  final Point point, final Camera.AutoFocusCallback callback) {
			
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		            	Camera.Parameters params = camera.getParameters();
		            	final int maxFocusCount = params.getMaxNumFocusAreas();
		    			if(maxFocusCount<=0){
		    				camera.autoFocus(callback);
		    				return;
		    			}
		    			List<Camera.Area> list = new ArrayList <Camera.Area>();
		    			// Scales the view point to the -1000..1000 area range, then builds a
		    			// 600-wide square around it, clamped to that range, with weight 100. For
		    			// example, (1050, 990) on a 1100x1100 view gives (909, 800): left 609,
		    			// top 500, right 1000, bottom 1000.
		    			final int focusRangeSize = 300;
		    			// Integer division maps x = 0 to -1000 and x = getWidth() to 1000.
		    			int x = point.x * 2000 / getWidth() - 1000;
		    			int y = point.y * 2000 / getHeight() - 1000;
		    			int left = x - focusRangeSize;
		    			int top = y - focusRangeSize;
		    			int right = x + focusRangeSize;
		    			int bottom = y + focusRangeSize;         		            	
		            	left = left < -1000 ? -1000 : left;
		            	top = top < -1000 ? -1000 : top;
		            	right = right > 1000 ? 1000 : right;
		            	bottom = bottom > 1000 ? 1000 : bottom;
		            	Camera.Area p=new Camera.Area(new Rect(left, top, right, bottom), 100);
		                list.add(p);  
		                params.setFocusAreas(list);
		                try{
		                	camera.setParameters(params);
		                }
		                catch(Exception e){
		                	e.printStackTrace();
		                }
		                
					}
		   
				// Runs after the focus areas are set, so the new area is in place when focusing
				// starts.
				camera.autoFocus(callback); 
			
		    
		}
		public final void takePicture(final Camera.PictureCallback pictureCallback){
			 // The shutter and raw callbacks are null. Only the JPEG callback gets data.
			 camera.takePicture(null, null, pictureCallback);
		}
		
		public final void setOrientationListener(
				final OrientationListener orientationListener1){
			orientationListener = orientationListener1;
		}

		
		public void setFlashMode(FlashMode flashMode1) {
			// With no camera, the call returns before storing the mode, so a mode set before
			// opening is not kept.
			if(camera==null)
				return;
	        flashMode = flashMode1;
	        Camera.Parameters params = camera.getParameters();
	        switch(flashMode) {
	            case ON:
	                params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
	                break;
	            case AUTO:
	                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
	                break;
	            // OFF and any other value map to FLASH_MODE_OFF.
	            default:
	                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        }
	        camera.setParameters(params);
	    }

		public enum FlashMode { ON, OFF, AUTO; }
		
}

/*
 * Hosts the camera preview together with a focus indicator and turns touches and capture requests
 * into calls on the preview. A touch-down point goes both to the indicator and to the camera's
 * focus call, and the autofocus result comes back through focusCallback to end the indicator. A
 * capture stores its listener first and then lets the preview take the shot, which hands the JPEG
 * bytes back through pictureCallback. Flash and orientation settings pass straight through to the
 * preview.
 */
package com.obderio.dapian;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class CameraContainer extends RelativeLayout {
    public String label;
    public CameraContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        label="";
        // The layout must be inflated before the two lookups below, because they find children
        // that this inflate adds to the container.
        inflate(context, R.layout.camera_container, this);
        cameraView=(CameraView) findViewById(R.id.camera_view);
        focusImageView=(FocusImageView) findViewById(R.id.focus_image_view);
        setOnTouchListener(new ContainerTouchListener());
    }

    private class ContainerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View v, final MotionEvent e) {
            // Only ACTION_DOWN starts a focus. Every action returns true, so the rest of the
            // gesture is consumed and does nothing.
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    focusImageView.startFocus(new Point((int) e.getX(),
                            (int) e.getY()));
                    // The point stays in this view's pixels; focusAt scales it to the camera's
                    // area range.
                    cameraView.focusAt(new Point((int) e.getX(), (int) e.getY()),
                            focusCallback);
                    return true;
            }
            return true;
        }
    }

    final Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(final boolean success, final Camera camera) {
            focusImageView.endFocus(success);
        }
    };

    private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(final byte[] data, final Camera camera) {
            // This receives the JPEG data from CameraView.takePicture. With no listener stored,
            // the picture is dropped.
            if(photoListener!=null)
            	photoListener.onCapture(data);
        }
    };
    public final CameraView.FlashMode getFlashMode(){
    	return cameraView.getFlashMode();
    }
    public final void takePicture(CaptureListener2 listener){
    	// The listener is stored before the shot starts. A second call before the first picture
    	// arrives replaces it.
    	photoListener = listener;
    	cameraView.takePicture(pictureCallback);
    }
    CaptureListener captureListener;
    CaptureListener2 photoListener;
    public void setFlashMode(CameraView.FlashMode flashMode){
    	cameraView.setFlashMode(flashMode);
    }
    public void setonOrientationChange(OrientationListener orientationListener){
    	cameraView.setOrientationListener(orientationListener);
    }

    
    CameraView cameraView;
    FocusImageView focusImageView;
}

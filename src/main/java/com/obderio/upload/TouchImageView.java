package com.obderio.upload;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可以用手势缩放（双指）和拖动（单指）的ImageView
 */
public class TouchImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY, downX, downY;
	/** 本次按下后拖动或缩放过：抬起时不算点击 */
	private boolean moved;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (getScaleType() != ScaleType.MATRIX)
					matrix.set(getImageMatrix());
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	private void applyMatrix() {
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			moved = false;
		}
		if (scaleDetector.isInProgress() || Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration
				.get(getContext()).getScaledTouchSlop())
			moved = true;
		if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& !scaleDetector.isInProgress()) {
			if (getScaleType() != ScaleType.MATRIX)
				matrix.set(getImageMatrix());
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			applyMatrix();
		}
		lastX = event.getX();
		lastY = event.getY();
		if (moved && event.getActionMasked() == MotionEvent.ACTION_UP)
			event.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(event);
		return true;
	}
}

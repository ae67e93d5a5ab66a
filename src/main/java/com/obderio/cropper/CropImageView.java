package com.obderio.cropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obderio.R;

/**
 * 裁剪图片：显示图片和裁剪框，拖动移动裁剪框，getCroppedImage返回框内的部分
 */
public class CropImageView extends View {
	private Bitmap bitmap;
	private boolean fixAspectRatio;
	private int aspectRatioX = 1, aspectRatioY = 1;
	private int guidelines;
	/** 图片在控件中的显示区域、裁剪框（控件坐标） */
	private final RectF imageRect = new RectF(), cropRect = new RectF();
	private float lastX, lastY;
	private boolean dragging;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
		guidelines = a.getInteger(R.styleable.CropImageView_guidelines, 1);
		fixAspectRatio = a.getBoolean(R.styleable.CropImageView_fixAspectRatio, false);
		aspectRatioX = a.getInteger(R.styleable.CropImageView_aspectRatioX, 1);
		aspectRatioY = a.getInteger(R.styleable.CropImageView_aspectRatioY, 1);
		a.recycle();
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		layoutRects();
		invalidate();
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		this.fixAspectRatio = fixAspectRatio;
		layoutRects();
		invalidate();
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
		layoutRects();
		invalidate();
	}

	/**
	 * 0 不显示辅助线，1 拖动时显示，2 一直显示
	 */
	public void setGuidelines(int guidelines) {
		this.guidelines = guidelines;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutRects();
	}

	/** 图片按比例居中显示；裁剪框取图片中央最大的（按比例的）区域 */
	private void layoutRects() {
		if (bitmap == null || getWidth() == 0)
			return;
		float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
		imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		float cw = w, ch = h;
		if (fixAspectRatio) {
			ch = cw * aspectRatioY / aspectRatioX;
			if (ch > h) {
				ch = h;
				cw = ch * aspectRatioX / aspectRatioY;
			}
		}
		cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2, imageRect.centerX() + cw / 2,
				imageRect.centerY() + ch / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		canvas.drawBitmap(bitmap, null, imageRect, null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawRect(cropRect, paint);
		if (guidelines == 2 || (guidelines == 1 && dragging)) {
			for (int i = 1; i < 3; i++) {
				float x = cropRect.left + cropRect.width() * i / 3, y = cropRect.top + cropRect.height() * i / 3;
				canvas.drawLine(x, cropRect.top, x, cropRect.bottom, paint);
				canvas.drawLine(cropRect.left, y, cropRect.right, y, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			dragging = action == MotionEvent.ACTION_DOWN;
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = Math.max(imageRect.left - cropRect.left,
					Math.min(imageRect.right - cropRect.right, event.getX() - lastX));
			float dy = Math.max(imageRect.top - cropRect.top,
					Math.min(imageRect.bottom - cropRect.bottom, event.getY() - lastY));
			cropRect.offset(dx, dy);
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	/**
	 * 裁剪框内的图片（原图像素）
	 */
	public Bitmap getCroppedImage() {
		if (bitmap == null)
			return null;
		if (imageRect.isEmpty())
			return bitmap;
		float scale = bitmap.getWidth() / imageRect.width();
		int x = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
		int y = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
		int w = Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale));
		int h = Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale));
		return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
	}
}

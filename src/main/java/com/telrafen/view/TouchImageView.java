/*
 * An image view that keeps its own Matrix to zoom and pan the image. fitImage sets the base scale
 * whenever the drawable or the view size changes. Pinch and double-tap zoom stay between that base
 * scale and MAX_ZOOM times it. After every zoom or drag, fixTranslation pulls the image back so it
 * is centred when smaller than the view and leaves no gap at an edge when larger. Touch events go
 * to the pinch detector first, and tap and drag gestures are handled only while no pinch is in
 * progress.
 */
package com.telrafen.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;//最大放大倍数（相对适应屏幕）
	private Matrix matrix = new Matrix();
	private float fitScale = 1f;//适应屏幕时的缩放比例
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1% tolerance absorbs float error after zooming back down, so an image at the
				// fit scale counts as not zoomed. For example, with fitScale 0.5, a double tap
				// zooms to 1.0, and another returns to 0.5.
				if (getScale() > fitScale * 1.01f) {
					fitImage();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The drag is applied first and then corrected, so the image stops at its edges
				// instead of sliding off.
				matrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				return true;
			}
		});
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Always returning true keeps the full touch stream coming to this view, which both
		// detectors need.
		return true;
	}

	/**
	 * 图片完整显示并居中
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// The ImageView constructor can call setImageDrawable before this class's fields are
		// initialized, so matrix can still be null here. A view that is not laid out, or a
		// drawable with no intrinsic size, is also skipped until a later call.
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// For example, a 1080×1920 view and a 2000×1000 image give min(0.54, 1.92) = 0.54. The
		// image is drawn at 1080×540 and shifted down by (1920 − 540) / 2 = 690.
		fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only uniform scaling and translation are ever applied, so MSCALE_X is the current scale
		// for both axes.
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float x, float y) {
		if (getDrawable() == null) {
			return;
		}
		float scale = getScale();
		// The target is clamped before scaling. For example, with fitScale 0.5, a scale of 1.8 and
		// a factor of 1.5, the result 2.7 is capped at 2.0, and the matrix is scaled by 2.0 / 1.8
		// about the gesture's focus point.
		float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_ZOOM));
		matrix.postScale(target / scale, target / scale, x, y);
		fixTranslation();
	}

	/**
	 * 图片比控件小时居中，比控件大时不留空白
	 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Mapping the drawable's bounds through the matrix gives where the image currently sits on
		// screen.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	/**
	 * Returns how far to move one axis. For example, on a 1080 axis an 800-wide image at 100..900
	 * moves by 40 to be centred, and a wider image starting at 200 moves by −200 to close the left
	 * gap.
	 */
	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}

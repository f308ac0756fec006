package com.calnobex.app.imageviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers (1x to 4x) and, while zoomed, pans with one. It tells
 * its listener when it becomes zoomed or returns to 1x, so the pager can stop paging meanwhile.
 */
public class KstarImageViewer extends ImageView {
	private static final float MAX_SCALE = 4.0f;

	private final Matrix matrix = new Matrix();
	private float scale = 1.0f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private ImageTouchResponse imageTouchResponse = null;

	public KstarImageViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnImageTouchListener(ImageTouchResponse response) {
		imageTouchResponse = response;
	}

	/** Scales by factor about (focusX, focusY), keeping the total between 1x and 4x. */
	public void zoomBy(float factor, float focusX, float focusY) {
		boolean wasZoomed = scale > 1.0f;
		float next = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
		if (scale == 1.0f && next > 1.0f) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		matrix.postScale(next / scale, next / scale, focusX, focusY);
		scale = next;
		if (scale == 1.0f) {
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			setImageMatrix(matrix);
		}
		if (wasZoomed != (scale > 1.0f) && imageTouchResponse != null) {
			imageTouchResponse.getImageZoomState(scale > 1.0f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (scale > 1.0f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInView();
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}

	/** Stops a pan where an edge of the zoomed image meets the view's edge. */
	private void keepInView() {
		if (getDrawable() == null) return;
		RectF bounds = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		matrix.mapRect(bounds);
		float dx = 0, dy = 0;
		if (bounds.left > 0) dx = -bounds.left;
		else if (bounds.right < getWidth()) dx = getWidth() - bounds.right;
		if (bounds.top > 0) dy = -bounds.top;
		else if (bounds.bottom < getHeight()) dy = getHeight() - bounds.bottom;
		matrix.postTranslate(dx, dy);
	}

	public interface ImageTouchResponse {
		void getImageZoomState(boolean isZoom);
	}
}

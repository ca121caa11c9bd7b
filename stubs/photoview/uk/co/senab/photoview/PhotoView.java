/*
 * A small replacement of PhotoView: an ImageView that fits its image in the centre and zooms it
 * (1x to 3x) with a pinch, and toggles 1x / 2x at the point of a double tap. A single tap is a
 * click.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix baseMatrix;
	private Matrix zoomMatrix;
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseMatrix = new Matrix();
		zoomMatrix = new Matrix();
		super.setScaleType(ScaleType.MATRIX);

		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float newScale = scale * detector.getScaleFactor();
						if (newScale < 1f) {
							newScale = 1f;
						} else if (newScale > MAX_SCALE) {
							newScale = MAX_SCALE;
						}
						float factor = newScale / scale;
						zoomMatrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						scale = newScale;
						applyMatrix();
						return true;
					}
				});

		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return performClick();
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// PhotoView cycles through three zoom levels by default; this stub only
						// toggles 1x and 2x.
						if (scale > 1f) {
							zoomMatrix.reset();
							scale = 1f;
						} else {
							zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(),
									e.getY());
							scale = DOUBLE_TAP_SCALE;
						}
						applyMatrix();
						return true;
					}
				});
		resetMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	/**
	 * No drag is handled here, so a zoomed image cannot be panned as in PhotoView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Fits the image in the centre of the view at 1x. The super constructor may set a drawable
	 * before the matrices exist, so it waits for them.
	 */
	private void resetMatrix() {
		if (baseMatrix == null) {
			return;
		}
		baseMatrix.reset();
		zoomMatrix.reset();
		scale = 1f;
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable != null && width > 0 && height > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(
					new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(zoomMatrix);
		setImageMatrix(matrix);
	}
}

package com.caldadex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose header image grows while the list is pulled down past its top, up to the
 * bound set by setViewsBounds, and springs back to its height when the finger lifts.
 */
public class ParallaxScollListView extends ListView {

	private ImageView mImageView;
	private int mImageViewHeight = -1;
	private int mDrawableMaxHeight = -1;

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImageView(ImageView imageView) {
		mImageView = imageView;
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * The image may grow to zoomRatio times the height it has now; call once it is laid out.
	 */
	public void setViewsBounds(double zoomRatio) {
		// Takes the rest height only once. Before layout getHeight() is 0 and the call does
		// nothing, so it can be called again later. Example: 200 px at ratio 1.5 allows up to 300
		// px.
		if (mImageViewHeight == -1 && mImageView != null && mImageView.getHeight() > 0) {
			mImageViewHeight = mImageView.getHeight();
			mDrawableMaxHeight = (int) (mImageViewHeight * zoomRatio);
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Only touch-driven pulls past the top (deltaY < 0) grow the image, by half the pull: a 40
		// px pull adds 20 px, never beyond mDrawableMaxHeight.
		if (mImageView != null && mImageViewHeight != -1 && isTouchEvent && deltaY < 0) {
			int height = Math.min(mImageView.getHeight() - deltaY / 2, mDrawableMaxHeight);
			if (height != mImageView.getHeight()) {
				mImageView.getLayoutParams().height = height;
				mImageView.requestLayout();
			}
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
				scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Lifting or cancelling restores the rest height in one step rather than animating.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& mImageView != null && mImageViewHeight != -1
				&& mImageView.getHeight() != mImageViewHeight) {
			mImageView.getLayoutParams().height = mImageViewHeight;
			mImageView.requestLayout();
		}
		return super.onTouchEvent(ev);
	}
}

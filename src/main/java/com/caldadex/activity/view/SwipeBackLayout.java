package com.caldadex.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Root of layout "base". attachToActivity puts the activity's window content inside this layout;
 * a drag to the right that starts at the left edge moves the content along and finishes the
 * activity when released past a third of the width.
 */
public class SwipeBackLayout extends FrameLayout {

	private Activity mActivity;
	private int mTouchSlop;
	private int mEdgeSize;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A drag can only start within 30 dp of the left edge.
		mEdgeSize = (int) (30 * getResources().getDisplayMetrics().density);
	}

	/**
	 * contentView is the screen's lay_content as BaseActivity passes it; the whole window content
	 * is moved here.
	 */
	public void attachToActivity(Activity activity, FrameLayout contentView) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child holds the whole window content. It moves under this layout and
		// this layout takes its place, so scrolling this layout moves the whole screen.
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		decor.addView(this);
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = Math.abs(ev.getY() - mDownY);
		// Starts only if the down was in the edge band and the move goes right by more than the
		// slop and more sideways than up or down.
		if (mDownX <= mEdgeSize && dx > mTouchSlop && dx > dy) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the children once a drag has
			// started.
			return startDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startDrag(ev)) {
				// A negative scroll moves the content right; moves left of the start clamp at 0,
				// so the content never slides left.
				scrollTo(-Math.max(0, (int) (ev.getX() - mDownX)), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Finishes only past a third of the width: on a 1080 px screen, more than 360 px.
			if (mDragging && -getScrollX() > getWidth() / 3) {
				mActivity.finish();
			} else {
				scrollTo(0, 0);
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			scrollTo(0, 0);
			mDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}

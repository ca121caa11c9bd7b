package com.caldadex.activity.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge laid over a corner of its target view. show() wraps the target in a
 * FrameLayout the first time; with a null target, or a target without parent, the badge is only
 * made visible and is shown nowhere.
 */
public class BadgeView extends TextView {

	private View target;
	/**
	 * 2 is top right; see setBadgePosition.
	 */
	private int badgePosition = 2;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		// 4 dp of padding on each side: 8 px at density 2.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setGravity(Gravity.CENTER);
		// Hidden until show().
		setVisibility(View.GONE);
	}

	/**
	 * 1 top left, 2 top right, 3 bottom left, 4 bottom right, otherwise centre.
	 */
	public void setBadgePosition(int badgePosition) {
		this.badgePosition = badgePosition;
	}

	public void show() {
		// getParent() == null makes the wrapping happen once; after it the badge's parent is the
		// container.
		if (getParent() == null && target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			// The index and layout params are read before removeView, so the container takes the
			// target's place and size in the old parent.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, lp);
			// Inside the container the target is wrap_content, whatever size it had; its old
			// params now belong to the container.
			container.addView(target, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			container.addView(this, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		// Only a badge inside a FrameLayout can be placed in a corner. Anywhere else it is just
		// made visible.
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
			switch (badgePosition) {
			case 1:
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case 2:
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				break;
			case 3:
				lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case 4:
				lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			default:
				lp.gravity = Gravity.CENTER;
				break;
			}
			// Set again so the changed gravity leads to a new layout.
			setLayoutParams(lp);
		}
		setVisibility(View.VISIBLE);
	}
}

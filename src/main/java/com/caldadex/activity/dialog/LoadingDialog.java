package com.caldadex.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.caldadex.activity.R;

/**
 * One loading dialog at a time, owned by the activity that showed it.
 */
public class LoadingDialog {

	/**
	 * These are static, so the whole app has one dialog. owner records which activity may close it
	 * through DissLoading.
	 */
	private static Dialog dialog;
	private static Activity owner;

	private LoadingDialog() {

	}

	/**
	 * Keeps a dialog this activity already shows; a dialog of another activity is closed first.
	 */
	public static void ShowLoading(Activity activity) {
		if (dialog != null && dialog.isShowing()) {
			if (owner == activity) {
				return;
			}
			// A dialog shown by another activity is dismissed, not reused, because a Dialog is
			// bound to the activity it was built with.
			dialog.dismiss();
		}
		dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(new ProgressBar(activity));
		dialog.setCanceledOnTouchOutside(false);
		owner = activity;
		dialog.show();
	}

	/**
	 * Closes the dialog this activity showed. False when it shows none, also when the user
	 * cancelled it with the back key.
	 */
	public static boolean DissLoading(Activity activity) {
		// After a back-key cancel, isShowing is false. dialog and owner then stay set until the
		// next ShowLoading replaces them.
		if (dialog != null && owner == activity && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
			owner = null;
			return true;
		}
		return false;
	}
}

/*
 * A stand-in for the update service: update() asks nothing over the network and answers "no
 * update" (status 1, no UpdateResponse) to the listener set at the time of the answer, posted to
 * the main looper as the service's reply would be.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** Any status but 0 means there is no update. */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/**
	 * Ignored here; the service then checks only over Wi-Fi when true.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * Never reached, since this service never reports an update; shows nothing.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}

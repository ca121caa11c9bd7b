/*
 * A stand-in for the share service's entry point: a share opens the app's callback screen of its
 * platform (<package>.WBShareActivity for Weibo, <package>.wxapi.WXEntryActivity for WeChat and
 * Moments), as the platform's app does when the share ends; that screen calls onShareReturned,
 * which reports success to the share's listener. Results of other screens need no handling.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static UMShareAPI instance;

	private SHARE_MEDIA platform;
	private UMShareListener listener;

	public static UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	void share(Activity activity, SHARE_MEDIA platform, UMShareListener listener) {
		this.platform = platform;
		this.listener = listener;
		String callback = platform == SHARE_MEDIA.SINA ? ".WBShareActivity" : ".wxapi.WXEntryActivity";
		activity.startActivity(new Intent().setClassName(activity, activity.getPackageName() + callback));
	}

	/** Reports the pending share's success to its listener, once. */
	public void onShareReturned() {
		UMShareListener l = listener;
		listener = null;
		if (l != null) {
			l.onResult(platform);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

/*
 * A stand-in for the share service's Weibo callback screen: it reports the share's result to the
 * share's listener (UMShareAPI) and finishes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

public class WBShareCallBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UMShareAPI.get(this).onShareReturned();
		finish();
	}
}

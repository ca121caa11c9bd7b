/*
 * A stand-in for the share service's WeChat callback screen: it reports the share's result to the
 * share's listener (UMShareAPI) and finishes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UMShareAPI.get(this).onShareReturned();
		finish();
	}
}

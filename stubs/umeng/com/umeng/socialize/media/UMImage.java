/*
 * A stand-in for the share service's image to share; nothing is sent, so the url is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}
}

/*
 * A stand-in for the share service's platform list: the platforms the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only three platforms here; the service's enum lists many more.
	 */
	SINA, WEIXIN, WEIXIN_CIRCLE
}

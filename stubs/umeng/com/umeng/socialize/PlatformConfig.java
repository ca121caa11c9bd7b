/*
 * A stand-in for the share service's platform keys: the keys are accepted and not used, since no
 * share leaves the device.
 */
package com.umeng.socialize;

public class PlatformConfig {

	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
	}
}

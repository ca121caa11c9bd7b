/*
 * Holds a single url string for TiChengOrder, with a getter and setter.
 */
package com.caldadex.activity.mode;

public class TiChengOrderUrl {
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

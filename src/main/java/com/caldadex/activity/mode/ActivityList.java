/*
 * One entry with id, title, img_url, discount_str, begin_time and end_time, all kept as strings.
 * It is Serializable, so it can be passed in an Intent or Bundle. The fields are public as well as
 * reachable through the accessors, so either path can change them.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public class ActivityList implements Serializable {
	public String id;
	public String title;
	public String img_url;
	public String discount_str;
	public String begin_time;
	public String end_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getDiscount_str() {
		return discount_str;
	}

	public void setDiscount_str(String discount_str) {
		this.discount_str = discount_str;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}

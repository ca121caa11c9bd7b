/*
 * One entry of a time string and its context text, with plain getters and setters.
 */
package com.caldadex.activity.mode;

public class Express_info {
	public String time;
	public String context;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}
}

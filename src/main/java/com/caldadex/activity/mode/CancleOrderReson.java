/*
 * A typeid and name pair of strings, with plain getters and setters.
 */
package com.caldadex.activity.mode;

public class CancleOrderReson {
	public String typeid;
	public String name;

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

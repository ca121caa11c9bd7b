/*
 * A region record holding id, pid and region_name as strings. It is Serializable, so lists of them
 * can be passed through Intent extras or written out.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public class Citys implements Serializable {
	public String id;
	public String pid;
	public String region_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
}

/*
 * One record with apply_id, trial_id, goodsid, goodsname, time, reson and status, all strings. It
 * extends Node, and its getId reports apply_id rather than trial_id or goodsid. Anything keyed on
 * getId therefore uses apply_id, even when two records share a trial_id or goodsid.
 */
package com.caldadex.activity.mode;

public class Castryout extends Node {
	public String apply_id;
	public String trial_id;
	public String goodsid;
	public String goodsname;
	public String time;
	public String reson;
	public String status;

	public String getApply_id() {
		return apply_id;
	}

	public void setApply_id(String apply_id) {
		this.apply_id = apply_id;
	}

	public String getTrial_id() {
		return trial_id;
	}

	public void setTrial_id(String trial_id) {
		this.trial_id = trial_id;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReson() {
		return reson;
	}

	public void setReson(String reson) {
		this.reson = reson;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The id is apply_id.
	 */
	@Override
	public String getId() {
		return apply_id;
	}
}

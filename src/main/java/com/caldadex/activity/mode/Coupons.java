/*
 * Serializable holder of coupon fields, each a string with a plain getter and setter; it meets the
 * Node contract but reports no identifier.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public class Coupons extends Node implements Serializable {
	public String couponsname;
	public String couponsid;
	public String couponsnum;
	public String couponsstatus;
	/**
	 * couponstime and end_time are separate strings; nothing here parses or compares them.
	 */
	public String couponstime;
	public String end_time;
	
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getCouponsid() {
		return couponsid;
	}
	public void setCouponsid(String couponsid) {
		this.couponsid = couponsid;
	}
	public String getCouponsnum() {
		return couponsnum;
	}
	public void setCouponsnum(String couponsnum) {
		this.couponsnum = couponsnum;
	}
	public String getCouponsstatus() {
		return couponsstatus;
	}
	public void setCouponsstatus(String couponsstatus) {
		this.couponsstatus = couponsstatus;
	}
	public String getCouponsname() {
		return couponsname;
	}
	public void setCouponsname(String couponsname) {
		this.couponsname = couponsname;
	}
	public String getCouponstime() {
		return couponstime;
	}
	public void setCouponstime(String couponstime) {
		this.couponstime = couponstime;
	}
	/**
	 * Always returns null, so code that keys Node objects by getId gets no value for a coupon;
	 * couponsid is not used here.
	 */
	@Override
	public String getId() {
		return null;
	}
	

}

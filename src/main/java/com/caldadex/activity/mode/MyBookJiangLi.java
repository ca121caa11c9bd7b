/*
 * Holds one reward record, keyed by bookid, with the contact, school, address and prize details as
 * public String fields and plain getters and setters. It extends Node, and getId returns bookid,
 * so setting bookid also sets the id that Node-based callers see. No field is validated or
 * converted, and the class does not implement Serializable itself.
 */
package com.caldadex.activity.mode;

public class MyBookJiangLi extends Node {
	public String bookid;
	public String tname;
	public String lname;
	public String mobile;
	public String copon;
	/**
	 * Kept as text, exactly as it was set.
	 */
	public String createtime;
	public String province;
	public String city;
	public String school;
	public String address;
	public String student_num;
	/**
	 * Only stored and returned; this class gives none of its values a meaning.
	 */
	public String prizeStatus;

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCopon() {
		return copon;
	}

	public void setCopon(String copon) {
		this.copon = copon;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStudent_num() {
		return student_num;
	}

	public void setStudent_num(String student_num) {
		this.student_num = student_num;
	}

	public String getPrizeStatus() {
		return prizeStatus;
	}

	public void setPrizeStatus(String prizeStatus) {
		this.prizeStatus = prizeStatus;
	}

	/**
	 * The id is bookid.
	 */
	@Override
	public String getId() {
		return bookid;
	}
}

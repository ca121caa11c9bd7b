/*
 * Holds one booking as public String fields with getters and setters, keyed by bookid. It extends
 * Node and implements Serializable; getId returns bookid, so the booking id and the Node id are
 * always the same value.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public class MyBookList extends Node implements Serializable {
	public String bookid;
	public String tname;
	public String lname;
	public String address;
	public String classcontent;
	public String classtime;
	public String createtime;
	/**
	 * A string even though it reads like a count; whoever uses it as a number must parse it.
	 */
	public String nums;
	/**
	 * Written through setStatus or directly, and read only as the public field.
	 */
	public String status;
	/**
	 * Stored as given; nothing here checks or interprets its values.
	 */
	public String flag;
	public String remark;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getClasscontent() {
		return classcontent;
	}

	public void setClasscontent(String classcontent) {
		this.classcontent = classcontent;
	}

	public String getClasstime() {
		return classtime;
	}

	public void setClasstime(String classtime) {
		this.classtime = classtime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The id is bookid.
	 */
	@Override
	public String getId() {
		return bookid;
	}
}

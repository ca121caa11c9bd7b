/*
 * Holds one complaint about a booking as public String fields, with getId returning bookid, so
 * complaints share their id with the booking they refer to.
 */
package com.caldadex.activity.mode;

public class MyComplaint extends Node {
	public String bookid;
	public String tname;
	public String reason;
	/**
	 * Stored as text with no fixed set of values checked here.
	 */
	public String status;
	public String content;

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

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The id is bookid.
	 */
	@Override
	public String getId() {
		return bookid;
	}
}

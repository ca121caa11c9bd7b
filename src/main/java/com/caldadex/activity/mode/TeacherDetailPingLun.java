/*
 * Holds one comment with user name, level id, score, content and time as public String fields. It
 * extends Node but has no id of its own, so getId returns null.
 */
package com.caldadex.activity.mode;

public class TeacherDetailPingLun extends Node {
	public String member_uname;
	public String user_lv_id;
	/**
	 * Kept as text; parse it before comparing or averaging.
	 */
	public String score;
	public String content;
	public String ctime;

	public String getMember_uname() {
		return member_uname;
	}

	public void setMember_uname(String member_uname) {
		this.member_uname = member_uname;
	}

	public void setUser_lv_id(String user_lv_id) {
		this.user_lv_id = user_lv_id;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	/**
	 * Always null; the callers keep no id for a comment.
	 */
	@Override
	public String getId() {
		return null;
	}
}

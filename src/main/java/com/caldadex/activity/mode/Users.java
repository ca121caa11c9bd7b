/*
 * Holds the logged-in user's level, role, id, name, lecturer name and two tokens as public String
 * fields. It implements Serializable, so a Users object can be written with object streams.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public class Users implements Serializable {
	public String memberlevel;
	public String memberlevelname;
	public String role;
	public String userid;
	public String username;
	/**
	 * Has only a setter here, so code reads it through the public field.
	 */
	public String usertoken;
	public String lecturer_name;
	/**
	 * Like usertoken, it is written through its setter and read only as the public field.
	 */
	public String lc_token;

	public void setMemberlevel(String memberlevel) {
		this.memberlevel = memberlevel;
	}

	public String getMemberlevelname() {
		return memberlevelname;
	}

	public void setMemberlevelname(String memberlevelname) {
		this.memberlevelname = memberlevelname;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public String getLecturer_name() {
		return lecturer_name;
	}

	public void setLecturer_name(String lecturer_name) {
		this.lecturer_name = lecturer_name;
	}

	public void setLc_token(String lc_token) {
		this.lc_token = lc_token;
	}
}

/*
 * One ranking row: a lecturer_name and a num value, both strings with plain accessors.
 */
package com.caldadex.activity.mode;

public class LecturerBookRank {
	public String lecturer_name;
	public String num;

	public String getLecturer_name() {
		return lecturer_name;
	}

	public void setLecturer_name(String lecturer_name) {
		this.lecturer_name = lecturer_name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}

/*
 * Holds a school name and its count as two strings, with plain getters and setters.
 */
package com.caldadex.activity.mode;

public class SchoolRank {
	public String school;
	public String count;

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}

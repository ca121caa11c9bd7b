/*
 * Holds one open class as public String fields, with setters for all of them and getters for some.
 * It extends Node and implements Serializable; getId returns the id field that setId fills, so the
 * class id is also its Node id.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public class OpenClass extends Node implements Serializable {
	public String id;
	public String title;
	public String image;
	public String introduce;
	public String address;
	/**
	 * Written through setLecturer_id or directly, and read only as the public field; lecturer_name
	 * is kept separately.
	 */
	public String lecturer_id;
	public String lecturer_name;
	/**
	 * Start, end and create times stay as text; ordering or comparing them needs parsing
	 * elsewhere.
	 */
	public String start_time;
	public String end_time;
	public String create_time;
	/**
	 * A string flag, not a boolean, so callers must compare its text.
	 */
	public String disabled;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLecturer_id(String lecturer_id) {
		this.lecturer_id = lecturer_id;
	}

	public String getLecturer_name() {
		return lecturer_name;
	}

	public void setLecturer_name(String lecturer_name) {
		this.lecturer_name = lecturer_name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	/**
	 * The id is the id field, filled by setId.
	 */
	@Override
	public String getId() {
		return id;
	}
}

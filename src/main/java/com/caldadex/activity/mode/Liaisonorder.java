/*
 * Holds one order record between a student and a lecturer as public String fields, each with a
 * setter and most with a getter, so callers may use either the fields or the accessors. It extends
 * Node and overrides its getId to return the id field, so the key a Node-based caller sees is
 * whatever setId or a direct assignment last stored there. Nothing here checks or converts a
 * value: times and scores stay as text, and every field is null until it is set.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public class Liaisonorder extends Node implements Serializable {
	/**
	 * Returned by getId; setId and direct assignment both change it, and nothing checks for null
	 * or duplicates.
	 */
	public String id;
	public String student;
	public String student_phone;
	public String student_num;
	public String class_type;
	public String school;
	public String province_name;
	public String city_name;
	public String address;
	/**
	 * Both times are kept as the text they were given; this class neither parses nor formats them.
	 */
	public String create_time;
	public String confirm_start;
	public String lecturer_name;
	public String lecturer_phone;
	public String remark;
	/**
	 * The three scores are strings, so any code that adds or compares them must parse them first
	 * and handle text that is not a number.
	 */
	public String tdscore;
	public String zyscore;
	public String kcscore;
	/**
	 * Free text; null until setStudent_comment or a direct assignment fills it.
	 */
	public String student_comment;

	public void setId(String id) {
		this.id = id;
	}

	public String getStudent() {
		return student;
	}

	public void setStudent(String student) {
		this.student = student;
	}

	public String getStudent_phone() {
		return student_phone;
	}

	public void setStudent_phone(String student_phone) {
		this.student_phone = student_phone;
	}

	public String getStudent_num() {
		return student_num;
	}

	public void setStudent_num(String student_num) {
		this.student_num = student_num;
	}

	public String getClass_type() {
		return class_type;
	}

	public void setClass_type(String class_type) {
		this.class_type = class_type;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getConfirm_start() {
		return confirm_start;
	}

	public void setConfirm_start(String confirm_start) {
		this.confirm_start = confirm_start;
	}

	public String getLecturer_name() {
		return lecturer_name;
	}

	public void setLecturer_name(String lecturer_name) {
		this.lecturer_name = lecturer_name;
	}

	public String getLecturer_phone() {
		return lecturer_phone;
	}

	public void setLecturer_phone(String lecturer_phone) {
		this.lecturer_phone = lecturer_phone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTdscore() {
		return tdscore;
	}

	public void setTdscore(String tdscore) {
		this.tdscore = tdscore;
	}

	public String getZyscore() {
		return zyscore;
	}

	public void setZyscore(String zyscore) {
		this.zyscore = zyscore;
	}

	public String getKcscore() {
		return kcscore;
	}

	public void setKcscore(String kcscore) {
		this.kcscore = kcscore;
	}

	public String getStudent_comment() {
		return student_comment;
	}

	public void setStudent_comment(String student_comment) {
		this.student_comment = student_comment;
	}

	/**
	 * The id is the id field, filled by setId.
	 */
	@Override
	public String getId() {
		return id;
	}
}

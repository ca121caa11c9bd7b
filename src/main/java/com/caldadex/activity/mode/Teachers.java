/*
 * Serializable profile record for one lecturer: ids, name, image, location and school codes and
 * names, ratings and counts, all strings with getters and setters. getId returns lecturer_id, and
 * DoubleTeacher stores two of these objects.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public class Teachers  extends Node implements Serializable  {
	public String lecturer_id;
	 public String lecturer_name;
	 /**
	  * lecturer_new_image and picDomainLc are stored apart; no method here combines them, so a
	  * caller that needs both must join them itself.
	  */
	 public String lecturer_new_image;
	 /**
	  * Each place has a code field and a name field, set independently; nothing keeps a code and
	  * its name consistent.
	  */
	 public String city_code;
	 public String city;
	 public String province_code;
	 public String province_name;
	 public String school_code;
	 public String school_name;
	 /**
	  * avg, praise, comment_count and count are stored as strings; nothing here parses them, so
	  * sorting or math needs the caller to parse them and handle null.
	  */
	 public String avg;
	 public String praise;
	 public String lecturer_sn;
	 public String comment_count;
	 public String picDomainLc;
	 public String count;
	 
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getPicDomainLc() {
		return picDomainLc;
	}
	public void setPicDomainLc(String picDomainLc) {
		this.picDomainLc = picDomainLc;
	}
	public String getComment_count() {
		return comment_count;
	}
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	public String getLecturer_sn() {
		return lecturer_sn;
	}
	public void setLecturer_sn(String lecturer_sn) {
		this.lecturer_sn = lecturer_sn;
	}
	public String getPraise() {
		return praise;
	}
	public void setPraise(String praise) {
		this.praise = praise;
	}
	public String getLecturer_new_image() {
		return lecturer_new_image;
	}
	public void setLecturer_new_image(String lecturer_new_image) {
		this.lecturer_new_image = lecturer_new_image;
	}
	public String getLecturer_id() {
		return lecturer_id;
	}
	public void setLecturer_id(String lecturer_id) {
		this.lecturer_id = lecturer_id;
	}
	public String getAvg() {
		return avg;
	}
	public void setAvg(String avg) {
		this.avg = avg;
	}
	public String getLecturer_name() {
		return lecturer_name;
	}
	public void setLecturer_name(String lecturer_name) {
		this.lecturer_name = lecturer_name;
	}
	public String getCity_code() {
		return city_code;
	}
	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getProvince_code() {
		return province_code;
	}
	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public String getSchool_code() {
		return school_code;
	}
	public void setSchool_code(String school_code) {
		this.school_code = school_code;
	}
	public String getSchool_name() {
		return school_name;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	/**
	 * Uses lecturer_id, not lecturer_sn, as the Node identifier.
	 */
	@Override
	public String getId() {
		return lecturer_id;
	}

}

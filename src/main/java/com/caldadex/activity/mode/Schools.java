/*
 * Holds one school with its region, province and city ids and names as public String fields.
 * equals and hashCode look only at id, so two Schools with the same id count as one in contains,
 * HashSet and HashMap, whatever their names. The class does not extend Node.
 */
package com.caldadex.activity.mode;

public class Schools {
	public String id;
	public String school;
	/**
	 * Two region ids are kept side by side; this class relates neither one to the province or city
	 * fields.
	 */
	public String region_id;
	public String region_id2;
	public String province_id;
	public String province_name;
	public String city_id;
	public String city_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_id2() {
		return region_id2;
	}

	public void setRegion_id2(String region_id2) {
		this.region_id2 = region_id2;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	/** The same school when the ids are the same (the screens' lists compare with contains). */
	@Override
	public boolean equals(Object o) {
		return o instanceof Schools && String.valueOf(id).equals(((Schools) o).id);
	}

	/**
	 * Uses the same String.valueOf(id) as equals, which keeps hashing consistent with equality,
	 * including when the id is null.
	 */
	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode();
	}
}

/*
 * An address record with consignee, phone, the region names and their ids, street address and zip
 * code, all as strings. It extends Node and reports addressid as its id, so code that handles Node
 * items sees the address under that key. It is Serializable, so it can travel in Intent or Bundle
 * extras.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public class Address extends Node implements Serializable {
	public String addressid;
	public String consignee;
	public String phone;
	/**
	 * The region names are provinve, city and area, and their ids are province_id, city_id and
	 * area_id. These are separate fields that nothing in this class ties together.
	 */
	public String provinve;
	public String city;
	public String area;
	public String address;
	public String zipcode;
	public String province_id;
	public String city_id;
	public String area_id;

	public String getAddressid() {
		return addressid;
	}

	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvinve() {
		return provinve;
	}

	public void setProvinve(String provinve) {
		this.provinve = provinve;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	/**
	 * The id is addressid.
	 */
	@Override
	public String getId() {
		return addressid;
	}
}

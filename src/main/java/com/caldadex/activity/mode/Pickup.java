/*
 * Holds one pickup point for a goods id, with identity defined by pickup_id alone.
 */
package com.caldadex.activity.mode;

public class Pickup {
	public String pickup_id;
	public String goods_id;
	public String shop_name;
	public String address;

	public String getPickup_id() {
		return pickup_id;
	}

	public void setPickup_id(String pickup_id) {
		this.pickup_id = pickup_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** The same pickup when the ids are the same (the screens' lists compare with contains). */
	@Override
	public boolean equals(Object o) {
		// String.valueOf avoids a NullPointerException when this pickup's id is null; the other
		// fields take no part in the comparison.
		return o instanceof Pickup && String.valueOf(pickup_id).equals(((Pickup) o).pickup_id);
	}

	/**
	 * Hashes the same String.valueOf form that equals compares, so pickups that are equal land in
	 * the same HashSet or HashMap bucket.
	 */
	@Override
	public int hashCode() {
		return String.valueOf(pickup_id).hashCode();
	}
}

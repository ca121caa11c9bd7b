/*
 * Holds one line of an order's goods as public String fields, with no id override and no equality
 * beyond identity.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public class OrderDetailItem implements Serializable {
	public String goods_id;
	public String goods_name;
	public String goodsurl;
	/**
	 * The quantity as text; parse it before doing arithmetic.
	 */
	public String nums;

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoodsurl() {
		return goodsurl;
	}

	public void setGoodsurl(String goodsurl) {
		this.goodsurl = goodsurl;
	}

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}
}

/*
 * Serializable pair of goods_id and goodsurl strings used by Order; unlike the Node subclasses, it
 * has no getId.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public class OrderItem implements Serializable {
	public String goods_id;
	public String goodsurl;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoodsurl() {
		return goodsurl;
	}

	public void setGoodsurl(String goodsurl) {
		this.goodsurl = goodsurl;
	}
}

/*
 * One goods line held entirely as strings: id, name, image URL, price, discount price, discount,
 * buy count, product_bn and store. It extends Node, and getId returns goodsid. Prices and counts
 * are text, so any sum or comparison must parse them first. A non-numeric value fails at that
 * point, not here.
 */
package com.caldadex.activity.mode;

public class Goods extends Node {
	public String goodsid;
	public String goodsname;
	public String goodsurl;
	/**
	 * goodsprice and goodsdiscountprice are separate fields; nothing in this class derives one
	 * from the other.
	 */
	public String goodsprice;
	public String goodsdiscountprice;
	public String discount;
	public String buynum;
	public String product_bn;
	public String store;

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getGoodsurl() {
		return goodsurl;
	}

	public void setGoodsurl(String goodsurl) {
		this.goodsurl = goodsurl;
	}

	public String getGoodsprice() {
		return goodsprice;
	}

	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}

	public String getGoodsdiscountprice() {
		return goodsdiscountprice;
	}

	public void setGoodsdiscountprice(String goodsdiscountprice) {
		this.goodsdiscountprice = goodsdiscountprice;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getBuynum() {
		return buynum;
	}

	public void setBuynum(String buynum) {
		this.buynum = buynum;
	}

	public String getProduct_bn() {
		return product_bn;
	}

	public void setProduct_bn(String product_bn) {
		this.product_bn = product_bn;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	/**
	 * The id is goodsid, the key the cart uses.
	 */
	@Override
	public String getId() {
		return goodsid;
	}
}

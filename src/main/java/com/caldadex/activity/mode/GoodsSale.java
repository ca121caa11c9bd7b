/*
 * A sale item with goodsid, name, img, price, mktprice, agio, discount, buy_count, product_bn and
 * store, all strings. Like Goods, it extends Node with goodsid as its id. Its field names differ,
 * though: it uses name and img where Goods has goodsname and goodsurl, so code moving data between
 * the two must map each field.
 */
package com.caldadex.activity.mode;

public class GoodsSale extends Node {
	public String goodsid;
	public String name;
	public String img;
	public String price;
	public String mktprice;
	/**
	 * agio and discount are separate strings; neither is computed from price or mktprice here.
	 */
	public String agio;
	public String discount;
	public String buy_count;
	public String product_bn;
	public String store;

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMktprice() {
		return mktprice;
	}

	public void setMktprice(String mktprice) {
		this.mktprice = mktprice;
	}

	public String getAgio() {
		return agio;
	}

	public void setAgio(String agio) {
		this.agio = agio;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getBuy_count() {
		return buy_count;
	}

	public void setBuy_count(String buy_count) {
		this.buy_count = buy_count;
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
	 * The id is goodsid.
	 */
	@Override
	public String getId() {
		return goodsid;
	}
}

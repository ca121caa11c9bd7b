/*
 * Serializable (through Node) record of one product's detail fields, all strings except the
 * listUrl list of strings, exposed both as public fields and through matching getters and setters.
 * Its Node identifier is goods_id.
 */
package com.caldadex.activity.mode;

import java.util.ArrayList;

public class GoodsDeatil extends Node {
	public String goods_id;
	public String title;
	/**
	 * Counts and prices are kept as strings; nothing here parses them, so any numeric check falls
	 * to the caller.
	 */
	public String buy_cnt;
	public String bn;
	public String mktprice;
	public String app_price;
	/**
	 * Five fields are declared on one line; each has its own getter and setter below.
	 */
	public String pack, skin, active, brand_name, container;
	public String store;
	public String comment_cnt;
	public String is_favorite;
	/**
	 * Starts as an empty list rather than null, so callers can add to it at once; setListUrl
	 * replaces the reference itself, so it can become null if null is passed.
	 */
	public ArrayList<String> listUrl = new ArrayList<String>();

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}

	public ArrayList<String> getListUrl() {
		return listUrl;
	}

	/**
	 * Stores the given reference as is, so later changes to the caller's list show up here.
	 */
	public void setListUrl(ArrayList<String> listUrl) {
		this.listUrl = listUrl;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBuy_cnt() {
		return buy_cnt;
	}

	public void setBuy_cnt(String buy_cnt) {
		this.buy_cnt = buy_cnt;
	}

	public String getMktprice() {
		return mktprice;
	}

	public void setMktprice(String mktprice) {
		this.mktprice = mktprice;
	}

	public String getApp_price() {
		return app_price;
	}

	public void setApp_price(String app_price) {
		this.app_price = app_price;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getBn() {
		return bn;
	}

	public void setBn(String bn) {
		this.bn = bn;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getPack() {
		return pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public String getComment_cnt() {
		return comment_cnt;
	}

	public void setComment_cnt(String comment_cnt) {
		this.comment_cnt = comment_cnt;
	}

	/**
	 * Returns goods_id, which stays null until it is set.
	 */
	@Override
	public String getId() {
		return goods_id;
	}
}

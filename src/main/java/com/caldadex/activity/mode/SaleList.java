/*
 * Serializable sale group with id, title and goods_bn_arr strings, one GoodsSale and a list of
 * GoodsSale. It is the only Node subclass here with an explicit setId, and getId returns that id.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class SaleList extends Node implements Serializable {
	public String id;
	public String title;
	public String goods_bn_arr;
	public GoodsSale goodsSale = new GoodsSale();
	/**
	 * Starts as an empty list; setArrayList swaps in the caller's list without copying it.
	 */
	public ArrayList<GoodsSale> arrayList = new ArrayList<GoodsSale>();

	public ArrayList<GoodsSale> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<GoodsSale> arrayList) {
		this.arrayList = arrayList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGoods_bn_arr() {
		return goods_bn_arr;
	}

	public void setGoods_bn_arr(String goods_bn_arr) {
		this.goods_bn_arr = goods_bn_arr;
	}

	public GoodsSale getGoodsSale() {
		return goodsSale;
	}

	public void setGoodsSale(GoodsSale goodsSale) {
		this.goodsSale = goodsSale;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}
}

/*
 * Serializable order record with id, creation time and final amount strings, a Double sum, one
 * TiChengOrderUrl and a list of them; getId reports order_id.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class TiChengOrder  extends Node implements Serializable {
	
	public String order_id;
	public String  create_time;
	public String final_amount;
	/**
	 * A boxed Double, so it is null until setSum runs; unboxing it before then throws
	 * NullPointerException.
	 */
	public Double sum;
	public TiChengOrderUrl chengOrderUrl = new TiChengOrderUrl();
	/**
	 * Package-private, unlike the public fields, so outside the package it is reached only through
	 * getArrayList and setArrayList; it starts as an empty list.
	 */
	ArrayList<TiChengOrderUrl> arrayList = new ArrayList<TiChengOrderUrl>();
	
	
	public TiChengOrderUrl getChengOrderUrl() {
		return chengOrderUrl;
	}
	public void setChengOrderUrl(TiChengOrderUrl chengOrderUrl) {
		this.chengOrderUrl = chengOrderUrl;
	}
	public ArrayList<TiChengOrderUrl> getArrayList() {
		return arrayList;
	}
	public void setArrayList(ArrayList<TiChengOrderUrl> arrayList) {
		this.arrayList = arrayList;
	}
	@Override
	public String getId() {
		return order_id;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getFinal_amount() {
		return final_amount;
	}
	public void setFinal_amount(String final_amount) {
		this.final_amount = final_amount;
	}
	public Double getSum() {
		return sum;
	}
	public void setSum(Double sum) {
		this.sum = sum;
	}
}

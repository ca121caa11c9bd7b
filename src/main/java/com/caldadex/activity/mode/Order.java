/*
 * Serializable list-level order record: strings for id, number, time, price, status and payment,
 * one OrderItem, an optional list of OrderItem, and the isShow flag. getId reports ordereid.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class Order extends Node implements Serializable {

	public String ordereid;
	public String ordernum;
	public String orderetime;
	public String ordereprice;
	public String orderestatus;
	public String gopay;
	/**
	 * Created eagerly, so getOrderItem returns a non-null item until setOrderItem replaces it.
	 */
	public OrderItem orderItem = new OrderItem();
	/**
	 * Starts null, unlike orderItem; readers must check it before iterating.
	 */
	public ArrayList<OrderItem> goodslist = null;
	/**
	 * Defaults to false; only setShow and direct field access change it.
	 */
	public boolean isShow = false;
	public String pay_type;

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public ArrayList<OrderItem> getGoodslist() {
		return goodslist;
	}

	public void setGoodslist(ArrayList<OrderItem> goodslist) {
		this.goodslist = goodslist;
	}

	public String getGopay() {
		return gopay;
	}

	public void setGopay(String gopay) {
		this.gopay = gopay;
	}

	/**
	 * The boolean getter takes the field's name, and setShow writes it.
	 */
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public OrderItem getOrderItem() {
		return orderItem;
	}

	public void setOrderItem(OrderItem orderItem) {
		this.orderItem = orderItem;
	}

	public String getOrdereid() {
		return ordereid;
	}

	public void setOrdereid(String ordereid) {
		this.ordereid = ordereid;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getOrderetime() {
		return orderetime;
	}

	public void setOrderetime(String orderetime) {
		this.orderetime = orderetime;
	}

	public String getOrderestatus() {
		return orderestatus;
	}

	public void setOrderestatus(String orderestatus) {
		this.orderestatus = orderestatus;
	}

	public String getOrdereprice() {
		return ordereprice;
	}

	public void setOrdereprice(String ordereprice) {
		this.ordereprice = ordereprice;
	}

	@Override
	public String getId() {
		return ordereid;
	}
}

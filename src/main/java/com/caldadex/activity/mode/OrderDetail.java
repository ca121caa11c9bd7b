/*
 * Serializable detail record for one order: money amounts, delivery and contact fields, payment
 * and shipping types, status strings and a notify URL, all held as strings, plus one
 * OrderDetailItem and an optional list of them. Values come in only through setters or the public
 * fields, and nothing is derived, so the amounts are never checked against one another. getId
 * reports order_number.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetail extends Node implements Serializable {
	public String order_number;
	public String paystatus;
	/**
	 * Amount fields are plain strings with no arithmetic here, so totalmoney is whatever was
	 * stored, not a sum worked out from the other amount fields.
	 */
	public String totalmoney;
	public String goodsmoney;
	public String freight;
	public String active_amount;
	public String stockpile_amount;
	public String coupon_amount;
	public String currency;
	/**
	 * zitiname and zitiaddress form a pair separate from name and address below; each field has
	 * its own getter and setter and nothing links them.
	 */
	public String zitiname;
	public String zitiaddress;
	public String mobile;
	public String address;
	public String paytype;
	public String shipetype;
	public String name;
	public String status;

	public String notify_url;

	/**
	 * Built eagerly, so it is non-null until setOrderItem is called; OrderDetailItem is a
	 * different type from the OrderItem used by Order.
	 */
	public OrderDetailItem orderItem = new OrderDetailItem();
	/**
	 * Starts null; callers must check it before looping over it.
	 */
	public ArrayList<OrderDetailItem> goodslist = null;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}

	public String getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}

	public String getGoodsmoney() {
		return goodsmoney;
	}

	public void setGoodsmoney(String goodsmoney) {
		this.goodsmoney = goodsmoney;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getActive_amount() {
		return active_amount;
	}

	public void setActive_amount(String active_amount) {
		this.active_amount = active_amount;
	}

	public String getStockpile_amount() {
		return stockpile_amount;
	}

	public void setStockpile_amount(String stockpile_amount) {
		this.stockpile_amount = stockpile_amount;
	}

	public String getCoupon_amount() {
		return coupon_amount;
	}

	public void setCoupon_amount(String coupon_amount) {
		this.coupon_amount = coupon_amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShipetype() {
		return shipetype;
	}

	public void setShipetype(String shipetype) {
		this.shipetype = shipetype;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getZitiname() {
		return zitiname;
	}

	public void setZitiname(String zitiname) {
		this.zitiname = zitiname;
	}

	public String getZitiaddress() {
		return zitiaddress;
	}

	public void setZitiaddress(String zitiaddress) {
		this.zitiaddress = zitiaddress;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}


	public OrderDetailItem getOrderItem() {
		return orderItem;
	}

	public void setOrderItem(OrderDetailItem orderItem) {
		this.orderItem = orderItem;
	}

	public ArrayList<OrderDetailItem> getGoodslist() {
		return goodslist;
	}

	/**
	 * Keeps the passed list reference as is, so changes made through the caller's list are visible
	 * here.
	 */
	public void setGoodslist(ArrayList<OrderDetailItem> goodslist) {
		this.goodslist = goodslist;
	}

	/**
	 * Returns order_number, which stays null until a value is set.
	 */
	@Override
	public String getId() {
		return order_number;
	}
}

/*
 * Holds one shopping cart line: goods id, name, price, count, user token, item code, discount text
 * and image URL. It implements Serializable and has both an empty constructor and an
 * eight-argument one; the argument order differs from the field order, so arguments must be passed
 * in the constructor's own order. The cart-specific meaning of each field comes from the existing
 * field comments.
 */
package com.caldadex.activity.sqlite;

import java.io.Serializable;

public class ShoppingCarBean implements Serializable {
	public String objectId;
	public String objectName;
	public String objectPrice;
	/**
	 * The only numeric field; the price stays a String, so a line total needs the price parsed and
	 * then multiplied by count.
	 */
	public int count;
	/**
	 * Kept in the userId column.
	 */
	public String userToken;
	public String huohao;
	public String zhekouInfo;
	public String imageUrl;
	/**
	 * Not stored in the table; set on the cart lines that can be picked up.
	 */
	public boolean ziti;

	/**
	 * Leaves every String null, count at 0 and ziti false until setters or direct assignments fill
	 * them.
	 */
	public ShoppingCarBean() {
	}

	/**
	 * The arguments follow the table's column order for huohao, zhekouInfo and imageUrl; the
	 * callers pass "" for zhekouInfo and userToken.
	 */
	public ShoppingCarBean(String objectId, int count, String objectName,
			String objectPrice, String huohao, String zhekouInfo,
			String imageUrl, String userToken) {
		// The count comes second in the argument list but is stored here like any other field,
		// with no check that it is positive.
		this.objectId = objectId;
		this.count = count;
		this.objectName = objectName;
		this.objectPrice = objectPrice;
		this.huohao = huohao;
		this.zhekouInfo = zhekouInfo;
		this.imageUrl = imageUrl;
		this.userToken = userToken;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectPrice() {
		return objectPrice;
	}

	public void setObjectPrice(String objectPrice) {
		this.objectPrice = objectPrice;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getHuohao() {
		return huohao;
	}

	public void setHuohao(String huohao) {
		this.huohao = huohao;
	}

	public String getZhekouInfo() {
		return zhekouInfo;
	}

	public void setZhekouInfo(String zhekouInfo) {
		this.zhekouInfo = zhekouInfo;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isZiti() {
		return ziti;
	}

	/**
	 * Because ziti is not stored in the table, it is false again on any bean built from stored
	 * rows until the caller sets it.
	 */
	public void setZiti(boolean ziti) {
		this.ziti = ziti;
	}
}

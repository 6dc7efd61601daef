/*
 * Carries an order id, product name and product price as write-only Strings; the price stays text,
 * so its format is whatever the caller sets.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of billing/wxpay_reserve.
 */
public class WXPayParams {
	private String orderId;
	private String productName;
	private String productPrice;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}
}

package com.sina.game.sdk.network.bean.result;

/**
 * Answer of order/regOrderAddicted and order/extra: 0 with the order id.
 */
public class RegisterOrderResult {
	private int errorCode;
	private String errorMessage;
	private String orderId;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getOrderId() {
		return orderId;
	}
}

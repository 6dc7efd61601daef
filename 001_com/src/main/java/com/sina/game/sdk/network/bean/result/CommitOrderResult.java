/*
 * Exposes errorCode, errorMessage and callBackUrl as read-only Strings, each null unless filled
 * from outside.
 */
package com.sina.game.sdk.network.bean.result;

/**
 * Answer of order/createOrder.
 */
public class CommitOrderResult {
	private String errorCode;
	private String errorMessage;
	private String callBackUrl;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getCallBackUrl() {
		return callBackUrl;
	}
}

package com.sina.game.sdk.network.bean.result;

/**
 * Answer of billing/wxpay_client_verify: status 0 when the order is paid.
 */
public class WXPayVerifyResult {
	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}

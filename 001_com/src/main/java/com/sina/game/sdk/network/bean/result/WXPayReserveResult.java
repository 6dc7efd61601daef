package com.sina.game.sdk.network.bean.result;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of billing/wxpay_reserve: resultCode "0" with WeChat's pay request, which is handed to
 * RedBean as this bean's JSON (its keys are the ones RedBean's WXPayActivity reads).
 */
public class WXPayReserveResult {
	private String resultCode;
	private String message;
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	@SerializedName("package")
	private String packageValue;
	private String paysign;

	public String getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}
}

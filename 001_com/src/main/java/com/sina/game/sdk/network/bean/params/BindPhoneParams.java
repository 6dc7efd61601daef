/*
 * Gathers one phone-binding request as write-only String fields; without getters, the values are
 * reachable only by code that reads the private fields directly.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of Bindmobilebyverifycode: binds a phone number with its SMS code.
 */
public class BindPhoneParams {
	private String appid;
	private String userId;
	private String token;
	private String username;
	/**
	 * mobile and mobileNo are separate fields with separate setters; setting one leaves the other
	 * null.
	 */
	private String mobile;
	private String mobileNo;
	/**
	 * verifyCode and verifytype are likewise independent.
	 */
	private String verifyCode;
	private String verifytype;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public void setVerifytype(String verifytype) {
		this.verifytype = verifytype;
	}
}

/*
 * Gathers one password-change request as write-only String fields; each stays null until its
 * setter is called, and nothing here checks that the fields a request needs are present.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of the change-password paths (SMS or e-mail code).
 */
public class ChangePwdParams {
	private String appid;
	private String username;
	private String password;
	/**
	 * mobile, mobileNo and email are independent, so a request can carry any mix of them, with
	 * unset ones null.
	 */
	private String mobile;
	private String mobileNo;
	private String email;
	private String lang;
	private String verifyCode;
	private String verifytype;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public void setVerifytype(String verifytype) {
		this.verifytype = verifytype;
	}
}

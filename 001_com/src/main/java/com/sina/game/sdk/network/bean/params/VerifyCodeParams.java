/*
 * Gathers a code request as thirteen write-only String fields covering user, account, contact,
 * code and device values, so each caller sets only the ones it needs and the rest stay null.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of getverifycode / getemailverifycode: asks for an SMS or e-mail code.
 */
public class VerifyCodeParams {
	private String appid;
	private String userId;
	private String token;
	private String username;
	private String password;
	/**
	 * mobile, mobileNo and email are three independent fields; setting one leaves the others null.
	 */
	private String mobile;
	private String mobileNo;
	private String email;
	/**
	 * verifyCode lives in the same form as the request for a code; it is null unless a caller sets
	 * it.
	 */
	private String verifyCode;
	private String verifytype;
	private String uuid;
	private String idfa;
	private String lang;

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

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public void setVerifytype(String verifytype) {
		this.verifytype = verifytype;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}

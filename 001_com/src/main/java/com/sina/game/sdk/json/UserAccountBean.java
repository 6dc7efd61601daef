/*
 * Stores one saved account as String fields; only userId and type have getters, so the other
 * values, once set, cannot be read back through this class's own methods.
 */
package com.sina.game.sdk.json;

/**
 * A saved account of the again-login list.
 */
public class UserAccountBean {
	private String userId;
	private String username;
	/**
	 * Stored as given, with no transformation.
	 */
	private String password;
	private String token;
	private String tokenExpire;
	private String nickname;
	private String tourname;
	/**
	 * A String rather than a boolean, so it holds whatever text the caller passes, and null until
	 * set.
	 */
	private String isBindMobile;
	private String sign;
	private String type;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTokenExpire(String tokenExpire) {
		this.tokenExpire = tokenExpire;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setTourname(String tourname) {
		this.tourname = tourname;
	}

	public void setIsBindMobile(String isBindMobile) {
		this.isBindMobile = isBindMobile;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

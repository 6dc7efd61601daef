/*
 * Read-only quick-registration answer with eight String fields; unlike QuickLoginResult it has no
 * isBindMobile, and all are null unless filled from outside.
 */
package com.sina.game.sdk.network.bean.result;

/**
 * Answer of andquickreg.
 */
public class QuickRegResult {
	private String errorCode;
	private String errorMessage;
	private String userId;
	private String token;
	/**
	 * Text, so its unit and format are whatever the answer carried.
	 */
	private String tokenExpire;
	private String nickname;
	private String tourname;
	private String sign;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getTokenExpire() {
		return tokenExpire;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTourname() {
		return tourname;
	}

	public String getSign() {
		return sign;
	}
}

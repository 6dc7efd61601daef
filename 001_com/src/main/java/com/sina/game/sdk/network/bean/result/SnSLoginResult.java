/*
 * Read-only social sign-in answer with five String fields; unlike the other login answers it has
 * no nickname, tourname, sign or isBindMobile, and unfilled fields read null.
 */
package com.sina.game.sdk.network.bean.result;

/**
 * Answer of snsreg.
 */
public class SnSLoginResult {
	private String errorCode;
	private String errorMessage;
	private String userId;
	private String token;
	private String tokenExpire;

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
}

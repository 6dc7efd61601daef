/*
 * Exposes only errorCode and errorMessage as Strings through getters; both are null unless filled
 * from outside.
 */
package com.sina.game.sdk.network.bean.result;

/**
 * Answer of the change-password paths.
 */
public class ChangePwdResult {
	private String errorCode;
	private String errorMessage;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

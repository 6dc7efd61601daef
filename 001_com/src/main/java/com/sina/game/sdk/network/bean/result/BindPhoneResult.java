/*
 * Exposes only errorCode and errorMessage as Strings through getters; both are null unless filled
 * from outside.
 */
package com.sina.game.sdk.network.bean.result;

/**
 * Answer of Bindmobilebyverifycode.
 */
public class BindPhoneResult {
	private String errorCode;
	private String errorMessage;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

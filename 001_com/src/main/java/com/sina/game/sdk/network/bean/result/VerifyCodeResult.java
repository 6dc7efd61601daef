package com.sina.game.sdk.network.bean.result;

/**
 * Answer of the verify-code paths: status 0 when the code was sent, else msg.
 */
public class VerifyCodeResult {
	private String errorCode;
	private String errorMessage;
	private int status;
	private String msg;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}

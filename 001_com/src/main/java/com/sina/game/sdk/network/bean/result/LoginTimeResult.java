package com.sina.game.sdk.network.bean.result;

/**
 * Answer of Idcard/refreshGameTime: 1 with the stored play time, 601-603 with the warning.
 */
public class LoginTimeResult {
	private int errorCode;
	private String errorMessage;
	private int gameTime;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getGameTime() {
		return gameTime;
	}
}

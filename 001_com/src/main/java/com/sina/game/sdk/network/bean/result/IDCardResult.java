/*
 * Read-only answer whose errorCode, gameTime and loginTime are primitives, so when unfilled they
 * read 0, not null; 0 is neither the verified code 1 nor one of 601-603.
 */
package com.sina.game.sdk.network.bean.result;

/**
 * Answer of the Idcard paths: 1 verified, 601-603 play-time limits.
 */
public class IDCardResult {
	private int errorCode;
	private String errorMessage;
	private String less18;
	private int gameTime;
	private long loginTime;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getLess18() {
		return less18;
	}

	public int getGameTime() {
		return gameTime;
	}

	public long getLoginTime() {
		return loginTime;
	}
}

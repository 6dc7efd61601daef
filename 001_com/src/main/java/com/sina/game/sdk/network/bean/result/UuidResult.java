/*
 * Read-only: errorCode and uuid, both Strings, null unless filled from outside.
 */
package com.sina.game.sdk.network.bean.result;

/**
 * Answer of andgetuuid.
 */
public class UuidResult {
	private String errorCode;
	private String uuid;

	public String getErrorCode() {
		return errorCode;
	}

	public String getUuid() {
		return uuid;
	}
}

package com.sina.game.sdk.network.bean.result;

/**
 * Answer of andcheckversion: "0" with the download URL of a newer version.
 */
public class CheckUpdateResult {
	private String errorCode;
	private String downloadurl;

	public String getErrorCode() {
		return errorCode;
	}

	public String getDownloadurl() {
		return downloadurl;
	}
}

package com.sina.game.sdk.network.bean.params;

/**
 * Form of Idcard/refreshGameTime: a minor's total play time in minutes.
 */
public class LoginTimeParams {
	private String appId;
	private String userId;
	private String gameTime;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setGameTime(String gameTime) {
		this.gameTime = gameTime;
	}
}

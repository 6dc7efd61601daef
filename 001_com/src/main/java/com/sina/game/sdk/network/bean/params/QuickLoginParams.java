/*
 * Gathers one quick-login request as six write-only String fields; none can be read back through
 * this class, and each is null until its setter runs.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of andquicklogin.
 */
public class QuickLoginParams {
	private String appid;
	private String username;
	private String password;
	private String token;
	private String userId;
	private String uuid;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}

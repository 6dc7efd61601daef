package com.sina.game.sdk.network.bean.params;

/**
 * Form of andbind: binds a name and password to the logged-in account.
 */
public class BindAccountParams {
	private String appid;
	private String userId;
	private String token;
	private String username;
	private String password;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

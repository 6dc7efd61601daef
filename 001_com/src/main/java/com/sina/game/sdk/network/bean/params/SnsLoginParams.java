/*
 * Gathers one social sign-in request as String fields; as in LoginParams only username and
 * password can be read back, and it has no userId or uuid field.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of snsreg: a QQ, Weibo or WeChat sign-in.
 */
public class SnsLoginParams {
	private String appid;
	private String username;
	private String password;
	/**
	 * token and uid are set separately; nothing here derives one from the other, and unset fields
	 * stay null.
	 */
	private String token;
	private String uid;
	private String idfa;
	private String channel;
	private String lang;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}

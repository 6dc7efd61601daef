package com.sina.game.sdk.network.bean.params;

/**
 * Form of the Idcard paths: the user and, when binding, the card holder's name and number.
 */
public class IDCardParams {
	private String appId;
	private String userId;
	private String token;
	private String idName;
	private String idNumber;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}
}

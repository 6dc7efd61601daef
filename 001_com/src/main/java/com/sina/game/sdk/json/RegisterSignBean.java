package com.sina.game.sdk.json;

/**
 * The game's server id, app key and extra data that pay() keeps for order/extra.
 */
public class RegisterSignBean {
	private String appKey;
	private String serverId;
	private String extra;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}

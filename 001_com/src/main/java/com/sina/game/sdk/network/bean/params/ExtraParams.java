/*
 * Gathers one order/extra request as seven write-only String fields, each null until set: order
 * id, user, server, app key, sign, token and the extra data.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of order/extra: the game's extra data signed for an order.
 */
public class ExtraParams {
	private String orderId;
	private String uid;
	private String serverId;
	private String appKey;
	/**
	 * Stored as given; no signing happens in this class.
	 */
	private String sign;
	private String token;
	private String extra;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}

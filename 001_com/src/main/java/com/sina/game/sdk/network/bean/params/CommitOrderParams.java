/*
 * Gathers one order commit as fourteen write-only String fields: user and device, both order ids,
 * the pay method, the goods and their prices, a channel id and a sandbox value.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of order/createOrder: the registered order with its pay method.
 */
public class CommitOrderParams {
	private String uid;
	private String udid;
	/**
	 * orderId and cpOrderId are set independently; nothing here ties one to the other.
	 */
	private String orderId;
	private String cpOrderId;
	private String payMethod;
	private String gameId;
	private String gameGoodsId;
	private String goodsName;
	private String goodsDesc;
	/**
	 * Count, price and total stay text, with no check that they agree.
	 */
	private String goodsNum;
	private String goodsPrice;
	private String goodsAmount;
	private String channelId;
	/**
	 * A String, not a boolean, so its meaning rests on the text the caller sets.
	 */
	private String sandbox;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setGameGoodsId(String gameGoodsId) {
		this.gameGoodsId = gameGoodsId;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setSandbox(String sandbox) {
		this.sandbox = sandbox;
	}
}

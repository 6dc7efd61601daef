/*
 * Gathers one order registration as nine write-only String fields for user, device, game and
 * goods; it has no order id field and no pay method.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of order/regOrderAddicted: registers the goods a user is about to buy.
 */
public class RegisterOrderParams {
	/**
	 * uid and udid differ by one letter but are separate fields with separate setters.
	 */
	private String uid;
	private String udid;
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

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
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
}

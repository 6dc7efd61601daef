/*
 * Holds one order as plain String fields with a getter and setter for each, except sign, which has
 * only a getter; nothing is checked or converted, so every value comes back exactly as it was set,
 * and unset fields read as null.
 */
package com.sina.game.sdk.json;

/**
 * The game's order as pay() receives it, filled in by the pay center and handed back to the PayCallback.
 */
public class CpPayParamsBean {
	/**
	 * Kept separate from orderId below; this class never copies one into the other, so each must
	 * be set on its own.
	 */
	private String cpOrderId;
	private String gameId;
	private String gameGoodsId;
	private String goodsName;
	private String goodsDesc;
	/**
	 * Count, unit price and total are all text, and no rule here ties them together, so the total
	 * is not recomputed from num times price.
	 */
	private String goodsNum;
	private String goodsPrice;
	private String goodsAmount;
	private String orderId;
	private String callBackUrl;
	/**
	 * Readable through getSign only.
	 */
	private String sign;

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameGoodsId() {
		return gameGoodsId;
	}

	public void setGameGoodsId(String gameGoodsId) {
		this.gameGoodsId = gameGoodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCallBackUrl() {
		return callBackUrl;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}

	public String getSign() {
		return sign;
	}
}

package com.sina.game.sdk.network.bean.params;

/**
 * Form of order/getOrderList: one page of a user's orders of one type.
 */
public class QueryOrderRecordParams {
	private String uid;
	private String type;
	private String start;
	private String num;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setNum(String num) {
		this.num = num;
	}
}

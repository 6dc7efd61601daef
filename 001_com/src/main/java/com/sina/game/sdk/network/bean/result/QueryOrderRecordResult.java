package com.sina.game.sdk.network.bean.result;

import java.util.List;

/**
 * Answer of order/getOrderList: "0" with one page of the user's orders.
 */
public class QueryOrderRecordResult {
	private String errorCode;
	private String errorMessage;
	private List<Data> data;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public List<Data> getData() {
		return data;
	}

	/**
	 * One order; created_time is in seconds, pay_status "1" paid and "2" failed.
	 */
	public static class Data {
		public String order_id;
		public String goods_name;
		public String goods_amount;
		public String pay_status;
		public String created_time;
	}
}

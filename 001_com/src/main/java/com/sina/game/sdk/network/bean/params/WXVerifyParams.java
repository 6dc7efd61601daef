/*
 * Holds only billingSeq, write-only and null until set.
 */
package com.sina.game.sdk.network.bean.params;

/**
 * Form of billing/wxpay_client_verify.
 */
public class WXVerifyParams {
	private String billingSeq;

	public void setBillingSeq(String billingSeq) {
		this.billingSeq = billingSeq;
	}
}

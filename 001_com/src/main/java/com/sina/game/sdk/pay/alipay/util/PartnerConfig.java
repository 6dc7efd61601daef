/*
 * Holds the partner id, seller account and RSA private key as string constants.
 */
package com.sina.game.sdk.pay.alipay.util;

public class PartnerConfig {

	//合作身份者id
	public static final String PARTNER = "YOUR_PARTNER_ID";
	//收款支付宝账号
	public static final String SELLER = "YOUR_SELLER_ID";
	//商户私钥
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

}

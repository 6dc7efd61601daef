package com.sina.game.sdk.ui.listener;

import com.sina.game.sdk.pay.alipay.base.AilpayPayInfo;

/** 
 * @Description: TODO(获取支付参数)
**/
public interface PayinfoOnClickListener {
	
	/**
	 * @Title: onPayinfo 
	 * @Description: TODO(支付)
	 */
	public abstract void onPayinfo(String str,AilpayPayInfo payInfo);
	
}

/*
 * pay() builds the order string on the calling thread, runs the blocking PayTask on a new thread,
 * then extracts resultStatus and memo and hands them back on the UI thread.
 */
package com.sina.game.sdk.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.sina.game.sdk.pay.Pay;
import com.sina.game.sdk.pay.alipay.base.AilpayPayInfo;
import com.sina.game.sdk.pay.alipay.util.PartnerConfig;
import com.sina.game.sdk.ui.activity.PayActivity;
import com.sina.game.sdk.util.Log;

/**
 * 支付宝支付包装类：由 AilpayPayInfo 与 PartnerConfig 生成订单交给支付宝，结果码与说明交回 PayActivity.onAilpay
 */
public class AlipayPay implements Pay<Object> {

	private static final String TAG = "AlipayPay";
	/**
	 * Created lazily; getInstance is synchronized so concurrent first calls still yield one
	 * instance.
	 */
	private static AlipayPay instance;

	private AlipayPay() {
	}

	public static synchronized AlipayPay getInstance() {
		if (instance == null) {
			instance = new AlipayPay();
		}
		return instance;
	}

	/**
	 * t[0] 为 AilpayPayInfo，t[1] 为 PayActivity
	 */
	@Override
	public void pay(Object... t) {
		AilpayPayInfo info = (AilpayPayInfo) t[0];
		// Must be a PayActivity, because the callback below casts it; any other Activity fails
		// with ClassCastException on the UI thread after payment.
		final Activity activity = (Activity) t[1];
		final String orderInfo = getOrderInfo(info);
		Log.d(TAG, "orderInfo = " + orderInfo);
		// 支付宝的调用是耗时操作，不能在UI线程中进行
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				Log.d(TAG, "result = " + result);
				final String status = getValue(result, "resultStatus");
				final String memo = getValue(result, "memo");
				// onAilpay runs on the UI thread, not on the worker thread that waited for
				// PayTask.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((PayActivity) activity).onAilpay(status, memo);
					}
				});
			}
		}).start();
	}

	private String getOrderInfo(AilpayPayInfo info) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PartnerConfig.PARTNER).append("\"");
		sb.append("&seller_id=\"").append(PartnerConfig.SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(info.getOrderId()).append("\"");
		sb.append("&subject=\"").append(info.getSubject()).append("\"");
		sb.append("&body=\"").append(info.getDesc()).append("\"");
		sb.append("&total_fee=\"").append(info.getTotalFee()).append("\"");
		sb.append("&notify_url=\"").append(info.getCallbackUrl()).append("\"");
		// These fixed fields follow the per-order ones; every value is wrapped in double quotes.
		sb.append("&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"");
		return sb.toString();
	}

	/**
	 * 从 "resultStatus={9000};memo={...};result={...}" 中取出一项
	 */
	private String getValue(String result, String key) {
		// For "resultStatus={9000};memo={};result={}" and key resultStatus, the item
		// "resultStatus={9000}" matches, and substring(12 + 2, 19 - 1) returns "9000".
		for (String item : result.split(";")) {
			if (item.startsWith(key + "={") && item.endsWith("}")) {
				return item.substring(key.length() + 2, item.length() - 1);
			}
		}
		// With no matching item the result is "", so onAilpay receives an empty string rather than
		// null.
		return "";
	}
}

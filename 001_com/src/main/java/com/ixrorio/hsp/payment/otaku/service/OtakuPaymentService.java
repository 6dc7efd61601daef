/*
 * Wraps the OGSDK pay call behind a lazily created single instance and relays its outcome to an
 * OtakuPayCB. A string flag records the last outcome: pay() clears it to "" before starting, and
 * the SDK callbacks set it to "failed", "success" or "cancel", which callers can poll with
 * getFlag().
 */
package com.ixrorio.hsp.payment.otaku.service;

import android.os.Handler;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.sina.game.sdk.OGSDK;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.CpPayParamsBean;

public class OtakuPaymentService {
	private static final String TAG = "OtakuPaymentService";
	private static OtakuPaymentService instance;
	private String flag = "init";

	public static OtakuPaymentService getInstance() {
		if(instance == null) {
			instance = new OtakuPaymentService();
		}
		return instance;
	}

	public void pay(String orderId, String productId, String productName, String productDec, String notifyUrl, String price, final OtakuPayCB cb){
		Log.d(TAG, "Otaku pay : orderId = " + orderId + " productName = " + productName + " productDec = " + productDec + " price = " + price);
		emptyFlag();
		// Price fills two slots, productName fills two slots, and the other slots get fixed values
		// such as "1" and "Otaku_Pay".
		OGSDK.getInstence().pay(orderId, productId, "1", price, price, "1", "Otaku_Pay", productName, productName, new OtakuGames.PayCallback() {

			public void onError(String errMsg) {
				Log.d(TAG, "Otaku pay error: " + errMsg);
				// Errors reach the caller with fixed code 101 before the flag is set, so getFlag()
				// still returns "" during that callback.
				cb.onOtakuPayFailed(101, errMsg);
				setFlag("failed");
			}

			public void onComplete(CpPayParamsBean payBean) {
				Log.d(TAG, "Otaku pay success");
				Log.d(TAG, "CP orderId : " + payBean.getCpOrderId());
				Log.d(TAG, "gameId : " + payBean.getGameId());
				Log.d(TAG, "goods name: " + payBean.getGoodsName());
				Log.d(TAG, "orderId: " + payBean.getOrderId());
				// Here the flag is set before the callback, the reverse of the error path.
				setFlag("success");
				cb.onOtakuPaySuccess(0);

			}

			public void onCancel() {
				Log.d(TAG, "Otaku pay cancel : " + ResourceUtil.getString("hsp.payment.err.msg.purchase.canceled"));
				setFlag("cancel");
				// Cancel reaches cb 1000 ms later with code 102; new Handler() binds to the looper
				// of the thread running onCancel, so that thread must have one.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						cb.onOtakuPayCancel(102, ResourceUtil.getString("hsp.payment.err.msg.purchase.canceled"));
					}
				},1000);

			}
		});
	}

	public interface OtakuPayCB {
		public void onOtakuPaySuccess(int code);
		public void onOtakuPayFailed(int code, String message);
		public void onOtakuPayCancel(int code, String message);
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	private void emptyFlag(){
		Log.d(TAG, "flag empty");
		flag = "";
	}

}

/*
 * Shows a payment screen for the current game purchase and runs a chain of server calls when the
 * user picks a payment option. A pay click goes through regiterOrder, then commitOrder, then
 * registerSign, and each step starts only from the previous request's success callback. A sandbox
 * login stops there and reports success after a delay. Otherwise the flow hands off to AlipayPay,
 * or goes through wxpay to Wxpay. Purchase data comes from the shared CpPayParamsBean held by the
 * OtakuGames singleton, and user fields come from a JSON map read from a config file on storage.
 * Failures go to mPayActivity.onAilpay or to payCallback, and the failure paths close the progress
 * dialog.
 */
package com.sina.game.sdk.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.CpPayParamsBean;
import com.sina.game.sdk.json.RegisterSignBean;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.CommitOrderParams;
import com.sina.game.sdk.network.bean.params.ExtraParams;
import com.sina.game.sdk.network.bean.params.RegisterOrderParams;
import com.sina.game.sdk.network.bean.params.WXPayParams;
import com.sina.game.sdk.network.bean.result.CommitOrderResult;
import com.sina.game.sdk.network.bean.result.RegisterOrderResult;
import com.sina.game.sdk.network.bean.result.WXPayReserveResult;
import com.sina.game.sdk.pay.alipay.AlipayPay;
import com.sina.game.sdk.pay.alipay.base.AilpayPayInfo;
import com.sina.game.sdk.pay.weixin.Wxpay;
import com.sina.game.sdk.statistics.StringUtils;
import com.sina.game.sdk.util.DeviceUtil;
import com.sina.game.sdk.util.Dialog;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.ResManager;

import java.util.HashMap;
import java.util.Map;

public class PayCenterFregment extends PayBeanFragment implements View.OnClickListener {
	private static final String TAG = PayCenterFregment.class.getSimpleName();

	/**
	 * Minimum gap in milliseconds between two accepted clicks, checked in onClick.
	 */
	private static final int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * Static, so the debounce time is shared by every instance of this fragment and is not reset
	 * when a new one is created.
	 */
	private static long lastClickTime = 0;

	/**
	 * getPayType maps a pay type name to one of these codes for the commit request; it returns
	 * only ALIPAY, WXPAY or null.
	 */
	private static final String SINAPAY = "100001"; // 新浪支付
	private static final String ALIPAY = "100002";  // 支付宝
	private static final String WXPAY = "100003";   // 微信
	private static final String PAY_STATUS_SUCCESS = "0";

	/**
	 * User config parsed from the config file, with keys such as userId, uuid and token.
	 * getRegisterOrderParams fills it, and getComitOrderParams, getExtraParams and getPayInfo read
	 * it later, so the register step must run first in each flow.
	 */
	private Map<String, String> map;
	/**
	 * Set in init from the screen orientation: 0 for Vertical, 1 for any other value.
	 */
	private int sinaPayType;
	/**
	 * Taken from the OtakuGames singleton in init; wxpay uses it to report failures of the reserve
	 * request.
	 */
	OtakuGames.PayCallback payCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		// The layout and all view ids are looked up by name through ResManager.
		View view = inflater.inflate(ResManager.layout("qlxc_pay_service_center"), container, false);
		init(view);
		return view;
	}

	/**
	 * 初始化
	 */
	private void init(View v) {

		View aliPay = v.findViewById(ResManager.id("pay_service_center_alipay"));
	    View mXQTPay = v.findViewById(ResManager.id("pay_service_center_sinapay"));
		View serviceCenter = v.findViewById(ResManager.id("pay_service_center_btn"));
		payCallback = OtakuGames.getInstence().getPayCallback();
		aliPay.setOnClickListener(this);
		mXQTPay.setOnClickListener(this);
		serviceCenter.setOnClickListener(this);
		setProductInfo(v);
		OtakuGames.Orientation ori = OtakuGames.getInstence().getOrientation();
		if (ori == OtakuGames.Orientation.Vertical) {
			sinaPayType = 0;
		} else {
			sinaPayType = 1;
		}
	}
	
	private void setProductInfo(View v) {
		OtakuGames otaku = OtakuGames.getInstence();
		CpPayParamsBean params = otaku.getCpPayParamsBean();
	    TextView account = (TextView) v.findViewById(ResManager
			.id("pay_service_center_account_id"));
		TextView amountText = (TextView) v.findViewById(ResManager.id("pay_service_center_amount"));
		TextView amountNumber = (TextView) v.findViewById(ResManager.id("pay_service_center_amount_number"));
		TextView gameName = (TextView) v.findViewById(ResManager
			.id("pay_service_center_game_name"));
		// Gson returns null for empty input, so a missing config file leaves the account label
		// with an empty id instead of throwing.
		String resultString = FileUtil.readerStringFromSD("OtakuGames",
			"config.otaku");
		Map<String, String> map = new Gson().fromJson(resultString,   
			new TypeToken<Map<String, String>>(){}.getType()); 
		account.setText("账户ID：" + (map == null ? "" : map.get("userId")));
		amountText.setText("支付金额：");
		amountNumber.setText(params.getGoodsAmount() + " 元");
		gameName.setText("商品名称：" + params.getGoodsName());
	}

	@Override
	public void onClick(View v) {
		// 网络已断开，则不可以进行购买
		if (!isNetwork()) {
			return;
		}

		// Example: an accepted click at t=5000 and another at t=5600 gives a gap of 600 < 1000, so
		// the second is ignored. lastClickTime stays 5000, so a click at t=6000 passes.
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
			return;
		}
		lastClickTime = currentTime;

		int id = v.getId();

		// The progress dialog shown here is closed by the callbacks of the request chain, not by
		// this method.
		if (ResManager.id("pay_service_center_alipay") == id) {
			showProgressDialog();
			onClickAlipay();
		} else if (ResManager.id("pay_service_center_sinapay") == id) {
			showProgressDialog();
			// The sinapay button starts the flow with the Wxpay type name (see onClickXqtPay).
			onClickXqtPay();
		} else if (ResManager.id("pay_service_center_btn") == id) {
			Dialog.showServiceDialog(getActivity());
		}
	}

	private void onClickAlipay() {
		// The pay type travels as a class simple name string; getPayType and registerSign later
		// compare it by equals.
		regiterOrder(AlipayPay.class.getSimpleName());
	}
	
	private void regiterOrder(final String payType) {
		// First request of the chain. Its params also load the config into the map field that
		// later steps depend on.
		HttpMgr.getInstance().post(getActivity(), HttpUrl.getRegOrderUrl(),
			RegisterOrderResult.class, getRegisterOrderParams(),
			new HttpMgr.Listener<RegisterOrderResult>() {
				public void onResponse(RegisterOrderResult obj) {
					int code = obj.getErrorCode();
					switch (code) {
					// Only code 0 continues, passing the server's order id on to commitOrder.
					case 0:
						Log.d("paycenter", "register_order success");
						commitOrder(obj.getOrderId(), payType);
						break;
					// Codes 621 to 625 are reported with "7000" and the server's message; any
					// other code is reported with "8000".
					case 621:
					case 622: 
					case 623:
					case 624:
					case 625:
						mPayActivity.onAilpay("7000", obj.getErrorMessage());
						cancelProgressDialog();
						break;
					default:
						Log.d("paycenter", "register_order failure");
						mPayActivity.onAilpay("8000", obj.getErrorMessage());
						cancelProgressDialog();
						break;
					}
				}

				// Transport or parse failures have no server message, so a localized resource
				// string is reported instead.
				public void onError(String error) {
					Log.d("paycenter", "register_order error");
					mPayActivity.onAilpay("8000", ResManager.getString("qlxc_pay_create_order_faild"));
					cancelProgressDialog();
				}
			});
	}

	private RegisterOrderParams getRegisterOrderParams() {
		RegisterOrderParams params = new RegisterOrderParams();
		OtakuGames otaku = OtakuGames.getInstence();
		CpPayParamsBean cpParams = otaku.getCpPayParamsBean();
		String resultString = FileUtil.readerStringFromSD("OtakuGames",
				"config.otaku");
		// The config is re-read on every order. An empty map replaces null so that the map.get
		// calls here and in later steps do not throw.
		map = new Gson().fromJson(resultString, new TypeToken<Map<String, String>>() {
		}.getType());
		if (map == null) {
			map = new HashMap<String, String>();
		}
		String uid = map.get("userId");
		String uuid = map.get("uuid");
		// A missing or empty uuid in the config falls back to the device UUID.
		if (TextUtils.isEmpty(uuid)) {
			uuid = DeviceUtil.getDeviceUUID(getActivity());
		}
		params.setUid(uid);
		params.setUdid(uuid);
		params.setGameId(cpParams.getGameId());
		params.setGameGoodsId(cpParams.getGameGoodsId());
		params.setGoodsName(cpParams.getGoodsName());
		params.setGoodsDesc(cpParams.getGoodsDesc());
		params.setGoodsNum(cpParams.getGoodsNum());
		params.setGoodsPrice(cpParams.getGoodsPrice());
		params.setGoodsAmount(cpParams.getGoodsAmount());
		return params;
	}
	
	private void commitOrder(final String orderId, final String payType) {
		// Second request. It only runs after a successful register and carries that order id.
		HttpMgr.getInstance().post(getActivity(), HttpUrl.getCommitOrderUrl(),
			CommitOrderResult.class, getComitOrderParams(orderId, payType),
			new HttpMgr.Listener<CommitOrderResult>() {
				public void onResponse(CommitOrderResult obj) {
					// Here the error code is a String compared with "0", unlike the int code in
					// the register response.
					if(obj.getErrorCode().equals("0")) {
						OtakuGames sdk =OtakuGames.getInstence();
						CpPayParamsBean cpPayParamsBean=sdk.getCpPayParamsBean();
						Log.d(TAG, "callback url : " + obj.getCallBackUrl());
						// The callback URL and order id are stored on the shared bean; getPayInfo
						// later reads them from it for AlipayPay.
						cpPayParamsBean.setCallBackUrl(obj.getCallBackUrl());
						cpPayParamsBean.setOrderId(orderId);
						Log.d("paycenter", "commit_order success");
						registerSign(payType, orderId, obj);
					} else {
						Log.d("paycenter", "commit_order failure");
						cancelProgressDialog();
						mPayActivity.onAilpay("8001", obj.getErrorMessage());
					}
				}
				public void onError(String error) {
					Log.d("paycenter", "commit_order error");
					cancelProgressDialog();
					mPayActivity.onAilpay("8001", ResManager.getString("qlxc_pay_register_order_faild"));
				}
			});
	}
	
	private CommitOrderParams getComitOrderParams(String orderId, String payType) {
		CommitOrderParams params = new CommitOrderParams();
		OtakuGames sdk = OtakuGames.getInstence();
		CpPayParamsBean cpParams = sdk.getCpPayParamsBean();
		// Reads the map filled during getRegisterOrderParams. The udid is always the device UUID
		// here, even when the register step used the config uuid.
		params.setUid(map.get("userId"));
		params.setUdid(DeviceUtil.getDeviceUUID(getActivity()));
		params.setOrderId(orderId);
		params.setCpOrderId(cpParams.getCpOrderId());
		params.setPayMethod(getPayType(payType));
		params.setGameId(cpParams.getGameId());
		params.setGameGoodsId(cpParams.getGameGoodsId());
		params.setGoodsName(cpParams.getGoodsName());
		params.setGoodsDesc(cpParams.getGoodsDesc());
		params.setGoodsNum(cpParams.getGoodsNum());
		params.setGoodsPrice(cpParams.getGoodsPrice());		
		params.setGoodsAmount(cpParams.getGoodsAmount());
		params.setChannelId(sdk.getCid());
		// The sandbox flag comes from the logged-in user.
		params.setSandbox(OtakuGames.getInstence().getLoginUser().isSandbox());
		return params;
	}

	public void registerSign(final String payType, final String orderId , final CommitOrderResult obj) {
		ExtraParams regSignParams = getExtraParams(orderId, payType, obj);
		// Null means the extra field was empty; getExtraParams has already reported the failure,
		// so only the dialog is closed here.
		if (regSignParams == null) {
			Log.d("paycenter", "CommitOrderResult is null");
			cancelProgressDialog();
			return;
		}
		HttpMgr.getInstance().post(getActivity(), HttpUrl.getRegSigntUrl(),
			RegisterOrderResult.class, regSignParams,
			new HttpMgr.Listener<RegisterOrderResult>() {
				public void onResponse(RegisterOrderResult obj) {
					if (obj.getErrorCode() == 0) {
						Log.d("paycenter", "register_order success");
						// isSandbox is a String; a case-insensitive "true" selects the sandbox
						// path.
						final String isSandbox = OtakuGames.getInstence().getLoginUser().isSandbox();
						if(!StringUtils.isBlank(isSandbox) && "true".equalsIgnoreCase(isSandbox)) {
							
							// Sandbox: no real payment is started. After 3000 ms on the main
							// thread the dialog closes, onComplete gets the shared bean, and the
							// activity is finished.
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								
								@Override
								public void run() {
									cancelProgressDialog();
									CpPayParamsBean cpParams = OtakuGames.getInstence().getCpPayParamsBean();
									OtakuGames.getInstence().getPayCallback().onComplete(cpParams);   //支付成功回调
									// The check skips finish when the fragment is no longer
									// attached or the activity is already finishing after the
									// delay.
									if(getActivity() != null && !getActivity().isFinishing()) {
										getActivity().finish();
									}
								}
							}, 3*1000);
							
						} else {
							CpPayParamsBean cpParams = OtakuGames.getInstence().getCpPayParamsBean();
							// AlipayPay closes the dialog before launching. For Wxpay the dialog
							// stays open until the wxpay reserve request responds.
							if (payType.equals(AlipayPay.class.getSimpleName())) {
								cancelProgressDialog();
								AlipayPay.getInstance().pay(getPayInfo(cpParams), getActivity());
							}
							if(payType.equals(Wxpay.class.getSimpleName())) {
								wxpay(orderId);
							}
						}
					} else {
						Log.d("paycenter", "errorcode=" + obj.getErrorCode()+" errormsg="+obj.getErrorMessage());
						mPayActivity.onAilpay("8000", ResManager.getString("qlxc_pay_create_order_faild"));
						Log.d("paycenter", "register_order failure");
						cancelProgressDialog();
					}
				}

				public void onError(String error) {
					Log.d("paycenter", "register_order error");
					mPayActivity.onAilpay("8000", ResManager.getString("qlxc_pay_create_order_faild"));
					cancelProgressDialog();
				}
			});
		
	}
	
	
	private void wxpay(String orderId) {
		WXPayParams params = getWxpayParams(orderId);
		// Reserve request sent to a fixed URL constant instead of a HttpUrl getter.
		HttpMgr.getInstance().post(getActivity(), HttpUrl.WXPAY_RESERVE,
				WXPayReserveResult.class, params,
				new HttpMgr.Listener<WXPayReserveResult>() {
					public void onResponse(WXPayReserveResult obj) {
	                    Gson gson = new Gson();
	                    // The whole response is serialized back to JSON and passed unchanged to
	                    // Wxpay.pay.
	                    String json = gson.toJson(obj);
	                    Log.d(TAG, "wxpay response = " + json);
						if (obj.getResultCode().equals("0")) {
							Log.d("paycenter", "register_order success");
							cancelProgressDialog();
							Wxpay.getInstence().pay(getActivity(), json);
						} else {
							Log.d("paycenter", "errorcode=" + obj.getResultCode()+" errormsg="+obj.getMessage());
							// Failures on this path go to payCallback.onError, not to
							// mPayActivity.onAilpay.
							payCallback.onError(obj.getMessage());
							Log.d("paycenter", "register_order failure");
							cancelProgressDialog();
						}
					}

					public void onError(String error) {
						Log.d("paycenter", "wx pay error");
						payCallback.onError(error);
						cancelProgressDialog();
					}
				});
	}
	
	private WXPayParams getWxpayParams(String orderId) {
		WXPayParams params = new WXPayParams();
		OtakuGames sdk = OtakuGames.getInstence();
		CpPayParamsBean cpParams = sdk.getCpPayParamsBean();
		params.setOrderId(orderId);
		Map<String, String> gameMap = OtakuGames.getInstence().getGameConfigMap();
		StringBuffer productName = new StringBuffer();
		// Example: goods name "Gem" with suffix "s1" gives "Gem_s1". A missing or empty suffix
		// gives "Gem_" followed by the app id.
		productName.append(cpParams.getGoodsName()).append("_");
		if (gameMap != null && gameMap.get("suffix") != null && !TextUtils.isEmpty(gameMap.get("suffix"))) {
			productName.append(gameMap.get("suffix"));
			
		} else {
			String appid = OtakuGames.getInstence().getAppId();
			productName.append(appid);
		}
		params.setProductName(productName.toString());
		// Sends the goods price, while getPayInfo sets the total fee from the goods amount.
		params.setProductPrice(cpParams.getGoodsPrice());
		return params;
	}

	private ExtraParams getExtraParams(String orderId, String payType,CommitOrderResult orderResult) {
		ExtraParams params = new ExtraParams();
		OtakuGames sdk = OtakuGames.getInstence();
		RegisterSignBean regSignParams = sdk.getRegisterSignBean();
		CpPayParamsBean cpPayParamsBean = sdk.getCpPayParamsBean();
		// The extra value from RegisterSignBean is required; without it the failure is reported
		// and null is returned.
		if (TextUtils.isEmpty(regSignParams.getExtra())) {
			mPayActivity.onAilpay("8000", ResManager.getString("qlxc_pay_create_order_faild"));
			params = null;
		} else {
			params.setOrderId(orderId);
			params.setUid(map.get("userId"));
			params.setServerId(regSignParams.getServerId());
			params.setAppKey(regSignParams.getAppKey());
			params.setSign(cpPayParamsBean.getSign());
			// The token comes from the config map, so the config file must hold it for the sign
			// request to carry one.
			params.setToken(map.get("token"));
			params.setExtra(regSignParams.getExtra());
		}
		return params;
	}

	private String getPayType(String payType) {
		String pay_type;
		if (payType.equals(AlipayPay.class.getSimpleName())) {
			pay_type = ALIPAY;
		} else if(payType.equals(Wxpay.class.getSimpleName())) {
			pay_type = WXPAY;
		}
		else {
			// Any name other than the two payment class names maps to null.
			pay_type = null;
		}
		return pay_type;
	}
	
	private void onClickXqtPay() {
		regiterOrder(Wxpay.class.getSimpleName());
	}

	/**
	 * Builds the AlipayPay request from the shared bean, after commitOrder has set the order id
	 * and callback URL on it.
	 */
	private AilpayPayInfo getPayInfo(CpPayParamsBean payParams) {
		AilpayPayInfo info = new AilpayPayInfo();
		info.setDesc(payParams.getGoodsDesc());
		info.setOrderId(payParams.getOrderId());
		Map<String, String> gameMap = OtakuGames.getInstence().getGameConfigMap();
		StringBuffer productName = new StringBuffer();
		// Same product name rule as getWxpayParams: goods name, underscore, then the suffix or the
		// app id.
		productName.append(payParams.getGoodsName()).append("_");
		if (gameMap != null && gameMap.get("suffix") != null && !TextUtils.isEmpty(gameMap.get("suffix"))) {
			productName.append(gameMap.get("suffix"));
			
		} else {
			String appid = OtakuGames.getInstence().getAppId();
			productName.append(appid);
		}
		Log.d(TAG, "productName = " + productName.toString());
		info.setSubject(productName.toString());
		// The total fee is the goods amount converted to a Double.
		info.setTotalFee(Double.valueOf(payParams.getGoodsAmount()));
		// The uid is taken from the map field, which the register step filled.
		info.setUid(map.get("userId"));
		info.setCallbackUrl(payParams.getCallBackUrl());
		Log.d("getPayInfo", payParams.getCallBackUrl());
		return info;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is only logged; nothing in this fragment acts on it.
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "PayCenterFregment onActivityResult");
	}
}

/*
 * Thin facade over the OtakuGames singleton for init, login, pay, update, logout and version
 * lookup. Init turns a landscape flag into an Orientation and can set the app id first. Login and
 * pay wrap the caller's callback in an inner one. The wrapper posts a statistics event through
 * StatClickAgent and then forwards the result unchanged. Login stores the user id in a static
 * field that pay's statistics read later. The Activity, channel id and app id are read when login
 * or pay is called, so init has to run before them.
 */
package com.sina.game.sdk;

import android.app.Activity;

import com.sina.game.sdk.OtakuGames.InitCallback;
import com.sina.game.sdk.OtakuGames.LoginCallback;
import com.sina.game.sdk.OtakuGames.LogoutCallback;
import com.sina.game.sdk.OtakuGames.Orientation;
import com.sina.game.sdk.OtakuGames.PayCallback;
import com.sina.game.sdk.OtakuGames.UpdateCallback;
import com.sina.game.sdk.json.CpPayParamsBean;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.json.QuickLoginBean;
import com.sina.game.sdk.statistics.StatClickAgent;

public class OGSDK {
	/**
	 * Set when the class loads, so login, pay, updateAPK, logout and getSDKVersion reach the
	 * singleton even if init has not run; init only reassigns the same instance.
	 */
	private static OtakuGames sdk = OtakuGames.getInstence();
	private static OGSDK instance;
	/**
	 * Shared by every call and written only on a successful login, so a pay that completes before
	 * any login reports a null uid.
	 */
	private static String uid;
	/**
	 * Default only; each init overwrites it from the landscape flag.
	 */
	private Orientation orientation = Orientation.Horizontal;
	
	private OGSDK() {}

	public static OGSDK getInstence() {
		if (instance == null) {
			synchronized (OtakuGames.class) {
				if (instance == null) {
					instance = new OGSDK();
				}
			}
		}
		return instance;
	}

	/**
	 * Sets the app id before delegating, so OtakuGames.initAppId sees a non-blank value and skips
	 * the manifest meta-data.
	 */
	public void init(Activity act, String appid, boolean landscape, InitCallback initCallback) {
		sdk = OtakuGames.getInstence();
		sdk.setAppId(appid);
		init(act,landscape, initCallback);
	}
	
	public void init(Activity act, boolean landscape, InitCallback initCallback) {
		// true maps to Horizontal and false to Vertical.
		if (landscape) {
			orientation = Orientation.Horizontal;
		} else {
			orientation = Orientation.Vertical;
		}
		
		sdk = OtakuGames.getInstence();
		sdk.init(act, orientation, initCallback);
	}

	public void login(final LoginCallback loginCallback) {
		// Read now, not when login completes; before init these are null.
		final Activity activity = OtakuGames.getInstence().getActivity();
		final String cid = OtakuGames.getInstence().getCid(); 
		final String appid = OtakuGames.getInstence().getAppId();
		sdk.login(new LoginCallback() {
			
			@Override
			public void onError(String error) {
				loginCallback.onError(error);
			}

			@Override
			public void onComplete(LoginBean loginBean) {
				// Both completion overloads record the uid and post the same login event before
				// forwarding.
				uid = loginBean.getUserId();
				StatClickAgent.onLoginSuccess(activity, loginBean.getUserId(), cid, appid); 
				loginCallback.onComplete(loginBean);
			}

			@Override
			public void onComplete(QuickLoginBean quickLoginBean) {
				uid = quickLoginBean.getUserId();
				StatClickAgent.onLoginSuccess(activity, quickLoginBean.getUserId(), cid, appid); 
				loginCallback.onComplete(quickLoginBean);
			}

			@Override
			public void onCancel() {
				loginCallback.onCancel();
			}
		});
	}

	public boolean isLogin() {
		return OtakuGames.getInstence().isLogin();
	}

	public void pay(final String orderId, final String gameGoodsId, final String goodsNum, 
			final String goodsPrice, final String goodsAmount, final String serverId, 
			final String extra, final String goodsDesc, final String goodsName, final PayCallback payCallback) {
		final Activity activity = OtakuGames.getInstence().getActivity();
		final String appId = OtakuGames.getInstence().getAppId();
		final String cid = OtakuGames.getInstence().getCid();
		sdk.pay(orderId, gameGoodsId, goodsNum, goodsPrice, goodsAmount, serverId, 
				extra, goodsDesc, goodsName, new PayCallback() {
			
			@Override
			public void onError(String error) {
				payCallback.onError(error);
			}
			
			@Override
			public void onComplete(CpPayParamsBean params) {
				// The price comes from the returned params, not from the pay arguments, and the
				// currency is fixed as "RMB".
				StatClickAgent.postGamePayLog(activity, uid, 
						cid, params.getCpOrderId(), 
						params.getGoodsPrice(), "RMB", appId);
				payCallback.onComplete(params);
			}
			
			@Override
			public void onCancel() {
				payCallback.onCancel();
			}
		});
	}

	public void updateAPK(Activity ctx, final UpdateCallback updateCallback) {
		// The only error path is forwarded; UpdateCallback declares just this one method.
		sdk.updateAPK(ctx, new UpdateCallback() {
			
			@Override
			public void onError(String code, String error) {
				updateCallback.onError(code, error);				
			}
		});
	}

	public void logout(Activity ctx, LogoutCallback logoutCallback) {
		sdk.logout(ctx, logoutCallback);
	}
	
	public String getSDKVersion() {
		return sdk.getSDKVersion();
	}
}

/*
 * Hands Weixin login to another app's WXLoginActivity: weixinLogin launches it for a result with
 * the app id. The host Activity must forward its onActivityResult here, where the result code is
 * mapped to success, error or cancel on the callback saved at launch.
 */
package com.sina.game.sdk.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sina.game.sdk.util.Log;

/**
 * 微信登录：由红豆工具包（com.jalvitro.redbean）的 WXLoginActivity 完成，结果 "code" 交给服务器换取用户
 */
public class WeixinLogin {

	private static final String TAG = "WeixinLogin";
	/**
	 * The request code that onActivityResult matches; results for any other request are ignored.
	 */
	private static final int WXLOGIN_REQ = 2001;
	// 红豆工具包：缺少 wxappid
	private static final int WXLOGIN_FAILED = 1201;
	// 微信所需APPID
	private static String wxAppid = "YOUR_WX_APP_ID";
	private static WeixinLogin instance;

	private Context mContext;
	private ISnsLoginCallback mCallback;

	public static synchronized WeixinLogin getInstance(Context context) {
		if (instance == null) {
			instance = new WeixinLogin();
		}
		instance.mContext = context;
		return instance;
	}

	public void weixinLogin(ISnsLoginCallback callback) {
		mCallback = callback;
		Intent intent = new Intent();
		intent.setClassName("com.jalvitro.redbean", "com.jalvitro.redbean.login.WXLoginActivity");
		intent.putExtra("wxappid", wxAppid);
		try {
			((Activity) mContext).startActivityForResult(intent, WXLOGIN_REQ);
		} catch (ActivityNotFoundException e) {
			// The launching app is missing, so the error is reported at once and no result will
			// follow.
			callback.onLoginError("请先安装红豆工具包");
		}
	}

	/**
	 * 微信授权由微信保存，这里没有本地状态
	 */
	public void logout() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != WXLOGIN_REQ || mCallback == null) {
			return;
		}
		Log.d(TAG, "weixin login resultCode = " + resultCode);
		// A null Intent gives a null code, so even RESULT_OK then falls through to onLoginCancel.
		String code = data == null ? null : data.getStringExtra("code");
		if (resultCode == Activity.RESULT_OK && code != null) {
			// 微信的授权码同时作为 uid 和 token 交给服务器
			mCallback.onLoginSuccess(code, code, "weixin");
		} else if (resultCode == WXLOGIN_FAILED) {
			String msg = data == null ? null : data.getStringExtra("errorMsg");
			mCallback.onLoginError(msg == null ? "微信登录失败" : msg);
		} else {
			// 0：用户取消，或未安装微信
			mCallback.onLoginCancel();
		}
	}
}

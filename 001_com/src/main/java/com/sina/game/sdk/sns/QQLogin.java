/*
 * Wraps the Tencent SDK's QQ login as one process-wide instance: getInstance records the current
 * context, login starts authorization with scope "all", and the shared IUiListener hands the
 * openid and access token from the reply to the callback saved by login.
 */
package com.sina.game.sdk.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.game.sdk.util.Log;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * QQ 登录
 */
public class QQLogin {

	private static final String TAG = "QQLogin";
	// QQ 互联所需APPID
	private static final String QQ_APPID = "YOUR_QQ_APP_ID";
	private static QQLogin instance;

	private Context mContext;
	private Tencent mTencent;
	private ISnsLoginCallback mCallback;

	private QQLogin(Context context) {
		mTencent = Tencent.createInstance(QQ_APPID, context.getApplicationContext());
	}

	public static synchronized QQLogin getInstance(Context context) {
		if (instance == null) {
			instance = new QQLogin(context);
		}
		// The context is replaced on every call, so login and logout use the latest caller; login
		// casts it to Activity.
		instance.mContext = context;
		return instance;
	}

	public void login(ISnsLoginCallback callback) {
		mCallback = callback;
		mTencent.login((Activity) mContext, "all", listener);
	}

	public void logout() {
		mTencent.logout(mContext);
	}

	/**
	 * QQ 的登录结果由 IUiListener 直接返回
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private IUiListener listener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			JSONObject json = (JSONObject) response;
			Log.d(TAG, "qq login complete: " + json);
			// optString gives an empty string for a missing key, so a reply without openid or
			// access_token is still reported as success.
			mCallback.onLoginSuccess(json.optString("openid"), json.optString("access_token"), "qq");
		}

		@Override
		public void onError(String message) {
			mCallback.onLoginError(message);
		}

		@Override
		public void onCancel() {
			mCallback.onLoginCancel();
		}
	};
}

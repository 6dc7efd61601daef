/*
 * Starts Weibo SSO authorization through SsoHandler with the app key. The listener passes the uid
 * and access token to the callback saved by login, on one shared instance whose context each
 * getInstance call refreshes.
 */
package com.sina.game.sdk.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.game.sdk.util.Log;
import com.sina.weibo.sdk.auth.SsoHandler;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * 微博登录
 */
public class WeiboLogin {

	private static final String TAG = "WeiboLogin";
	// 微博开放平台所需APPKEY
	private static final String WEIBO_APPKEY = "YOUR_WEIBO_APP_KEY";
	private static WeiboLogin instance;

	private Context mContext;
	private ISnsLoginCallback mCallback;

	public static synchronized WeiboLogin getInstance(Context context) {
		if (instance == null) {
			instance = new WeiboLogin();
		}
		instance.mContext = context;
		return instance;
	}

	public void login(ISnsLoginCallback callback) {
		mCallback = callback;
		// A new SsoHandler is made for each login; the stored context must be an Activity or the
		// cast throws.
		new SsoHandler((Activity) mContext, WEIBO_APPKEY).authorize(listener);
	}

	/**
	 * 微博授权不在本地保存，退出时无需处理
	 */
	public void logout() {
	}

	/**
	 * 微博的登录结果由 WeiboAuthListener 直接返回
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private WeiboAuthListener listener = new WeiboAuthListener() {
		@Override
		public void onComplete(Bundle values) {
			Log.d(TAG, "weibo login complete: uid = " + values.getString("uid"));
			// Bundle.getString gives null for a missing key, so uid or token can reach the
			// callback as null.
			mCallback.onLoginSuccess(values.getString("uid"), values.getString("access_token"), "weibo");
		}

		@Override
		public void onWeiboException(Exception e) {
			mCallback.onLoginError(e.getMessage());
		}

		@Override
		public void onCancel() {
			mCallback.onLoginCancel();
		}
	};
}

package com.sina.game.sdk.sns;

/**
 * 第三方登录结果回调
 */
public interface ISnsLoginCallback {

	/**
	 * @param uid       第三方平台的用户 id
	 * @param token     第三方平台的授权 token
	 * @param logintype 登录类型：qq、weixin、weibo
	 */
	void onLoginSuccess(String uid, String token, String logintype);

	void onLoginError(String errorMsg);

	void onLoginCancel();
}

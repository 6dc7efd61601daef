/*
 * Adapts the Otaku SDK (OGSDK) to the HSPOtaku callbacks. doInit picks landscape or portrait from
 * the current activity's configuration and reports SDK init success or failure. doLogin runs the
 * SDK update check on the UI thread, and any update result other than code "1" is reported as a
 * cancellation. login maps both SDK result beans to the same success callback with token, user id,
 * nickname and tour name. Login errors are trimmed and shown in a toast before they are reported.
 */
package com.obdano.hsp.otaku;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.Toast;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.sina.game.sdk.OGSDK;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.json.QuickLoginBean;

class HSPOtakuUtils {
	private static final String TAG = "HSPOtakuUtils";

	static void doInit(String appId,String appSecretKey , final HSPOtaku.HSPOtakuInitCB cb) {
		Log.d(TAG, "doInit");
		OGSDK ogsdk = OGSDK.getInstence();
		// If getInstence returns null, the caller is told init failed at once, without any SDK
		// call.
		if(ogsdk != null) {
			boolean isOritationLand = false;

			final Activity activity = ResourceUtil.getActivity();
	        Configuration config=activity.getResources().getConfiguration();
	        // Only ORIENTATION_LANDSCAPE counts as landscape; portrait or undefined orientation
	        // initializes the SDK in portrait mode.
	        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
	        	isOritationLand = true;
	        }
			Log.d(TAG, "isOritationLand = " + isOritationLand);
	        
			OGSDK.getInstence().init(activity, isOritationLand, new OtakuGames.InitCallback() {
				@Override
				public void onInitSuccess() {
					cb.onHSPOtakuInitSuccess();
				}

				@Override
				public void onInitFailed(int code, String error) {
					// The SDK's failure code and message are dropped; only the failure itself is
					// passed on.
					cb.onHSPOtakuInitFailed();
				}
			});
		} else {
			cb.onHSPOtakuInitFailed();
		}
		
	}
	
	static void doLogin(final HSPOtaku.HSPOtakuLoginCB loginCb) { 
		Log.d(TAG, "doLogin");
    	final Activity activity = ResourceUtil.getActivity();
    	activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// check for an SDK update first; login only continues on code "1"
				OGSDK.getInstence().updateAPK(HSPCore.getInstance().getGameActivity(), new OtakuGames.UpdateCallback() {
					
					@Override
					public void onError(String code,String error) {
						Log.d(TAG, "updateAPK: code =" + code + ", error = " +error);
						if(code.equals("1")) {
							// Posts login back onto the activity's UI thread from inside the
							// update callback.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									login(loginCb);
								}
							});
						}else{
							// Every other update result ends the flow as a cancellation rather
							// than a failure, and its error text is only logged.
							loginCb.onHSPOtakuLoginCanceled();
						}
					}
				});
			}
		});
	}
	static void login(final HSPOtaku.HSPOtakuLoginCB loginCb) {
		Log.d(TAG, "Otaku dologin");
		OGSDK.getInstence().login(new OtakuGames.LoginCallback() {
				@Override
				public void onCancel() {
					loginCb.onHSPOtakuLoginCanceled();
				}

				// Both onComplete overloads, quick login and full login, pass the same four fields
				// to the success callback.
				@Override
				public void onComplete(QuickLoginBean quickLoginBean) {
					String token = quickLoginBean.getToken();
					String uid = quickLoginBean.getUserId();
					String nickName = quickLoginBean.getNickname();
					String tourName = quickLoginBean.getTourname();
					// The token and sign are logged only as null or masked, while the user id,
					// nickname and tour name are logged in clear.
					Log.d(TAG, "quickLoginBean token = " + (token == null ? "null" : "***"));
					Log.d(TAG, "quickLoginBean uid = " + uid);
					Log.d(TAG, "quickLoginBean nickName = " + nickName);
					Log.d(TAG, "quickLoginBean tourName = " + tourName);
					Log.d(TAG, "quickLoginBean sign = " + (quickLoginBean.getSign() == null ? "null" : "***"));
					
					loginCb.onHSPOtakuLoginSuccess(token,uid,nickName,tourName);
				}

				@Override
				public void onComplete(LoginBean p_loginBean) {
					String token = p_loginBean.getToken();
					String uid = p_loginBean.getUserId();
					String nickName = p_loginBean.getNickname();
					String tourName = p_loginBean.getTourname();
					Log.d(TAG, "login token = " + (token == null ? "null" : "***"));
					Log.d(TAG, "login uid = " + uid);
					Log.d(TAG, "login nickName = " + nickName);
					Log.d(TAG, "login tourName = " + tourName);
					Log.d(TAG, "login sign = " + (p_loginBean.getSign() == null ? "null" : "***"));
					
					loginCb.onHSPOtakuLoginSuccess(token,uid,nickName,tourName);
				}

				@Override
				public void onError(String errMsg) {
					Log.d(TAG, "otaku login error : " + errMsg);
					String message = errMsg;
					// Drops everything up to and including the first "error msg:" when it starts
					// after position 0, so "E100 error msg:bad pass" becomes "bad pass". A header
					// at index 0 stays in place because the check is index > 0.
					if(message != null && !message.isEmpty()) {
						final String messageHeader = "error msg:";
						int index = message.indexOf(messageHeader);
						Log.d(TAG, "index = " + index);
						if(index > 0) {
							message = message.substring(index+messageHeader.length());
						}
					}
					Log.d(TAG, "message = " + message);
					// The toast shows the trimmed message on the current activity before the
					// failure is reported.
					Toast.makeText(ResourceUtil.getActivity(), message, Toast.LENGTH_LONG).show();
					loginCb.onHSPOtakuLoginFailed(message);
				}
			});
	}
	
	/**
	 * Runs the SDK update check with a callback that ignores its result.
	 */
	static void updateAPK(){
		OGSDK.getInstence().updateAPK(ResourceUtil.getActivity(), new OtakuGames.UpdateCallback() {
			
			@Override
			public void onError(String code,String error) {
			}
		});
	}
	
	static void doLogout(final HSPOtaku.HSPLogoutCB cb) {
		// The logout callback may be null, and the SDK's resultCode and loginName are not passed
		// on.
		OGSDK.getInstence().logout(HSPCore.getInstance().getGameActivity(), new OtakuGames.LogoutCallback() {
            @Override
            public void onLogout(int resultCode, String loginName) {
                if(cb != null){
                	cb.onlogout();
                }
            }
        });
	}
}

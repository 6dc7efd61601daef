/*
 * Provides a lazily created, process-wide singleton that wraps the Otaku SDK helper behind three
 * callback interfaces. init reads the app id and secret configured for "otaku" and passes them to
 * HSPOtakuUtils.doInit, while login and logout forward directly. OtakuLoginView calls init and
 * waits for its success callback before calling login.
 */
package com.obdano.hsp.otaku;

import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.util.Log;

public class HSPOtaku {
	private static final String TAG = "HSPOtaku";
	private static HSPOtaku instance = null;
    private HSPOtaku(){}	
	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public synchronized static HSPOtaku getInstance() {
		if(instance == null) {
			instance = new HSPOtaku();
		}
		return instance;
	}
    
	public interface HSPOtakuInitCB {
		void onHSPOtakuInitSuccess();
		void onHSPOtakuInitFailed();
	}
	
	public interface HSPOtakuLoginCB {
		void onHSPOtakuLoginSuccess(String token,String uid, final String nickName, final String tourNick);
		void onHSPOtakuLoginCanceled();
		void onHSPOtakuLoginFailed(String msg);
	}
	
	public interface HSPLogoutCB {
		void onlogout();
	}
	
    public void init(HSPOtakuInitCB initCB) {
    	Log.d(TAG, "Otaku init");
    	// Any exception thrown while reading the configuration or starting init is reported as
    	// onHSPOtakuInitFailed; with a null callback nothing is reported.
    	try{
		    LncIdpInfo p_lncIdpInfo = LncInfoManager.getIdpInfo("otaku");
			String appId = p_lncIdpInfo.getId();
			String appSecretKey = p_lncIdpInfo.getSecret();
			
	      	HSPOtakuUtils.doInit(appId, appSecretKey, initCB);
    	}catch(Exception e) {
    		if(initCB != null)
    			initCB.onHSPOtakuInitFailed();
    	}
    }
    
    public void login(final HSPOtakuLoginCB loginCB) {
		Log.d(TAG, "Otaku login");
    	HSPOtakuUtils.doLogin(loginCB); 
    }
    public void logout(HSPLogoutCB logoutCB) {
    	HSPOtakuUtils.doLogout(logoutCB);
    }
    
}

package com.toastgamenew.hsp.auth.login;

import android.content.Context;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;

/**
 * Stand-in for the HSP platform's base of an IdP login plug-in: the platform calls initialize once
 * with the app's context; logout ends the HSP session (the kept login result goes).
 */
public abstract class IdpLoginServiceAbstract {
    protected abstract void initialize(Context context);

    public HSPResult logout() {
        HSPSilosService.setLoginResult(null);
        return HSPResult.getResult("LOGINSERVICE", 0, "logout");
    }
}

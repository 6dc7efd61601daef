package com.toastgamenew.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;

/** Stand-in for the HSP platform's OAuth login callback. */
public abstract class LoginUtilCB {
    protected abstract void onOAuthLoginListener(HSPResult result);

    protected abstract void onIdpLogout();
}

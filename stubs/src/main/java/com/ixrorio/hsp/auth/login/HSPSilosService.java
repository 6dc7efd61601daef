package com.ixrorio.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;

/** Stand-in for the HSP platform's session service: keeps the result of the last HSP login. */
public class HSPSilosService {
    private static volatile HSPResult loginResult;

    public static void setLoginResult(HSPResult result) {
        loginResult = result;
    }

    public static HSPResult getLoginResult() {
        return loginResult;
    }
}

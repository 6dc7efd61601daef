package com.ixrorio.hsp.auth.login;

/** Stand-in for the HSP platform's login service: whether HSP logs in again by itself (welcome login). */
public class HSPLoginService {
    private static volatile boolean welcomeLogin = true;

    public static void setWelcomeLogin(boolean on) {
        welcomeLogin = on;
    }
}

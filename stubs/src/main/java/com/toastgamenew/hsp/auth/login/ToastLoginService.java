package com.toastgamenew.hsp.auth.login;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the HSP platform's login service: the IdP login plug-ins by provider name. */
public class ToastLoginService {
    public static final Map<String, IdpLoginServiceAbstract> mIdpLoginMap =
            new ConcurrentHashMap<String, IdpLoginServiceAbstract>();
}

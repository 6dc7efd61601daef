package com.toastgamenew.hsp.auth.login.view;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;

/** Stand-in for the HSP platform's base of an IdP login view (the IdP does its own screens). */
public class ToastLoginView extends ContentViewContainer {
    public ToastLoginView(HSPUiUri uri) {
        super(uri);
    }
}

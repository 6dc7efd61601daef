package com.ixrorio.hsp;

/** Stand-in for the HSP platform's list of OAuth identity providers (only the otaku IdP here). */
public enum HSPOAuthProvider {
    OTAKU("otaku");

    private final String name;

    HSPOAuthProvider(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

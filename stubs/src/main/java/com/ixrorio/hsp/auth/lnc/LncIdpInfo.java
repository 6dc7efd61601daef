package com.ixrorio.hsp.auth.lnc;

/** Stand-in for the HSP platform's IdP entry of the launching zone: the IdP's app id, secret and HSP client id. */
public class LncIdpInfo {
    private final String id;
    private final String secret;
    private final String clientId;

    LncIdpInfo(String id, String secret, String clientId) {
        this.id = id;
        this.secret = secret;
        this.clientId = clientId;
    }

    public String getId() {
        return id;
    }

    public String getSecret() {
        return secret;
    }

    public String getClientId() {
        return clientId;
    }
}

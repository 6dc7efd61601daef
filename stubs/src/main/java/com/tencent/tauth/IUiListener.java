package com.tencent.tauth;

/** Stand-in for the QQ sign-in client's answer listener. */
public interface IUiListener {

    /** The signed-in user: a JSONObject with "openid" and "access_token". */
    void onComplete(Object response);

    void onError(String message);

    void onCancel();
}

package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/** Stand-in for the Weibo sign-in client's answer listener. */
public interface WeiboAuthListener {

    /** values holds "uid" and "access_token". */
    void onComplete(Bundle values);

    void onWeiboException(Exception e);

    void onCancel();
}

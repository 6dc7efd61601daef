/*
 * Adapts Volley's success and error callbacks to a single HttpMgr.Listener, so HttpRequest can
 * pass one object to Volley as its error listener and also call it on success.
 */
package com.sina.game.sdk.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sina.game.sdk.util.Log;

public class HttpListener<T> implements Response.Listener<T>, Response.ErrorListener {

    private static final String TAG = HttpListener.class.getSimpleName();

    private HttpMgr.Listener<T> listener;

    public HttpListener(HttpMgr.Listener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i(TAG, "HttpListener VolleyError:" + error);
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            int code = response.statusCode;
            Log.i(TAG, "HttpListener error code:" + code);
        }
        // The message joins getMessage() and toString(), so an error with no message, such as a
        // bare timeout, yields "null" followed by the error's class name.
        listener.onError(error.getMessage() + error.toString());
    }

    @Override
    public void onResponse(T result) {
        listener.onResponse(result);
    }

}

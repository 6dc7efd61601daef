/*
 * A Volley request that sends its string map as form parameters, decodes the reply body as JSON
 * into the class given at construction, and passes the result to an HttpListener. Volley runs
 * parseNetworkResponse on a worker thread and then delivers through deliverResponse on the main
 * thread.
 */
package com.sina.game.sdk.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sina.game.sdk.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 
 * volley request
 * 
 */
public class HttpRequest<T> extends Request<T> {

    private final String TAG = "HttpRequest";

    private final Gson gson = new Gson();

    private final Class<?> clazz;

    private final HttpListener<T> listener;

    private final Map<String, String> map = new HashMap<String, String>();

    private static final int OUTTIME = 120 * 1000;

    /**
     * @param method
     * @param url
     * @param clazz
     * @param listener
     */
    public HttpRequest(int method, String url, Class<?> clazz, HttpListener<T> listener) {
        super(method, url, listener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T result) {
        listener.onResponse(result);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> volleyResponse = null;
        try {
            // The charset comes from the Content-Type header, falling back to Volley's default
            // when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d(TAG, "jsonStr = " + jsonString);
            // The cast to T is unchecked; if clazz does not match T, the mismatch surfaces only
            // where the caller uses the result.
            T result = (T) gson.fromJson(jsonString, clazz);
            volleyResponse = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // Both failures become a ParseError, which Volley routes to
            // HttpListener.onErrorResponse instead of deliverResponse.
            volleyResponse = Response.error(new ParseError(e));

        } catch (JsonSyntaxException e) {
            volleyResponse = Response.error(new ParseError(e));

        }
        return volleyResponse;
    }

    /**
     * set params
     * 
     * @param map
     */
    public void setParams(Map<String, String> map) {
        // Replaces rather than merges: earlier parameters are dropped before the new map is copied
        // in.
        if (!this.map.isEmpty()) {
            this.map.clear();
        }
        Gson gson = new Gson();
        Log.i("Http params", gson.toJson(map));

        this.map.putAll(map);
    }

    /**
     * get params
     * 
     * @return
     */
    public Map<String, String> getParamsMap() {
        // Returns the live map, not a copy, so callers can add parameters before the request is
        // queued.
        return this.map;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (map == null || map.isEmpty()) {
            Log.i(TAG, "network params is null ");
        }
        // The map field is always initialized, so only emptiness matters; an empty map falls back
        // to Volley's default, which sends no form body.
        return map == null || map.isEmpty() ? super.getParams() : map;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Sets an initial timeout of 120,000 ms while keeping Volley's default retry count and
        // backoff multiplier.
        return new DefaultRetryPolicy(OUTTIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}

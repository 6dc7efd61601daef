/*
 * Sends form-encoded HTTP requests through one shared Volley queue held by a lazily created
 * singleton. The generic path turns a parameter object into a string map by reflection, wraps the
 * caller's listener in an HttpListener, and queues an HttpRequest that parses the reply with Gson
 * into the requested class. A second post sends one key/value pair and returns the raw string.
 * Callbacks come later from Volley, except the no-network error, which is reported at once on the
 * calling thread.
 */
package com.sina.game.sdk.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.NetworkUtil;
import com.sina.game.sdk.util.ReflectUtil;
import com.sina.game.sdk.util.ResManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * volley 请求管理
 * 
 */
public class HttpMgr {

    private static final String TAG = "HttpMgr";

    private static HttpMgr mgr;

    private RequestQueue requestQueue;

    private HttpMgr() {

    }

    /** One queue for every request, so its worker threads are started once. */
    private synchronized RequestQueue getRequestQueue(Context cxt) {
        if (requestQueue == null) {
            // The application context is used so the long-lived queue does not keep an Activity
            // alive.
            requestQueue = Volley.newRequestQueue(cxt.getApplicationContext());
        }
        return requestQueue;
    }

    public static HttpMgr getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (mgr == null) {
            synchronized (HttpMgr.class) {
                if (mgr == null) {
                    mgr = new HttpMgr();
                }
            }
        }
        return mgr;
    }

    /**
     * 使用post 方式获取http数据
     */

    public <T, V> void post(Context cxt, String url, Class<?> classOfT, T t, Listener<V> listener) {
        Log.i(TAG, "post -----> ");
        response(cxt, url, classOfT, t, Request.Method.POST, listener);
    }

    /**
     * 使用get 方式获取数据
     */

    public <T, V> void get(Context cxt, String url, Class<?> classOfT, T t, Listener<V> listener) {
        Log.i(TAG, "post -----> ");
        response(cxt, url, classOfT, t, Request.Method.GET, listener);
    }

    public <T, V> void response(Context cxt, final String URL, final Class<?> classOfT, final T t,
            final int method, final Listener<V> listener) {
        Log.d(TAG, "response ----> url=" + URL);
        Log.i(TAG, "response ----> params=" + t.toString() + " result=" + classOfT);
        Log.d(TAG, "response ----> end ");
        if (!NetworkUtil.isNetAvailable(cxt)) {
            android.util.Log.e(TAG, "network is not available");
            // No request is queued in this case; the listener gets the localized connection
            // message synchronously.
            listener.onError(ResManager.getString("qlxc_network_connect"));
        } else {
            Map<String, String> map = ReflectUtil.invokeClass2Map(t);
            // An object that yields no fields stops the call with an exception instead of sending
            // a request without parameters.
            if (map == null || map.isEmpty()) {
                throw new NullPointerException("post params map is null");
            }
            RequestQueue queue = getRequestQueue(cxt);
            HttpListener<V> lis = new HttpListener<V>(listener);
            HttpRequest<V> request = new HttpRequest<V>(method, URL, classOfT, lis);
            // Stores the 120-second policy that HttpRequest's own getRetryPolicy override builds.
            request.setRetryPolicy(request.getRetryPolicy());
            // Parameters go straight into the request's live map, which its getParams hands to
            // Volley as the form body.
            request.getParamsMap().putAll(map);
            queue.add(request);
        }
    }
    
    
    
    /**
     * post a single key/value form parameter, result as a string; a failed request answers null
     */
    public void post(Context cxt, final String URL,final String key,final String value,  final Response.Listener<String> listener) {
        RequestQueue requestQueue = getRequestQueue(cxt);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "onResponse.." +error);
                        listener.onResponse(null);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put(key, value);
                return map;
            }
        };
        // add the request to the requestQueue
        requestQueue.add(stringRequest);
    }




    /**
     * 
     * monitor response,network with state
     * 
     */
    public interface Listener<T> {
        /**
         * Receives the Gson-parsed object for a successful reply.
         */
        void onResponse(T result);

        /**
         * Receives either the no-network text or the joined Volley error text built by
         * HttpListener.
         */
        void onError(String msg);
    }

}

/*
 * Process-wide wrapper around one Volley RequestQueue that sends GET and POST string requests and
 * hands each response or error to a ResponseCallback. init must run before getInstance, which
 * returns null until then; later init calls return the first instance and ignore their context. A
 * response passes through the parser, when one is present, keyed by UrlUtils.toKey of a URL,
 * before reaching onSuccess; otherwise the raw string is delivered.
 */
package com.lanrenia.sdk.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanrenia.sdk.http.UrlUtils;

import java.util.Map;

public class RequestManager {

    private boolean enabled = false;
    /**
     * volatile lets the double-checked locking in init publish a fully constructed instance to
     * other threads.
     */
    private static volatile RequestManager instance = null;
    private RequestQueue requestQueue;
    private ResponseParser parser;

    private RequestManager(final Context context) {
        // Requests added to this queue run on Volley's worker threads, and Volley delivers the
        // listener callbacks on the main thread by default.
        requestQueue = Volley.newRequestQueue(context);
    }

    public static RequestManager init(final Context context) {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(context);
                }
            }
        }
        return instance;
    }

    public static RequestManager getInstance() {
        return instance;
    }

    public void get(final String url, final Map<String, String> params,
                    final ResponseCallback callback, boolean isCacheData) {

        if (callback == null) {
            throw new NullPointerException("callback Can not be null");
        }

        if (url == null) {
            throw new NullPointerException("url Can not be null");
        }

        // The URL with its query string is what gets sent, logged on success and used as the
        // parser key; the error log and the tag use the bare url.
        final String getUrl = url + UrlUtils.buildQuery(params);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Object data = response;
                if (parser != null) {
                    data = parser.parse(UrlUtils.toKey(getUrl), response);
                }
                VolleyLog.d("Url:%s, Response:%s", getUrl, data.toString());
                callback.onSuccess(data);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Url:%s, VolleyError:%s, Message:%s", url, error, error.getMessage());
                callback.onFailure(error);
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                getUrl, listener, errorListener);

        // Tagging with the bare url puts every request to one endpoint under a single tag for
        // cancellation, whatever its params.
        stringRequest.setTag(url);

        // 5000 ms initial timeout, one retry and a backoff multiplier of 1.0, so the retry also
        // waits 5000 ms. post keeps Volley's default policy instead.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(5 * 1000, 1, 1.0f));

        // Decides whether Volley may store this response in its disk cache and serve it from
        // there.
        stringRequest.setShouldCache(isCacheData);
        requestQueue.add(stringRequest);
    }

    public void post(final String url, final Map<String, String> params,
                     final ResponseCallback callback, boolean isCacheData) {
        if (callback == null) {
            throw new NullPointerException("callback Can not be null");
        }

        if (url == null) {
            throw new NullPointerException("url Can not be null");
        }

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("????", "onResponse: " + response);
                Log.i("????", "url: " + url);
                Object data = response;
                if (parser != null) {
                    // POST uses the bare url as the parser key because the params travel in the
                    // body, so requests with different bodies share one key.
                    data = parser.parse(UrlUtils.toKey(url), response);
                }
                callback.onSuccess(data);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Url:%s, VolleyError:%s, Message:%s", url, error, error.getMessage());
                // networkResponse is null when no HTTP reply arrived, as with a timeout. Otherwise
                // the raw body is logged, decoded with the platform default charset.
                if (error.networkResponse != null) {
                    VolleyLog.e("VolleyError:%s, RawData:%s", error, new String(error.networkResponse.data));
                }
                callback.onFailure(error);
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley form-encodes this map into the POST body; a null or empty map sends no
                // body.
                return params;
            }
        };
        stringRequest.setTag(url);
        stringRequest.setShouldCache(isCacheData);
        requestQueue.add(stringRequest);
    }

    /**
     * Volley delivers both callbacks: onSuccess with the parsed or raw response, onFailure with
     * the VolleyError.
     */
    public interface ResponseCallback {
        void onSuccess(Object response);

        void onFailure(Exception e);
    }
}

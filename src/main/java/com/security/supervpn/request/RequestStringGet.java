/*
 * Wraps one Volley StringRequest that reports through the RequestListener with the tag it was
 * built with. newRequest builds it, timeout may change its policy, and request sends it.
 */
package com.security.supervpn.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.security.supervpn.util.Constants;

import de.blinkt.openvpn.core.VPNApplication;

/**
 * A GET request for a string through the app's request queue. The listener hears requestStart
 * when it is sent, then requestSuccess or requestFail on the main thread, each with the tag.
 */
public class RequestStringGet {
    private final StringRequest request;
    private final String tag;
    private final RequestListener listener;

    private RequestStringGet(String url, boolean shouldCache, final String tag, final RequestListener listener) {
        this.tag = tag;
        this.listener = listener;
        request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.requestSuccess(tag, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.requestFail(tag, error);
            }
        });
        // The tag also labels the request in Volley's queue, which can cancel requests by tag.
        request.setShouldCache(shouldCache);
        request.setTag(tag);
        // Every request starts with USER_REQUEST_TIMEOUT; a later timeout call before request
        // replaces it.
        timeout(Constants.USER_REQUEST_TIMEOUT);
    }

    public static RequestStringGet newRequest(String url, boolean shouldCache, String tag, RequestListener listener) {
        return new RequestStringGet(url, shouldCache, tag, listener);
    }

    public RequestStringGet timeout(int ms) {
        // Zero retries: one attempt that fails once ms pass without a reply.
        request.setRetryPolicy(new DefaultRetryPolicy(ms, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return this;
    }

    public void request() {
        // requestStart is called on the caller's thread before the request is queued.
        listener.requestStart(tag);
        VPNApplication.getInstance().addToRequestQueue(request);
    }
}

package com.security.supervpn.request;

import com.android.volley.VolleyError;

/**
 * Callbacks of one request, each with the tag that the request was made with.
 */
public interface RequestListener {
    void requestStart(String tag);

    void requestSuccess(String tag, String response);

    void requestFail(String tag, VolleyError error);
}

/*
 * Volley string request whose headers and form params are fixed when it is built.
 */
package com.a1985.washmappuilibrary.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

/**
 * String request that sends the given headers and form params. Either may be null, which sends
 * none.
 */
public class NorrivoRequest extends StringRequest {
    private final Map<String, String> headers;
    private final Map<String, String> params;

    public NorrivoRequest(int method, String url, Response.Listener<String> listener,
                          Response.ErrorListener errorListener, Map<String, String> headers,
                          Map<String, String> params) {
        super(method, url, listener, errorListener);
        this.headers = headers;
        this.params = params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley builds the request headers from this map, so a null is swapped for an empty map
        // here.
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returned as given; Volley form-encodes a non-null, non-empty map as the body and sends
        // no body otherwise.
        return params;
    }
}

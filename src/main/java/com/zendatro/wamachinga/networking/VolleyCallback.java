package com.zendatro.wamachinga.networking;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * What a MUNConnect request hands its answer to: the server's JSON envelope, or the Volley error
 * when no usable answer came.
 */
public interface VolleyCallback {
    void onSuccess(JSONObject response);

    void onFailure(VolleyError error);
}

package com.android.volley;

import com.android.volley.error.VolleyError;

/**
 * Stand-in for VolleyPlus's com.android.volley.Response (not served by Maven Central): the two
 * callbacks a request is given, run on the main thread.
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}

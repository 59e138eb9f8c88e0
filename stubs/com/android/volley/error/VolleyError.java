package com.android.volley.error;

/**
 * Stand-in for VolleyPlus's com.android.volley.error.VolleyError (not served by Maven Central):
 * the failure handed to a request's ErrorListener.
 */
public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}

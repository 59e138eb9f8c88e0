package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

/**
 * Stand-in for VolleyPlus's com.android.volley.Request (not served by Maven Central). A request is
 * run off the main thread by the RequestQueue; its answer or error is handed to its listeners on
 * the main thread.
 */
public abstract class Request<T> {

    public interface Method {
        int POST = 1;
    }

    private final String url;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;

    protected Request(int method, String url, Response.Listener<T> listener,
                      Response.ErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public String getUrl() {
        return url;
    }

    /** Does the network work, on a worker thread. */
    protected abstract T performRequest() throws VolleyError;

    /** Runs the request and posts its outcome to the main thread. */
    void run() {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            final T resposta = performRequest();
            main.post(() -> {
                if (listener != null) listener.onResponse(resposta);
            });
        } catch (final VolleyError e) {
            main.post(() -> {
                if (errorListener != null) errorListener.onErrorResponse(e);
            });
        }
    }
}

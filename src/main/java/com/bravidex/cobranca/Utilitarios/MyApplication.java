package com.bravidex.cobranca.Utilitarios;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * The app's Application (android:name in the manifest). It holds the request queue the upload and
 * Pix screens add their requests to.
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue();
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}

package com.bravidex.cobranca.Utilitarios;

import android.app.Application;

/**
 * The app's Application (android:name in the manifest).
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }
}

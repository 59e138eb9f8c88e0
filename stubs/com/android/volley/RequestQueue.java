package com.android.volley;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for VolleyPlus's com.android.volley.RequestQueue (not served by Maven Central): runs the
 * requests added to it on a small pool of worker threads.
 */
public class RequestQueue {
    private final ExecutorService trabalhadores = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "volley-stand-in");
        t.setDaemon(true);
        return t;
    });

    public <T> Request<T> add(final Request<T> request) {
        trabalhadores.execute(request::run);
        return request;
    }
}

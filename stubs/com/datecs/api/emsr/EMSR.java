package com.datecs.api.emsr;

/**
 * Stand-in for the Datecs encrypted magnetic stripe reader API (com.datecs.api.emsr.EMSR), which no
 * public repository serves. The app only turns its debug logging on or off.
 */
public class EMSR {
    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    static boolean isDebug() {
        return debug;
    }
}

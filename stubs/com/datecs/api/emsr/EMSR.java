package com.datecs.api.emsr;

/**
 * Stand-in for the Datecs encrypted magnetic stripe reader API (com.datecs.api.emsr.EMSR), which no
 * public repository serves. The app only turns its debug logging on or off; with no reader here
 * there is nothing to log.
 */
public class EMSR {
    public static void setDebug(boolean on) {
    }
}

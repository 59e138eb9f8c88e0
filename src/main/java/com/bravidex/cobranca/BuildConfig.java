package com.bravidex.cobranca;

public final class BuildConfig {
    public static final boolean DEBUG = java.lang.Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.bravidex.cobranca";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "8.0";
    public static final int VERSION_CODE = 8;
}

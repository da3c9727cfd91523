package com.calledor.lms.client;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

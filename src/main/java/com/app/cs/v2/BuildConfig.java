package com.app.cs.v2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.dradezo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

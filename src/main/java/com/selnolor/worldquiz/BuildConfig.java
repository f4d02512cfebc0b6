package com.selnolor.worldquiz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.example.freemove;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

package com.minelor.tech;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

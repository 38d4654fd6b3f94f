package com.welvetra.project;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.obderio;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

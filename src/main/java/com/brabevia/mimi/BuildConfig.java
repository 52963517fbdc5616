package com.brabevia.mimi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

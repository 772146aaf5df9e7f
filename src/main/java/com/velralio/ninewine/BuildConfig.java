package com.velralio.ninewine;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

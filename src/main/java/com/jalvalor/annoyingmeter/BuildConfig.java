package com.jalvalor.annoyingmeter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

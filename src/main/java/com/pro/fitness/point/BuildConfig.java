package com.pro.fitness.point;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.braretec.calcettomanager;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

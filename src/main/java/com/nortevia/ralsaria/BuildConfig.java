package com.nortevia.ralsaria;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

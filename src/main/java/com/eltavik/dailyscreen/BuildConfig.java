package com.eltavik.dailyscreen;

/**
 * Build constants; this build has no store flavour.
 */
public final class BuildConfig {
    public static final String FLAVOR = "";
}

package com.garreno.app;

/** The build's constants, as a release build of the app has them. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final int PROFILE_IMG_MAX_WIDTH = config.AppConfig.PROFILE_IMG_MAX_WIDTH;
}

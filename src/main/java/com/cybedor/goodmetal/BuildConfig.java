package com.cybedor.goodmetal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tm.goodmetal";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "zhDb";
    public static final String FLAVOR_version = "zh";
    public static final String FLAVOR_channel = "db";
    public static final String CHANNEL_TYPE = "dangbei";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.4";
}

package com.xm5.myapplication;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    // Field from build type: debug
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.xm5.myapplication";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}

package com.caldador.medicine;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.caldador.medicine";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "guangdiantong";
    public static final int VERSION_CODE = 14;
    public static final String VERSION_NAME = "2.5";
}

package com.dorlenex.hygrowingxsdk;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    @Deprecated
    public static final String APPLICATION_ID = "com.dorlenex.hygrowingxsdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 100010017;
    public static final String VERSION_NAME = "1.1.17";
    public static final String LIBRARY_PACKAGE_NAME = "com.dorlenex.hygrowingxsdk";
}

package com.ew.commonlogsdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.ew.commonlogsdk";
    @Deprecated
    public static final String APPLICATION_ID = "com.ew.commonlogsdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "oversea_noOAID";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final boolean LOG_ENABLED = false;
    public static final boolean TEST_MODE = false;
    public static final int BUILD_FLAGS = 127;
    public static final String SDK_VERSION  = "1.2.7";
    public static final String BUILD_TIME  = "202410301955";
    public static final boolean RELEASE_BUILD  = false;
}

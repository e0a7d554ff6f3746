package com.meldaren.pilecubes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.meldaren.pilecubes";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "huawei";
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "1.0.5";
    public static final String CHANNELID = "572";
    public static final String yehuo_sdk_product = "product";
    public static final String yehuo_sdk_channel = "huaweiChannel";
    public static final String CH = "huawei_pilecubes";
}

package com.milevo.SK10478;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalvitro.KSCN.otaku";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "otaku";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "2.47.1";
}

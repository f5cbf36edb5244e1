package com.pelterel.sipsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pelterel.sipsdk";
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.pelterel.sipsdk";
  public static final int VERSION_CODE = 30002;
  public static final String VERSION_NAME = "3.0.2";
}

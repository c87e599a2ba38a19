package com.iot.inspection;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.iot.inspection";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.1.10";
  public static final String BASE_FILE_URL = "http://inspection-server.example:8090/";
  public static final String BASE_COMMON_URL = "http://inspection-server.example:3020/api/";
  public static final String BASE_URL = "http://inspection-server.example:3020/api/";
}

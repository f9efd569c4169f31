package com.baidu.ocrcollection.lib;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.baidu.ocrcollection.lib";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.6.1";
  public static final String TOOL_VERSION = "V1.6.1_20220823_3b8121d";
}

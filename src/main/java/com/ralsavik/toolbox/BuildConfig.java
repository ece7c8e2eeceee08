package com.ralsavik.toolbox;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  public static final String APPLICATION_ID = "com.ralsavik.toolbox";

  public static final int VERSION_CODE = 14;

  public static final String VERSION_NAME = "1.7.0";
}

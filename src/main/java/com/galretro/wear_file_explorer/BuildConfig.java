package com.galretro.wear_file_explorer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  // Fields from default config.
  public static final String APPLICATION_ID = "com.galretro.wear_file_explorer";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String FLAVOR = "mobile";
  public static final int VERSION_CODE = 122;
  public static final String VERSION_NAME = "2.0.5";
}

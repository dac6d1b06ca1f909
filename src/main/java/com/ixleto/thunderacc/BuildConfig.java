package com.ixleto.thunderacc;

/**
 * Automatic generated to match with app/build.gradle file
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.ixleto.thunderacc";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 2302001;

  public static final String VERSION_NAME = "3.2.1";
}

package com.mivelix.user.gbd;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mivelix.user.gbd.venezuela";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "venezuela";
  public static final int VERSION_CODE = 1140;
  public static final String VERSION_NAME = "Bird Data - Venezuela 1140";
}

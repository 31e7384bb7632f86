package com.Zalterex.Template.Base;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.nail.fashion.trends";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comNailFashionTrends";
  public static final int VERSION_CODE = 56;
  public static final String VERSION_NAME = "5.0";
}

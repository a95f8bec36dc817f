package com.tv.artcasttv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tv.artcasttv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "phone";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.0";
  public static final String FEED_SERVER = System.getProperty("artcast.feed.server", "http://203.0.113.10");
}

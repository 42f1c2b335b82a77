package net.cynelin.pagetoflip;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.cynelin.pagetoflip.backspin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "backspin";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "4.2.11";
}

/*
 * Fixed build constants for the package: a release build with debugging off, version code 1 and
 * version name 1.0.
 */
package com.lanrato.riversdk.gm99;

public final class BuildInfo {

  public static final String PACKAGE_NAME = "com.lanrato.riversdk.gm99";
  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}

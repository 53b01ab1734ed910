/*
 * Constants for the ANT library version. The name joins major and minor into "3.2", while the code
 * packs them as major × 10000 + minor × 100, so 3 × 10000 + 2 × 100 = 30200.
 */
package com.dsi.ant;

public class Version {

  public static final int ANT_LIBRARY_VERSION_MAJOR = 3;
  public static final int ANT_LIBRARY_VERSION_MINOR = 2;
  public static final int ANT_LIBRARY_VERSION_CODE = 30200;
  public static final String ANT_LIBRARY_VERSION_NAME =
          ANT_LIBRARY_VERSION_MAJOR+"."+ANT_LIBRARY_VERSION_MINOR;
}

package org.nortavo.livewallpaperbonsai;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.nortavo.livewallpaperbonsai";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gles32";
  public static final int VERSION_CODE = 435;
  public static final String VERSION_NAME = "4.3.5";
}

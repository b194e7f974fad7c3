package com.wellebex.jsnative;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wellebex.jsnative";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.27.16.20200731";
  public static final String buildVersion =  "1.5.0";
  public static final String buildJavascriptFrameworkVersion =  "0.24.4";
    public static final long ARMEABI_Size = 29111104;
    public static final boolean ENABLE_TRACE = false;
  public static final String JSInterpolatorName = "jsc";
}

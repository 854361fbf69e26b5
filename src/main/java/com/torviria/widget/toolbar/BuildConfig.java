package com.torviria.widget.toolbar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.toolbar";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "overseasAndroid_35";
  public static final String FLAVOR_area = "overseas";
  public static final String FLAVOR_platform = "android_35";
  public static final String TAG_FLAVORS = "EX";
  public static final String LOG_TAG = "vtoolbar_ex_5.0.2.3";
  public static final int CUR_VMODEL = 100;
  public static final int VMODEL1 = 10;
  public static final int VMODEL2 = 20;
  public static final int VMODEL3 = 30;
  public static final int VMODEL4 = 40;
  public static final int VMODEL5 = 50;
  public static final int VMODEL0_1 = 1;
  public static final int CUR_MODEL = 100;
  public static final int MODEL1 = 1;
  public static final int MODEL2 = 2;
  public static final int MODEL3 = 3;
  public static final int MODEL4 = 4;
  public static final int MODEL5 = 5;
  public static final String AAR_NAME = "vtoolbar";
  public static final String AAR_VERSION = "5.0.2.3";
  public static final String BUILD_TIME = "周五 下午 2025-03-07 20:05:09.981 CST +0800";
}

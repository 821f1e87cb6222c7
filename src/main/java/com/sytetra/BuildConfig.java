package com.sytetra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sytetra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  public static final String JS_URL = "https://checkout.sytetra.com/v1/checkout.js";
  public static final String GIT_HASH = "74727fb78ca6a4cc1cdf83f816f7ca980f90070d";
}

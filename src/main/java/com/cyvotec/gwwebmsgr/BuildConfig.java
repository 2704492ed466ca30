package com.cyvotec.gwwebmsgr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvotec.gwwebmsgr";
  public static final String BUILD_TYPE = "release";
  public static final String FileProvider = "com.cyvotec.gwwebmsgr.provider";
  public static final String GW_APPLICATIONID = "kr.co.cyvotec.naongw";
  public static final int VERSION_CODE = 136;
  public static final String VERSION_NAME = "2.1.2";
  public static final String MDM_AUTHORITY = "com.cyvotec.gwwebmsgr.provider.mdminfo";
  public static final int MIN_SDK_VERSION = 21;
}

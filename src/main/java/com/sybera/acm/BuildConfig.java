package com.sybera.acm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sybera.acm";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.3.2";
  // The system property acm.host points the app at another server, such as the stand-in in stubs/.
  public static final String ACM_HOST = System.getProperty("acm.host", "https://www.app-host.example/");
  public static final String ACM_ABOUT_WEB_URL = ACM_HOST + "appmobil/mobile_web/";
}

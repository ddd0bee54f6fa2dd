package com.quavoria.dama;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quavoria.dama";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.2.3";
  public static final int VERSION_CODE = 2323;
  public static final String BASE_URL = System.getProperty("dama.api.baseUrl", "https://api.service.example");
}

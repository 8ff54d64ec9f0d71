package com.sdk.notification;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.sdk.notification";
  public static final String BUILD_TYPE = "release";
  public static final String AWS_IOT_ENDPOINT = "iot-endpoint.example";
}

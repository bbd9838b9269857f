package com.netease.htprotect;

public final class BuildConfig
{
  public static final String APPLICATION_ID = "com.netease.htprotect";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "hostCn";
  public static final String VERSION_NAME = "5.2.9.10";
}

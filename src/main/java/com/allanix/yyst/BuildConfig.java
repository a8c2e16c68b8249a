package com.allanix.yyst;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}

package com.ralledor.android56.cust;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}

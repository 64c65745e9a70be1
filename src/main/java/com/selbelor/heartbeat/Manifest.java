/*
 * Exposes the app's JPUSH_MESSAGE permission name as a compile-time constant string.
 */
package com.selbelor.heartbeat;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.selbelor.heartbeat.permission.JPUSH_MESSAGE";
  }
}

/*
 * Holds two permission-name strings as static constants inside a nested permission class, so code
 * can refer to them by field.
 */
package com.ixrotra.lys;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ixrotra.lys.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.ixrotra.lys.activity.permission.MAPS_RECEIVE";
  }
}

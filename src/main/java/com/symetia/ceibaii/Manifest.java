/*
 * Permission name constants, grouped in a nested class that has the shape of an Android Manifest
 * permission class.
 */
package com.symetia.ceibaii;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.symetia.ceibaii.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.example.rmmapdemo.permission.MAPS_RECEIVE";
    public static final String JPUSH_MESSAGE = "com.symetia.ceibaii.permission.JPUSH_MESSAGE";
  }
}

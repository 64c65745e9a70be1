/*
 * Stand-in for com.amap.api.location.AMapLocationListener (AMap's location SDK, whose network
 * location needs AMap's servers): told each answer of AMapLocationClient, on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

/*
 * Stand-in for com.amap.api.location.AMapLocationClientOption (AMap's location SDK, whose network
 * location needs AMap's servers): how AMapLocationClient locates. "Once" and "need address" are
 * followed. The stand-in asks every enabled provider of Android's LocationManager whatever the
 * mode, answers with the newest fix they hold and keeps no cache of its own, so the mode, "once
 * latest" and the cache switch change nothing.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    boolean onceLocation;
    boolean needAddress = true;

    public void setLocationMode(AMapLocationMode mode) {
    }

    /** One answer a startLocation, instead of one for each fix the providers report. */
    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }

    /** Whether the answer carries the city (from Android's Geocoder). */
    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
    }
}

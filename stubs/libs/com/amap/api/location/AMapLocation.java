/*
 * Stand-in for com.amap.api.location.AMapLocation (AMap's location SDK, whose network location
 * needs AMap's servers): one answer of AMapLocationClient, the phone's own fix with the city that
 * Android's Geocoder names for it. An error code other than 0 means there is no fix; the error
 * info then says why.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private String city;
    private int errorCode;
    private String errorInfo;

    AMapLocation(Location fix, String city) {
        super(fix);
        this.city = city;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getCity() {
        return city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "AMapLocation[city=" + city + ", errorCode=" + errorCode + ", errorInfo=" + errorInfo + ", "
                + super.toString() + "]";
    }
}

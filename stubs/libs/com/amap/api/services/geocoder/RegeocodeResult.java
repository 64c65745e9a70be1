/*
 * Stand-in for com.amap.api.services.geocoder.RegeocodeResult (AMap's search SDK, whose searches
 * need AMap's servers): the address GeocodeSearch named for a point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}

/*
 * Stand-in for com.amap.api.services.geocoder.RegeocodeQuery (AMap's search SDK, whose searches
 * need AMap's servers): the point GeocodeSearch names an address for. Android's Geocoder takes no
 * radius and no coordinate type, so the stand-in uses the point alone.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}

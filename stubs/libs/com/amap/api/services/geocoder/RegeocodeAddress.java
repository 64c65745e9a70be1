/*
 * Stand-in for com.amap.api.services.geocoder.RegeocodeAddress (AMap's search SDK, whose searches
 * need AMap's servers): the city of an address Android's Geocoder named; null when it named none.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String city;

    RegeocodeAddress(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}

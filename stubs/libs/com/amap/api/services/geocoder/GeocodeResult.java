/*
 * Stand-in for com.amap.api.services.geocoder.GeocodeResult (AMap's search SDK, whose searches
 * need AMap's servers): the answer to a search by address, which the app never asks for; only the
 * listener's signature names it.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

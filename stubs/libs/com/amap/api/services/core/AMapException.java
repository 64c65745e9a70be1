/*
 * Stand-in for com.amap.api.services.core.AMapException (AMap's search SDK, whose searches need
 * AMap's servers): the code a search reports when it succeeds.
 */
package com.amap.api.services.core;

public class AMapException {

    public static final int CODE_AMAP_SUCCESS = 1000;
}

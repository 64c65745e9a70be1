/*
 * Stand-in for com.amap.api.location.AMapLocationClient (AMap's location SDK, whose network
 * location needs AMap's servers): locates with the phone's own fix from Android's LocationManager
 * and names its city through GeocodeSearch (Android's Geocoder). startLocation answers with the
 * newest last known fix of the enabled providers, else with the first fix they report; a one-shot
 * option stops there.
 * Without a location permission, without an enabled provider, or without a fix within 30 s, the
 * answer carries an error code other than 0. The listener hears each answer on the main thread;
 * GeocodeSearch looks the city up on a thread of its own.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;

public class AMapLocationClient {

    private static final int NO_PERMISSION = 12;
    private static final int NO_FIX = 13;
    private static final long FIX_TIMEOUT_MS = 30000;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            answer(fix);
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopLocation();
            deliver(new AMapLocation(NO_FIX, "no fix from the location providers in " + FIX_TIMEOUT_MS / 1000 + " s"));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        try {
            List<String> providers = locationManager.getProviders(true);
            Location newest = null;
            for (String provider : providers) {
                Location fix = locationManager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
            if (newest != null) {
                answer(newest);
                if (option.onceLocation) {
                    return;
                }
            }
            if (providers.isEmpty()) {
                deliver(new AMapLocation(NO_FIX, "no location provider is enabled"));
                return;
            }
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
            }
            if (option.onceLocation) {
                main.postDelayed(timeout, FIX_TIMEOUT_MS);
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation(NO_PERMISSION, "no location permission: " + e.getMessage()));
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(updates);
        main.removeCallbacks(timeout);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void answer(final Location fix) {
        if (option.onceLocation) {
            stopLocation();
        }
        if (!option.needAddress) {
            deliver(new AMapLocation(fix, null));
            return;
        }
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int code) {
                deliver(new AMapLocation(fix, result.getRegeocodeAddress().getCity()));
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int code) {
            }
        });
        search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), 0, null));
    }

    private void deliver(final AMapLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}

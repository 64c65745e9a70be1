/*
 * Mutable hospital entry holding a position and a distance, filled through setters.
 */
package com.selbelor.heartbeat.bean.map;

/**
 * 附近的医院，distance 单位为公里
 */
public class MapBean {
    private String id;
    private String name;
    private String address;
    private String city;
    /**
     * distance is a float that defaults to 0 until set; nothing here derives it from latitude and
     * longitude.
     */
    private float distance;
    /**
     * latitude and longitude default to 0.0, so an unset position reads as a real point rather
     * than a missing one.
     */
    private double latitude;
    private double longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}

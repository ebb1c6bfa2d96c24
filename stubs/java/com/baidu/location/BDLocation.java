// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): one location fix.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return 10f;
    }

    /** Heading in degrees; the stand-in device faces north. */
    public float getDirection() {
        return 0f;
    }

    public String getCity() {
        return city;
    }
}

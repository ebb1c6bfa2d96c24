// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): an image for markers, kept as its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}

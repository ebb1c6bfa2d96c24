// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): options a MapView is built with (the stand-in map draws no controls).
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}

// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): an overlay kept by BaiduMap.
package com.baidu.mapapi.map;

public class Overlay {
    private final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}

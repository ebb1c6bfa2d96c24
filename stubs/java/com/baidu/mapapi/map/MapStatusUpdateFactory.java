// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): builds map status updates
// (the stand-in applies a MapStatus directly).
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    public static MapStatus newMapStatus(MapStatus status) {
        return status;
    }
}

// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): one place of the POI data file (baidu-poi.json).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String province;
    public String city;
    public String area;
    public LatLng location;
}

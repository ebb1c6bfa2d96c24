// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): a POI tapped on the map (the stand-in map shows none).
package com.baidu.mapapi.map;

public class MapPoi {
}

// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): a result type of the listener; the stand-in search never produces it.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchResult {
}

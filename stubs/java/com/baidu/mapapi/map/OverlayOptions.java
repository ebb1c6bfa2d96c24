// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): what BaiduMap.addOverlay draws.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

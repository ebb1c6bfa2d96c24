// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): receives location fixes.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}

// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): the device's position comes from system property pet.location ("lat,lng", default central
// Shanghai; empty when the device has no fix); start() posts one fix to the main looper, its city taken from the nearest POI of baidu-poi.json.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        String where = System.getProperty("pet.location", "31.2304,121.4737");
        if (where.trim().isEmpty()) {
            // A failed fix, as the SDK reports one: no position and no address.
            deliver(new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null));
            return;
        }
        String[] p = where.split(",");
        LatLng here = new LatLng(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
        String city = null;
        if (option.needAddress) {
            double best = Double.MAX_VALUE;
            for (PoiInfo poi : PoiSearch.allPois()) {
                double d = DistanceUtil.getDistance(here, poi.location);
                if (d < best) {
                    best = d;
                    city = poi.city;
                }
            }
        }
        deliver(new BDLocation(here.latitude, here.longitude, city));
    }

    private void deliver(BDLocation fix) {
        handler.post(() -> {
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(fix);
        });
    }

    /** Drops a fix not yet delivered. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}

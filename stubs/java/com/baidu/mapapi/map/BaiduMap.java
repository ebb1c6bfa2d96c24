// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): the map's state: status, overlays, location dot, tap listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private MapStatus status = new MapStatus(new LatLng(39.9151, 116.4039), 12f);
    private final List<Overlay> overlays = new ArrayList<>();
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMapClickListener clickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    BaiduMap() {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Reports a tap dx, dy pixels from the view centre; at zoom 18 a pixel is a metre. */
    void tap(float dx, float dy) {
        if (clickListener == null) return;
        double metres = Math.pow(2, 18 - status.zoom) / 111320;
        LatLng c = status.target;
        clickListener.onMapClick(new LatLng(c.latitude - dy * metres,
                c.longitude + dx * metres / Math.cos(Math.toRadians(c.latitude))));
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(options);
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Ignored while my-location is disabled. */
    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) myLocationData = data;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatus update) {
        status = new MapStatus(update.target != null ? update.target : status.target,
                Float.isNaN(update.zoom) ? status.zoom : update.zoom);
    }

    public void animateMapStatus(MapStatus update) {
        setMapStatus(update);
    }
}

// Stand-in for the Baidu map SDK (not served; a renderer, a device and a server): searches the places of resource baidu-poi.json and posts
// the result to the main looper. A keyword matches a name or address; "$" separates alternatives; empty matches all.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Searches a place list bundled with the tests rather than Baidu's online service, and gives every
 * match in one result with no paging, where the SDK pages its results.
 */
public class PoiSearch {
    private static List<PoiInfo> pois;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** Every place of the data file. */
    public static synchronized List<PoiInfo> allPois() {
        if (pois == null) {
            pois = new Gson().fromJson(new InputStreamReader(PoiSearch.class.getResourceAsStream("/baidu-poi.json"),
                    StandardCharsets.UTF_8), new TypeToken<List<PoiInfo>>() { }.getType());
        }
        return pois;
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo poi : allPois()) {
            if (poi.city.contains(option.city) && matches(poi, option.keyword)) found.add(poi);
        }
        deliver(found);
    }

    public void searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo poi : allPois()) {
            if (DistanceUtil.getDistance(option.location, poi.location) <= option.radius
                    && matches(poi, option.keyword)) found.add(poi);
        }
        found.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(option.location, p.location)));
        deliver(found);
    }

    private static boolean matches(PoiInfo poi, String keyword) {
        if (keyword == null || keyword.isEmpty()) return true;
        for (String k : keyword.split("\\$")) {
            if (!k.isEmpty() && (poi.name.contains(k) || poi.address.contains(k))) return true;
        }
        return false;
    }

    private void deliver(List<PoiInfo> found) {
        PoiResult result = new PoiResult(found);
        handler.post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
